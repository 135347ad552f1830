/*
 * Backs the alarm management pages. The list endpoint returns a paged list, filling each alarm's
 * processing advice and localized name. The other two endpoints mark one alarm or a set of alarms
 * as processed by adding status 1 and a processing time to the request map before passing it to
 * the mapper.
 */
package com.belsatia.collection.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.pagehelper.PageInfo;
import com.belsatia.collection.dao.AlarmMapper;
import com.belsatia.collection.model.Alarm;
import com.belsatia.platform.controller.BaseController;
import com.belsatia.platform.dto.Render;

import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/store/alarm")
public class AlarmController extends BaseController {
	
	@Autowired
	private AlarmMapper  alarmMapper;
	
	@ApiOperation(value = "告警列表", notes="告警分页列表")
    @RequestMapping(value = "/list", 
    	consumes="application/json;charset=UTF-8", 
    	produces = "application/json;charset=UTF-8",
        method = RequestMethod.POST)
    public Render list(HttpServletRequest  request, @RequestBody Map<String, Object> map) {
    	// spInit prepares the request map before findList, and the resulting list is wrapped in
    	// PageInfo for the paged response.
    	spInit(request, map);
        List<Alarm> list = alarmMapper.findList(map);
        for(Alarm alarm:list) {
        	// The advice depends on the type tag set by AlarmAcceptController. Alarms of any other
        	// type keep whatever procAdvice the mapper returned.
        	if (alarm.getType().equals("deviceStatus")) {
        		alarm.setProcAdvice(i18n("store.alarm.advice1"));
        	}else if (alarm.getType().equals("poolStatus")) {
        		alarm.setProcAdvice(i18n("store.alarm.advice2"));
        	}
        	// When a lang key is stored, langParam is parsed from JSON into a map and used to
        	// build the localized cn_name. Alarms without a key keep their stored name.
        	if (!StringUtils.isEmpty(alarm.getLangKey())) {
        		Map<String, Object> langParam = JSON.parseObject(alarm.getLangParam(), new TypeReference<Map<String, Object>>() {});
        		alarm.setCn_name(i18n(alarm.getLangKey(), langParam));
        	}
        }
        return success(new PageInfo(list));
    }
	
	@ApiOperation(value = "告警处理", notes="告警处理")
	@RequestMapping(value = "/proc", 
	    	consumes="application/json;charset=UTF-8", 
	    	produces = "application/json;charset=UTF-8",
	        method = RequestMethod.POST)
	public Render proc(HttpServletRequest  request, @RequestBody Map<String, Object> map) {
		// These two keys overwrite any same-named values from the client. The rest of the client
		// map reaches update unchanged.
		map.put("status", 1);
		map.put("procTime", new Date());
		alarmMapper.update(map);
		return success();
		
	}
	
	@ApiOperation(value = "告警批量处理", notes="告警批量处理")
	@RequestMapping(value = "/procAll", 
	    	consumes="application/json;charset=UTF-8", 
	    	produces = "application/json;charset=UTF-8",
	        method = RequestMethod.POST)
	public Render procAll(HttpServletRequest  request, @RequestBody Map<String, Object> map) {
		map.put("status", 1);
		map.put("procTime", new Date());
		ArrayList<String> list = new ArrayList<String>();
		// Single quotes are stripped before splitting on commas, so "'a','b'" becomes ["a","b"].
		// That list is passed to updateAll under the key "list".
		String[] ids = map.get("id").toString().replaceAll("'", "").split(",");
		list.addAll(Arrays.asList(ids));
		map.put("list", list);
		alarmMapper.updateAll(map);
		return success();
		
	}
	

	
	
}
