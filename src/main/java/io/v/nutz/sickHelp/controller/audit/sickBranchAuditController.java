/*
 * Branch-union stage of the sick-help audit chain. pageData lists qualifying applications for a
 * year, positioned relative to state DFGHSH, and limits non-sysadmin users to the unions returned
 * by vi.getMangeUnionStr(). doAudit stores an Audit record, links it through branchUnionAuditId,
 * and moves the application to DXYYSH on pass or FGHJJ on reject. DXYYSH is exactly the state the
 * hospital stage lists as pending. doRevoke returns the application to DFGHSH, and notMangeUnion
 * applies to both writes the same union limit that pageData applies to reads.
 */
package io.v.nutz.sickHelp.controller.audit;

import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.modules.models.Audit;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sickHelp.constant.SickHelpStateEnum;
import io.v.nutz.sickHelp.model.SickHelp;
import io.v.nutz.sickHelp.service.SickHelpListService;
import io.v.nutz.web.commons.utils.ShiroUtil;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/platform/sickHelp/branchUnionAudit")
public class sickBranchAuditController {
    @Inject
    private Dao dao;
    @Inject
    private Vi vi;
    @Inject
    private SickHelpListService sickHelpListService;

    @At("")
    @Ok("beetl:/platform/sickHelp/audit/branchUnionAudit.html")
    @RequiresPermissions("sickHelp.branchUnionAudit")
    public void index() {
    }

    @At
    @ViReturn
    @Ok("json:full")
    @RequiresPermissions("sickHelp.branchUnionAudit")
    public Object pageData(PageForm pageForm, Integer year, String keyword, int auditState) {
        // The left join exposes u.unionid for the union filter; $condition is replaced by the Cnd
        // set further down.
        Sql sql = Sqls.create("" +
                "SELECT\n" +
                "	h.*\n" +
                "FROM\n" +
                "	`sick_help` h\n" +
                "	LEFT JOIN `user` u ON u.loginname = h.loginName\n" +
                "$condition\n"
        );

        Cnd cnd = Cnd.NEW();

        if (ShiroUtil.lacksRole("sysadmin")) {
            // Static puts the union string into the SQL as literal text rather than a bound
            // parameter, so its content must already be valid SQL for an IN list.
            cnd.and("u.unionid", "in", new Static(vi.getMangeUnionStr()));
        }

        // andEX skips the clause when year is null, so omitting the year lists every year.
        cnd.andEX("h.year", "=", year);

        // The two LIKE tests are OR'd inside one group, and that group is AND'ed with the other
        // conditions, so a keyword matches on either login name or user name.
        SqlExpressionGroup seg = new SqlExpressionGroup();
        if (StrUtil.isNotBlank(keyword)) {
            seg.orLike("h.loginName", keyword);
            seg.orLike("h.userName", keyword);
            cnd.and(seg);
        }

        // Only applications flagged as meeting the requirements ever reach this stage.
        cnd.and("h.isMeetRequirements", "=", 1);

        // -1 lists only applications waiting at DFGHSH, 0 lists those at or past it, and 1 lists
        // those past it; any other value adds no state filter at all.
        switch (auditState) {
            case -1:
                cnd.and("h.stateCode", "=", SickHelpStateEnum.DFGHSH.getStateCode());
                break;
            case 0:
                cnd.and("h.stateCode", ">=", SickHelpStateEnum.DFGHSH.getStateCode());
                break;
            case 1:
                cnd.and("h.stateCode", ">", SickHelpStateEnum.DFGHSH.getStateCode());
                break;
            default:
        }

        sql.setCondition(cnd);
        Pagination pagination = sickHelpListService.list(pageForm, sql);
        // The raw page goes through SickHelpStateEnum.assignStateInfo before being returned.
        return SickHelpStateEnum.assignStateInfo(pagination);
    }

    /**
     * The READ_COMMITTED transaction makes the Audit insert and the application update commit or
     * roll back together.
     */
    @At
    @ViReturn
    @Ok("json:full")
    @Aop("txREAD_COMMITTED")
    @RequiresPermissions("sickHelp.branchUnionAudit")
    public Object doAudit(String id, Audit audit) {
        // The union check runs before anything is written, so a refused request leaves no Audit
        // row behind.
        if (notMangeUnion(id)) {
            return Result.error("只能审核本工会的申请");
        }
        // The insert must come first so that audit.getId() holds the new record's id for the link
        // stored below.
        dao.insert(audit);
        Chain chain = Chain.make("branchUnionAuditId", audit.getId());
        if (audit.getAuditPass()) {
            chain.add("stateCode", SickHelpStateEnum.DXYYSH.getStateCode());
        } else {
            chain.add("stateCode", SickHelpStateEnum.FGHJJ.getStateCode());
        }
        dao.update(SickHelp.class, chain, Cnd.where("id", "=", id));
        return null;
    }

    /**
     * The id comes from the path segment matched by "?".
     */
    @At("/doRevoke/?")
    @ViReturn
    @Ok("json:full")
    @RequiresPermissions("sickHelp.branchUnionAudit")
    public Object doRevoke(String id) {
        if (notMangeUnion(id)) {
            return Result.error("只能审核本工会的申请");
        }
        Chain chain = Chain.make("stateCode", SickHelpStateEnum.DFGHSH.getStateCode());
        // Only the link is cleared; the earlier Audit record stays in its table.
        chain.add("branchUnionAuditId", null);
        dao.update(SickHelp.class, chain, Cnd.where("id", "=", id));
        return null;
    }

    /**
     * 非管理员只能审核本工会会员的申请, 与 pageData 列出的相同
     */
    private boolean notMangeUnion(String id) {
        // A sysadmin is never restricted.
        if (!ShiroUtil.lacksRole("sysadmin")) {
            return false;
        }
        // Counts applications with this id whose applicant belongs to one of the managed unions.
        Sql sql = Sqls.fetchInt("SELECT count(*) FROM `sick_help` h LEFT JOIN `user` u ON u.loginname = h.loginName $condition");
        sql.setCondition(Cnd.where("h.id", "=", id).and("u.unionid", "in", new Static(vi.getMangeUnionStr())));
        // A count of zero refuses the request, which also covers an id that does not exist.
        return dao.execute(sql).getInt() == 0;
    }
}
