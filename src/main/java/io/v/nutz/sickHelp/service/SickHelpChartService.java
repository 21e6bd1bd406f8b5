package io.v.nutz.sickHelp.service;

import java.util.List;

import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;

import io.v.nutz.base.service.SimpleService;

@IocBean
public class SickHelpChartService extends SimpleService {

    public List<NutMap> getSickCountData() {
        return maps("select unitName, count(*) as count from sick_help group by unitName order by count desc");
    }

    public List<NutMap> getYearCountData() {
        return maps("select year, count(*) as count, sum(subsidyMoney) as subsidyMoney from sick_help group by year order by year");
    }

    private List<NutMap> maps(String text) {
        Sql sql = Sqls.create(text);
        sql.setCallback(Sqls.callback.maps());
        dao.execute(sql);
        return sql.getList(NutMap.class);
    }
}
