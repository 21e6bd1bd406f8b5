/*
 * Paging input bound from requests; with no parameters, page 1 of 10 rows applies.
 */
package io.v.nutz.modules.models;

import lombok.Data;

@Data
public class PageForm {
    private int pageNumber = 1;
    private int pageSize = 10;
    private String pageOrderName;
    private String pageOrderBy;
}
