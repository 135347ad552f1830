/*
 * Builds CSV exports of device lists, current and historic recording plans, a device import
 * template, and current and historic platform recording-plan details. Each export fills a header
 * row through i18n and then gathers rows in one of three ways: from DeviceService, by paging a
 * remote API through SacHttpClient 100 records at a time, or from fixed template values. Raw codes
 * are turned into display labels before the rows go to exportCSVFile, which writes a CSV file and
 * copies it to the given OutputStream. The platform exports first call getCameraList to fix the
 * set of camera codes to keep, then test every fetched record with isNeedExport. FormatTimeRange
 * turns a schedule array into the text of one cell.
 */
package com.belsatia.collection.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.collection.constant.DeviceType;
import com.belsatia.common.tool.CSVUtils;
import com.belsatia.common.tool.ParamBuilder;
import com.belsatia.common.tool.ToolFile;
import com.belsatia.common.tool.ToolNumber;
import com.belsatia.common.tool.ToolString;
import com.belsatia.platform.api.API;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.platform.service.BaseService;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Spring service built on BaseService, whose i18n method supplies every header and label used
 * here; apart from the logger, its only fields are the injected collaborators.
 */
@Service
public class ExportService extends BaseService {
	@SuppressWarnings("unused")
	private final static Logger log = LoggerFactory.getLogger(ExportService.class);
	
	/**
	 * Client for the remote API: the paged exports call exeForBean with an API constant and the
	 * builder data, and a null result ends paging.
	 */
	@Autowired
	private SacHttpClient sacHttpClient;
	@Autowired
	private DeviceService deviceService;
	/**
	 * Supplies the camera list through findByCondition and template display names through
	 * getDefaultPlanName for the platform plan exports.
	 */
	@Autowired
	private Plan4PlatformService plan4PlatformService;
	
	/**
	 * Exports the devices that deviceService.list returns for the caller's filter map, one row of
	 * ten columns per device. Each device map is changed in place, its code fields replaced by
	 * labels, before the row is copied out of it.
	 */
	public void deviceListByCSV(OutputStream out,Map<String,Object> map,String fileName) {
		List<Object> dataList=deviceService.list(map);
		List<Object> head = new ArrayList<Object>();
	     head.add("IP");
	     head.add(i18n("store.export.field_onlineStatus"));
	     head.add(i18n("store.export.field_deviceType"));
	     head.add(i18n("store.export.field_devicemodel"));
	     head.add(i18n("store.export.field_spaceCount"));
	     head.add(i18n("store.export.field_planCount"));
	     head.add(i18n("store.export.field_cpu")+"(%)");
	     head.add(i18n("store.export.field_mem")+"(%)");
	     head.add(i18n("store.export.field_net"));
	     head.add(i18n("store.export.field_standby"));
	     List<List<Object>> dataLists = new ArrayList<List<Object>>();
	     // The bound j is read once, and the cast expects every element from the device service to
	     // be a String-keyed map.
	     for (int i = 0,j=dataList.size(); i < j; i++) {
         	Map<String,Object> dataMap = (Map<String, Object>) dataList.get(i);
         	//在线状态处理
         	String onlineState = ToolString.toString(dataMap.get("onlineState"));
         	// Only the string "1" counts as online; a missing or any other value is labelled
         	// offline.
         	if("1".equals(onlineState)) {
         		dataMap.put("onlineState", i18n("store.export.field_onlineState"));
         	}else {
         		dataMap.put("onlineState", i18n("store.export.field_offlineState"));
         	}
         	//设备类型
         	String deviceType = ToolString.toString(dataMap.get("deviceType"));
         	// Codes known to DeviceType get a per-type key, store.device.type followed by the
         	// code; other codes fall through to the fixed groups below.
         	DeviceType deviceTypeEnum=DeviceType.findByType(deviceType);
         	if(deviceTypeEnum != null) {
         		String key="store.device.type"+deviceType;
         		dataMap.put("deviceType",i18n(key));
         	}else {
         		//CVS
         		if("100".equals(deviceType) || "200".equals(deviceType) || "300".equals(deviceType)) {
             		dataMap.put("deviceType",i18n("store.export.field_cvs"));
             	}else if("101".equals(deviceType) || "201".equals(deviceType) || "301".equals(deviceType)) {
             		dataMap.put("deviceType",i18n("store.export.field_cvm"));
             	}else {
             		dataMap.put("deviceType","--");
             	}
         	}
         	//存储空间
         	String freeSpace = ToolString.ifEmpty(dataMap.get("freeSpace"), "-");
         	String totalSpace = ToolString.ifEmpty(dataMap.get("totalSpace"), "-");
         	// Joined as free/total; for example, 20 and 100 become 20/100, with "-" passed as the
         	// fallback for either side.
         	dataMap.put("spaceCount", freeSpace+"/"+totalSpace);
         	//录像计划
         	if("101".equals(deviceType) || "201".equals(deviceType) || "301".equals(deviceType)) {
         		dataMap.put("planCount","-");
         	}else {
         		String currentPlan = ToolString.ifEmpty(dataMap.get("currentPlan"), "-");
         		String currentPlanHis = ToolString.ifEmpty(dataMap.get("currentPlanHis"), "-");
             	dataMap.put("planCount", currentPlan+"/"+currentPlanHis);
         	}
         	//网络带宽
         	String net_in = ToolString.ifEmpty(dataMap.get("net_in"), "-");
         	String net_out = ToolString.ifEmpty(dataMap.get("net_out"), "-");
         	dataMap.put("net", net_in+"/"+net_out);
         	//热备状态
         	String standby = ToolString.toString(dataMap.get("standby"));
        	// Standby applies only to the cvr type: 1 prints as no, 2 as yes, and anything else,
        	// or any other device type, as --.
        	if(deviceTypeEnum != null && DeviceType.cvr.getType().equals(deviceTypeEnum.getType()) ) {
        		if("1".equals(standby)) {
             		dataMap.put("standby", i18n("store.export.field_no"));
             	}else if ("2".equals(standby)){
             		dataMap.put("standby", i18n("store.export.field_yes"));
             	}
        		else {
        			dataMap.put("standby", "--");
        		}
        	}else {
        		dataMap.put("standby", "--");
        	}
        	
        	
        	// Cell order must match the ten header entries; a new column has to be added to both
        	// lists at the same position.
        	List<Object> data = new ArrayList<Object>();
        	data.add(dataMap.get("ip"));
        	data.add(dataMap.get("onlineState"));
        	data.add(dataMap.get("deviceType"));
        	// An empty or null model becomes an empty cell.
        	if(StringUtils.isEmpty(dataMap.get("devicemodel"))){
        		data.add("");
        	}else {
        		data.add(dataMap.get("devicemodel"));
        	}
        	data.add(dataMap.get("spaceCount"));
        	data.add(dataMap.get("planCount"));
        	data.add(dataMap.get("cpu"));
        	data.add(dataMap.get("mem"));
        	data.add(dataMap.get("net"));
        	data.add(dataMap.get("standby"));
        	dataLists.add(data);
	     }
	     exportCSVFile(head, dataLists, fileName,out);
	}

	/**
	* @Title: hisRecordPlanByCSV
	* @param map 相关参数
	* @param fileName
	*/
	public void hisRecordPlanByCSV(OutputStream out,Map<String, Object> map,String fileName) {
		// Exports historic recording plans by paging the remote API with the caller's optional
		// filters. maxKeys is fixed at 100 to match the step by which the offset grows in the loop
		// below.
		ParamBuilder pber = ParamBuilder.create()
			.putOptional("position", map.get("position")).putOptional("streamStatus", map.get("recordStatus"))
			.putOptional("accessStatus",map.get("accessStatus"))
			.putOptional("cameraName", map.get("query")).putOptional("recordStatus", map.get("recordStatus"))
			.putOptional("poolID", map.get("poolID")).putOptional("deviceIP",map.get("deviceIP"))
			.putOptional("cameraIP", map.get("cameraIP"))
			.putOptional("cameraName", map.get("cameraName")).putOptional("cameraID",map.get("cameraID"))
			.putOptional("position",map.get("position")).putMust("maxKeys", 100);
		// planFrom and planSetup are sent as integers only when present; a non-numeric value makes
		// Integer.parseInt throw NumberFormatException and ends the export.
		if (!StringUtils.isEmpty(map.get("planFrom"))) {
			pber.putOptional("planFrom", Integer.parseInt(map.get("planFrom").toString()));
		}
		if (!StringUtils.isEmpty(map.get("planSetup"))) {
			pber.putOptional("planSetup", Integer.parseInt(map.get("planSetup").toString()));
		}
		
		API destApi;
		// A recordStatus that ToolNumber.toInteger, with fallback 1, turns into 0 selects
		// PLAN_EX_LIST_HIS; any other result selects PLAN_LIST_HIS.
		if (ToolNumber.toInteger(map.get("recordStatus"),1) == 0) {
			destApi = API.PLAN_EX_LIST_HIS;
		} else {
			destApi = API.PLAN_LIST_HIS;
		}
		List<Object> head = new ArrayList<Object>();
			    	head.add(i18n("store.export.field_cameraName"));
			    	head.add(i18n("store.export.field_cameraID"));
			    	head.add(i18n("store.export.field_streamMode"));
			    	head.add(i18n("store.export.field_cameraIP"));
			    	head.add(i18n("store.export.field_cameraType"));
			    	head.add(i18n("store.export.field_planFrom"));
			    	head.add(i18n("store.export.field_poolID"));
			    	head.add(i18n("store.export.field_accessStatus"));
			    	head.add(i18n("store.export.field_streamType"));
			    	head.add(i18n("store.export.field_deviceIP"));
			    	head.add(i18n("store.export.field_beginTime"));
			    	head.add(i18n("store.export.field_isPlaned"));
			    	head.add(i18n("store.export.field_isDirect"));
        List<List<Object>> dataLists = new ArrayList<List<Object>>();
        // Offset of the next page. It starts at 0 and grows by 100 per request, so the requests
        // ask for 0, 100, 200 and so on until the server stops flagging the result as truncated.
        int position = 0;
		while (true) {
			pber.putOptional("position", position);
			// The same builder is reused on each pass, with only position set again.
			RetBean rb = sacHttpClient.exeForBean(destApi, pber.getData());
			// Advanced before the result is checked, so the next pass asks for the following page
			// even if this one failed.
			position += 100;
			if (rb != null && rb.isOK()) {
				// Records arrive under HisRecordPlan; the loop expects that array in every OK
				// response.
				JSONArray jsArray = rb.getJSONArray("HisRecordPlan");
				for (int i = 0,j=jsArray.size(); i < j; i++) {
					JSONObject jsObj = jsArray.getJSONObject(i);
					// 数据格式转换区
					Integer streamMode = jsObj.getInteger("streamMode");
					// Mode 0 gets the device label. Mode 1 is a URL source, and its url is written
					// into cameraIP so the IP column shows the URL. Anything else shows --.
					if (Integer.valueOf(0).equals(streamMode)) {
						jsObj.put("streamMode", i18n("store.export.field_device"));
					} else if (Integer.valueOf(1).equals(streamMode)) {
						jsObj.put("streamMode", "URL");
						jsObj.put("cameraIP", jsObj.getString("url"));
					} else {
						jsObj.put("streamMode", "--");
					}
					String poolID = jsObj.getString("poolID");
					// This placeholder pool id is shown as --; other ids pass through unchanged.
					if ("null_sac_pool_id".equals(poolID)) {
						jsObj.put("poolID", "--");
					}
					Integer accessStatus = jsObj.getInteger("accessStatus");
					// accessStatus 0 is abnormal and 1 is normal; anything else, including a
					// missing value, shows --.
					if (Integer.valueOf(0).equals(accessStatus)) {
						jsObj.put("accessStatus", i18n("store.export.field_abnormal"));
					} else if (Integer.valueOf(1).equals(accessStatus)) {
						jsObj.put("accessStatus", i18n("store.export.field_normal"));
					} else {
						jsObj.put("accessStatus", "--");
					}

					Integer streamType = jsObj.getInteger("streamType");
					// Stream types 0 to 3 each have their own message key; other values show --.
					if (Integer.valueOf(0).equals(streamType)) {
						jsObj.put("streamType", i18n("store.export.field_streamType0"));
					} else if (Integer.valueOf(1).equals(streamType)) {
						jsObj.put("streamType", i18n("store.export.field_streamType1"));
					} else if (Integer.valueOf(2).equals(streamType)) {
						jsObj.put("streamType", i18n("store.export.field_streamType2"));
					} else if (Integer.valueOf(3).equals(streamType)) {
						jsObj.put("streamType", i18n("store.export.field_streamType3"));
					} else {
						jsObj.put("streamType", "--");
					}

					// Thirteen cells, in header order.
					List<Object> data = new ArrayList<Object>();
					data.add(jsObj.get("cameraName"));
					data.add(jsObj.get("cameraID"));
					data.add(jsObj.get("streamMode"));
					data.add(jsObj.get("cameraIP"));
					data.add(jsObj.get("cameraType"));
					// planFrom must be present and numeric: 1, 2 and 3 map to their own labels,
					// and any other number maps to planFrom4.
					if (Integer.parseInt(jsObj.get("planFrom").toString()) == 1) {
						data.add(i18n("store.export.field_planFrom1"));
					}else if(Integer.parseInt(jsObj.get("planFrom").toString()) == 2){
						data.add(i18n("store.export.field_planFrom2"));
					}else if(Integer.parseInt(jsObj.get("planFrom").toString()) == 3){
						data.add(i18n("store.export.field_planFrom3"));
					}else{
					     data.add(i18n("store.export.field_planFrom4"));
					}
					data.add(jsObj.get("poolID"));
					data.add(jsObj.get("accessStatus"));
					data.add(jsObj.get("streamType"));
					data.add(jsObj.get("deviceIP"));
					// The begin time must be present; the string 1970-1-1 is replaced with --.
					if (jsObj.get("beginTime").toString().equals("1970-1-1")) {
						jsObj.put("beginTime", "--");
					}
					data.add(jsObj.get("beginTime").toString());
					// planSetup 2 gets the planSetup2 label and every other value planSetup1;
					// below, isDirect 1 gets isDirect1 and every other value isDirect0.
					if (Integer.parseInt(jsObj.get("planSetup").toString()) == 2) {
						data.add(i18n("store.export.field_planSetup2"));
					}else{
						data.add(i18n("store.export.field_planSetup1"));
					}
					if(Integer.parseInt(jsObj.get("isDirect").toString()) == 1){
					     data.add(i18n("store.export.field_isDirect1"));
					}else{
					     data.add(i18n("store.export.field_isDirect0"));
					}
					dataLists.add(data);
				}
			}
			// Paging ends on a null response or when isTruncated is missing or false. A non-OK
			// response that still reports isTruncated true adds no rows, but paging goes on.
			if (rb == null || rb.getBoolean("isTruncated") == null || !rb.getBoolean("isTruncated")) {
				break;
			}
		}
		// All pages are gathered in memory before the file is written.
		exportCSVFile(head, dataLists, fileName,out);
	}
	/**
	* @Title: recordPlanByCSV
	* @param map 相关参数
	* @param fileName 文件名
	*/
	public void recordPlanByCSV(OutputStream out,Map<String, Object> map,String fileName) {
		// Exports current recording plans with the same paging pattern as the historic export,
		// plus an optional isDirect filter.
		ParamBuilder pber = ParamBuilder.create()
				.putOptional("position", map.get("position")).putOptional("streamStatus", map.get("recordStatus"))
				.putOptional("accessStatus", map.get("recordStatus")).putOptional("cameraName", map.get("query"))
				.putOptional("recordStatus", map.get("recordStatus")).putOptional("poolID", map.get("poolID"))
				.putOptional("deviceIP", map.get("deviceIP")).putOptional("cameraIP", map.get("cameraIP"))
				.putOptional("cameraName", map.get("cameraName")).putOptional("cameraID", map.get("cameraID"))
				.putOptional("position", map.get("position")).putMust("maxKeys", 100);
		if (!StringUtils.isEmpty(map.get("planSetup"))) {
			pber.putOptional("planSetup", Integer.parseInt(map.get("planSetup").toString()));
		}
		if (!StringUtils.isEmpty(map.get("planFrom"))) {
			pber.putOptional("planFrom", Integer.parseInt(map.get("planFrom").toString()));
		}
		if (!StringUtils.isEmpty(map.get("isDirect"))) {
			pber.putOptional("isDirect", Integer.parseInt(map.get("isDirect").toString()));
		}
		API destApi;
		// recordStatus 0 selects PLAN_EX_LIST, and any other value selects PLAN_LIST.
		if (ToolNumber.toInteger(map.get("recordStatus"),1) == 0) {
			destApi = API.PLAN_EX_LIST;
		} else {
			destApi = API.PLAN_LIST;
		}
		List<Object> head = new ArrayList<Object>();
		     head.add(i18n("store.export.field_cameraName"));
		     head.add(i18n("store.export.field_cameraID"));
		     head.add(i18n("store.export.field_streamMode"));
		     head.add(i18n("store.export.field_cameraIP"));
		     head.add(i18n("store.export.field_cameraType"));
		     head.add(i18n("store.export.field_planFrom"));
		     head.add(i18n("store.export.field_poolID"));
		     head.add(i18n("store.export.field_recordStatus"));
		     head.add(i18n("store.export.field_streamType"));
		     head.add(i18n("store.export.field_deviceIP"));
		     head.add(i18n("store.export.field_preRecored"));
		     head.add(i18n("store.export.field_isPlaned"));
		     head.add(i18n("store.export.field_isDirect"));
        List<List<Object>> dataLists = new ArrayList<List<Object>>();
        int position = 0;
		while (true) {
			pber.putOptional("position", position);
			RetBean rb = sacHttpClient.exeForBean(destApi, pber.getData());
			position += 100;
			if (rb != null && rb.isOK()) {
				// Current-plan records are read from the RecordPlan array.
				JSONArray jsArray = rb.getJSONArray("RecordPlan");
				for (int i = 0,j=jsArray.size(); i < j; i++) {
					JSONObject jsObj = jsArray.getJSONObject(i);
					// 数据格式转换区
					Integer streamMode = jsObj.getInteger("streamMode");
					if (Integer.valueOf(0).equals(streamMode)) {
						jsObj.put("streamMode", i18n("store.export.field_device"));
					} else if (Integer.valueOf(1).equals(streamMode)) {
						jsObj.put("streamMode", "URL");
						jsObj.put("cameraIP", jsObj.getString("url"));
					} else {
						jsObj.put("streamMode", "--");
					}
					String poolID = jsObj.getString("poolID");
					if ("null_sac_pool_id".equals(poolID)) {
						jsObj.put("poolID", "--");
					}
					Integer recordStatus = jsObj.getInteger("recordStatus");
					Integer accessStatus = jsObj.getInteger("accessStatus");
					Integer streamStatus = jsObj.getInteger("streamStatus");
					// The three status fields fold into one column. It shows normal only when all
					// three equal 1, and -- when all three are -100 or all three are missing. Any
					// other mix, for example 1, 1 and 0, is abnormal.
					if (Integer.valueOf(1).equals(recordStatus) && Integer.valueOf(1).equals(accessStatus)
							&& Integer.valueOf(1).equals(streamStatus)) {
						jsObj.put("recordStatus", i18n("store.export.field_normal"));
					} else if ((Integer.valueOf(-100).equals(recordStatus))
							&& (Integer.valueOf(-100).equals(accessStatus))
							&& (Integer.valueOf(-100).equals(streamStatus))) {
						jsObj.put("recordStatus", "--");
					} else if (recordStatus == null && accessStatus == null && streamStatus == null) {
						jsObj.put("recordStatus", "--");
					} else {
						jsObj.put("recordStatus", i18n("store.export.field_abnormal"));
					}
					Integer streamType = jsObj.getInteger("streamType");
					if (Integer.valueOf(0).equals(streamType)) {
						jsObj.put("streamType", i18n("store.export.field_streamType0"));
					} else if (Integer.valueOf(1).equals(streamType)) {
						jsObj.put("streamType", i18n("store.export.field_streamType1"));
					} else if (Integer.valueOf(2).equals(streamType)) {
						jsObj.put("streamType", i18n("store.export.field_streamType2"));
					} else if (Integer.valueOf(3).equals(streamType)) {
						jsObj.put("streamType", i18n("store.export.field_streamType3"));
					} else {
						jsObj.put("streamType", "--");
					}

					List<Object> data = new ArrayList<Object>();
					data.add(jsObj.get("cameraName"));
					data.add(jsObj.get("cameraID"));
					data.add(jsObj.get("streamMode"));
					data.add(jsObj.get("cameraIP"));
					data.add(jsObj.get("cameraType"));
					if (Integer.parseInt(jsObj.get("planFrom").toString()) == 1) {
						data.add(i18n("store.export.field_planFrom1"));
					}else if(Integer.parseInt(jsObj.get("planFrom").toString()) == 2){
						data.add(i18n("store.export.field_planFrom2"));
					}else if(Integer.parseInt(jsObj.get("planFrom").toString()) == 3){
						data.add(i18n("store.export.field_planFrom3"));
					}else{
					     data.add(i18n("store.export.field_planFrom4"));
					}
					data.add(jsObj.get("poolID"));
					data.add(jsObj.get("recordStatus"));
					data.add(jsObj.get("streamType"));
					data.add(jsObj.get("deviceIP"));
					// Unboxed to int, so preRecord must be present. -100 means not set and prints
					// as --, while a value such as 5 prints as 5.
					int preRecord = jsObj.getInteger("preRecord");
					if (Integer.valueOf(-100).equals(preRecord)) {
						jsObj.put("preRecord", "--");
					}
					data.add(jsObj.get("preRecord").toString());

					if (Integer.parseInt(jsObj.get("planSetup").toString()) == 2) {
						data.add(i18n("store.export.field_planSetup2"));
					}else{
						data.add(i18n("store.export.field_planSetup1"));
					}
					if(Integer.parseInt(jsObj.get("isDirect").toString()) == 1){
					     data.add(i18n("store.export.field_isDirect1"));
					}else{
					     data.add(i18n("store.export.field_isDirect0"));
					}
					dataLists.add(data);
				}
			}
			if (rb == null || rb.getBoolean("isTruncated") == null || !rb.getBoolean("isTruncated")) {
				break;
			}
		}
		exportCSVFile(head, dataLists, fileName,out);
	}

	/**
	 * 导入模板导出
	 * @param out
	 * @param map 相关参数
	 * @param fileName
	 */
	public void deviceCSVTemplate(OutputStream out,Map<String, Object> map,String fileName) {
		// Writes an import template with a twenty-column header and one sample row per DeviceType
		// constant. Only the first nine cells of each row are filled, so the rows are shorter than
		// the header.
		List<Object> head = new ArrayList<Object>();
	     head.add(i18n("store.import.field_deviceName"));
	     head.add(i18n("store.import.field_deviceType"));
	     head.add(i18n("store.import.field_ip"));
	     head.add(i18n("store.import.field_port"));
	     head.add(i18n("store.import.field_objPort"));
	     head.add(i18n("store.import.field_account"));
	     head.add(i18n("store.import.field_pwd"));
	     head.add(i18n("store.import.field_ak"));
	     head.add(i18n("store.import.field_sk"));
	     head.add(i18n("store.import.field_standby"));
	     head.add(i18n("store.import.field_charge"));
	     head.add(i18n("store.import.field_equip"));
	     head.add(i18n("store.import.field_address"));
	     head.add(i18n("store.import.field_desc"));
	     head.add(i18n("store.import.field_imgUploadPort"));
	     head.add(i18n("store.import.field_imgDownPort"));
	     head.add(i18n("store.import.field_kmsPssPort"));
	     head.add(i18n("store.import.field_imgUploadPortHttps"));
	     head.add(i18n("store.import.field_imgDownPortHttps"));
	     head.add(i18n("store.import.field_domainID"));
	     List<List<Object>> dataLists = new ArrayList<List<Object>>();
	     // Each row holds the type's label, its code, a sample loopback address, blank ports, and
	     // *** placeholders for account and password.
	     for(DeviceType unit:DeviceType.values()){
		       List<Object> list=new ArrayList<>();
			       String key="store.device.type"+unit.getType();
				   String deviceName = i18n(key);
			       list.add(0,deviceName);
			       list.add(1,unit.getType());
			       list.add(2,"127.0.0.1");
			       list.add(3,"");
			       list.add(4,"");
			       list.add(5,"***");
			       list.add(6,"***");
			       // Only types 2, 3 and 4 get *** in the ak and sk columns; other types leave
			       // them blank.
			       if(unit.getType()==2||unit.getType()==3||unit.getType()==4){
			    	   list.add(7,"***");
			    	   list.add(8,"***");
			       }else{
			    	   list.add(7,"");
			    	   list.add(8,"");
			       }
		    dataLists.add(list);
	     }
	     exportCSVFile(head, dataLists, fileName,out);
	}

	/**
	 * Final step of every export: CSVUtils builds a File from the header and rows under fileName,
	 * and ToolFile.exportFile copies it to out. Both lists must be complete before this call.
	 */
	public void exportCSVFile(List<Object> head,List<List<Object>> dataLists,String fileName,OutputStream out){
		  File file =  CSVUtils.createCSVFile(head, dataLists, fileName);
		  ToolFile.exportFile(out, file);
	}


//---------------------------------------------------------------------平台录像计划----------------------------------------------------------------------------------------//


	/**
	* @Title: plan4PlatformExportByCSV
	* @param map 相关参数
	* @param fileName 文件名
	*/
	public void plan4PlatformExportByCSV(OutputStream out,Map<String, Object> map,String fileName) {
      // Exports platform recording-plan details. The camera list is fetched first with the
      // caller's filters; then every page of RECORDPLANDETAILLIST is read without those filters,
      // and records whose camera is not in the list are dropped.
      List<String> cameraList=getCameraList(map);
			// Only paging parameters go to the server; the filtering happens locally.
			ParamBuilder pber = ParamBuilder.create().putMust("maxKeys", 100);
		  API destApi = API.RECORDPLANDETAILLIST;
		   List<Object> head = new ArrayList<Object>();
			    	head.add(i18n("store.plan4Platform.export.cameraID"));
			    	head.add(i18n("store.plan4Platform.export.cameraName"));
			    	head.add(i18n("store.plan4Platform.export.isPlanEnable"));
                    head.add(i18n("store.plan4Platform.export.storageType"));
			    	head.add(i18n("store.plan4Platform.export.status"));
                    head.add(i18n("store.plan4Platform.export.streamType"));
                    head.add(i18n("store.plan4Platform.export.transitstreamStr"));
                    head.add(i18n("store.plan4Platform.export.recordAudio"));
			    	head.add(i18n("store.plan4Platform.export.planLastTime"));
			    	head.add(i18n("store.plan4Platform.export.scheduleTemplate"));
			    	head.add(i18n("store.plan4Platform.export.timeRange"));
        List<List<Object>> dataLists = new ArrayList<List<Object>>();
        int position = 0;
		while (true) {
			pber.putOptional("position", position);
			RetBean rb = sacHttpClient.exeForBean(destApi, pber.getData());
			position += 100;
			if (rb != null && rb.isOK()) {
				JSONArray jsArray = rb.getJSONArray("list");
				for (int i = 0,j=jsArray.size(); i < j; i++) {
					JSONObject jsObj = jsArray.getJSONObject(i);
				    JSONArray storageList = jsObj.getJSONArray("storageVOList");
				    // Filtered by cameraIndexCode: with an empty camera list every record is
				    // skipped and the file holds only the header.
				    if(!isNeedExport(cameraList,jsObj.get("cameraIndexCode").toString())){
				     continue;
				    }
				    // A camera can yield several rows, one for each storage entry whose status is
				    // present and not 0.
				    for (int m = 0; m < storageList.size(); m++) {
				       JSONObject storage = storageList.getJSONObject(m);
				       if(StringUtils.isEmpty(storage.get("status")) || storage.get("status").toString().equals("0") ){
				           continue;
				       }
			    	   List<Object> data = new ArrayList<Object>();
			           data.add(jsObj.get("cameraIndexCode"));
		               data.add(jsObj.get("cameraName"));
		                // plan_enable is trimmed and appended to the key prefix, so 0 gives
		                // store.plan4Platform.export.enable0; a missing value uses enable1.
		                String planEnable = "store.plan4Platform.export.enable1";
		               if(!StringUtils.isEmpty(jsObj.get("plan_enable"))) {
		                planEnable = "store.plan4Platform.export.enable" + jsObj.get("plan_enable").toString().trim();
		               }
		               data.add(i18n(planEnable));
       					// Storage type 0 uses the recordType0 label, and any other or missing
       					// value uses recordType1.
       					String planType = i18n("store.plan4Platform.recordType1");
		               if(!StringUtils.isEmpty(storage.get("type"))) {
		            	   int type = Integer.parseInt(storage.get("type").toString());
		            	   if(type == 0) {
		            		    planType = i18n("store.plan4Platform.recordType0");
		            	   }
		               }
		               data.add(planType);
		               // Status 1 is success and 2 is failure; other values keep the planSetup
		               // label. An empty status never reaches this point because of the skip
		               // above.
		               String status = i18n("store.plan4Platform.export.planSetup");
			           if(!StringUtils.isEmpty(storage.get("status"))) {
				            int type = Integer.parseInt(storage.get("status").toString());
				            if(type == 1) {
				             status = i18n("store.plan4Platform.export.suc");
				            }else if(type == 2){
				             status = i18n("store.plan4Platform.export.fail");
				            }
			           }
				       data.add(status);
						// streamType values 1 to 3 have their own labels; missing or other values
						// keep streamType0.
						String streamType = i18n("store.plan4Platform.export.streamType0");
			            if(!StringUtils.isEmpty(storage.get("streamType"))) {
				             int type = Integer.parseInt(storage.get("streamType").toString());
				             if(type == 1) {
				                streamType = i18n("store.plan4Platform.export.streamType1");
				             }else if(type == 2){
				                streamType = i18n("store.plan4Platform.export.streamType2");
				             }else if(type == 3){
				                 streamType = i18n("store.plan4Platform.export.streamType3");
				             }
			            }
			           data.add(streamType);
					   // transitstreamStr 0 maps to transitstreamStr0, and every other value to
					   // transitstreamStr3.
					   String transitstreamStr = i18n("store.plan4Platform.export.transitstreamStr3");
					   if(!StringUtils.isEmpty(storage.get("transitstreamStr"))){
						   int type = Integer.parseInt(storage.get("transitstreamStr").toString());
						   if(type == 0){
							   transitstreamStr = i18n("store.plan4Platform.export.transitstreamStr0");
						   }
					   }
					   data.add(transitstreamStr);
					   // recordAudio 1 means record; other or missing values mean noRecord.
					   String recordAudio = i18n("store.plan4Platform.export.noRecord");
					   if(!StringUtils.isEmpty(storage.get("recordAudio"))){
						   int type = Integer.parseInt(storage.get("recordAudio").toString());
						   if(type == 1){
							   recordAudio = i18n("store.plan4Platform.export.record");
						   }
					   }
					   data.add(recordAudio);
			           // planLastTime, templateId and templateName must be present. The id is
			           // parsed as an integer and passed with the name to getDefaultPlanName to
			           // get the displayed schedule name.
			           data.add(storage.get("planLastTime").toString());
			           String schduleName = plan4PlatformService.getDefaultPlanName(Integer.parseInt(storage.get("templateId").toString()),storage.get("templateName").toString());
			           data.add(schduleName);
			           data.add(FormatTimeRange(storage.getJSONArray("timeRange")));
			           dataLists.add(data);
				}
				}
			}
			if (rb == null || rb.getBoolean("isTruncated") == null || !rb.getBoolean("isTruncated")) {
				break;
			}
		}
		exportCSVFile(head, dataLists, fileName,out);
	}

	/**
	* @Title: getCameraList
	* @param map 相关参数
	*/
	private List<String> getCameraList(Map<String, Object> map){
		// 先查询总数
		ParamBuilder searchPber = ParamBuilder.create()
				.putOptional("orgIndexCode",StringUtils.isEmpty(map.get("orgIndexCode"))?"root000000":map.get("orgIndexCode"))
				.putMust("position", map.get("position")).putMust("maxKeys", 1)
				.putOptional("isAllSearch", map.get("isAllSearch"))
				.putOptional("status", map.get("status")).putOptional("condition", map.get("condition"))
				.putOptional("orderStr", map.get("orderStr"));
		// Collects the cameraIndexCode of every camera that matches the caller's filters, using
		// two queries. The first asks for one record only to read totalCount; the second repeats
		// the search with maxKeys set to that total so one response holds all matches. An empty
		// orgIndexCode falls back to root000000.
		RetBean searchRb = plan4PlatformService.findByCondition(searchPber);
		Object total = searchRb.get("totalCount");
		List<String> cameraList=new ArrayList<>();
		// With no totalCount the list stays empty, and every platform export then writes only its
		// header. A totalCount of 50 becomes maxKeys 50 for the second query.
		if(!StringUtils.isEmpty(total)) {
			searchPber.putMust("maxKeys", total);
			// 按总数获取全部数据
			searchRb = plan4PlatformService.findByCondition(searchPber);
			// 拿到对应的map集合
			JSONArray serachArray = (JSONArray) searchRb.get("list");
			if (null != serachArray) {
				for (int i = 0; i < serachArray.size(); i++) {
					// Each element is cast to a map, and only its cameraIndexCode entry is kept,
					// as a string.
					Map<String, Object> cameraMap = (Map<String, Object>) serachArray.get(i);
					for (Map.Entry<String, Object> entry : cameraMap.entrySet()) {
						if (entry.getKey().equals("cameraIndexCode")) {
							cameraList.add(entry.getValue().toString());
						}
					}
				}
			}
		}
		return cameraList;
	}
    /**
     * Linear search for an exact match, so each record costs a scan of the whole camera list; a
     * null code never matches.
     */
    private boolean isNeedExport(List<String> cameraList,String oCameraIndexCode){
          for (String cameraIndexCode : cameraList) {
        	  if(cameraIndexCode.equals(oCameraIndexCode)){
        		  return true;
			  }
          }
          return false;
    }


	/**
	 * Exports historic platform plan details with the same camera filtering and paging as the
	 * current-plan export. It adds columns for data source, device, speed, executed template and
	 * time range, and begin date.
	 */
	public void hisPlan4PlatformExportByCSV(OutputStream out,Map<String, Object> map,String fileName) {
		List<String> cameraList=getCameraList(map);
			ParamBuilder pber = ParamBuilder.create().putMust("maxKeys", 100);
			API destApi = API.HISRECORDPLANDETAILLIST;
			List<Object> head = new ArrayList<Object>();
			head.add(i18n("store.plan4Platform.export.cameraID"));
			head.add(i18n("store.plan4Platform.export.cameraName"));
			head.add(i18n("store.plan4Platform.export.dataFrom"));
			head.add(i18n("store.plan4Platform.export.deviceID"));
			head.add(i18n("store.plan4Platform.export.isPlanEnable"));
			head.add(i18n("store.plan4Platform.export.storageType"));
			head.add(i18n("store.plan4Platform.export.status"));
			head.add(i18n("store.plan4Platform.export.transitstreamStr"));
			head.add(i18n("store.plan4Platform.export.speed"));
			head.add(i18n("store.plan4Platform.export.planLastTime"));
			head.add(i18n("store.plan4Platform.export.scheduleExecTemplate"));
			head.add(i18n("store.plan4Platform.export.execTimeRange"));
			head.add(i18n("store.plan4Platform.export.scheduleTemplate"));
			head.add(i18n("store.plan4Platform.export.timeRange"));
			head.add(i18n("store.plan4Platform.export.beginDate"));
			List<List<Object>> dataLists = new ArrayList<List<Object>>();
			int position = 0;
			while (true) {
				pber.putOptional("position", position);
				RetBean rb = sacHttpClient.exeForBean(destApi, pber.getData());
				position += 100;
				if (rb != null && rb.isOK()) {
					JSONArray jsArray = rb.getJSONArray("list");
					for (int i = 0,j=jsArray.size(); i < j; i++) {
						JSONObject jsObj = jsArray.getJSONObject(i);
						JSONArray storageList = jsObj.getJSONArray("hisStorageVOList");
						if(!isNeedExport(cameraList,jsObj.get("cameraIndexCode").toString())){
							continue;
						}
						for (int m = 0; m < storageList.size(); m++) {
							JSONObject storage = storageList.getJSONObject(m);
							if(StringUtils.isEmpty(storage.get("status")) || storage.get("status").toString().equals("0") ){
								continue;
							}
							List<Object> data = new ArrayList<Object>();
							data.add(jsObj.get("cameraIndexCode"));
							data.add(jsObj.get("cameraName"));
							String dataFrom = i18n("store.plan4Platform.recordType1");
							// dataFrom 1 uses the recordType0 label, and any other or missing
							// value uses recordType1.
							if(!StringUtils.isEmpty(storage.get("dataFrom"))) {
								int type = Integer.parseInt(storage.get("dataFrom").toString());
								if(type == 1) {
									dataFrom = i18n("store.plan4Platform.recordType0");
								}
							}
							data.add(dataFrom);
							// A missing device id gives an empty cell.
							if(StringUtils.isEmpty(jsObj.get("cstorDeviceID"))){
								data.add("");
							}else {
								data.add(jsObj.get("cstorDeviceID"));
							}
							// The plan enable column always shows the same enable label here.
							data.add(i18n("store.plan4Platform.export.enable"));
							String planType = i18n("store.plan4Platform.recordType1");
							// Storage type 0 uses recordType2 here, not recordType0 as in the
							// current-plan export; other values use recordType1.
							if(!StringUtils.isEmpty(storage.get("type"))) {
								int type = Integer.parseInt(storage.get("type").toString());
								if(type == 0) {
									planType = i18n("store.plan4Platform.recordType2");
								}
							}
							data.add(planType);
							String status = i18n("store.plan4Platform.export.planSetup");
							if(!StringUtils.isEmpty(storage.get("status"))) {
								int type = Integer.parseInt(storage.get("status").toString());
								if(type == 1) {
									status = i18n("store.plan4Platform.export.suc");
								}else if(type == 2){
									status = i18n("store.plan4Platform.export.fail");
								}
							}
							data.add(status);
							String transitstreamStr = i18n("store.plan4Platform.export.transitstreamStr3");
							if(!StringUtils.isEmpty(storage.get("transitstreamStr"))){
								int type = Integer.parseInt(storage.get("transitstreamStr").toString());
								if(type == 0){
									transitstreamStr = i18n("store.plan4Platform.export.transitstreamStr0");
								}
							}
							data.add(transitstreamStr);
							data.add(storage.get("speed"));
							data.add(storage.get("planLastTime").toString());
							// Both executed and configured templates go through
							// getDefaultPlanName, so execTemplateId, execTemplateName, templateId
							// and templateName must all be present, with numeric ids.
							String execSchduleName = plan4PlatformService.getDefaultPlanName(Integer.parseInt(storage.get("execTemplateId").toString()),storage.get("execTemplateName").toString());
							data.add(execSchduleName);
							data.add(FormatTimeRange(storage.getJSONArray("execTimeRange")));
							String schduleName = plan4PlatformService.getDefaultPlanName(Integer.parseInt(storage.get("templateId").toString()),storage.get("templateName").toString());
							data.add(schduleName);
							data.add(FormatTimeRange(storage.getJSONArray("timeRange")));
							data.add(storage.get("beginDate"));
							dataLists.add(data);
						}
					}
				}
				if (rb == null || rb.getBoolean("isTruncated") == null || !rb.getBoolean("isTruncated")) {
					break;
				}
			}
			exportCSVFile(head, dataLists, fileName,out);
		}

		/**
		 * Turns schedule entries, each with day 1 to 7, startTime, endTime and an optional
		 * recordType, into text grouped by weekday. Days are visited in order 1 to 7. Each day
		 * that has entries adds its label, :|, one labelled start-end| per entry, and a closing ;.
		 */
		String FormatTimeRange(JSONArray scheArray){
		 // Day labels come from the keys day1 to day7, with index 0 holding day1.
		 String[] WeekDays = new String[7];
		  for(int i = 1; i <= 7; i ++){
              WeekDays[i - 1] = i18n("store.plan4Platform.export.day" + i);
		  }
		  StringBuilder sb = new StringBuilder();
		  for(int d = 1; d < 8; d ++){
		    // An empty array yields an empty string.
		    if(scheArray.size() > 0){
                 StringBuilder sgSb = new StringBuilder();
		        for(int h = 0; h < scheArray.size(); h ++){
                     JSONObject jb = scheArray.getJSONObject(h);
                     // day must be numeric; entries whose day lies outside 1 to 7 never equal d
                     // and are left out.
                     int day = Integer.parseInt(jb.get("day").toString());
                     if(day == d){
                       String weekDay = WeekDays[day - 1];
                       String recordType = "";
                       // recordType 0 gets the recordType0 label and any other non-empty value
                       // recordType1; a missing one adds nothing before the times.
                       if(!StringUtils.isEmpty(jb.get("recordType"))){
                            recordType = jb.get("recordType").toString();
                            if(recordType.equals("0")) {
								recordType = i18n("store.plan4Platform.export.recordType0");
							}else{
                            	recordType = i18n("store.plan4Platform.export.recordType1");
                            }
                       }
                       // Only hours and minutes are kept, so both times need at least five
                       // characters, and 24:00 is shown as 23:59. For example, day 1 entries
                       // 08:00:00-12:00:00 of type 0 and 13:00:00-24:00:00 of type 1 give the day1
                       // label, :|, label0 08:00-12:00|, label1 13:00-23:59|, then ;.
                       String startTime = jb.get("startTime").toString().substring(0,5);
                       String endTime = jb.get("endTime").toString().substring(0,5);
                       endTime = endTime.equals("24:00") ? "23:59" : endTime;
                       // sgSb is new for each day, so the day label is written once, before that
                       // day's first entry.
                       if(!sgSb.toString().startsWith(weekDay)) {
				    	    sgSb.append(weekDay).append(":|");
						}
                       sgSb.append(recordType).append(startTime).append("-").append(endTime).append("|");
					 }
				}
		        // A day without entries adds nothing, not even the ; separator.
		        if(!StringUtils.isEmpty(sgSb.toString())) {
					sgSb.append(";");
				}
		        sb.append(sgSb.toString());
		    }
		  }
		  return sb.toString();
		}

}
