/*
 * Exposes POST JSON endpoints under /store/plan. Each one checks the request map, rebuilds it with
 * ParamBuilder and forwards it to the storage backend through SacHttpClient, then answers with the
 * backend RetBean via renderRetBean or with a success or error render. The backend calls cover
 * live-stream plans, history-stream plans, encoding devices and camera nodes, while plan templates
 * go to PlanScheduleService instead. The copy endpoints read one camera's plan detail and turn its
 * packed schedule strings into TimeRange or ExexTimeRange lists through praseSchedule,
 * praseExecuteSchedule and getDay. They then create the same plan for every target id. The batch
 * endpoints split comma-separated ids and report success and failure counts through i18n messages
 * and the audit log.
 */
package com.belsatia.collection.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.PageInfo;
import com.belsatia.collection.model.PlanSchedule;
import com.belsatia.collection.service.PlanScheduleService;
import com.belsatia.common.tool.ParamBuilder;
import com.belsatia.common.tool.ToolNumber;
import com.belsatia.common.tool.ToolParamCheck;
import com.belsatia.common.tool.ToolRegex;
import com.belsatia.common.tool.ToolRsaUtils;
import com.belsatia.platform.api.AESSO;
import com.belsatia.platform.api.API;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.platform.controller.BaseController;
import com.belsatia.platform.dto.Render;
import com.belsatia.platform.vo.ExexTimeRange;
import com.belsatia.platform.vo.TimeRange;
import com.belsatia.platform.vo.TimeRangeHis;

import io.swagger.annotations.ApiOperation;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/*** 
 * 
 * 录像计划--视频采集业务.
 *
 */
@RestController
@RequestMapping("/store/plan")
public class PlanController extends BaseController{
	/**
	 * SLF4J logger for this class; the log(request, key, ...) calls in the handlers are a
	 * different method, inherited from BaseController.
	 */
	private final static Logger log = LoggerFactory.getLogger(PlanController.class);
	
	/**
	 * Client for every backend call in this controller; each endpoint names its operation with an
	 * API constant and sends the ParamBuilder data map.
	 */
	@Autowired
	private SacHttpClient sacHttpClient; 
    
    /**
     * Store for plan templates; only planScheduleList, addPlanSchedule and delPlanSchedule use it
     * instead of the backend client.
     */
    @Autowired
    private PlanScheduleService planScheduleService;
    
	
	

    /**
     * Pages the live-stream plan list. maxKeys must exist as a key, so a null value still passes
     * this check, and every other filter is optional. recordStatus also feeds streamStatus and
     * accessStatus. cameraName is filled twice, first from query and then from cameraName.
     */
    @ApiOperation(value = "计划列表", notes = "计划分页列表")
    @RequestMapping(value = "/list", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render list(HttpServletRequest request,
            @RequestBody Map<String,Object> map){
		
    	if(!map.containsKey("maxKeys")) {
			return error(i18n("store.valid.param_error"));
		}
    	
    	ParamBuilder pber = ParamBuilder.create().
    			putOptional("position",  map.get("position")).
    			putOptional("streamStatus",  map.get("recordStatus")).
    			putOptional("accessStatus",  map.get("recordStatus")).
    			putOptional("cameraName",  map.get("query")).
    			putOptional("recordStatus",  map.get("recordStatus")).
    			putOptional("poolID",  map.get("poolID")).
    			putOptional("deviceIP",  map.get("deviceIP")).
    			putOptional("cameraIP",  map.get("cameraIP")).
    			putOptional("cameraName",  map.get("cameraName")).
    			putOptional("cameraID",  map.get("cameraID")).
    			putOptional("isDirect",  map.get("isDirect")).
    			putMust("maxKeys", map.get("maxKeys"));
		  
    	// planSetup and planFrom are converted to int only when non-empty, so an absent or empty
    	// value is left out instead of reaching Integer.parseInt.
    	if(!StringUtils.isEmpty(map.get("planSetup"))) {
    		pber.putOptional("planSetup", Integer.parseInt(map.get("planSetup").toString()));
    	}
    	
    	if(!StringUtils.isEmpty(map.get("planFrom"))) {
    		pber.putOptional("planFrom", Integer.parseInt(map.get("planFrom").toString()));
    	}
    	RetBean rb = null;
    	// The second argument 1 is the fallback given to ToolNumber.toInteger. Only a result of 0
    	// selects API.PLAN_EX_LIST; every other result selects API.PLAN_LIST.
    	if(ToolNumber.toInteger(map.get("recordStatus"), 1) == 0) {
    		rb = this.sacHttpClient.exeForBean(API.PLAN_EX_LIST, pber.getData());
    	}else {
    		rb = this.sacHttpClient.exeForBean(API.PLAN_LIST, pber.getData());
    	}
        
        return renderRetBean(rb);
    }
    
  //--------------------------流采集---------------------------  
    @ApiOperation(value = "配置实时录像计划", notes = "配置实时录像计划")
    @RequestMapping(value = "/addPlan", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render addPlan(HttpServletRequest request,@RequestBody Map<String,Object> map){
    	
        // Creates a live-stream recording plan for the camera in serialID. serialID, poolID and
        // directToCamera are rejected with the param_error message when null or empty.
        if(StringUtils.isEmpty(map.get("serialID")) ||StringUtils.isEmpty(map.get("poolID"))||StringUtils.isEmpty(map.get("directToCamera"))) {
        	return error(i18n("store.valid.param_error"));
        }
        
        // streamType is checked only when present. It is parsed below when given, as is defence, and
        // record and preRecord in every case, so each must be a digit-only string.
        if((null!=(map.get("streamType")) && !ToolRegex.validateRegex("^[0-9]\\d*$", map.get("streamType").toString()))){
            return error(i18n("store.valid.param_error"));
        }
        // The repoolID rule applies only to a digit-only replication above zero. For example,
        // replication "2" without repoolID is rejected, while "0" passes with or without it.
        if(!StringUtils.isEmpty(map.get("replication")) && ToolRegex.validateRegex("^[0-9]\\d*$", map.get("replication").toString())) {
        	if(Integer.parseInt(map.get("replication").toString())>0 && StringUtils.isEmpty(map.get("repoolID"))) {
        		return error(i18n("store.valid.param_error"));
        	}
        }
        
        //TimeRange默认值
        if(StringUtils.isEmpty(map.get("TimeRange"))) {
        	// With no TimeRange the plan gets a single Monday entry from 00:00:00 to 00:00:00 with
        	// recordType 0, the same entry praseSchedule returns when no slot is active. The entry
        	// is written back into map so the putMust below finds a value.
        	List<TimeRange> timeRange = new ArrayList<>();
        	TimeRange vo =  new TimeRange();
        	vo.setRecordType(0);
        	vo.setStartTime("00:00:00");
        	vo.setEndTime("00:00:00");
        	vo.setDay(getDay(1));
        	timeRange.add(vo);
    		//总计划属性赋值到map
        	map.put("TimeRange", timeRange);
        }
        
        // Numbers are converted before sending. streamType and defence stay null when not given,
        // record and preRecord are parsed in every case, and url, serialName and repoolID pass
        // through as received.
        ParamBuilder pber = ParamBuilder.create().
        		putMust("serialID", map.get("serialID")).
        		putOptional("serialName", map.get("serialName")).
        		putMust("url", map.get("url")).
        		putMust("directToCamera", map.get("directToCamera")). 
        		putOptional("streamType", null==map.get("streamType") ? null : Integer.parseInt(map.get("streamType").toString())). 
        		putMust("poolID", map.get("poolID")).
        		putOptional("repoolID", map.get("repoolID")).
        		putMust("record", Integer.parseInt(map.get("record").toString())).
        		putOptional("defence", StringUtils.isEmpty(map.get("defence")) ? null : Integer.parseInt(map.get("defence").toString())).   
        		putMust("preRecord", Integer.parseInt(map.get("preRecord").toString())). 
        		putMust("TimeRange", map.get("TimeRange"));  
        // replication and delayRecord are added only when non-empty, so an empty string never
        // reaches Integer.parseInt.
        if(!StringUtils.isEmpty(map.get("replication"))) {
        	pber.putOptional("replication", Integer.parseInt(map.get("replication").toString()));
        }
        
        if(!StringUtils.isEmpty(map.get("delayRecord"))) {
        	pber.putOptional("delayRecord", Integer.parseInt(map.get("delayRecord").toString()));
        }
        
        	// Whether add_ok or add_fail is logged depends only on rb.isOK(); the backend result
        	// is rendered to the caller either way.
        	RetBean rb = this.sacHttpClient.exeForBean(API.PLAN_RECORD_CREATE, pber.getData());

        	if(rb.isOK()) {
        		log(request, "store.plan.add_ok");
        	}else {
        		log(request, "store.plan.add_fail");
        	}
        	return renderRetBean(rb);
      
    }
    
    
    /**
     * Copies the live-stream plan of camera serialIDCopied onto every camera listed,
     * comma-separated, in serialIDCopy. The source detail must load and report isDirect "1".
     * Otherwise the call ends with copy.add_fail or copy.device_error before any plan is created.
     */
    @ApiOperation(value = "复制实时录像计划配置到其他监控点", notes = "复制实时录像计划配置到其他监控点")
    @RequestMapping(value = "/copyPlanAddToOthers", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render copyPlanAddToOthers(HttpServletRequest request,@RequestBody Map<String,Object> map){
    	if(StringUtils.isEmpty(map.get("serialIDCopy"))||StringUtils.isEmpty(map.get("serialIDCopied"))) {
    		return error(i18n("store.valid.param_error"));
    	}

        String dIDs = map.get("serialIDCopy").toString();
        String[] dIDArr = new String[0];
        // The emptiness check above guarantees dIDs has content. String.split drops trailing empty
        // strings, so "7,8," yields two targets and "7" yields one.
        if(dIDs != null && dIDs.trim().length() != 0 ) {
        	dIDArr = dIDs.split(",");
        }
	        
        
        // The source is fetched through PLAN_DETAIL with its id under the key cameraID, the same
        // request the detail endpoint sends.
        ParamBuilder pber = ParamBuilder.create().
        		putMust("cameraID", map.get("serialIDCopied"));
        RetBean rb = this.sacHttpClient.exeForBean(API.PLAN_DETAIL, pber.getData());
        
        if(!rb.isOK()) {
    		return error(i18n("store.plan.copy.add_fail"));
    	}else {
    		if(!rb.get("isDirect").toString().equals("1")) {
    			return error(i18n("store.plan.copy.device_error"));
    		}
    	}
       
        // The detail returns its schedule as one packed string. It is turned back into TimeRange
        // entries so it can be resent in the TimeRange form that PLAN_RECORD_CREATE takes.
        List<TimeRange> timeRange = praseSchedule(rb.get("schedule").toString());
       
        // Target plans always get an empty url and directToCamera 1, which matches the isDirect
        // check on the source. The other settings come from the detail, which uses different
        // names, such as isRecord for record and replicationPoolID for repoolID. streamType,
        // replication, isRecord, defence and preRecord are parsed as integers, while delayRecord
        // is passed as received.
        ParamBuilder copyPber = ParamBuilder.create(). 
        		putMust("url", ""). 
        		putMust("directToCamera", 1). 
        		putOptional("streamType", Integer.parseInt(rb.get("streamType").toString())). 
        		putMust("poolID", rb.get("poolID")).
        		putOptional("repoolID", rb.get("replicationPoolID")).
        		putOptional("replication", Integer.parseInt(rb.get("replication").toString())).
        		putMust("record", Integer.parseInt(rb.get("isRecord").toString())).
        		putOptional("defence", Integer.parseInt(rb.get("defence").toString())).   
        		putMust("preRecord", Integer.parseInt(rb.get("preRecord").toString())). 
        		putOptional("delayRecord", rb.get("delayRecord")).
        		putMust("TimeRange", timeRange); 
        		
        // copyPber is reused across targets. putMust on serialID replaces the previous target before
        // each call, so every other field is identical for all copies.
        int errCount = 0;
        // Targets are processed in order and a failure does not stop the loop. A null response
        // counts as a failure, like a non-OK one.
        for(int i = 0;i < dIDArr.length;i++) {
        	copyPber.putMust("serialID", dIDArr[i]);
            RetBean bacthRb = sacHttpClient.exeForBean(API.PLAN_RECORD_CREATE, copyPber.getData());
            if (bacthRb == null || !bacthRb.isOK()) {
		        	errCount++;
		        }
        }
        // sucCount is the number of targets minus the failures. For example, 5 targets with 2
        // failed calls report 3 succeeded and 2 failed through MessageFormat on the
        // add_batch_fail1 text.
        if(errCount == 0) {
        	log(request, "store.plan.copy.add_batch_ok");
	        return success(i18n("store.plan.copy.add_batch_ok"));
        }else {
	        Map<String, Object> resultMap = new HashMap<>();
	        resultMap.put("sucCount", dIDArr.length - errCount);
	        resultMap.put("errCount", errCount);
	        int sucCount = dIDArr.length - errCount;
	        log(request, "store.plan.copy.add_batch_fail", resultMap);
	        return error(MessageFormat.format(i18n("store.plan.copy.add_batch_fail1"), sucCount, errCount));
        }
    } 
    
    
    
    /**
     * Reads a schedule string by splitting it on "X" and taking pieces 1 to 7 as days 1 to 7;
     * piece 0 is ignored. Each day piece is split on "T", and its pieces 1 to 8 are slots. A slot
     * such as "08_30_17_45_1" splits on "_" into start hour, start minute, end hour, end minute
     * and record type, which gives 08:30:00 to 17:45:00 with recordType 1. The input needs at
     * least 8 day pieces and 9 slot pieces per day, or the array access throws.
     */
    private List<TimeRange> praseSchedule(String schedule) {
		String [] sche = schedule.split("X");
    	List<TimeRange> vos = new ArrayList<>();
    	for(int i=1;i<8;i++) {
    		String[] daySch = sche[i].split("T");
    		for(int j=1;j<9;j++) {
    			// Slots equal to "00_00_00_00_0" produce no entry.
    			if(!daySch[j].equals("00_00_00_00_0")) {
    				String[] tSch = daySch[j].split("_");
    				StringBuilder startTime = new StringBuilder();
    				startTime.append(tSch[0]).append(":").append(tSch[1]).append(":").append("00");
    				StringBuilder endTime = new StringBuilder();
    				endTime.append(tSch[2]).append(":").append(tSch[3]).append(":").append("00");
    					
    				TimeRange tr = new TimeRange();
    	        	// Day index i goes through getDay, so the first day piece becomes Monday and
    	        	// the seventh becomes Sunday.
    	        	tr.setDay(getDay(i));
    	        	tr.setStartTime(startTime.toString());
    	        	tr.setEndTime(endTime.toString());
    	        	tr.setRecordType(Integer.parseInt(tSch[4]));
    	        	vos.add(tr);
    			}
    		}
    	}
    	// When every slot is skipped, the list gets the same single Monday all-zero entry that
    	// addPlan uses as its default, so the result is never empty.
    	if(vos.size()==0) {
    		TimeRange vo =  new TimeRange();
        	vo.setRecordType(0);
        	vo.setStartTime("00:00:00");
        	vo.setEndTime("00:00:00");
        	vo.setDay(getDay(1));
        	vos.add(vo);
    	}
		return vos;
	}
    
    


    
    /**
     * Maps 1 to 7 onto Monday through Sunday. Any other number, such as 0 or 8, falls through the
     * switch and returns the initial Monday.
     */
    private static String getDay(int day) {
		String dayS = "Monday";
		switch(day) {
			case 1:
				dayS = "Monday";
				break;
			case 2:
				dayS = "Tuesday";
				break;
			case 3:
				dayS = "Wednesday";
				break;
			case 4:
				dayS = "Thursday";
				break;
			case 5:
				dayS = "Friday";
				break;
			case 6:
				dayS = "Saturday";
				break;
			case 7:
				dayS = "Sunday";
				break;
		}
		return dayS;
	}
    
    
    

    
    /**
     * Deletes the live-stream plans of one or more cameras, given comma-separated in serialID.
     */
    @ApiOperation(value = "删除实时录像计划", notes = "删除实时录像计划")
    @RequestMapping(value = "/deletePlan", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render deletePlan(HttpServletRequest request,@RequestBody Map<String,Object> map){
    	if(StringUtils.isEmpty(map.get("serialID"))) {
    		return error(i18n("store.valid.param_error"));
    	}
    	        
    	String dIDs = map.get("serialID").toString();
        String[] dIDArr = new String[0];
        if(dIDs != null && dIDs.trim().length() != 0 ) {
        	dIDArr = dIDs.split(",");
        }
        
        
        // A single id takes the direct path: the raw request value is sent, the backend's own
        // result is rendered, and the request map is recorded in the audit log.
        if (dIDArr.length == 1) {
	        ParamBuilder pber = ParamBuilder.create().
	        		putMust("serialID", map.get("serialID"));
	        RetBean rb = this.sacHttpClient.exeForBean(API.PLAN_RECORD_DEL, pber.getData());
	        if(rb.isOK()) {
	        	log(request, "store.plan.del_ok", map );
	        }else {
	        	log(request,  "store.plan.del_fail", map );
	        }
	        return renderRetBean(rb); 
        }else {
        	// Several ids are deleted with one call each. Empty pieces, as in "1,,2", get no call
        	// but still count in dIDArr.length, so that input with one failed call reports 2
        	// succeeded and 1 failed.
        	int errCount = 0;
        	for (String serialID : dIDArr) {
        		if(!StringUtils.isEmpty(serialID)) {
			        ParamBuilder pber = ParamBuilder.create().
			        		putMust("serialID", serialID);
			        RetBean rb = sacHttpClient.exeForBean(API.PLAN_RECORD_DEL, pber.getData());
			        if (rb == null || !rb.isOK()) {
			        	errCount++;
			        }
        		}
		    }
            if(errCount == 0) {
            	log(request, "store.plan.del_bacth_ok");
    	        return success(i18n("store.plan.del_bacth_ok"));  
            }else {
            	Map<String, Object> resultMap = new HashMap<>();
    	        resultMap.put("sucCount", dIDArr.length - errCount);
    	        resultMap.put("errCount", errCount);
    	        log(request, "store.plan.del_batch_fail", resultMap);
                return error(MessageFormat.format(i18n("store.plan.del_batch_fail1"), dIDArr.length - errCount,errCount));
            }
        }
    }
    
    
    
    /**
     * Returns the backend plan detail for cameraID, which must be present as a key. On failure,
     * the backend's errorCode string becomes the i18n key of the error message.
     */
    @ApiOperation(value = "计划详情", notes = "录像计划详情")
    @RequestMapping(value = "/detail", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render detail(HttpServletRequest request,
            @RequestBody Map<String,Object> map){
  
		
    	if(!map.containsKey("cameraID")) {
			return error(i18n("store.valid.param_error"));
		}
    	
        ParamBuilder pber = ParamBuilder.create().
        		putMust("cameraID", map.get("cameraID"));
        RetBean rb = this.sacHttpClient.exeForBean(API.PLAN_DETAIL, pber.getData());
        if(rb.isOK()) {
        	return success(rb);
        }else {
        	return error(i18n(rb.getString("errorCode")));
        }
    }
    
    
  
    
    
  //-----------------------------历史流采集---------------------
    
    @ApiOperation(value = "历史流计划列表", notes = "历史流计划分页列表")
    @RequestMapping(value = "/listHis", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render listHis(HttpServletRequest request,
            @RequestBody Map<String,Object> map){ 
    	// Pages the history-stream plan list with the same filters as list, with two differences.
    	// accessStatus comes from its own request field, and isDirect is parsed as an integer when
    	// non-empty.
    	if(!map.containsKey("maxKeys")) {
			return error(i18n("store.valid.param_error"));
		}
    	
    	ParamBuilder pber = ParamBuilder.create().
    			putOptional("position",  map.get("position")).
    			putOptional("streamStatus",  map.get("recordStatus")).
    			putOptional("accessStatus",  map.get("accessStatus")).
    			putOptional("cameraName",  map.get("query")).
    			putOptional("recordStatus",  map.get("recordStatus")).
    			putOptional("poolID",  map.get("poolID")).
    			putOptional("deviceIP",  map.get("deviceIP")).
    			putOptional("cameraIP",  map.get("cameraIP")).
    			putOptional("cameraName",  map.get("cameraName")).
    			putOptional("cameraID",  map.get("cameraID")).
    			putMust("maxKeys", map.get("maxKeys"));
    	
    	if(!StringUtils.isEmpty(map.get("planSetup"))) {
    		pber.putOptional("planSetup", Integer.parseInt(map.get("planSetup").toString()));
    	}
    	if(!StringUtils.isEmpty(map.get("isDirect"))) {
    		pber.putOptional("isDirect", Integer.parseInt(map.get("isDirect").toString()));
    	}
    	
    	if(!StringUtils.isEmpty(map.get("planFrom"))) {
    		pber.putOptional("planFrom", Integer.parseInt(map.get("planFrom").toString()));
    	}
    	
    	
    	RetBean rb = null;
    	// Same routing as list: a recordStatus that converts to 0 selects API.PLAN_EX_LIST_HIS,
    	// and anything else selects API.PLAN_LIST_HIS.
    	if(ToolNumber.toInteger(map.get("recordStatus"), 1) == 0) {
    		rb = this.sacHttpClient.exeForBean(API.PLAN_EX_LIST_HIS, pber.getData());
    	}else {
    		rb = this.sacHttpClient.exeForBean(API.PLAN_LIST_HIS, pber.getData());
    	}
        return renderRetBean(rb);
    }
    
    
    /**
     * History-stream counterpart of detail. It reads from PLAN_DETAIL_HIS and maps a failed call's
     * errorCode through i18n.
     */
    @ApiOperation(value = "历史流计划详情", notes = "历史流录像计划详情")
    @RequestMapping(value = "/detailHis", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render detailHis(HttpServletRequest request,
            @RequestBody Map<String,Object> map){
  
		
    	if(!map.containsKey("cameraID")) {
			return error(i18n("store.valid.param_error"));
		}
    	
        ParamBuilder pber = ParamBuilder.create().
        		putMust("cameraID", map.get("cameraID"));
        RetBean rb =  this.sacHttpClient.exeForBean(API.PLAN_DETAIL_HIS, pber.getData());
        if(rb.isOK()) {
        	return success(rb);
        }
        return error(i18n(rb.getString("errorCode")));
    }
    
    
    
    /**
     * Creates a history-stream plan. Missing TimeRange and ExexTimeRange values are filled with
     * defaults before validation, so the mandatory check never fails for their absence. serialID,
     * directToCamera, poolID and beginDate still have to pass that check.
     */
    @ApiOperation(value = "配置历史流录像计划", notes = "配置历史流录像计划")
    @RequestMapping(value = "/addPlanHis", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render addPlanHis(HttpServletRequest request,@RequestBody Map<String,Object> map){
        //TimeRange默认值
        if(StringUtils.isEmpty(map.get("TimeRange"))) {
        	// The default TimeRangeHis differs from the live default only in carrying an empty
        	// recordType string instead of 0.
        	List<TimeRangeHis> timeRange = new ArrayList<>();
        	TimeRangeHis vo =  new TimeRangeHis();
        	vo.setRecordType("");
        	vo.setStartTime("00:00:00");
        	vo.setEndTime("00:00:00");
        	vo.setDay(getDay(1));
        	timeRange.add(vo);
    		//总计划属性赋值到map
        	map.put("TimeRange", timeRange);
        }
        if(StringUtils.isEmpty(map.get("ExexTimeRange"))) {
        	// ExexTimeRange defaults to one Monday entry from 00:00:00 to 00:00:00 with no record
        	// type, the same entry praseExecuteSchedule falls back to.
        	List<ExexTimeRange> timeRange = new ArrayList<>();
        	ExexTimeRange vo =  new ExexTimeRange();
        	vo.setStartTime("00:00:00");
        	vo.setEndTime("00:00:00");
    		vo.setDay(getDay(1));
        	timeRange.add(vo);
    		//总计划属性赋值到map
        	map.put("ExexTimeRange", timeRange);
        }
        Map mustMap = new HashMap<>();
        mustMap.put("serialID", map.get("serialID"));
        mustMap.put("directToCamera", map.get("directToCamera"));
        mustMap.put("poolID", map.get("poolID"));
        mustMap.put("TimeRange", map.get("TimeRange"));
        mustMap.put("ExexTimeRange", map.get("ExexTimeRange"));
        mustMap.put("beginDate", map.get("beginDate"));
        
        // mustMap gathers exactly the fields given to ToolParamCheck.mustParamCheckValid. A
        // rejection returns param_error before any number is parsed.
        if (!ToolParamCheck.mustParamCheckValid(mustMap)) {
			return error(i18n("store.valid.param_error"));
		}
        
        // directToCamera, speed and replication go through numParamNonStrictCheckValid before the
        // Integer.parseInt calls further down, which parse those same three fields.
        Map numMap = new HashMap<>();
        numMap.put("directToCamera", map.get("directToCamera"));
        numMap.put("speed", map.get("speed"));
        numMap.put("replication", map.get("replication"));
        if (!ToolParamCheck.numParamNonStrictCheckValid(numMap)) {
			return error(i18n("store.valid.param_error"));
		}
        
        // As in addPlan, a replication above zero needs a non-empty repoolID. Here replication is
        // parsed directly, after the numeric check above.
        if(!StringUtils.isEmpty(map.get("replication")) && Integer.parseInt(map.get("replication").toString())>0) {
        	if(StringUtils.isEmpty(map.get("repoolID"))) {
        		return error(i18n("store.valid.param_error"));
        	}
        }

        
         ParamBuilder pber = ParamBuilder.create().
        		putMust("serialID", map.get("serialID")).
        		putOptional("serialName", map.get("serialName")).
        		putMust("poolID", map.get("poolID")).
        		putMust("TimeRange", map.get("TimeRange")). 
        		putMust("ExexTimeRange", map.get("ExexTimeRange")). 
        		putMust("beginDate", map.get("beginDate"));
        // repoolID is sent only together with a non-empty replication. speed and directToCamera
        // are added as integers only when non-empty, and url is always sent as received.
        if(!StringUtils.isEmpty(map.get("replication"))) {
        	pber.putOptional("replication", Integer.parseInt(map.get("replication").toString())).putOptional("repoolID", map.get("repoolID"));
        }
        if(!StringUtils.isEmpty(map.get("speed"))) {
        	pber.putOptional("speed", Integer.parseInt(map.get("speed").toString()));
        }
        if(!StringUtils.isEmpty(map.get("directToCamera"))) {
        	pber.putMust("directToCamera", Integer.parseInt(map.get("directToCamera").toString()));
        }
        pber.putMust("url",  map.get("url"));
        
        	// The audit entry follows rb.isOK(), and the backend result is rendered in both cases.
        	RetBean rb =  this.sacHttpClient.exeForBean(API.PLAN_RECORD_CREATE_HIS, pber.getData());
        	if(rb.isOK()) {
        		log(request,"store.plan.his.add_ok");
        	}else {
        		log(request, "store.plan.his.add_fail");
        	}
        	return renderRetBean(rb);
      
    }
    
    
    /**
     * Copies a history-stream plan from serialIDCopied onto each comma-separated id in
     * serialIDCopy. Unlike the live copy, there is no isDirect check, so any OK detail is copied.
     * Both of the detail's schedule strings are turned back into lists.
     */
    @ApiOperation(value = "复制历史录像计划配置到其他监控点", notes = "复制历史录像计划配置到其他监控点")
    @RequestMapping(value = "/copyHisPlanAddToOthers", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render copyHisPlanAddToOthers(HttpServletRequest request,@RequestBody Map<String,Object> map){
    	if(StringUtils.isEmpty(map.get("serialIDCopy"))||StringUtils.isEmpty(map.get("serialIDCopied"))) {
    		return error(i18n("store.valid.param_error"));
    	}

        String dIDs = map.get("serialIDCopy").toString();
        String[] dIDArr = new String[0];
        if(dIDs != null && dIDs.trim().length() != 0 ) {
        	dIDArr = dIDs.split(",");
        }
	        
        
        ParamBuilder pber = ParamBuilder.create().
        		putMust("cameraID", map.get("serialIDCopied"));
        RetBean rb = this.sacHttpClient.exeForBean(API.PLAN_DETAIL_HIS, pber.getData());
        
        if(!rb.isOK()) {
    		return error(i18n("store.plan.his.copy.add_fail"));
    	}
       
        List<TimeRange> timeRange = praseSchedule(rb.get("schedule").toString());
        // executeSchedule uses the same packed layout as schedule and becomes the ExexTimeRange
        // list. The detail's beginTime is resent under the name beginDate.
        List<ExexTimeRange> exexTimeRange = praseExecuteSchedule(rb.get("executeSchedule").toString());
        
        ParamBuilder copyPber = ParamBuilder.create(). 
        		putMust("url", ""). 
        		putMust("directToCamera", 1). 
        		putOptional("repoolID", rb.get("replicationPoolID")).
        		putOptional("replication", Integer.parseInt(rb.get("replication").toString())).
        		putMust("poolID", rb.get("poolID")).
        		putMust("TimeRange", timeRange).
        		putMust("ExexTimeRange", exexTimeRange).
        		putMust("beginDate", rb.get("beginTime"));
        // speed is parsed only when non-empty. replication is parsed in every case, so the detail
        // must carry a numeric replication.
        if(!StringUtils.isEmpty(rb.get("speed"))) {
        	copyPber.putOptional("speed", Integer.parseInt(rb.get("speed").toString()));
        }
        		
        		
        // Same per-target loop as the live copy: serialID is overwritten on the shared builder,
        // failures and null responses are counted, and the loop never stops early.
        int errCount = 0;
        for(int i = 0;i < dIDArr.length;i++) {
        	copyPber.putMust("serialID", dIDArr[i]);
            RetBean bacthRb = sacHttpClient.exeForBean(API.PLAN_RECORD_CREATE_HIS, copyPber.getData());
            if (bacthRb == null || !bacthRb.isOK()) {
		        	errCount++;
		        }
        }
        // The reply mirrors the live copy, using the his.copy message keys and the same count
        // arithmetic.
        if(errCount == 0) {
        	log(request, "store.plan.his.copy.add_batch_ok");
	        return success(i18n("store.plan.his.copy.add_batch_ok"));
        }else {
	        Map<String, Object> resultMap = new HashMap<>();
	        resultMap.put("sucCount", dIDArr.length - errCount);
	        resultMap.put("errCount", errCount);
	        int sucCount = dIDArr.length - errCount;
	        log(request, "store.plan.his.copy.add_batch_fail", resultMap);
	        return error(MessageFormat.format(i18n("store.plan.his.copy.add_batch_fail1"), sucCount, errCount));
        }
    } 
    
    
    /**
     * Same parsing as praseSchedule, over days 1 to 7 and slots 1 to 8, but the fifth slot field
     * is ignored because no record type is set. For example, "08_30_17_45_1" gives only 08:30:00
     * to 17:45:00 on that day.
     */
    private List<ExexTimeRange> praseExecuteSchedule(String executeSchedule) {
		String [] sche = executeSchedule.split("X");
    	List<ExexTimeRange> vos = new ArrayList<>();
    	for(int i=1;i<8;i++) {
    		String[] daySch = sche[i].split("T");
    		for(int j=1;j<9;j++) {
    			if(!daySch[j].equals("00_00_00_00_0")) {
    				String[] tSch = daySch[j].split("_");
    				StringBuilder startTime = new StringBuilder();
    				startTime.append(tSch[0]).append(":").append(tSch[1]).append(":").append("00");
    				StringBuilder endTime = new StringBuilder();
    				endTime.append(tSch[2]).append(":").append(tSch[3]).append(":").append("00");
    					
    				ExexTimeRange tr = new ExexTimeRange();
    	        	tr.setDay(getDay(i));
    	        	tr.setStartTime(startTime.toString());
    	        	tr.setEndTime(endTime.toString());
    	        	vos.add(tr);
    			}
    		}
    	}
    	// With no active slot, the single Monday all-zero entry keeps the list non-empty.
    	if(vos.size()==0) {
    		ExexTimeRange tr = new ExexTimeRange();
        	tr.setDay(getDay(1));
        	tr.setStartTime("00:00:00");
        	tr.setEndTime("00:00:00");
        	vos.add(tr);
    	}
		return vos;
	}
    
    
    
    /**
     * History-stream version of deletePlan. It has the same single-id and batch paths, calls
     * PLAN_RECORD_DEL_HIS and uses the his.del message keys.
     */
    @ApiOperation(value = "删除历史流录像计划", notes = "删除历史流录像计划")
    @RequestMapping(value = "/deletePlanHis", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render deletePlanHis(HttpServletRequest request,@RequestBody Map<String,Object> map){
    	if(StringUtils.isEmpty(map.get("serialID"))) {
    		return error(i18n("store.valid.param_error"));
    	}
    	        
    	String dIDs = map.get("serialID").toString();
        String[] dIDArr = new String[0];
        if(dIDs != null && dIDs.trim().length() != 0 ) {
        	dIDArr = dIDs.split(",");
        }
        
        
        // One id sends the raw request value and renders the backend result. Otherwise each
        // non-empty piece gets its own call, and the failures are counted.
        if (dIDArr.length == 1) {
	        ParamBuilder pber = ParamBuilder.create().
	        		putMust("serialID", map.get("serialID"));
	        RetBean rb =  this.sacHttpClient.exeForBean(API.PLAN_RECORD_DEL_HIS, pber.getData());
	        if(rb.isOK()) {
	        	log(request, "store.plan.his.del_ok", map );
	        }else {
	        	log(request,  "store.plan.his.del_fail", map );
	        }
	        return renderRetBean(rb); 
        }else {
        	int errCount = 0;
        	for (String serialID : dIDArr) {
        		if(!StringUtils.isEmpty(serialID)) {
			        ParamBuilder pber = ParamBuilder.create().
			        		putMust("serialID", serialID);
			        RetBean rb = this.sacHttpClient.exeForBean(API.PLAN_RECORD_DEL_HIS, pber.getData());
			        if (rb == null || !rb.isOK()) {
			        	errCount++;
			        }
        		}
		    }
            // As in deletePlan, sucCount is dIDArr.length minus errCount, so skipped empty pieces
            // count as successes.
            if(errCount == 0) {
            	log(request, "store.plan.his.del_bacth_ok");
    	        return success(i18n("store.plan.his.del_bacth_ok"));  
            }else {
            	Map<String, Object> resultMap = new HashMap<>();
    	        resultMap.put("sucCount", dIDArr.length - errCount);
    	        resultMap.put("errCount", errCount);
    	        log(request, "store.plan.his.del_batch_fail", resultMap);
                return error(MessageFormat.format(i18n("store.plan.his.del_batch_fail1"), dIDArr.length - errCount,errCount));
            }
        }
    }
    
    
    
//   ----------------------编码管理器--------------------------- 
    
    
    
    @ApiOperation(value = "添加或者更新编码设备", notes = "添加或者更新编码设备")
    @RequestMapping(value = "/deviceAdd", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render deviceAdd(HttpServletRequest request,@RequestBody Map<String,Object> map){
    	// Adds an encoding device, or updates one when the request carries a non-empty id. All
    	// seven fields listed here must be non-empty. cameraPort, cameraProtocol and channelNum
    	// are later parsed as integers, so they must be numeric.
    	if(StringUtils.isEmpty(map.get("cameraIP")) || StringUtils.isEmpty(map.get("cameraPort")) || StringUtils.isEmpty(map.get("cameraProtocol")) || StringUtils.isEmpty(map.get("channelNum")) || StringUtils.isEmpty(map.get("cameraUserName"))|| StringUtils.isEmpty(map.get("cameraPassword")) || StringUtils.isEmpty(map.get("cameraName"))) {
    		return error(i18n("store.valid.param_error"));
    	}
    	
    	//检查编码设备是否已存在
    	ParamBuilder existPber = ParamBuilder.create().
    			putMust("maxKeys", 1).
    			putOptional("cameraIP", map.get("cameraIP")).
    			putOptional("cameraPort", Integer.parseInt(map.get("cameraPort").toString())).
    			putOptional("cameraProtocol", map.get("cameraProtocol"));
    	boolean addAble = true;//可以新增
    	boolean editAble = false;//可以更新
    	// The lookup matches devices by IP, port and protocol. With total 0, both adding and
    	// updating are allowed. With total 1, adding is refused, and updating is allowed only when
    	// that device's id is the request id. If the lookup fails or total is above 1, the initial
    	// flags stay, which allows an add and refuses an update.
    	RetBean existRb = this.sacHttpClient.exeForBean(API.PLAN_DEVICE_LIST, existPber.getData());
    	if(existRb.isOK()) {
    		int total = Integer.parseInt(existRb.get("total").toString()); 
    		if(total == 0) {
    			addAble = true;
    			editAble = true;
    		}else if(total == 1) {
    			addAble = false;
    			// With total 1 the match is the first element of the Camera array. Its id,
    			// compared as text, decides whether this request edits that same device.
    			JSONArray js =(JSONArray) existRb.get("Camera");
    			JSONObject jo = (JSONObject)js.get(0);
    			String existId = jo.get("id").toString();
    			if(map.containsKey("id") && !StringUtils.isEmpty(map.get("id"))) {
	    			// The request id matches by its text, whether it arrives as a string or a number.
	    			if(existId.equals(map.get("id").toString())) {
	    				editAble = true;
	    			}
    			}
    		}
    	}
 
    	// The password arrives RSA-encrypted. It is decrypted with ToolRsaUtils, encrypted again
    	// with AESSO using getAKSKOrNull().getSK() as the key, and written back into map.
    	String pwd = map.get("cameraPassword").toString();
    	//解密加密
    	pwd = ToolRsaUtils.decrypt(pwd);
    	// A decrypted value of twelve asterisks is not encrypted again; cameraPassword is set to
    	// null instead.
    	if(!pwd.equals("************")) {
    		pwd = AESSO.encryptBase64(pwd, sacHttpClient.getAKSKOrNull().getSK());
        	map.put("cameraPassword", pwd);
    	}else {
    		map.put("cameraPassword", null);
    	}
    	
    	RetBean rb = null;
    	// A non-empty id selects the update path. Both paths refuse with device.exists when the
    	// lookup flags forbid them.
    	if(map.containsKey("id") && !StringUtils.isEmpty(map.get("id"))) {
    		if(!editAble) {
				return error(i18n("store.plan.device.exists"));
    		}
    		// The update sends cameraPassword as optional and id as mandatory. Port, protocol and
    		// channelNum are parsed as integers.
    		ParamBuilder pber = ParamBuilder.create().
    				putMust("cameraIP",  map.get("cameraIP")).
    				putMust("cameraPort", Integer.parseInt(map.get("cameraPort").toString())).
    				putMust("cameraName", map.get("cameraName")).
    				putMust("cameraProtocol", Integer.parseInt(map.get("cameraProtocol").toString())).
    				putMust("channelNum", Integer.parseInt(map.get("channelNum").toString())).
    				putMust("cameraUserName", map.get("cameraUserName")).
    				putOptional("cameraPassword", map.get("cameraPassword")).
    				putMust("id", map.get("id")).
    				putOptional("description", map.get("description"));
    		rb = this.sacHttpClient.exeForBean(API.PLAN_DEVICE_EDIT, pber.getData());
        		
        	if(rb.isOK()) {
        		log(request,  "store.plan.device.update_ok");
        	}else {
        		log(request,  "store.plan.device.update_fail");
        	}
    	}else {
    		if(!addAble) {
				return error(i18n("store.plan.device.exists"));
    		}
    		// Adding requires cameraPassword through putMust. It is the only call in this
    		// controller that passes a third argument, 10000, to exeForBean.
    		ParamBuilder pber = ParamBuilder.create().
    				putMust("cameraIP",  map.get("cameraIP")).
    				putMust("cameraPort", Integer.parseInt(map.get("cameraPort").toString())).
    				putMust("cameraName", map.get("cameraName")).
    				putMust("cameraProtocol", Integer.parseInt(map.get("cameraProtocol").toString())).
    				putMust("channelNum", Integer.parseInt(map.get("channelNum").toString())).
    				putMust("cameraUserName", map.get("cameraUserName")).
    				putMust("cameraPassword", map.get("cameraPassword")).
    				putOptional("description", map.get("description"));
    		rb = this.sacHttpClient.exeForBean(API.PLAN_DEVICE_ADD, pber.getData(), 10000);
        		
        	if(rb.isOK()) {
        		log(request,  "store.plan.device.add_ok");
        	}else {
        		log(request,  "store.plan.device.add_fail");
        	}
    	}
    
    	
    	return renderRetBean(rb);
    }
    
    
	
	
	/**
	 * Pages encoding devices, and maxKeys must be non-empty. A non-empty query replaces cameraIP
	 * in map, so query takes precedence over an explicit cameraIP filter.
	 */
	@ApiOperation(value = "编码设备列表", notes = "编码设备列表")
    @RequestMapping(value = "/deviceList", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render deviceList(HttpServletRequest request,
            @RequestBody Map<String,Object> map){
		
    	if(StringUtils.isEmpty(map.get("maxKeys"))) {
			return error(i18n("store.valid.param_error"));
		}
    	
    	if(!StringUtils.isEmpty(map.get("query"))) {
    		map.put("cameraIP", map.get("query"));
    	}
		
    	
    	ParamBuilder pber = ParamBuilder.create().putOptional("position", map.get("position")).putMust("maxKeys", map.get("maxKeys")).putOptional("id", map.get("id")).
    			putOptional("cameraIP", map.get("cameraIP")).
    			putOptional("cameraPort", map.get("cameraPort")).
    			putOptional("cameraName", map.get("cameraName"));
		  
 
    	// cameraProtocol is sent as an integer only when given, while cameraPort passes through
    	// unconverted.
    	if(!StringUtils.isEmpty(map.get("cameraProtocol"))) {
    		pber.putOptional("cameraProtocol", Integer.parseInt(map.get("cameraProtocol").toString()));
    	}

		RetBean rb = this.sacHttpClient.exeForBean(API.PLAN_DEVICE_LIST, pber.getData());
      
        return renderRetBean(rb);
    }
	
	
	/**
	 * Deletes the encoding devices whose ids are comma-separated in id. Unlike the other batch
	 * deletes, empty pieces are not skipped: every piece gets its own PLAN_DEVICE_ELETE call.
	 */
	@ApiOperation("编码设备批量删除")
	@RequestMapping(value = "/delete", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render deviceDelete(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		if(StringUtils.isEmpty(map.get("id"))) {
    		return error(i18n("store.valid.param_error"));
    	}
        String dIDs = map.get("id").toString();
        String[] dIDArr = new String[0];
        if(dIDs != null && dIDs.trim().length() != 0 ) {
        	dIDArr = dIDs.split(",");
        }
        
	        
	    // A single id sends the raw request value and renders the backend result, logging the
	    // request map with it.
	    if (dIDArr.length == 1) {
	        ParamBuilder param = ParamBuilder.create().putMust("id", map.get("id"));
	        RetBean rb = this.sacHttpClient.exeForBean(API.PLAN_DEVICE_ELETE, param.getData());
	        if(rb.isOK()) {
	        	log(request,  "store.plan.device.del_ok", map );
	        }else {
	        	log(request,  "store.plan.device.del_fail", map );
	        }
	        return renderRetBean(rb);
	    }else {
        	int errCount = 0;
        	for (String id : dIDArr) {
		        ParamBuilder param = ParamBuilder.create().putMust("id", id);
		        RetBean rb = sacHttpClient.exeForBean(API.PLAN_DEVICE_ELETE, param.getData());
		        if (rb == null || !rb.isOK()) {
		        	errCount++;
		        }
		    }
            // Failed or null responses are counted, and sucCount is the number of pieces minus the
            // failures.
            if(errCount == 0) {
            	log(request, "store.plan.device.del_bacth_ok");
    	        return success(i18n("store.plan.device.del_bacth_ok"));  
            }else {
            	Map<String, Object> resultMap = new HashMap<>();
    	        resultMap.put("sucCount", dIDArr.length - errCount);
    	        resultMap.put("errCount", errCount);
    	        log(request, "store.plan.device.del_batch_fail", resultMap);
                return error(MessageFormat.format(i18n("store.plan.device.del_batch_fail1"), dIDArr.length - errCount,errCount));
            }
        }
	  
	}
	
	
	
    
/**-----------------计划配置模板-----------------**/	
	
	
	@ApiOperation(value = "获取计划模板列表", notes = "获取计划模板列表")
    @RequestMapping(value = "/planScheduleList", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render planScheduleList(HttpServletRequest request,
            @RequestBody Map<String,Object> map){ 
		
	        // Lists plan templates from PlanScheduleService, using the request map as the filter.
	        // A template with a planIndex above zero has its stored name replaced by the i18n text
	        // of store.plan.schedule plus that index; for example, index 2 reads
	        // store.plan.schedule2. The isEmpty test acts as a null check, which keeps the
	        // comparison from unboxing null.
	        List<PlanSchedule> list = planScheduleService.findByNameFuzzy(map);
	        for(PlanSchedule p : list) {
	        	if(!StringUtils.isEmpty(p.getPlanIndex()) && p.getPlanIndex()>0) {
	        		String key = "store.plan.schedule"+p.getPlanIndex();
	        		p.setName(i18n(key));
	        	}
	        }
		
        // PageInfo wraps the list with PageHelper paging data; an empty list is returned as well.
        return success(new PageInfo(list));
    }
    
    
    
    /**
     * Saves a new template when id is empty and updates one otherwise. It rejects a name taken by
     * another template, and any name equal to one of the localized texts store.plan.schedule1 to
     * store.plan.schedule4.
     */
    @ApiOperation(value = "新增或者更新计划模板", notes = "新增或者更新计划模板")
    @RequestMapping(value = "/addPlanSchedule", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render addPlanSchedule(HttpServletRequest request,
            @RequestBody Map<String,Object> map){ 
    	if(StringUtils.isEmpty(map.get("name"))) {
			return error(i18n("store.valid.param_error"));
		}
    	
    	
    	 // The findByName matches are looked up once, before branching, and decide duplicates for
    	 // both paths.
    	 List<Map<?,?>> list = planScheduleService.findByName(map);
    	if(StringUtils.isEmpty(map.get("id"))) {
    		 if(list.size() > 0) {
    			 return error(i18n("store.plan.schedule.duplicate_fail"));
    		 }else {
    			// i runs from 1 to 4, and each trimmed localized text is compared exactly with the
    			// requested name.
    			for(int i=1;i<5;i++) {
    				String key = "store.plan.schedule"+i;
    				if(i18n(key).trim().equals(map.get("name"))) {
    					return error(i18n("store.plan.schedule.duplicate_fail"));
    				}
    			}
    			
    			planScheduleService.save(map);
    			return success(i18n("store.plan.schedule.add_ok"));
    		 }
        }else {
        	// For an update, a single match is accepted only when it is the template being
        	// updated. equals also compares types, so an id of a different type from the one getId
        	// returns counts as a different template. No match, or more than one, goes straight to
        	// the localized-name check and the update.
        	if(list.size()==1) {
        		PlanSchedule m = (PlanSchedule)list.get(0);
        		if(m.getId().equals(map.get("id"))) {
        			for(int i=1;i<5;i++) {
        				String key = "store.plan.schedule"+i;
        				if(i18n(key).trim().equals(map.get("name"))) {
        					return error(i18n("store.plan.schedule.duplicate_fail"));
        				}
        			}
        			planScheduleService.update(map);
        			return success(i18n("store.plan.schedule.update_ok"));
        		}else {
        			return error(i18n("store.plan.schedule.duplicate_fail"));
        		}
        	}else {
        		for(int i=1;i<5;i++) {
    				String key = "store.plan.schedule"+i;
    				if(i18n(key).trim().equals(map.get("name"))) {
    					return error(i18n("store.plan.schedule.duplicate_fail"));
    				}
    			}
        		planScheduleService.update(map);
    			return success(i18n("store.plan.schedule.update_ok"));
        	}
        }
 
    }
    
    
    
    /**
     * Deletes templates by comma-separated id without reading any result. The reply is del_ok for
     * one id, which passes the raw request value, and del_bacth_ok for several.
     */
    @ApiOperation(value = "删除计划模板", notes = "删除计划模板")
    @RequestMapping(value = "/delPlanSchedule", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render delPlanSchedule(HttpServletRequest request,
            @RequestBody Map<String,Object> map){ 
    	if(StringUtils.isEmpty(map.get("id"))) {
    		return error(i18n("store.valid.param_error"));
    	}
    	
    	String dIDs = map.get("id").toString();
        String[] dIDArr = new String[0];
        if(dIDs != null && dIDs.trim().length() != 0 ) {
        	dIDArr = dIDs.split(",");
        }
        
        if(dIDArr.length == 1) {
        	planScheduleService.deleteById(map.get("id").toString());
        	return success(i18n("store.plan.schedule.del_ok"));  
        }else {
        	for(String id : dIDArr) {
        		planScheduleService.deleteById(id);
        	}
        	return success(i18n("store.plan.schedule.del_bacth_ok"));  
        }
    }
    
    
    
    /**
     * Pages camera nodes for plan configuration. A non-empty query becomes the cameranodeName
     * filter and overrides a name sent directly.
     */
    @ApiOperation(value = "获取准备配置计划的监控点列表", notes = "获取准备配置计划的监控点列表")
    @RequestMapping(value = "/getReadyPlanCameraList", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render getReadyPlanCameraList(HttpServletRequest request,
            @RequestBody Map<String,Object> map){
    	if(StringUtils.isEmpty(map.get("maxKeys"))) {
			return error(i18n("store.valid.param_error"));
		}
    	if(!StringUtils.isEmpty(map.get("query"))) {
    		map.put("cameranodeName", map.get("query"));
    	}
		
    	
    	// cameranodeAdded is always sent as 2 here, whatever the caller passes, while
    	// getAllCameraList forwards the caller's value.
    	ParamBuilder pber = ParamBuilder.create().putOptional("position", map.get("position")).putMust("maxKeys", map.get("maxKeys")).putOptional("id", map.get("id")).
    			putOptional("cameranodeID", map.get("cameranodeID")).
    			putOptional("cameranodeName", map.get("cameranodeName")).
    			putOptional("cameraIP", map.get("cameraIP")).
    			putOptional("cameraPort", map.get("cameraPort")).
    			putOptional("cameranodeChannel", map.get("cameranodeChannel")).
    			putOptional("cameranodeZone", map.get("cameranodeZone")).
    			putOptional("cameranodeAdded", 2);
		RetBean rb = this.sacHttpClient.exeForBean(API.PLAN_CAMERA_LIST, pber.getData());
      
        return renderRetBean(rb);
    }
    
    
    /**
     * Pages camera nodes with every filter, including cameranodeAdded, taken from the request.
     */
    @ApiOperation(value = "获取所有监控点列表(按类型获取所有的)", notes = "获取所有监控点列表(按类型获取所有的)")
    @RequestMapping(value = "/getAllCameraList", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render getAllCameraList(HttpServletRequest request,
            @RequestBody Map<String,Object> map){
    	if(StringUtils.isEmpty(map.get("maxKeys"))) {
			return error(i18n("store.valid.param_error"));
		}
    	
    	
    	ParamBuilder pber = ParamBuilder.create().putOptional("position", map.get("position")).putMust("maxKeys", map.get("maxKeys")).putOptional("id", map.get("id")).
    			putOptional("cameranodeID", map.get("cameranodeID")).
    			putOptional("cameranodeName", map.get("cameranodeName")).
    			putOptional("cameraIP", map.get("cameraIP")).
    			putOptional("cameraPort", map.get("cameraPort")).
    			putOptional("cameranodeChannel", map.get("cameranodeChannel")).
    			putOptional("cameranodeZone", map.get("cameranodeZone")).
    			putOptional("cameranodeAdded", map.get("cameranodeAdded"));
		RetBean rb = this.sacHttpClient.exeForBean(API.PLAN_CAMERA_LIST, pber.getData());
      
		// Each returned node's cameranodeName is rebuilt from cameraIP and a channel padded to at
		// least two digits. For example, channel 3 on cameraIP "cam" gives "cam_03", and channel
		// 12 gives "cam_12". Every node must carry a numeric cameranodeChannel.
		if(rb.isOK()&& !StringUtils.isEmpty(rb.get("CameraNode"))) {
			List<Map> list =(List<Map>)rb.get("CameraNode");
			for(Map m : list) {
				if(Integer.parseInt(m.get("cameranodeChannel").toString())<10) {
					m.put("cameranodeName", m.get("cameraIP")+"_0"+m.get("cameranodeChannel").toString());
				}else {
					m.put("cameranodeName", m.get("cameraIP")+"_"+m.get("cameranodeChannel").toString());
				}
			}
		}
		
        return renderRetBean(rb);
    }
    
       
    /**
     * Adds camera nodes from parallel comma-separated lists in cameranodeID and cameranodeName;
     * both lists are required.
     */
    @ApiOperation(value = "下发新增监控点配置列表详情", notes = "下发监控点配置列表详情（需/无需配置）")
    @RequestMapping(value = "/sendCamera", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render sendCamera(HttpServletRequest request,@RequestBody Map<String,Object> map){
		if(StringUtils.isEmpty(map.get("cameranodeID"))||StringUtils.isEmpty(map.get("cameranodeName"))) {
			return error(i18n("store.valid.param_error"));
		}
		
		
		
		String dIDs = map.get("cameranodeID").toString();
        String[] dIDArr = new String[0];
        if(dIDs != null && dIDs.trim().length() != 0 ) {
        	dIDArr = dIDs.split(",");
        }
        
        String dNames = map.get("cameranodeName").toString();
        String[] dNameArr = new String[0];
        if(dNames != null && dNames.trim().length() != 0 ) {
        	dNameArr = dNames.split(",");
        }
        // Both lists must split into the same count so they can be paired by position. For
        // example, "a,b" with "A,B" sends (a, A) and (b, B).
        if(dNameArr.length != dIDArr.length) {
        	return error(i18n("store.valid.param_error"));
        }
        
        // One pair is sent with the raw values and the caller's cameranodeZone. In the batch path,
        // cameranodeZone is always sent as an empty string.
        if (dIDArr.length == 1) {
			ParamBuilder pber = ParamBuilder.create().putMust("cameranodeID", map.get("cameranodeID")).putMust("cameranodeName", map.get("cameranodeName")).
					putOptional("cameranodeZone", map.get("cameranodeZone"));
			RetBean rb = this.sacHttpClient.exeForBean(API.PLAN_CAMERA_ADD, pber.getData());
			if (rb.isOK()) {
				log(request, "store.plan.camera.add_ok");
			} else {
				log(request,  "store.plan.camera.add_fail");
			}
			return renderRetBean(rb);
		}else {
			int errCount = 0;
			// Empty id pieces get no call but stay in dIDArr.length, so they count toward sucCount
			// in the failure message.
			for(int i = 0;i < dIDArr.length;i++) {
				if(!StringUtils.isEmpty(dIDArr[i])) {
					ParamBuilder pber = ParamBuilder.create().putMust("cameranodeID", dIDArr[i]).putMust("cameranodeName", dNameArr[i]).
	    					putOptional("cameranodeZone", "");
					RetBean rb = this.sacHttpClient.exeForBean(API.PLAN_CAMERA_ADD, pber.getData());
					if (rb == null || !rb.isOK()) {
			        	errCount++;
			        }
				}
			}
			
			Map<String, Object> resultMap = new HashMap<>();
            if(errCount == 0) {
            	log(request, "store.plan.camera.add_bacth_ok");
    	        return success(i18n("store.plan.camera.add_bacth_ok"));  
            }else {
    	        resultMap.put("sucCount", dIDArr.length - errCount);
    	        resultMap.put("errCount", errCount);
    	        log(request, "store.plan.camera.add_batch_fail", resultMap);
                return error(MessageFormat.format(i18n("store.plan.camera.add_batch_fail1"), dIDArr.length - errCount,errCount));
            }
		}
    }
    
    
    
    /**
     * Updates one camera node. Only cameranodeID is required, and the other fields are forwarded
     * as optional values.
     */
    @ApiOperation(value = "修改监控点", notes = "修改监控点信息")
    @RequestMapping(value = "/updateCamera", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render updateCamera(HttpServletRequest request,@RequestBody Map<String,Object> map){
		if(StringUtils.isEmpty(map.get("cameranodeID"))) {
			return error(i18n("store.valid.param_error"));
		}
		
		ParamBuilder pber = ParamBuilder.create().putMust("cameranodeID", map.get("cameranodeID")).
				putOptional("cameranodeName", map.get("cameranodeName")).
				putOptional("cameranodeDesc", map.get("cameranodeDesc")).
				putOptional("cameranodeAdded", map.get("cameranodeAdded")).
				putOptional("cameranodePlanned", map.get("cameranodePlanned")).				
				putOptional("cameranodeZone", map.get("cameranodeZone"));
		RetBean rb = this.sacHttpClient.exeForBean(API.PLAN_CAMERA_UPDATE, pber.getData());
		if(rb.isOK()) {
			log(request,  "store.plan.camera.update_ok");
		}else {
			log(request,  "store.plan.camera.update_fail");
		}
		return renderRetBean(rb);
    }
    
    
    

	/**
	 * Deletes camera nodes listed comma-separated in cameranodeID. It uses the same single-id and
	 * per-piece batch handling as deletePlan.
	 */
	@ApiOperation(value = "删除监控点", notes = "删除监控点")
	@RequestMapping(value = "/delCamera", consumes = "application/json;charset=UTF-8",
			produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render delCamera(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		if (StringUtils.isEmpty(map.get("cameranodeID"))) {
			return error(i18n("store.valid.param_error"));
		}
		
		String dIDs = map.get("cameranodeID").toString();
	    String[] dIDArr = new String[0];
	    if(dIDs != null && dIDs.trim().length() != 0 ) {
	    	dIDArr = dIDs.split(",");
	    }
	    
	    if (dIDArr.length == 1) {		
	        ParamBuilder pber = ParamBuilder.create().putMust("cameranodeID", map.get("cameranodeID"));
	        RetBean rb = this.sacHttpClient.exeForBean(API.PLAN_CAMERA_DELETE, pber.getData());
	        if(rb.isOK()) {
	        	log(request,  "store.plan.camera.del_ok", map );
	        }else {
	        	log(request,  "store.plan.camera.del_fail", map );
	        }
	        return renderRetBean(rb);
	    }else {
			int errCount = 0;
			for (String cameranodeID : dIDArr) {
				if(!StringUtils.isEmpty(cameranodeID)) {
			        ParamBuilder pber = ParamBuilder.create().putMust("cameranodeID", cameranodeID);
			        RetBean rb = this.sacHttpClient.exeForBean(API.PLAN_CAMERA_DELETE, pber.getData());
			        if (rb == null || !rb.isOK()) {
			        	errCount++;
			        }
				}
			}

			Map<String, Object> resultMap = new HashMap<>();
			if (errCount == 0) {
				// The all-succeeded batch log also records the request map, unlike the other batch
				// success logs in this controller.
				log(request, "store.plan.camera.del_bacth_ok", map);
				return success(i18n("store.plan.camera.del_bacth_ok"));
			} else {
				resultMap.put("sucCount", dIDArr.length - errCount);
				resultMap.put("errCount", errCount);
				log(request, "store.plan.camera.del_batch_fail", resultMap);
				return error(MessageFormat.format(i18n("store.plan.camera.del_batch_fail1"), dIDArr.length - errCount,
						errCount));
			}
	    }
	}
    
}
