/*
 * Backs a person's own records. It lists one login's records in pages with state names, records
 * whether a subsidy is accepted or declined, and handles applying. Applying saves personal details
 * and starts the audit.
 */
package io.v.nutz.sickHelp.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.service.SimpleService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sickHelp.constant.SickHelpStateEnum;
import io.v.nutz.sickHelp.model.SickHelp;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean
public class SickHelpMySubsidyRecordService extends SimpleService {

    public Pagination pageData(PageForm pageForm, Integer year, String subsidyUser) {
        Sql sql = Sqls.create("select * from sick_help $condition");
        // The login filter always applies; the year filter only when a year is given.
        Cnd cnd = Cnd.where("loginName", "=", subsidyUser);
        cnd.andEX("year", "=", year);
        sql.setCondition(cnd.desc("year"));
        return SickHelpStateEnum.assignStateInfo(list(pageForm, sql));
    }

    public void isAcceptSubSidy(String id, boolean isAccept) {
        // true stores 1 and false stores 0; an unknown id updates nothing.
        dao.update(SickHelp.class, Chain.make("isAccept", isAccept ? 1 : 0), Cnd.where("id", "=", id));
    }

    /**
     * 申请: 个人信息存入 user, 记录进入待分工会审核
     */
    public void doApply(SickHelp sickHelp, String sex, String birthday, String homeAddress) {
        // The login comes from the stored record, not the submitted one, so the details go to the
        // record owner's user row. An unknown id throws a NullPointerException.
        String loginName = dao.fetch(SickHelp.class, sickHelp.getId()).getLoginName();
        Chain chain = Chain.make("sex", sex).add("birthday", birthday).add("homeAddress", homeAddress);
        dao.update("user", chain, Cnd.where("loginname", "=", loginName));
        sickHelp.setStateCode(SickHelpStateEnum.DFGHSH.getStateCode());
        // Only the fields set on the submitted object change.
        dao.updateIgnoreNull(sickHelp);
    }
}
