/*
 * Imports sick fund members from an uploaded Excel file in two requests. readExcelData parses the
 * sheet and returns the rows without saving them. Rows that match a stored member get that
 * member's id. The client then posts the rows to doImport, where rows with a known id update
 * existing records and the rest are inserted. downLoadTemplate sends an empty workbook with the
 * SickFundMember column layout as the file to fill in.
 */
package io.v.nutz.sickHelp.controller.member;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.ExcelImportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.afterturn.easypoi.excel.entity.ImportParams;
import cn.afterturn.easypoi.excel.entity.enmus.ExcelType;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.sickHelp.model.SickFundMember;
import io.v.nutz.util.ViTool;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.AdaptBy;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;
import org.nutz.mvc.upload.TempFile;
import org.nutz.mvc.upload.UploadAdaptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@IocBean
@At("/platform/sickHelp/member/importByExcel")
public class SickHelpMemberController {
	
	private static final Logger log = LoggerFactory.getLogger(SickHelpMemberController.class);
	
	@Inject
	private Dao dao;
	
	@At("")
	@Ok("beetl:/platform/sickHelp/member/execlImport.html")
	@RequiresPermissions("sickHelp.member.import.excel")
	public void excel() {
	}
	
	@At
	@ViReturn
	@AdaptBy(type = UploadAdaptor.class, args = "ioc:fileUpload")
	@Ok("json:full")
	@RequiresPermissions("sickHelp.member.import.excel")
	public Object readExcelData(@Param("file") TempFile tempFile) {
		ImportParams importParams = new ImportParams();
		List<SickFundMember> list = ExcelImportUtil.importExcel(tempFile.getFile(), SickFundMember.class, importParams);
		
		for (SickFundMember fundMember : list) {
			// A row counts as an existing member only if both loginName and userName match; rows
			// without a match keep whatever id the sheet gave them.
			Cnd cnd = Cnd.where("loginName", "=", fundMember.getLoginName());
			cnd.and("userName", "=", fundMember.getUserName());
			SickFundMember oldFundMember = dao.fetch(SickFundMember.class, cnd);
			if (oldFundMember != null) {
				// Setting the id here is what later makes doImport update this record instead of
				// inserting a duplicate.
				fundMember.setId(oldFundMember.getId());
			}
		}
		return list;
	}
	
	@At
	@Ok("json:full")
	@ViReturn
	@RequiresPermissions("sickHelp.member.import.excel")
	public Object doImport(@Param("data") SickFundMember[] fundMembers){
		// insertOrUpdate picks insert or update per element by its primary key, so ids attached in
		// readExcelData decide the outcome.
		this.dao.insertOrUpdate(fundMembers);
		return null;
	}
	
	@At
	@Ok("void")
	public void downLoadTemplate(HttpServletResponse response){
		ExportParams exportParams = new ExportParams();
		exportParams.setType(ExcelType.XSSF);
		// An empty data list yields a sheet holding only the header row.
		Workbook workbook = ExcelExportUtil.exportExcel(exportParams, SickFundMember.class, Collections.emptyList());
		try {
			// Response headers for the download are set before any bytes are written to the output
			// stream.
			ViTool.excelResponse(response, "基金会员导入模板.xlsx");
			workbook.write(response.getOutputStream());
		} catch (IOException e) {
			// On a write failure the exception is only printed, and the client may receive a
			// truncated file.
			e.printStackTrace();
		}
	}

}
