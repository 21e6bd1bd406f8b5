/*
 * Serves the subsidy-amount summary: a page view, a paged JSON query handed straight to
 * SickHelpSubsidySummaryService, and an Excel export for one year. The export asks the service for
 * that year's rows as NutMap objects and lays them out with easypoi, using the static column list
 * below. That list maps each column to a map key and groups three money columns under one wider
 * header. ViTool sets the download headers on the response before the workbook is written to its
 * output stream. Every endpoint needs an authenticated user holding the sickHelp.subsidyRecord
 * permission.
 */
package io.v.nutz.sickHelp.controller;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.annotation.Excel;
import cn.afterturn.easypoi.excel.annotation.ExcelCollection;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.afterturn.easypoi.excel.entity.enmus.ExcelType;
import cn.afterturn.easypoi.excel.entity.params.ExcelExportEntity;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sickHelp.constant.NutzExcelExportEntity;
import io.v.nutz.sickHelp.service.SickHelpSubsidySummaryService;
import io.v.nutz.util.ViTool;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import lombok.Data;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 补助金额情况统计表
 */
@IocBean
@Ok("json:full")
@RequiresAuthentication
@At("/platform/sickHelp/subsidyRecord")
public class SickHelpSubsidySummaryController {
    /**
     * Used only to log export failures.
     */
    private static final Logger log = LoggerFactory.getLogger(SickHelpSubsidySummaryController.class);

    @Inject
    private Dao dao;

    @Inject
    private SickHelpSubsidySummaryService sickHelpSubsidySummaryService;

    @At("")
    @Ok("beetl:/platform/sickHelp/subsidy/index.html")
    @RequiresPermissions("sickHelp.subsidyRecord")
    public void index() {
    }

    @At
    @ViReturn
    @RequiresPermissions("sickHelp.subsidyRecord")
    public Object pageData(PageForm pageForm, Integer year, String unitId, String unionId, Integer isAccept) {
        // Filters pass through unchanged, so the service decides how a null year, unit, union or
        // isAccept value narrows the query.
        return sickHelpSubsidySummaryService.pageData(pageForm, year, unitId, unionId, isAccept);
    }

    @At
    @Ok("void")
    @RequiresPermissions("sickHelp.subsidyRecord")
    public void exportSubsidiesAmountTable(Integer year, HttpServletResponse response) {
        // With a null year nothing is queried or written, so the "void" view sends an empty
        // response rather than a file.
        if (year != null) {
            List<NutMap> list = sickHelpSubsidySummaryService.exportSubsidiesAmountTable(year);
            try {
                // Response headers must be set before the output stream is used; the year is
                // prefixed to both the file name and the sheet title.
                ViTool.excelResponse(response, year + "年补助金额情况表.xlsx");
                ExportParams exportParams = new ExportParams();
                exportParams.setTitle(year + "年补助金额情况表");
                // XSSF yields the .xlsx format that matches the file name extension.
                exportParams.setType(ExcelType.XSSF);
                // Each NutMap row supplies its cells by the keys declared in
                // subsidiesAmountTableEntities, such as unitName or selfPayMoney.
                Workbook workbook = ExcelExportUtil.exportExcel(exportParams, subsidiesAmountTableEntities, list);
                workbook.write(response.getOutputStream());
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }

    }

    /**
     * Shared static column definition built once by double-brace initialisation; list order is the
     * left-to-right column order of the sheet.
     */
    static List<ExcelExportEntity> subsidiesAmountTableEntities = new ArrayList<ExcelExportEntity>() {{
        add(new NutzExcelExportEntity("部门", "unitName", 20, true));
        add(new NutzExcelExportEntity("姓名", "userName", 20, true));
        add(new NutzExcelExportEntity("工号", "loginName", 20, true));
        add(new NutzExcelExportEntity("性别", "sex", 20, true));
        add(new NutzExcelExportEntity("状态", "userState", 20, true));
        add(new NutzExcelExportEntity("连续没补助年份", "consecutiveYearOfNoSubsidies", 20, true));
        // Its width of 60 spans the three child columns of width 20 placed beneath this grouped
        // header.
        ExcelExportEntity subsidyHead = new ExcelExportEntity(
                "本年补助金额", "subsidyGroup", 60
        );
        subsidyHead.setList(new ArrayList<ExcelExportEntity>() {{
            add(new ExcelExportEntity("个人支付", "selfPayMoney", 20));
            add(new ExcelExportEntity("分段计算补助金额", "subsidyMoney", 20));
            add(new ExcelExportEntity("已经享受补助金额", "totalSubsidy", 20));
        }});
        // Added after the six person columns and before the isAcceptText column, which fixes the
        // grouped header's position in the sheet.
        add(subsidyHead);
        add(new NutzExcelExportEntity("是否放弃申请", "isAcceptText", 20, true));
    }};

    /**
     * Annotation-based form of the same layout, where childList carries the three money values
     * shown under the grouped header.
     */
    static class subsidiesAmountTableExcelModel {
        @Excel(name = "部门", width = 20)
        private String unitName;
        @Excel(name = "姓名", width = 20)
        private String userName;
        @Excel(name = "工号", width = 20)
        private String loginName;
        @Excel(name = "性别", width = 20)
        private String sex;
        @Excel(name = "状态", width = 20)
        private String userState;
        @Excel(name = "连续没补助年份", width = 20)
        private String consecutiveYearOfNoSubsidies;

        @ExcelCollection(name = "本年补助金额")
        private List<childExcelModel> childList;
        @Excel(name = "是否放弃申请", width = 20)
        private String isAcceptText;
    }

    @Data
    static class childExcelModel {
        @Excel(name = "个人支付", width = 20)
        private String selfPayMoney;
        @Excel(name = "分段计算补助金额", width = 20)
        private String subsidyMoney;
        @Excel(name = "已经享受补助金额", width = 20)
        private String totalSubsidy;
    }
}
