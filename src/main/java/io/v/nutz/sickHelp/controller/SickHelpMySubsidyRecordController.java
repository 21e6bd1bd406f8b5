/*
 * Serves a user's own subsidy records: paging them, accepting or declining a subsidy, applying,
 * and viewing one record with its audit details. Every data endpoint first checks ownership
 * against the Shiro principal. It does this either by comparing a posted login name with the
 * principal or, for record ids, through notMine. getApplyUserInfo and findSubsidyInfoById build
 * their joined SQL here and run it through the service's fetch. Paging, acceptance and applying
 * are delegated to SickHelpMySubsidyRecordService.
 */
package io.v.nutz.sickHelp.controller;

import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.modules.models.Audit;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sickHelp.model.SickHelp;
import io.v.nutz.sickHelp.service.SickHelpMySubsidyRecordService;

import java.util.Objects;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.POST;

/**
 * /platform/sickHelp/mySubsidyRecord
 */

@IocBean
@At("/platform/sickHelp/mySubsidyRecord")
public class SickHelpMySubsidyRecordController {
    @Inject
    private Dao dao;
    @Inject
    private SickHelpMySubsidyRecordService sickHelpMySubsidyRecordService;

    @At("")
    @Ok("beetl:/platform/sickHelp/mine/index.html")
    @RequiresPermissions("sickHelp.mySubsidyRecord")
    public void index() {
    }

    @At
    @POST
    @Ok("json:full")
    @ViReturn
    @RequiresPermissions("sickHelp.mySubsidyRecord")
    public Object pageData(PageForm pageForm, Integer year,String subsidyUser) {
        // Objects.equals makes a missing subsidyUser fail the check whenever a principal is
        // present, so users can page only their own records.
        if (!Objects.equals(subsidyUser, SecurityUtils.getSubject().getPrincipal())) {
            return Result.error("无权操作");
        }
        return sickHelpMySubsidyRecordService.pageData(pageForm, year,subsidyUser);
    }

    @At
    @POST
    @Ok("json:full")
    @ViReturn
    @RequiresPermissions("sickHelp.mySubsidyRecord")
    public Object acceptSubsidy(String id, boolean isAccept) {
        // The id must name a record whose loginName is the current principal; otherwise nothing is
        // changed.
        if (notMine(id)) {
            return Result.error("无权操作");
        }
        sickHelpMySubsidyRecordService.isAcceptSubSidy(id, isAccept);
        return null;
    }

    @At
    @Ok("json:full")
    @ViReturn
    @RequiresPermissions("sickHelp.mySubsidyRecord")
    public Object getApplyUserInfo(String loginName) {
        if (!Objects.equals(loginName, SecurityUtils.getSubject().getPrincipal())) {
            return Result.error("无权操作");
        }
        // LEFT JOIN keeps the user row even without a sick_fund_member entry, in which case
        // mutualGoldStartTime comes back null; @loginName is bound as a parameter, not
        // concatenated.
        Sql sql = Sqls.create("SELECT\n" +
                "\tu.loginname as loginName,\n" +
                "\tu.username as userName,\n" +
                "\tu.sex,\n" +
                "\tu.unitname as unitName,\n" +
                "\tu.homeAddress,\n" +
                "\tu.birthday,\n" +
                "\tsfm.mutualGoldStartTime\n" +
                "FROM\n" +
                "\t`user` u\n" +
                "\tLEFT JOIN sick_fund_member sfm ON sfm.loginName = u.loginname\n" +
                "where u.loginname = @loginName\n");
        sql.setParam("loginName", loginName);
        return sickHelpMySubsidyRecordService.fetch(sql);
    }

    @At
    @ViReturn
    @Ok("json:full")
    @RequiresPermissions("sickHelp.mySubsidyRecord")
    public Object doApply(SickHelp sickHelp, String sex, String birthday, String homeAddress,String applyUserSign) {
        // Ownership is checked on the id carried by the bound SickHelp, before the service applies
        // the extra personal fields.
        if (notMine(sickHelp.getId())) {
            return Result.error("无权操作");
        }
        sickHelpMySubsidyRecordService.doApply(sickHelp, sex, birthday, homeAddress);
        return null;
    }

    @At("/findSubsidyInfoById/?")
    @ViReturn
    @Ok("json:full")
    @RequiresPermissions("sickHelp.mySubsidyRecord")
    public Object findSubsidyInfoById(String id) {
        if (notMine(id)) {
            return Result.error("无权操作");
        }
        // Starts from the sick_help row and joins member and user data by loginName, so all record
        // columns plus the applicant's details come back in one map.
        Sql sql = Sqls.create("SELECT\n" +
                "\tu.sex,\n" +
                "\tu.unitname AS unitName,\n" +
                "\tu.homeAddress,\n" +
                "\tu.birthday,\n" +
                "\tsfm.mutualGoldStartTime,\n" +
                "\th.*\n" +
                "FROM\n" +
                "\tsick_help h\n" +
                "\tLEFT JOIN sick_fund_member sfm ON sfm.loginName = h.loginname\n" +
                "\tLEFT JOIN `user` u ON u.loginName = h.loginName\n" +
                "where h.id = @id\n");
        sql.setParam("id", id);

        NutMap sickMap = sickHelpMySubsidyRecordService.fetch(sql);
        // Absent audit ids default to an empty string rather than null before each is used as an
        // Audit primary key.
        String branchUnionAuditId = sickMap.getString("branchUnionAuditId", "");
        String schoolHospitalAuditId = sickMap.getString("schoolHospitalAuditId", "");
        String schoolUnionAuditId = sickMap.getString("schoolUnionAuditId", "");

        // Each audit record is attached under its own key beside the original id column.
        sickMap.put("branchUnionAuditInfo", dao.fetch(Audit.class, branchUnionAuditId));
        sickMap.put("schoolHospitalAuditInfo", dao.fetch(Audit.class, schoolHospitalAuditId));
        sickMap.put("schoolUnionAuditInfo", dao.fetch(Audit.class, schoolUnionAuditId));

        return sickMap;
    }

    /**
     * 补助记录不是当前用户自己的
     */
    private boolean notMine(String id) {
        // Counts rows with this id owned by the principal; zero covers both someone else's record
        // and an id that does not exist.
        return dao.count(SickHelp.class, Cnd.where("id", "=", id).and("loginName", "=", SecurityUtils.getSubject().getPrincipal())) == 0;
    }
}
