/*
 * End-to-end checks through the running app: authentication and role gates, the @ViReturn wrapping
 * as seen in the JSON, and that each screen renders its own title.
 */
package io.v.nutz;

import java.net.http.HttpResponse;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.nutz.lang.util.NutMap;

public class PlatformTest extends WebTestBase {

    @Test
    public void signInAndPermissions() throws Exception {
        // An empty POST with no credentials gets 401.
        assertEquals(401, send(null, "/platform/sickFund/member/pageData", "text/plain", new byte[0]).statusCode());
        // A member may not open the fund-member screen but may open their own record screen.
        assertNotEquals(200, send("member", "/platform/sickFund/member", null, null).statusCode());
        assertEquals(200, send("member", "/platform/sickHelp/mySubsidyRecord", null, null).statusCode());
    }

    @Test
    public void viReturnWrapsTheReturnValue() throws Exception {
        NutMap page = post("admin", "/platform/sickFund/member/pageData");
        // code 0 marks success; pageNo is 1 because the PageForm defaults apply when no parameters
        // are sent.
        assertEquals(0, page.getInt("code"));
        assertEquals(1, cell(page, "data.pageNo"));
        // Deleting an id that does not exist still returns success, with the null return wrapped
        // as empty data.
        NutMap none = post("admin", "/platform/sickFund/member/doDelete/none");
        assertEquals(0, none.getInt("code"));
        assertNull(none.get("data"));
    }

    @Test
    public void everyScreenOpens() throws Exception {
        String[][] screens = {{"sickFund/member", "互助基金会员"}, {"sickHelp/member/importByExcel", "互助基金会员导入"},
                {"sickHelp/importByExcel", "大病互助导入"}, {"sickHelp/importByForm", "大病互助录入"}, {"sickHelp/list", "大病互助列表"},
                {"sickHelp/mySubsidyRecord", "我的补助记录"}, {"sickHelp/branchUnionAudit", "分工会审核"}, {"sickHelp/hospitalAudit", "校医院审核"},
                {"sickHelp/schoolUnionAudit", "校工会审核"}, {"sickHelp/subsidyRecord", "补助金额情况统计"}, {"sickHelp/chart", "大病互助统计图"}};
        for (String[] screen : screens) {
            HttpResponse<byte[]> page = send("admin", "/platform/" + screen[0], null, null);
            assertEquals(200, page.statusCode());
            // Each screen's title names its function.
            assertTrue(new String(page.body(), UTF_8).contains("<title>" + screen[1] + "</title>"));
        }
    }
}
