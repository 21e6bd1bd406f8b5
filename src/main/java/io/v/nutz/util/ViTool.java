/*
 * Prepares a servlet response for an xlsx download; call it before writing the body.
 */
package io.v.nutz.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

public class ViTool {

    public static void excelResponse(HttpServletResponse response, String fileName) {
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        // filename* carries the UTF-8 percent-encoded name. URLEncoder turns spaces into +, so
        // they are changed back to %20.
        response.setHeader("Content-Disposition",
                "attachment; filename*=UTF-8''" + URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20"));
    }
}
