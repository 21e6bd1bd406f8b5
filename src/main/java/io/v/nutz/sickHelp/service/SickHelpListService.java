/*
 * Admin list of subsidy records: filtered paging with state names, reading Excel uploads, bulk
 * import of past years as already granted, and the granted list for one year.
 */
package io.v.nutz.sickHelp.service;

import cn.afterturn.easypoi.excel.ExcelImportUtil;
import cn.afterturn.easypoi.excel.entity.ImportParams;
import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.service.SimpleService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sickHelp.constant.SickHelpStateEnum;
import io.v.nutz.sickHelp.model.SickHelp;

import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.mvc.upload.TempFile;

@IocBean
public class SickHelpListService extends SimpleService {

    public Pagination pageData(PageForm pageForm, Integer year, String subsidyUser, String unitName) {
        Sql sql = Sqls.create("select * from sick_help $condition");
        Cnd cnd = Cnd.NEW();
        // andEX adds the clause only for a non-empty value, so a null year lists every year.
        cnd.andEX("year", "=", year);
        if (StrUtil.isNotBlank(subsidyUser)) {
            // Grouped so the or stays inside brackets: the login or the name contains the text.
            cnd.and(new SqlExpressionGroup().orLike("loginName", subsidyUser).orLike("userName", subsidyUser));
        }
        if (StrUtil.isNotBlank(unitName)) {
            cnd.and(new SqlExpressionGroup().andLike("unitName", unitName));
        }
        sql.setCondition(cnd.desc("year"));
        // Rows come back as NutMaps from list, and each then gets a stateName.
        return SickHelpStateEnum.assignStateInfo(list(pageForm, sql));
    }

    public List<SickHelp> readExcelData(TempFile tempFile) {
        // Columns are matched by the @Excel names on SickHelp.
        List<SickHelp> list = ExcelImportUtil.importExcel(tempFile.getFile(), SickHelp.class, new ImportParams());
        // A sheet with headings only yields no rows and is refused.
        if (Lang.isEmpty(list)) {
            throw new IllegalArgumentException("excel为空");
        }
        return list;
    }

    /**
     * 往年的补助按已发放存入
     */
    public void importHistoryData(List<SickHelp> list) {
        for (SickHelp sick : list) {
            // Past records skip the audit flow. They are stored directly as approved, eligible and
            // accepted, with no lookup for an existing record of the same person and year.
            sick.setStateCode(SickHelpStateEnum.XGHTG.getStateCode());
            sick.setIsMeetRequirements(1);
            sick.setIsAccept(1);
        }
        dao.insert(list);
    }

    public List<SickHelp> findSubsidyList(Integer year, String unitName) {
        // Only approved records of that year are returned; unitName narrows them by containment
        // when given.
        Cnd cnd = Cnd.where("year", "=", year).and("stateCode", "=", SickHelpStateEnum.XGHTG.getStateCode());
        if (StrUtil.isNotBlank(unitName)) {
            cnd.and(new SqlExpressionGroup().andLike("unitName", unitName));
        }
        return dao.query(SickHelp.class, cnd);
    }
}
