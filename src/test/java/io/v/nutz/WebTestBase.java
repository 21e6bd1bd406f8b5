/*
 * The static setup is shared by every subclass. Helpers send requests, decode JSON Results, build
 * xlsx uploads and read sheets from responses. The database is cleared only once, so data stays
 * across test classes and tests.
 */
package io.v.nutz;

import io.v.nutz.sickHelp.model.SickFundMember;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;

import static java.nio.charset.StandardCharsets.UTF_8;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.json.Json;
import org.nutz.lang.Files;
import org.nutz.lang.util.NutMap;
import org.nutz.mapl.Mapl;
import org.nutz.mvc.Mvcs;

/**
 * 在嵌入的 Jetty 中启动整个 web 应用(空表加 stubs/users.sql), 以 Basic 认证经 HTTP 调用; 用户的密码同用户名
 */
public abstract class WebTestBase {
    protected static String base;
    protected static Dao dao;

    @BeforeClass
    public static void startApp() throws Exception {
        // @BeforeClass runs for each subclass, but once base is set the later runs return at once.
        // Only the first run starts the server and clears the tables, so later classes see the
        // rows earlier ones left.
        if (base != null) {
            return;
        }
        // Port 0 lets the OS pick a free port, which is read back below.
        Server server = new Server(0);
        WebAppContext webApp = new WebAppContext("src/main/webapp", "/");
        // Parent-first loading makes the web app use the test classpath's classes, so its Dao and
        // entities are the same classes the tests use.
        webApp.setParentLoaderPriority(true);
        server.setHandler(webApp);
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        // Uses the app's own IoC, so the tests read and write the database the app serves.
        dao = Mvcs.ctx().getDefaultIoc().get(Dao.class);
        // Emptied first so that rows from an earlier run don't remain alongside the script's rows.
        for (String table : new String[]{"sick_help", "sick_fund_member", "audit", "user"}) {
            dao.clear(table);
        }
        dao.execute(Sqls.create(Files.read("stubs/users.sql")));
    }

    /** 加入互助金于 2010 年的基金会员 */
    protected static SickFundMember fundMember(String loginName, String userName) {
        SickFundMember fundMember = new SickFundMember();
        fundMember.setLoginName(loginName);
        fundMember.setUserName(userName);
        fundMember.setMutualGoldStartTime(2010);
        // Returns the inserted object, carrying the id the insert produced.
        return dao.insert(fundMember);
    }

    protected static HttpResponse<byte[]> send(String user, String path, String type, byte[] body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
        // A null user sends no Authorization header; otherwise the password equals the user name.
        if (user != null) {
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes()));
        }
        // No body means GET; with a body the request is a POST of the given type.
        if (body != null) {
            request.header("Content-Type", type).POST(HttpRequest.BodyPublishers.ofByteArray(body));
        }
        // A new client is used per call, and the status comes back as is, with no exception on 4xx
        // or 5xx.
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    /** 表单提交, 返回 Result */
    protected static NutMap post(String user, String path, Object... params) throws Exception {
        StringBuilder form = new StringBuilder();
        // params alternate name and value, so post(u, p, "year", 2019) sends year=2019&. Values
        // are URL-encoded but names are not, and an odd count fails on the last index.
        for (int i = 0; i < params.length; i += 2) {
            form.append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), UTF_8)).append('&');
        }
        byte[] body = send(user, path, "application/x-www-form-urlencoded", form.toString().getBytes(UTF_8)).body();
        // The body is parsed as JSON, so the endpoint must answer with a Result, not an HTML page.
        return Json.fromJson(NutMap.class, new String(body, UTF_8));
    }

    protected static NutMap upload(String path, byte[] file) throws Exception {
        // Fixed boundary; the file bytes must not contain it.
        String boundary = "sickHelpBoundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // One part named file, called a.xlsx, with no part content type.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.xlsx\"\r\n\r\n").getBytes());
        body.write(file);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes());
        // Uploads always go as admin.
        byte[] re = send("admin", path, "multipart/form-data; boundary=" + boundary, body.toByteArray()).body();
        return Json.fromJson(NutMap.class, new String(re, UTF_8));
    }

    /**
     * Paths are written as in data.list[0].id: dots for keys, brackets for list indexes.
     */
    protected static Object cell(Object result, String path) {
        return Mapl.cell(result, path);
    }

    protected static byte[] xlsx(Object[]... rows) throws Exception {
        Workbook workbook = new XSSFWorkbook();
        Sheet sheet = workbook.createSheet();
        for (int r = 0; r < rows.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++) {
                // Numbers become numeric cells as doubles; anything else must be a String.
                if (rows[r][c] instanceof Number) {
                    row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
                } else {
                    row.createCell(c).setCellValue((String) rows[r][c]);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        return out.toByteArray();
    }

    protected static Sheet sheet(byte[] xlsx) throws Exception {
        // Returns the first sheet of an xlsx held in memory.
        return WorkbookFactory.create(new ByteArrayInputStream(xlsx)).getSheetAt(0);
    }

    protected static String text(Sheet sheet, int row, int col) {
        // Text as a spreadsheet would show it under the cell's format, such as 40000.00, rather
        // than the raw value.
        return new DataFormatter().formatCellValue(sheet.getRow(row).getCell(col));
    }
}
