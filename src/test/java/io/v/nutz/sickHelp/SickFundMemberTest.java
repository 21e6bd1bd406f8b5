/*
 * Walks the fund-member screens in order: template download, reading an uploaded sheet, importing,
 * sorted and filtered paging, then edit and delete. Member-role attempts along the way must not
 * change any data.
 */
package io.v.nutz.sickHelp;

import io.v.nutz.WebTestBase;
import io.v.nutz.sickHelp.model.SickFundMember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;

public class SickFundMemberTest extends WebTestBase {

    @Test
    public void importListEditDelete() throws Exception {
        String url = "/platform/sickHelp/member/importByExcel/";
        // The first heading of the template is the salary number column.
        assertEquals("工资号", text(sheet(send("admin", url + "downLoadTemplate", null, null).body()), 0, 0));
        SickFundMember stored = fundMember("f01", "王五");

        NutMap read = upload(url + "readExcelData", xlsx(new Object[]{"工资号", "姓名", "互助金起始年份"},
                new Object[]{"f01", "王五", 2016}, new Object[]{"f02", "赵六", 2018}));
        // The existing f01 is matched by login name and carries its id, so the import updates it;
        // f02 is new and has none.
        assertEquals(stored.getId(), cell(read, "data[0].id"));
        assertNull(cell(read, "data[1].id"));
        // Refused for a member: f03 also contains f0, so the count of 2 below shows it was never
        // stored.
        post("member", url + "doImport", "data", "[{loginName:'f03',userName:'孙七',mutualGoldStartTime:2019}]");
        assertEquals(0, post("admin", url + "doImport", "data", Json.toJson(read.get("data"))).getInt("code"));

        String list = "/platform/sickFund/member/";
        NutMap page = post("admin", list + "pageData", "keyWord", "f0",
                "pageOrderName", "mutualGoldStartTime", "pageOrderBy", "descending");
        // Descending by start year: f02 (2018) comes before f01 (2016, set by the import).
        assertEquals(2, cell(page, "data.totalCount"));
        assertEquals("f02", cell(page, "data.list[0].loginName"));
        assertEquals(2016, cell(page, "data.list[1].mutualGoldStartTime"));

        post("admin", list + "doEdit", "id", stored.getId(), "loginName", "f01", "userName", "王五", "mutualGoldStartTime", 2020);
        // Neither the member's edit nor the member's delete may take effect; the 2020 filter still
        // finds f01.
        post("member", list + "doEdit", "id", stored.getId(), "mutualGoldStartTime", 1999);
        post("member", list + "doDelete/" + stored.getId());
        page = post("admin", list + "pageData", "mutualGoldStartTime", 2020);
        assertEquals("f01", cell(page, "data.list[0].loginName"));

        post("admin", list + "doDelete/" + stored.getId());
        // After the admin delete only f02 is left.
        assertEquals(1, cell(post("admin", list + "pageData", "keyWord", "f0"), "data.totalCount"));
    }
}
