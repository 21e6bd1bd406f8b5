/*
 * Handles importing mutual-aid subsidy rows, either from an uploaded Excel file or from rows
 * edited in a form. readExcel parses the upload into SickHelp objects, stamps each with the
 * previous year and returns the service's check result. checkData runs the same check on rows
 * posted back from the page, and doImport hands the rows to the service for saving.
 * downLoadTemplate streams an empty four-column workbook built from the static column list, and
 * the remaining endpoints look up users, a user's past subsidies and a single record.
 */
package io.v.nutz.sickHelp.controller;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.ExcelImportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.afterturn.easypoi.excel.entity.ImportParams;
import cn.afterturn.easypoi.excel.entity.enmus.ExcelType;
import cn.afterturn.easypoi.excel.entity.params.ExcelExportEntity;
import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.sickHelp.model.SickHelp;
import io.v.nutz.sickHelp.service.SickHelpImportService;
import io.v.nutz.util.ViTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.mvc.annotation.AdaptBy;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;
import org.nutz.mvc.upload.TempFile;
import org.nutz.mvc.upload.UploadAdaptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 互助基金导入
 */

@IocBean
@At("/platform/sickHelp/import")
public class SickHelpImportController {
    private static final Logger log = LoggerFactory.getLogger(SickHelpImportController.class);
    /**
     * Column definitions for the import template, filled once in the static block and shared by
     * every request; each entry pairs a header with a SickHelp field name and a column width of
     * 20.
     */
    static List<ExcelExportEntity> excelTemplateEntityList = new ArrayList<>();

    static {
        excelTemplateEntityList.add(new ExcelExportEntity("工资号", "loginName", 20));
        excelTemplateEntityList.add(new ExcelExportEntity("姓名", "userName", 20));
        excelTemplateEntityList.add(new ExcelExportEntity("单位", "unitName", 20));
        excelTemplateEntityList.add(new ExcelExportEntity("自费金额（元）", "selfPayMoney", 20));
    }

    @Inject
    private SickHelpImportService sickHelpImportService;

    @SuppressWarnings("unused")
    @At(value = "/platform/sickHelp/importByExcel", top = true)
    @Ok("beetl:/platform/sickHelp/import/excel.html")
    @RequiresPermissions("sickHelp.import.excel")
    public void excel() {
    }

    @SuppressWarnings("unused")
    @At(value = "/platform/sickHelp/importByForm", top = true)
    @Ok("beetl:/platform/sickHelp/import/form.html")
    @RequiresPermissions("sickHelp.import.form")
    public void form() {
    }

    @At
    @Ok("json:full")
    @AdaptBy(type = UploadAdaptor.class, args = {"ioc:fileUpload"})
    @ViReturn
    @RequiresPermissions(value = {"sickHelp.import.excel", "sickHelp.import.form"}, logical = Logical.OR)
    public Object readExcel(@Param("file") TempFile tempFile) {
        ImportParams importParams = new ImportParams();
        // Default ImportParams are used, so the column-to-field mapping comes from SickHelp's
        // easypoi annotations.
        List<SickHelp> sickHelpList = ExcelImportUtil.importExcel(tempFile.getFile(), SickHelp.class, importParams);
        // A file with no data rows stops here with an error instead of reaching the service.
        if (Lang.isEmpty(sickHelpList)) {
            return Result.error("excel为空");
        }
        // Every row is assigned the year before the server's current calendar year, so a server
        // year of Y gives year Y-1, overwriting any year read from the sheet.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (SickHelp sick : sickHelpList) {
            sick.setYear(currentYear - 1);
        }

        return sickHelpImportService.checkData(sickHelpList);
    }

    @At
    @Ok("json:full")
    @ViReturn
    @RequiresPermissions(value = {"sickHelp.import.excel", "sickHelp.import.form"}, logical = Logical.OR)
    public Object checkData(@Param("sickHelps") SickHelp[] sickHelps) {
        // Any exception from the check is logged at info level, and its message is returned as an
        // error result instead of propagating.
        try {
            return sickHelpImportService.checkData(Arrays.asList(sickHelps));
        } catch (Exception e) {
            log.info(e.getMessage());
            return Result.error(e.getMessage());
        }
    }

    @At
    @Ok("json:full")
    @ViReturn
    @RequiresPermissions(value = {"sickHelp.import.excel", "sickHelp.import.form"}, logical = Logical.OR)
    public Object doImport(@Param("sickHelps") SickHelp[] sickHelps) {
        sickHelpImportService.importData(Arrays.asList(sickHelps));
        return null;
    }

    @At
    @Ok("void")
    public void downLoadTemplate(HttpServletResponse response) {
        ExportParams exportParams = new ExportParams();
        exportParams.setType(ExcelType.XSSF);
        // An empty data list yields a sheet containing only the header row.
        Workbook workbook = ExcelExportUtil.exportExcel(exportParams, excelTemplateEntityList, Collections.emptyList());
        try {
            // Response headers for the download are set before the workbook bytes are written; a
            // write failure is only printed, and the response is left as it is.
            ViTool.excelResponse(response,"导入模板.xlsx");
            workbook.write(response.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @At("/searchUser/?")
    @Ok("json")
    @ViReturn
    @RequiresPermissions(value = {"sickHelp.import.excel", "sickHelp.import.form"}, logical = Logical.OR)
    public Object searchUser(String key) {
        // A blank or null key returns null without querying the service.
        if (StrUtil.isBlank(key)) {
            return null;
        }
        return sickHelpImportService.searchUser(key);
    }

    @At("/getHistorySubsidyByUser/?")
    @Ok("json:full")
    @ViReturn
    @RequiresPermissions(value = {"sickHelp.import.excel", "sickHelp.import.form"}, logical = Logical.OR)
    public Object getHistorySubsidyByUser(String loginName) {
        return sickHelpImportService.getHistorySubsidyByUser(loginName);
    }

    @At("/findOne/?")
    @Ok("json:full")
    @ViReturn
    @RequiresPermissions(value = {"sickHelp.import.excel", "sickHelp.import.form"}, logical = Logical.OR)
    public Object findOne(String id) {
        // Loads one SickHelp by primary key through the service's own Dao.
        return sickHelpImportService.dao().fetch(SickHelp.class, id);
    }

}
