/*
 * Serves the sick-help chart page and two JSON endpoints that return chart data straight from
 * SickHelpChartService, each gated by the sickHelp.chart permission.
 */
package io.v.nutz.sickHelp.controller;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.sickHelp.service.SickHelpChartService;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/platform/sickHelp/chart")
public class SickHelpChartController {
    @Inject
    private SickHelpChartService sickHelpChartService;

    @At("")
    @Ok("beetl:/platform/sickHelp/chart/index.html")
    @RequiresPermissions("sickHelp.chart")
    public void index() {

    }

    /**
     * Both data endpoints pass the service result through unchanged as full JSON.
     */
    @At
    @Ok("json:full")
    @ViReturn
    @RequiresPermissions("sickHelp.chart")
    public Object getSickCountData() {
        return sickHelpChartService.getSickCountData();
    }

    @At
    @Ok("json:full")
    @ViReturn
    @RequiresPermissions("sickHelp.chart")
    public Object getYearCountData() {
        return sickHelpChartService.getYearCountData();
    }

}
