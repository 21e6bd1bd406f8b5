/*
 * Builds one SQL for the subsidy summary, joining each sick_help row with its user and fund-member
 * rows. The same SQL serves the paged screen and the yearly export.
 */
package io.v.nutz.sickHelp.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.service.SimpleService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sickHelp.constant.SickHelpStateEnum;

import java.util.Collections;
import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;

/**
 * 补助金额情况: 已经享受补助金额为此前各年已发放补助之和,
 * 连续没补助年份为此前(至加入互助金之年)连续没有发放补助的年数
 */
@IocBean
public class SickHelpSubsidySummaryService extends SimpleService {

    private Sql summarySql(Cnd cnd) {
        // Worked: a grant in 2021, this row in 2024 and membership since 2010 give 2024 - 1 -
        // max(2021, 2009) = 2. With no member row the start counts as 2024, giving 2023 - 2023 =
        // 0. With no earlier grant the last-grant year is 0. Left joins keep rows that lack a user
        // or member record. isAccept 0 shows 是, 1 shows 否 and null shows empty.
        Sql sql = Sqls.create("select h.unitName, h.userName, h.loginName, u.sex, u.userState, h.selfPayMoney, h.subsidyMoney,"
                + " (select ifnull(sum(s.subsidyMoney), 0) from sick_help s"
                + "  where s.loginName = h.loginName and s.year < h.year and s.stateCode = @granted) as totalSubsidy,"
                + " greatest(0, h.year - 1 - greatest(ifnull((select max(s.year) from sick_help s"
                + "  where s.loginName = h.loginName and s.year < h.year and s.stateCode = @granted), 0),"
                + "  ifnull(m.mutualGoldStartTime, h.year) - 1)) as consecutiveYearOfNoSubsidies,"
                + " case h.isAccept when 0 then '是' when 1 then '否' else '' end as isAcceptText"
                + " from sick_help h left join `user` u on u.loginname = h.loginName"
                + " left join sick_fund_member m on m.loginName = h.loginName $condition");
        // Only approved state 7 counts as granted, in both subqueries.
        sql.setParam("granted", SickHelpStateEnum.XGHTG.getStateCode());
        // Ordered by unit, then login, for the screen and the export alike.
        sql.setCondition(cnd.asc("h.unitName").asc("h.loginName"));
        return sql;
    }

    public Pagination pageData(PageForm pageForm, Integer year, String unitId, String unionId, Integer isAccept) {
        Cnd cnd = Cnd.NEW();
        // Each filter is skipped when null; unitId and unionId filter on the joined user row.
        cnd.andEX("h.year", "=", year);
        cnd.andEX("u.unitid", "=", unitId);
        cnd.andEX("u.unionid", "=", unionId);
        cnd.andEX("h.isAccept", "=", isAccept);
        return list(pageForm, summarySql(cnd));
    }

    public List<NutMap> exportSubsidiesAmountTable(int year) {
        List<NutMap> list = maps(summarySql(Cnd.where("h.year", "=", year)));
        for (NutMap row : list) {
            // pick copies just the three money fields, and wrapping them in a one-element list
            // gives each row a nested collection under subsidyGroup.
            row.put("subsidyGroup", Collections.singletonList(row.pick("selfPayMoney", "subsidyMoney", "totalSubsidy")));
        }
        return list;
    }
}
