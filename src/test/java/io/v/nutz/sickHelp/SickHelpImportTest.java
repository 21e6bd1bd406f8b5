/*
 * Exercises the sick-help import endpoints as admin: template header, workbook parsing, import,
 * then read-back and validation. The rows parsed by readExcel are passed unchanged to doImport and
 * checkData.
 */
package io.v.nutz.sickHelp;

import io.v.nutz.WebTestBase;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;

public class SickHelpImportTest extends WebTestBase {

    @Test
    public void importByExcelThenCorrectByForm() throws Exception {
        String url = "/platform/sickHelp/import/";
        assertEquals("自费金额（元）", text(sheet(send("admin", url + "downLoadTemplate", null, null).body()), 0, 3));
        // Registered before the upload so readExcel can fill the blank name cell from the member's
        // record.
        fundMember("member", "张三");

        NutMap read = upload(url + "readExcel", xlsx(new Object[]{"工资号", "姓名", "单位", "自费金额（元）"},
                new Object[]{"member", "", "", 40000}, new Object[]{"branch", "分工会审核员", "计算机学院", 9000}));
        assertEquals("张三", cell(read, "data[0].userName"));
        // Parsed rows are assigned the previous calendar year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1, cell(read, "data[0].year"));
        // The first row (self-pay 40000) qualifies for a 10000.0 subsidy, while the second (9000)
        // fails and gets 0.0.
        assertEquals(1, cell(read, "data[0].isMeetRequirements"));
        assertEquals(10000.0, cell(read, "data[0].subsidyMoney"));
        assertEquals(0, cell(read, "data[1].isMeetRequirements"));
        assertEquals(0.0, cell(read, "data[1].subsidyMoney"));
        post("admin", url + "doImport", "sickHelps", Json.toJson(read.get("data")));

        String id = (String) cell(post("admin", url + "getHistorySubsidyByUser/member"), "data[0].id");
        assertEquals(40000.0, cell(post("admin", url + "findOne/" + id), "data.selfPayMoney"));
        // Re-checking the same rows after import echoes back the stored record's id.
        assertEquals(id, cell(post("admin", url + "checkData", "sickHelps", Json.toJson(read.get("data"))), "data[0].id"));
        assertEquals("member", cell(post("admin", url + "searchUser/%E5%BC%A0"), "data[0].loginName"));

        // An unregistered login yields code 1 and a message naming that login.
        NutMap unknown = post("admin", url + "checkData", "sickHelps", "[{loginName:'nobody',year:2020,selfPayMoney:1}]");
        assertEquals(1, unknown.getInt("code"));
        assertEquals("工资号nobody不存在", unknown.getString("msg"));
    }
}
