/*
 * At web startup, takes the Dao from IoC and creates a table for each entity in io.v.nutz that
 * lacks one; force is false, so existing tables and their data stay. It then runs the user.sql
 * script.
 */
package io.v.nutz;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.util.Daos;
import org.nutz.lang.Files;
import org.nutz.mvc.NutConfig;
import org.nutz.mvc.Setup;

/**
 * 启动时建表: 实体的表, 以及平台的 user 表(user.sql)
 */
public class MainSetup implements Setup {

    public void init(NutConfig nc) {
        Dao dao = nc.getIoc().get(Dao.class);
        Daos.createTablesInPackage(dao, "io.v.nutz", false);
        dao.execute(Sqls.create(Files.read("user.sql")));
    }

    public void destroy(NutConfig nc) {
    }
}
