/*
 * Chart aggregates over every sick_help row, whatever its state, each group returned as one
 * NutMap. The first counts cases per unit, largest first. The second counts cases and sums
 * subsidyMoney per year, oldest first.
 */
package io.v.nutz.sickHelp.service;

import java.util.List;

import org.nutz.dao.Sqls;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;

import io.v.nutz.base.service.SimpleService;

@IocBean
public class SickHelpChartService extends SimpleService {

    public List<NutMap> getSickCountData() {
        return maps(Sqls.create("select unitName, count(*) as count from sick_help group by unitName order by count desc"));
    }

    public List<NutMap> getYearCountData() {
        return maps(Sqls.create("select year, count(*) as count, sum(subsidyMoney) as subsidyMoney from sick_help group by year order by year"));
    }
}
