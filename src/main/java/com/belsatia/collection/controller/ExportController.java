/*
 * Streams CSV downloads for live and historical recording plans and for the storage device list.
 * Each handler follows the same steps: it builds a localized file name with a yyyyMMddHHmmss
 * timestamp in parentheses and sets the download headers. It then hands the response output
 * stream, the query-parameter map and the file name to the matching ExportService method, and
 * flushes the response.
 */
package com.belsatia.collection.controller;

import com.belsatia.collection.service.ExportService;
import com.belsatia.common.tool.ToolDateTime;
import com.belsatia.platform.controller.BaseController;

import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/store/export")
public class ExportController extends BaseController {
	
	private static final Logger log = LoggerFactory.getLogger(ExportController.class);
	
	@Autowired
    private ExportService exportService;
	
	/**
	 * 实时流录像计划导出
	 */
	@ApiOperation("实时流录像计划导出")
    @RequestMapping(value = "/recordPlan", method = RequestMethod.GET)
    public void recordPlan(HttpServletResponse response,@RequestParam Map<String,Object> map) throws IOException {
		// The name is the localized label followed by the 14-digit current timestamp in
		// parentheses. The same string goes to the service and, re-encoded, to the header.
		String fileName = i18n("store.export.recPlanName")+"("+ToolDateTime.format(new Date(System.currentTimeMillis()),"yyyyMMddHHmmss")+")";
		if(log.isDebugEnabled()){ log.debug("实时流录像计划导出,fileName={}",fileName);}
		// The name's GBK bytes are reinterpreted as ISO-8859-1 characters, so the header carries
		// the raw GBK bytes unchanged, because servlet header values are written as ISO-8859-1.
		String fileNameUrl = new String(fileName.getBytes("GBK"),"iso-8859-1");
		response.setContentType("application/vnd.ms-excel;charset=utf-8");
		// The content type and Content-Disposition headers are set before the output stream is
		// handed over, since headers cannot change once the service's writing has committed the
		// response.
		response.setHeader("Content-Disposition","attachment;filename="+fileNameUrl+".csv");
		exportService.recordPlanByCSV(response.getOutputStream(),map,fileName);
        // flushBuffer commits whatever the service wrote, including headers, to the client.
        response.flushBuffer();
    }
	
	/**
	 * 历史流录像计划导出
	 */
	@ApiOperation("历史流录像计划导出")
    @RequestMapping(value = "/hisRecordPlan", method = RequestMethod.GET)
    public void hisRecordPlan(HttpServletResponse response,@RequestParam Map<String,Object> map) throws IOException {
		String fileName = i18n("store.export.recPlanHisName")+"("+ToolDateTime.format(new Date(System.currentTimeMillis()),"yyyyMMddHHmmss")+")";
		if(log.isDebugEnabled()){ log.debug("历史流录像计划导出,fileName={}",fileName);}
		// The same GBK-to-ISO-8859-1 byte mapping as the live-plan export keeps the Chinese file
		// name readable in the attachment header.
		String fileNameUrl = new String(fileName.getBytes("GBK"),"iso-8859-1");
		response.setContentType("application/vnd.ms-excel;charset=utf-8");
		response.setHeader("Content-Disposition","attachment;filename="+fileNameUrl+".csv");
		exportService.hisRecordPlanByCSV(response.getOutputStream(),map,fileName);
        response.flushBuffer();
    }
	
	/**
	 * 存储设备列表导出
	 */
	@ApiOperation("存储设备列表")
    @RequestMapping(value = "/deviceList", method = RequestMethod.GET)
    public void deviceList(HttpServletResponse response,@RequestParam Map<String,Object> map) throws IOException {
		String fileName = i18n("store.export.deviceName")+"("+ToolDateTime.format(new Date(System.currentTimeMillis()),"yyyyMMddHHmmss")+")";
		if(log.isDebugEnabled()){ log.debug("存储设备列表导出,fileName={}",fileName);}
		// The ".csv" extension is added in the header only. The fileName passed to the service has
		// no extension.
		String fileNameUrl = new String(fileName.getBytes("GBK"),"iso-8859-1");
		response.setContentType("application/vnd.ms-excel;charset=utf-8");
		response.setHeader("Content-Disposition","attachment;filename="+fileNameUrl+".csv");
		exportService.deviceListByCSV(response.getOutputStream(),map,fileName);
        response.flushBuffer();
    }
	
}
