/*
 * Export column built from its heading, data key and width in one call, with the needMerge flag
 * set as given.
 */
package io.v.nutz.sickHelp.constant;

import cn.afterturn.easypoi.excel.entity.params.ExcelExportEntity;

/**
 * 可纵向合并的导出列
 */
public class NutzExcelExportEntity extends ExcelExportEntity {

    public NutzExcelExportEntity(String name, Object key, int width, boolean needMerge) {
        super(name, key, width);
        setNeedMerge(needMerge);
    }
}
