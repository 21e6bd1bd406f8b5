/*
 * Final, school-union stage of the sick-help audit chain. It lists qualifying applications for a
 * year, positioned relative to state DXGHSH, which is where a passed hospital audit leaves them.
 * Results can optionally be filtered by keyword and union id. doAudit stores an Audit record,
 * links it through schoolUnionAuditId, and sets XGHTG on pass or XGHJJ on reject. doRevoke puts
 * the application back to DXGHSH and clears that link.
 */
package io.v.nutz.sickHelp.controller.audit;

import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.modules.models.Audit;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sickHelp.constant.SickHelpStateEnum;
import io.v.nutz.sickHelp.model.SickHelp;
import io.v.nutz.sickHelp.service.SickHelpListService;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/platform/sickHelp/schoolUnionAudit")
public class sickSchoolUnionAuditController {
    @Inject
    private Dao dao;

    @Inject
    private Vi vi;

    @Inject
    private SickHelpListService sickHelpListService;

    @At("")
    @Ok("beetl:/platform/sickHelp/audit/schoolUnionAudit.html")
    @RequiresPermissions("sickHelp.schoolUnionAudit")
    public void index() {
    }

    @At
    @ViReturn
    @Ok("json:full")
    @RequiresPermissions("sickHelp.schoolUnionAudit")
    public Object pageData(PageForm pageForm, Integer year, String keyword, int auditState, String unionId) {
        // The join to user supplies u.unionid; the $condition placeholder receives the Cnd built
        // below.
        Sql sql = Sqls.create("" +
                "SELECT\n" +
                "	h.*\n" +
                "FROM\n" +
                "	`sick_help` h\n" +
                "	LEFT JOIN `user` u ON u.loginname = h.loginName\n" +
                "$condition\n"
        );

        Cnd cnd = Cnd.NEW();

        // A null year adds no clause, so every year is listed; a null or empty unionId is skipped
        // in the same way.
        cnd.andEX("h.year", "=", year);

        // The keyword matches login name or user name through one OR group that is AND'ed with the
        // rest.
        SqlExpressionGroup seg = new SqlExpressionGroup();
        if (StrUtil.isNotBlank(keyword)) {
            seg.orLike("h.loginName", keyword);
            seg.orLike("h.userName", keyword);
            cnd.and(seg);
        }

        cnd.and("h.isMeetRequirements", "=", 1);

        // -1 lists only applications waiting at DXGHSH, 0 lists those at or past it, and 1 lists
        // those past it; other values leave state unfiltered.
        switch (auditState) {
            case -1:
                cnd.and("h.stateCode", "=", SickHelpStateEnum.DXGHSH.getStateCode());
                break;
            case 0:
                cnd.and("h.stateCode", ">=", SickHelpStateEnum.DXGHSH.getStateCode());
                break;
            case 1:
                cnd.and("h.stateCode", ">", SickHelpStateEnum.DXGHSH.getStateCode());
                break;
            default:
        }

        cnd.andEX("u.unionid", "=", unionId);

        sql.setCondition(cnd);
        Pagination pagination = sickHelpListService.list(pageForm, sql);
        return SickHelpStateEnum.assignStateInfo(pagination);
    }

    @At
    @ViReturn
    @Ok("json:full")
    @RequiresPermissions("sickHelp.schoolUnionAudit")
    public Object doAudit(String id, Audit audit) {
        // The Audit row must be inserted before its generated id can be stored as
        // schoolUnionAuditId.
        dao.insert(audit);
        Chain chain = Chain.make("schoolUnionAuditId", audit.getId());
        if (audit.getAuditPass()) {
            chain.add("stateCode", SickHelpStateEnum.XGHTG.getStateCode());
        } else {
            chain.add("stateCode", SickHelpStateEnum.XGHJJ.getStateCode());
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
    @RequiresPermissions("sickHelp.schoolUnionAudit")
    public Object doRevoke(String id) {
        Chain chain = Chain.make("stateCode", SickHelpStateEnum.DXGHSH.getStateCode());
        // Only the link is cleared; the earlier Audit record remains.
        chain.add("schoolUnionAuditId", null);
        dao.update(SickHelp.class, chain, Cnd.where("id", "=", id));
        return null;
    }
}
