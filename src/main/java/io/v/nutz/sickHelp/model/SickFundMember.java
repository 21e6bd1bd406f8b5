/*
 * Entity for one mutual-fund member, keyed by a database uuid; the Excel headings serve as the
 * import and export column names. checkData counts a person as a member for year Y only when a row
 * has a start year ≤ Y. The summary uses the start year as the earliest year for counting
 * unsubsidised years.
 */
package io.v.nutz.sickHelp.model;

import cn.afterturn.easypoi.excel.annotation.Excel;

import lombok.Data;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * 互助基金会员
 */
@Data
@Table("sick_fund_member")
public class SickFundMember {
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    @Column
    @Excel(name = "工资号", width = 20)
    private String loginName;
    @Column
    @Excel(name = "姓名", width = 20)
    private String userName;
    /** 加入互助基金的年份 */
    @Column
    @Excel(name = "互助金起始年份", width = 20)
    private Integer mutualGoldStartTime;
}
