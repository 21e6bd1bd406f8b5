/*
 * Prepares and saves subsidy rows from an import. checkData validates and fills rows in memory and
 * marks rows already stored for the same person and year. importData then inserts the new rows and
 * updates the marked ones. The service also offers a user search and a person's past records.
 */
package io.v.nutz.sickHelp.service;

import cn.hutool.core.util.StrUtil;

import io.v.nutz.base.service.SimpleService;
import io.v.nutz.sickHelp.constant.SickHelpApply;
import io.v.nutz.sickHelp.model.SickFundMember;
import io.v.nutz.sickHelp.model.SickHelp;

import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;

@IocBean
public class SickHelpImportService extends SimpleService {
    @Inject
    private SickHelpApply sickHelpApply;

    /**
     * 校验工资号, 补全姓名和单位, 计算补助金额和是否符合条件; 已导入过的同年记录带上其 id
     */
    public List<SickHelp> checkData(List<SickHelp> list) {
        // A missing login name throws on the first bad row. Nothing is saved at that point, but
        // rows before it have already been changed in place.
        for (SickHelp sick : list) {
            Sql sql = Sqls.create("select username, unitname from `user` where loginname = @loginName");
            sql.setParam("loginName", sick.getLoginName());
            NutMap user = fetch(sql);
            if (user == null) {
                throw new IllegalArgumentException("工资号" + sick.getLoginName() + "不存在");
            }
            // Values typed in the import win; the user table only fills blanks.
            if (StrUtil.isBlank(sick.getUserName())) {
                sick.setUserName(user.getString("username"));
            }
            if (StrUtil.isBlank(sick.getUnitName())) {
                sick.setUnitName(user.getString("unitname"));
            }
            // selfPayMoney must be present: a null fails when it is unboxed into the double
            // parameter.
            sick.setSubsidyMoney(sickHelpApply.calcSubsidyMoney(sick.getSelfPayMoney()));
            // A person counts as a member only if they joined by that year: start 2010 and year
            // 2023 gives 1, start 2024 gives 0.
            int member = dao.count(SickFundMember.class, Cnd.where("loginName", "=", sick.getLoginName())
                    .and("mutualGoldStartTime", "<=", sick.getYear()));
            sick.setIsMeetRequirements(member > 0 ? 1 : 0);
            // Taking the stored id makes importData update that record instead of adding a second
            // one for the same year.
            SickHelp old = dao.fetch(SickHelp.class, Cnd.where("loginName", "=", sick.getLoginName())
                    .and("year", "=", sick.getYear()));
            if (old != null) {
                sick.setId(old.getId());
            }
        }
        return list;
    }

    public void importData(List<SickHelp> list) {
        for (SickHelp sick : list) {
            // A new row gets its id from the uuid() prefix on insert. Updates skip null fields, so
            // a stored stateCode, isAccept and audit ids are kept.
            if (StrUtil.isBlank(sick.getId())) {
                dao.insert(sick);
            } else {
                dao.updateIgnoreNull(sick);
            }
        }
    }

    public List<NutMap> searchUser(String key) {
        Sql sql = Sqls.create("select loginname as loginName, username as userName, unitname as unitName"
                + " from `user` where loginname like @key or username like @key");
        // Matches any login or user name that contains key; a null key is concatenated as the text
        // null.
        sql.setParam("key", "%" + key + "%");
        return maps(sql);
    }

    public List<SickHelp> getHistorySubsidyByUser(String loginName) {
        return dao.query(SickHelp.class, Cnd.where("loginName", "=", loginName).desc("year"));
    }
}
