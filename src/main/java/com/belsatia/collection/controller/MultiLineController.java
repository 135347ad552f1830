/*
 * Handles multi-line network queries and updates for devices. Two endpoints read paged line
 * records and network zones from MultiLineService. setLine forwards a device's network-zone
 * mapping, records an operation log entry chosen by the outcome, and answers with a status flag
 * plus the same message key.
 */
package com.belsatia.collection.controller;

import com.belsatia.collection.service.MultiLineService;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.controller.BaseController;
import com.belsatia.platform.dto.Render;

import io.swagger.annotations.ApiOperation;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 多线路网络
 * @ClassName: MultiLineController
 */
@RestController
@RequestMapping(value = "/store/multiLines")
@EnableAsync
public class MultiLineController extends BaseController{

    private static final Logger log = LoggerFactory.getLogger(MultiLineController.class);

    @Autowired
    private MultiLineService multiLineService;

    @ApiOperation(value="获取多线路列表",notes="获取多线路列表")
    @RequestMapping(value = "/list", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render list(HttpServletRequest request, @RequestBody Map<String,Object> map){
        // StringUtils.isEmpty is true for null or an empty string, so both paging fields must be
        // present and non-blank before the service is called.
        if(StringUtils.isEmpty(map.get("pageSize"))||StringUtils.isEmpty(map.get("position"))){
            return error(i18n("store.valid.param_error"));
        }
        return success(multiLineService.list(map));
    }

    @ApiOperation(value="获取多线路列表",notes="获取多线路列表")
    @RequestMapping(value = "/netZoneList", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render netZoneList(HttpServletRequest request, @RequestBody Map<String,Object> map){
        // The request body is ignored; the zone list takes no filter.
        return success(multiLineService.netZoneList());
    }

    @ApiOperation(value="修改设备网域信息",notes="修改设备网域信息")
    @RequestMapping(value = "/setLine", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render setLine(HttpServletRequest request, @RequestBody Map<String,Object> map){
        // Both serviceIndexCode and networkZoneMapList must be non-null and non-empty. The map is
        // then passed whole to the service.
        if(StringUtils.isEmpty(map.get("serviceIndexCode"))||StringUtils.isEmpty(map.get("networkZoneMapList"))){
            return error(i18n("store.valid.param_error"));
        }
        String templateKey;
        // The status defaults to "1" and is switched to "0" only when the service reply is not OK.
        String retStatus="1";
        RetBean rb=multiLineService.setLine(map);
        if(rb.isOK()){
            templateKey="store.multiLines.setLine_ok";
        }else{
            templateKey="store.multiLines.setLine_error";
            retStatus="0";
        }
        // The same templateKey drives both the operation log entry and the response message, so
        // the logged result always matches what the caller sees.
        log(request, templateKey);
        // The original request map is returned as the data alongside the status and key.
        return R(retStatus, templateKey, map);
    }

}
