/*
 * Audit states stored in sick_help.stateCode. Codes 1, 3 and 5 await the branch union, the
 * hospital and the school union; codes 2, 4 and 6 are their rejections. Code 7 is final approval,
 * and other queries count it as granted.
 */
package io.v.nutz.sickHelp.constant;

import cn.wizzer.framework.page.Pagination;

import java.util.List;

import org.nutz.lang.util.NutMap;

/**
 * 申请状态, 按审核流程的先后编号
 */
public enum SickHelpStateEnum {
    DFGHSH(1, "待分工会审核"),
    FGHJJ(2, "分工会拒绝"),
    DXYYSH(3, "待校医院审核"),
    XYYJJ(4, "校医院拒绝"),
    DXGHSH(5, "待校工会审核"),
    XGHJJ(6, "校工会拒绝"),
    XGHTG(7, "校工会通过");

    private final int stateCode;
    private final String stateName;

    SickHelpStateEnum(int stateCode, String stateName) {
        this.stateCode = stateCode;
        this.stateName = stateName;
    }

    public int getStateCode() {
        return stateCode;
    }

    /**
     * 每行加上 stateName, 未申请的记录没有状态
     */
    public static Pagination assignStateInfo(Pagination pagination) {
        // Rows are edited in place and the same Pagination is returned.
        List<NutMap> list = pagination.getList();
        for (NutMap row : list) {
            // The default is set first, so a null stateCode or one that matches no constant shows
            // 未申请. Codes are distinct, so at most one constant overwrites it.
            row.put("stateName", "未申请");
            for (SickHelpStateEnum state : values()) {
                if (state.stateCode == row.getInt("stateCode")) {
                    row.put("stateName", state.stateName);
                }
            }
        }
        return pagination;
    }
}
