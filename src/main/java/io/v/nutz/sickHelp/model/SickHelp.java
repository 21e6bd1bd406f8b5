/*
 * Entity for one person's subsidy case in one year; checkData treats loginName plus year as the
 * identity when re-importing. The @Excel names give the import and export headings, and both money
 * columns are FLOAT(12,2).
 */
package io.v.nutz.sickHelp.model;

import cn.afterturn.easypoi.excel.annotation.Excel;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * 大病互助补助记录
 */
@Data
@Table("sick_help")
public class SickHelp {
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    @Column
    @Excel(name = "工资号", width = 20)
    private String loginName;
    @Column
    @Excel(name = "姓名", width = 20)
    private String userName;
    @Column
    @Excel(name = "单位", width = 20)
    private String unitName;
    @Column
    @Excel(name = "年度")
    private Integer year;
    @Column
    @ColDefine(type = ColType.FLOAT, width = 12, precision = 2)
    @Excel(name = "自费金额（元）", width = 20)
    private Double selfPayMoney;
    @Column
    @ColDefine(type = ColType.FLOAT, width = 12, precision = 2)
    @Excel(name = "补助金额（元）", width = 20)
    private Double subsidyMoney;
    /**
     * Null until the person applies, and shown as 未申请 until then; afterwards it holds one of the
     * SickHelpStateEnum codes.
     */
    @Column
    private Integer stateCode;
    /** 是否符合条件: 1 是, 0 否 */
    @Column
    private Integer isMeetRequirements;
    /** 是否接受补助: 1 接受, 0 放弃, null 未答复 */
    @Column
    private Integer isAccept;
    @Column
    private String branchUnionAuditId;
    @Column
    private String schoolHospitalAuditId;
    @Column
    private String schoolUnionAuditId;
}
