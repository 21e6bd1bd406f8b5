/*
 * Backs the subsidy list page: paged search, history import, per-row delete and edit, and a yearly
 * Excel export. History import runs in two calls. readExcelData parses the upload through the
 * service and returns the rows to the client, and importHistoryData receives them back as a JSON
 * string and passes them to the service to save. Edits go straight through the injected Dao, while
 * queries, parsing and saving are delegated to SickHelpListService.
 */
package io.v.nutz.sickHelp.controller;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.afterturn.easypoi.excel.entity.enmus.ExcelType;
import cn.afterturn.easypoi.excel.entity.params.ExcelExportEntity;
import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sickHelp.constant.SickHelpApply;
import io.v.nutz.sickHelp.model.SickHelp;
import io.v.nutz.sickHelp.service.SickHelpListService;
import io.v.nutz.util.ViTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.mvc.annotation.AdaptBy;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.POST;
import org.nutz.mvc.annotation.Param;
import org.nutz.mvc.upload.TempFile;
import org.nutz.mvc.upload.UploadAdaptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@IocBean
@At("/platform/sickHelp/list")
public class SickHelpListController {
    private static final Logger log = LoggerFactory.getLogger(SickHelpListController.class);
    static List<ExcelExportEntity> excelTemplateEntityList = new ArrayList<>();

    static {
        excelTemplateEntityList.add(new ExcelExportEntity("工资号", "", 20));
        excelTemplateEntityList.add(new ExcelExportEntity("姓名", "", 20));
        excelTemplateEntityList.add(new ExcelExportEntity("自费金额（元）", "", 20));
        excelTemplateEntityList.add(new ExcelExportEntity("补助金额（元）", "", 20));
        excelTemplateEntityList.add(new ExcelExportEntity("最近年度", "", 20));
        excelTemplateEntityList.add(new ExcelExportEntity("补助比例", "", 20));
    }

    @Inject
    private Dao dao;
    @Inject
    private SickHelpListService sickHelpListService;
    @Inject
    private SickHelpApply sickHelpApply;

    @SuppressWarnings("unused")
    @At("")
    @Ok("beetl:/platform/sickHelp/list/index.html")
    @RequiresPermissions("sickHelp.list")
    public void excel() {
    }

    @At
    @POST
    @Ok("json:full")
    @ViReturn
    @RequiresPermissions("sickHelp.list")
    public Object pageData(PageForm pageForm, Integer year, String subsidyUser, String unitName) {
        // Filtering by year, beneficiary and unit, and the paging itself, are left entirely to the
        // service.
        return sickHelpListService.pageData(pageForm, year, subsidyUser, unitName);
    }

    @At
    @Ok("void")
    public void downLoadTemplate(HttpServletResponse response) {
        try {
            // Download headers are set first, inside the try, so an IOException from either step
            // is logged rather than thrown.
            ViTool.excelResponse(response, "大病互助历史数据导入模板.xlsx");
            ExportParams exportParams = new ExportParams();
            exportParams.setType(ExcelType.XSSF);
            exportParams.setHeight((short) 10);
            // Columns and headers come from the easypoi annotations on SickHelp, and the empty
            // list yields a header-only workbook.
            Workbook workbook = ExcelExportUtil.exportExcel(exportParams, SickHelp.class, Collections.emptyList());
            workbook.write(response.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
            log.error(e.getMessage(), e);
        }
    }

    @At
    @ViReturn
    @AdaptBy(type = UploadAdaptor.class, args = {"ioc:fileUpload"})
    @Ok("json:full")
    @RequiresPermissions("sickHelp.list")
    public Object readExcelData(@Param("file") TempFile tempFile) {
        try {
            List<SickHelp> sickHelpList = sickHelpListService.readExcelData(tempFile);
            // On success the parsed rows are wrapped in a success result for the client to review;
            // any failure becomes an error result carrying the exception message.
            return Result.success().addData(sickHelpList);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return Result.error(e.getMessage());
        }
    }

    @At
    @ViReturn
    @Ok("json:full")
    @RequiresPermissions("sickHelp.list")
    public Object importHistoryData(@Param("data") String data) {
        // The data parameter must hold a JSON array of SickHelp objects, the same shape
        // readExcelData returns.
        List<SickHelp> sickHelpList = Json.fromJsonAsList(SickHelp.class, data);
        sickHelpListService.importHistoryData(sickHelpList);
        return null;
    }

    @At("/doDelete/?")
    @Ok("json:full")
    @ViReturn
    @RequiresPermissions("sickHelp.list")
    public Object doDelete(String id) {
        // Deletes every row whose id matches; an unknown id deletes nothing.
        dao.clear(SickHelp.class, Cnd.where("id", "=", id));
        return null;
    }

    @At("/doEdit")
    @Ok("json:full")
    @ViReturn
    @RequiresPermissions("sickHelp.list")
    public Object doEdit(SickHelp sickHelp) {
        // update writes all mapped columns of the bound object, so fields the request omits are
        // stored as null, unlike updateIgnoreNull below.
        dao.update(sickHelp);
        return null;
    }

    @At("/exportData")
    @Ok("void")
    @ViReturn
    @RequiresPermissions("sickHelp.list")
    public void exportData(Integer year, String unitName, HttpServletResponse response) {
        // Rows are selected by year and unit through the service; the same year is used in the
        // sheet title and file name.
        List<SickHelp> subsidyList = sickHelpListService.findSubsidyList(year, unitName);
        ExportParams exportParams = new ExportParams();
        exportParams.setType(ExcelType.XSSF);
        exportParams.setTitle(year + "教职工大病医疗互助金补助汇总表");
        Workbook workbook = ExcelExportUtil.exportExcel(exportParams, SickHelp.class, subsidyList);
        try {
            ViTool.excelResponse(response, year + "教职工大病医疗互助金补助汇总表.xlsx");
            workbook.write(response.getOutputStream());
        } catch (Exception e) {
            // Errors while writing are logged only; the response is not given an error status
            // here.
            log.error(e.getMessage(), e);
        }

    }

    @At
    @Ok("json:full")
    @ViReturn
    @RequiresPermissions("sickHelp.list")
    public Object updateIsMeetRequirements(SickHelp sickHelp) {
        // Only non-null fields of the bound object are written, so a request carrying just the id
        // and one field changes only that field.
        dao.updateIgnoreNull(sickHelp);
        return null;
    }
}
