/*
 * Base service holding the injected Dao and running custom Sql objects into NutMap rows. list
 * counts the matching rows, then runs the same Sql limited to one page through maps and packs both
 * into a Pagination.
 */
package io.v.nutz.base.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;

import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.pager.Pager;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.Daos;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;

@IocBean
public class SimpleService {
    @Inject
    protected Dao dao;

    public Dao dao() {
        return dao;
    }

    /**
     * 按 pageForm 分页查询, 行为 NutMap
     */
    public Pagination list(PageForm pageForm, Sql sql) {
        // Counted before the pager is attached, so total covers every matching row rather than one
        // page.
        int total = (int) Daos.queryCount(dao, sql);
        Pager pager = dao.createPager(pageForm.getPageNumber(), pageForm.getPageSize());
        sql.setPager(pager);
        return new Pagination(pageForm.getPageNumber(), pageForm.getPageSize(), total, maps(sql));
    }

    public List<NutMap> maps(Sql sql) {
        sql.setCallback(Sqls.callback.maps());
        dao.execute(sql);
        return sql.getList(NutMap.class);
    }

    public NutMap fetch(Sql sql) {
        sql.setCallback(Sqls.callback.map());
        dao.execute(sql);
        // Returns null when the query finds no row, and checkData relies on that to detect an
        // unknown login.
        return sql.getObject(NutMap.class);
    }
}
