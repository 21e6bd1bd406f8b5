/*
 * Builds an SQL fragment from the current user's union id, for placing inside in (...) in a query
 * text.
 */
package io.v.nutz.base.utils;

import org.apache.shiro.SecurityUtils;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean
public class Vi {
    @Inject
    private Dao dao;

    /**
     * 当前用户管理的工会, 作为 in (...) 的内容; 没有则为 NULL, 什么也不匹配
     */
    public String getMangeUnionStr() {
        Sql sql = Sqls.fetchString("select unionid from `user` where loginname = @loginName");
        // The principal of the Shiro subject making the request is used as the login name.
        sql.setParam("loginName", SecurityUtils.getSubject().getPrincipal());
        String unionId = dao.execute(sql).getString();
        // The id is escaped and single-quoted, so unionid G01 gives 'G01'. With no row or a null
        // unionid the literal NULL is returned, and in (NULL) matches no row.
        return unionId == null ? "NULL" : "'" + Sqls.escapeSqlFieldValue(unionId) + "'";
    }
}
