/*
 * Answers GET requests for a device's cloud storage information. The query parameters are
 * collected into one map and handed to DeviceService. The result map is logged by size and then
 * written straight to the servlet response through the inherited re helper, not returned as a
 * view.
 */
package com.belsatia.collection.controller;

import com.belsatia.collection.service.DeviceService;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.platform.controller.BaseController;

import io.swagger.annotations.ApiOperation;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/ISAPI/Device")
public class CloudController extends BaseController{
	
	 private static final Logger log = LoggerFactory.getLogger(CloudController.class);
	
	 @Autowired
	 private DeviceService deviceService;
	 @Autowired
	 private SacHttpClient sacHttpClient;
	 
	/**
     * 获取云信息
     */
    @ApiOperation("获取云信息")
    @RequestMapping(value = "/cloudStorage", produces = "application/json;charset=UTF-8",method = RequestMethod.GET)
    public void cloudStorage(HttpServletRequest req, HttpServletResponse res, @RequestParam Map<String, Object> map) {
        // All query-string parameters arrive in this map, including deviceIP and type, which are
        // read back only for the log line below; the lookup must return a non-null map because its
        // size is logged.
        Map<String, Object> cloud = deviceService.getCloud(map);
        log.info("cloudStorage result: deviceIP{}, deviceType{},cloudSize{}",map.get("deviceIP"),map.get("type"),cloud.size());
        re(res,cloud);
    }
	
}
