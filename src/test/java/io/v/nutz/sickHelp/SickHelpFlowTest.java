/*
 * End-to-end tests of the sick-help screens. They cover the admin listing and history import, and
 * the full apply-and-audit path across three audit levels with revokes and role checks. They also
 * cover the summary figures, the charts and the subsidy bands. The tests share one database, and
 * each works on its own years.
 */
package io.v.nutz.sickHelp;

import io.v.nutz.WebTestBase;
import io.v.nutz.sickHelp.constant.SickHelpApply;
import io.v.nutz.sickHelp.constant.SickHelpStateEnum;
import io.v.nutz.sickHelp.model.SickHelp;

import static org.junit.Assert.assertEquals;

import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.nutz.json.Json;
import org.nutz.json.JsonFormat;
import org.nutz.lang.util.NutMap;

public class SickHelpFlowTest extends WebTestBase {

    @Test
    public void listScreen() throws Exception {
        String url = "/platform/sickHelp/list/";
        // The fourth heading of the list template is the year.
        assertEquals("年度", text(sheet(send("admin", url + "downLoadTemplate", null, null).body()), 0, 3));
        // A 2019 record for member and one for branch, both imported as already granted.
        NutMap read = upload(url + "readExcelData", xlsx(new Object[]{"工资号", "姓名", "单位", "年度", "自费金额（元）", "补助金额（元）"},
                new Object[]{"member", "张三", "计算机学院", 2019, 30000, 6000}, new Object[]{"branch", "分工会审核员", "计算机学院", 2019, 9000, 0}));
        post("admin", url + "importHistoryData", "data", Json.toJson(read.get("data")));
        // A sheet with only a heading row is refused with code 1.
        assertEquals(1, upload(url + "readExcelData", xlsx(new Object[]{"工资号"})).getInt("code"));

        // The name and unit filters match by containment, so 张三 and 计算机 pick out one of the two
        // 2019 rows.
        NutMap page = post("admin", url + "pageData", "year", 2019, "subsidyUser", "张三", "unitName", "计算机");
        assertEquals(1, cell(page, "data.totalCount"));
        // The history import set state 7, which maps to this name.
        assertEquals("校工会通过", cell(page, "data.list[0].stateName"));
        // unitName is the URL-encoded 计算. The sheet's first cell is a title built with the year,
        // and the last row index is 3.
        Sheet export = sheet(send("admin", url + "exportData?year=2019&unitName=%E8%AE%A1%E7%AE%97", null, null).body());
        assertEquals("2019教职工大病医疗互助金补助汇总表", text(export, 0, 0));
        assertEquals(3, export.getLastRowNum());

        String id = (String) cell(page, "data.list[0].id");
        // isMeetRequirements can be overridden after import.
        post("admin", url + "updateIsMeetRequirements", "id", id, "isMeetRequirements", 0);
        assertEquals(0, (int) dao.fetch(SickHelp.class, id).getIsMeetRequirements());
        post("admin", url + "doEdit", "id", id, "loginName", "member", "year", 2019, "selfPayMoney", 32000);
        // A member's edit is ignored, and the amount stays at the admin's 32000.
        post("member", url + "doEdit", "id", id, "selfPayMoney", 1);
        assertEquals(32000.0, dao.fetch(SickHelp.class, id).getSelfPayMoney(), 0);
        post("admin", url + "doDelete/" + id);
        // After 张三's row is deleted, only branch's 2019 row is left.
        assertEquals(1, cell(post("admin", url + "pageData", "year", 2019), "data.totalCount"));
    }

    /**
     * Reads stateCode straight from the database, bypassing the web layer.
     */
    private static int state(String id) {
        return dao.fetch(SickHelp.class, id).getStateCode();
    }

    @Test
    public void applyAndAudits() throws Exception {
        // Both are members since 2010, so checkData marks their 2023 rows as eligible.
        fundMember("member", "张三");
        fundMember("admin", "管理员");
        String imp = "/platform/sickHelp/import/";
        // checkData returns the filled rows, with 40000 yielding 10000 and 20000 yielding 3000.
        // They are posted back unchanged to doImport.
        NutMap checked = post("admin", imp + "checkData", "sickHelps",
                "[{loginName:'member',year:2023,selfPayMoney:40000},{loginName:'admin',year:2023,selfPayMoney:20000}]");
        post("admin", imp + "doImport", "sickHelps", Json.toJson(checked.get("data")));

        String mine = "/platform/sickHelp/mySubsidyRecord/";
        NutMap page = post("member", mine + "pageData", "year", 2023, "subsidyUser", "member");
        // There is no stateCode before applying.
        assertEquals("未申请", cell(page, "data.list[0].stateName"));
        String id = (String) cell(page, "data.list[0].id");
        String adminId = (String) cell(post("admin", mine + "pageData", "year", 2023, "subsidyUser", "admin"), "data.list[0].id");
        // Accepting stores 1.
        post("member", mine + "acceptSubsidy", "id", id, "isAccept", true);
        assertEquals(1, (int) dao.fetch(SickHelp.class, id).getIsAccept());
        // The apply info includes the member start year set by fundMember.
        assertEquals(2010, cell(post("member", mine + "getApplyUserInfo", "loginName", "member"), "data.mutualGoldStartTime"));
        post("member", mine + "doApply", "id", id, "sex", "女", "birthday", "1980-01-01", "homeAddress", "校内");
        post("admin", mine + "doApply", "id", adminId, "sex", "男", "birthday", "1970-01-01", "homeAddress", "校外");
        // A member asking for another person's info gets code 1.
        assertEquals(1, post("member", mine + "getApplyUserInfo", "loginName", "admin").getInt("code"));

        String branch = "/platform/sickHelp/branchUnionAudit/";
        // A member cannot audit, and branch cannot audit admin's record; both attempts leave state
        // 1.
        post("member", branch + "doAudit", "id", id, "auditPass", false);
        post("branch", branch + "doAudit", "id", adminId, "auditPass", false);
        assertEquals(SickHelpStateEnum.DFGHSH.getStateCode(), state(id));
        assertEquals(SickHelpStateEnum.DFGHSH.getStateCode(), state(adminId));
        // The -1 listing shows branch one record and admin both.
        assertEquals(1, cell(post("branch", branch + "pageData", "year", 2023, "auditState", -1), "data.totalCount"));
        assertEquals(2, cell(post("admin", branch + "pageData", "year", 2023, "auditState", -1), "data.totalCount"));
        // Branch passes the member's record, and admin rejects its own, giving state 2.
        post("branch", branch + "doAudit", "id", id, "auditPass", true, "opinion", "同意");
        post("admin", branch + "doAudit", "id", adminId, "auditPass", false, "opinion", "不符");
        assertEquals(SickHelpStateEnum.FGHJJ.getStateCode(), state(adminId));
        // Listing 1 counts both decided records. Revoking admin's rejection puts that record back
        // at state 1, and the count drops to 1.
        assertEquals(2, cell(post("admin", branch + "pageData", "year", 2023, "auditState", 1), "data.totalCount"));
        post("admin", branch + "doRevoke/" + adminId);
        assertEquals(SickHelpStateEnum.DFGHSH.getStateCode(), state(adminId));
        assertEquals(1, cell(post("admin", branch + "pageData", "year", 2023, "auditState", 1), "data.totalCount"));

        // The member's record is at 3 before the loop, and each level's final pass moves it on, to
        // 5 and then to 7.
        for (String level : new String[]{"hospitalAudit", "schoolUnionAudit"}) {
            String audit = "/platform/sickHelp/" + level + "/";
            int before = state(id);
            // branch's attempt at these levels leaves the state unchanged.
            post("branch", audit + "doAudit", "id", id, "auditPass", false);
            assertEquals(before, state(id));
            // The pending record is found with the unionId filter G02.
            assertEquals(id, cell(post("admin", audit + "pageData", "year", 2023, "auditState", -1, "unionId", "G02"), "data.list[0].id"));
            post("admin", audit + "doAudit", "id", id, "auditPass", false, "opinion", "退回");
            // Rejecting and then revoking leaves no decided record at this level before the real
            // pass.
            post("admin", audit + "doRevoke/" + id);
            assertEquals(0, cell(post("admin", audit + "pageData", "year", 2023, "auditState", 1), "data.totalCount"));
            post("admin", audit + "doAudit", "id", id, "auditPass", true, "opinion", "同意");
        }
        assertEquals(SickHelpStateEnum.XGHTG.getStateCode(), state(id));

        // The detail joins each level's audit row and the home address saved by doApply.
        NutMap info = post("member", mine + "findSubsidyInfoById/" + id);
        assertEquals("同意", cell(info, "data.branchUnionAuditInfo.opinion"));
        assertEquals(true, cell(info, "data.schoolUnionAuditInfo.auditPass"));
        assertEquals("校内", cell(info, "data.homeAddress"));
    }

    @Test
    public void summaryAndCharts() throws Exception {
        // A granted 2021 subsidy and a 2024 case declined with isAccept 0, both for admin.
        SickHelp granted = new SickHelp();
        granted.setLoginName("admin");
        granted.setYear(2021);
        granted.setSubsidyMoney(3000.0);
        granted.setStateCode(SickHelpStateEnum.XGHTG.getStateCode());
        dao.insert(granted);
        SickHelp sick = new SickHelp();
        sick.setLoginName("admin");
        sick.setUnitName("校工会");
        sick.setYear(2024);
        sick.setSelfPayMoney(40000.0);
        sick.setSubsidyMoney(10000.0);
        sick.setIsAccept(0);
        dao.insert(sick);

        String url = "/platform/sickHelp/subsidyRecord/";
        // These filters select admin's user row, unit U01 and union G01.
        NutMap page = post("admin", url + "pageData", "year", 2024, "unitId", "U01", "unionId", "G01", "isAccept", 0);
        assertEquals(1, cell(page, "data.totalCount"));
        // Only the granted 2021 subsidy counts as earlier help.
        assertEquals(3000.0, cell(page, "data.list[0].totalSubsidy"));
        // With 2021 as the later bound, 2024 - 1 - 2021 = 2.
        assertEquals(2, cell(page, "data.list[0].consecutiveYearOfNoSubsidies"));
        // isAccept 0 shows 是.
        assertEquals("是", cell(page, "data.list[0].isAcceptText"));

        // The export is fetched twice and must match both times.
        for (int i = 0; i < 2; i++) {
            Sheet export = sheet(send("admin", url + "exportSubsidiesAmountTable?year=2024", null, null).body());
            // There are two heading rows: a grouped heading sits above its sub-headings, and
            // single headings such as 部门 are merged down across both rows.
            assertEquals("本年补助金额", text(export, 1, 6));
            assertEquals("个人支付", text(export, 2, 6));
            assertEquals("部门", text(export, 1, 0));
            assertEquals(true, export.getMergedRegions().stream().anyMatch(r -> r.isInRange(1, 0) && r.isInRange(2, 0)));
            // Amounts are formatted with two decimals; 3000.00 is the earlier total.
            assertEquals("40000.00", text(export, 3, 6));
            assertEquals("3000.00", text(export, 3, 8));
            assertEquals("是", text(export, 3, 9));
        }

        String chart = "/platform/sickHelp/chart/";
        String years = Json.toJson(post("admin", chart + "getYearCountData"), JsonFormat.compact());
        // The per-year chart shows one 2024 case with 10000 summed.
        assertEquals(true, years.contains("{\"year\":2024,\"count\":1,\"subsidyMoney\":10000"));
        String units = Json.toJson(post("admin", chart + "getSickCountData"), JsonFormat.compact());
        assertEquals(true, units.contains("{\"unitName\":\"校工会\",\"count\":"));
    }

    @Test
    public void subsidyBySegments() {
        SickHelpApply apply = new SickHelpApply();
        // Bands: nothing up to 10000. 30000 gives 0.3*20000 = 6000, 50000 adds 0.4*20000 for
        // 14000, and 60000 adds 0.5*10000 for 19000.
        assertEquals(0, apply.calcSubsidyMoney(10000), 0);
        assertEquals(6000, apply.calcSubsidyMoney(30000), 0);
        assertEquals(14000, apply.calcSubsidyMoney(50000), 0);
        assertEquals(19000, apply.calcSubsidyMoney(60000), 0);
    }
}
