/*
 * Accepts device-status and pool-status alarm pushes as raw JSON POST bodies. Each endpoint tags
 * the parsed object with an alarm type and a receipt time, then hands it to AlarmQuequeService for
 * later handling. Both endpoints end with the inherited re(res) call whether or not anything was
 * queued.
 */
package com.belsatia.collection.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.collection.queque.AlarmQuequeService;
import com.belsatia.platform.controller.BaseController;

import io.swagger.annotations.ApiOperation;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ISAPI/Alarm")
public class AlarmAcceptController extends BaseController {
	
	private static final Logger log = LoggerFactory.getLogger(AlarmAcceptController.class);
	

	@Autowired
	private AlarmQuequeService alarmQuequeService;
	
	
	@ApiOperation(value = "设备上下线告警")
    @RequestMapping(
        value = "/deviceStatus",
        produces = "application/json;charset=UTF-8",
        method = RequestMethod.POST)
    public void deviceStatus(HttpServletRequest req, HttpServletResponse res, @RequestBody String json) {
		log.info("deviceStatus alarm:{}", json);
		// An empty body is logged but not parsed or queued, and the response is still written
		// below.
		if (!json.isEmpty()) {
			JSONObject jb = JSON.parseObject(json);
			// This type string is the one AlarmController.list matches to pick the device-status
			// advice text.
			jb.put("type", "deviceStatus");
			// JSONObject.put replaces any latestTime sent by the device, so the stored time is
			// always the server's receipt time.
			jb.put("latestTime", new Date());
			// This logs the incoming string, not jb, so the added type and latestTime fields do
			// not show in this line.
			log.info("deviceStatusAlarm:{}", json);
			alarmQuequeService.add(jb);
		}
		re(res);
    }
	
	@ApiOperation(value = "资源池状态异常告警")
    @RequestMapping(
        value = "/poolStatus",
        produces = "application/json;charset=UTF-8",
        method = RequestMethod.POST)
    public void poolStatus(HttpServletRequest req, HttpServletResponse res, @RequestBody String json) {
		log.info("poolStatus alarm:{}", json);
		if (!json.isEmpty()) {
			JSONObject jb = JSON.parseObject(json);
			// "poolStatus" is the tag AlarmController.list matches for the pool advice text.
			jb.put("type", "poolStatus");
			jb.put("latestTime", new Date());
			log.info("poolStatusAlarm:{}", json);
			alarmQuequeService.add(jb);
		}
		re(res);
		
    }
	
	

}
