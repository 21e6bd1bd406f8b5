/*
 * Entity for one audit decision: the database's uuid() fills id before insert, auditPass holds the
 * verdict and opinion holds the reviewer's text.
 */
package io.v.nutz.modules.models;

import lombok.Data;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * 审核意见
 */
@Data
@Table("audit")
public class Audit {
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    @Column
    private Boolean auditPass;
    @Column
    private String opinion;
}
