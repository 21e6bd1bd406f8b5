/*
 * Serves the sick fund member list page and its JSON actions: paged querying, deleting and editing
 * of sick_fund_member rows. pageData builds a Nutz condition from an optional start-time filter,
 * an optional keyword and an optional sort column, puts it into the raw SQL's $condition slot, and
 * hands the SQL to SimpleService for paging. Every endpoint here requires the same
 * sickFund.member.list permission.
 */
package io.v.nutz.sickHelp.controller.member;

import cn.hutool.core.util.StrUtil;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.SimpleService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sickHelp.model.SickFundMember;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.POST;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@IocBean
@At("/platform/sickFund/member")
public class SickFundListController{
	
	private static final Logger log = LoggerFactory.getLogger(SickFundListController.class);
	
	@Inject
	private Dao dao;
	@Inject
	private SimpleService simpleService;
	
	@At("")
	@Ok("beetl:/platform/sickHelp/member/list.html")
	@RequiresPermissions("sickFund.member.list")
	public void excel() {
	}
	
	@At
	@POST
	@Ok("json:full")
	@ViReturn
	@RequiresPermissions("sickFund.member.list")
	public Object pageData(PageForm pageForm, Integer mutualGoldStartTime, String keyWord){
		Sql sql = Sqls.create("select * from sick_fund_member $condition");
		Cnd cnd = Cnd.NEW();
		// andEX drops this clause when mutualGoldStartTime is null, so leaving the parameter out
		// lists members of every period.
		cnd.andEX("mutualGoldStartTime", "=", mutualGoldStartTime);
		SqlExpressionGroup seg = new SqlExpressionGroup();
		// The two LIKE tests sit in their own group, so the keyword matches either column while
		// the time filter still applies to both, e.g. time = X AND (loginName LIKE k OR userName
		// LIKE k).
		if (StrUtil.isNotBlank(keyWord)) {
			seg.orLike("loginName", keyWord);
			seg.orLike("userName", keyWord);
			cnd.and(seg);
		}
		
		// the order column goes into the SQL text as is, so only plain column names are accepted
		if (StrUtil.isNotBlank(pageForm.getPageOrderName()) && StrUtil.isNotBlank(pageForm.getPageOrderBy())
				&& pageForm.getPageOrderName().matches("\\w+")) {
			// Only the exact value "ascending" sorts upward; "descending" or any other non-blank
			// value sorts downward.
			if ("ascending".equals(pageForm.getPageOrderBy())) {
				cnd.asc(pageForm.getPageOrderName());
			} else {
				cnd.desc(pageForm.getPageOrderName());
			}
		}
		// The condition fills the $condition placeholder with both the WHERE clauses and any ORDER
		// BY.
		sql.setCondition(cnd);
		return simpleService.list(pageForm, sql);
	}
	
	@At("/doDelete/?")
	@Ok("json:full")
	@ViReturn
	@RequiresPermissions("sickFund.member.list")
	public Object doDelete(String id){
		// clear deletes every row whose id matches the path segment, and matching no row is not an
		// error.
		this.dao.clear(SickFundMember.class, Cnd.where("id", "=", id));
		return null;
	}
	
	@At("/doEdit")
	@Ok("json:full")
	@ViReturn
	@RequiresPermissions("sickFund.member.list")
	public Object doEdit(SickFundMember fundMember){
		// Writes the posted entity's fields back to the row with the same primary key.
		this.dao.update(fundMember);
		return null;
	}

}
