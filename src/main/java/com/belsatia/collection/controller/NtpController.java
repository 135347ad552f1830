/*
 * Exposes the NTP settings at /store/config/ntp. A POST forwards new settings to the backend
 * CONFIG_NTP_SET call and writes an audit entry, and a GET returns the current settings from
 * CONFIG_NTP_GET. Both reply with the backend result converted by renderRetBean.
 */
package com.belsatia.collection.controller;

import com.belsatia.common.tool.ParamBuilder;
import com.belsatia.common.tool.ToolNumber;
import com.belsatia.platform.api.API;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.platform.controller.BaseController;
import com.belsatia.platform.dto.Render;

import io.swagger.annotations.ApiOperation;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * NTP配置
 */
@RestController
@RequestMapping("/store/config")
public class NtpController extends BaseController {

    @Autowired
    private SacHttpClient sacHttpClient;

    @ApiOperation(value = "参数配置")
    @RequestMapping(value = "/ntp", produces = { "application/json;charset=UTF-8" }, method = { RequestMethod.POST })
    public Render ntpSet(HttpServletRequest request, @RequestBody Map<String, Object> map) {
        // Only enable goes in through putMust, and circle passes through ToolNumber.toInteger
        // before it is added, so a string such as "60" is sent as the integer 60.
        ParamBuilder pber = ParamBuilder.create()
            .putOptional("ip", map.get("ip"))
            .putOptional("circle", ToolNumber.toInteger(map.get("circle")))
            .putMust("enable", map.get("enable"))
            .putOptional("adjustDeviceTime", map.get("adjustDeviceTime"))
            .putOptional("deviceNtpEnable", map.get("deviceNtpEnable"));
        RetBean rb = sacHttpClient.exeForBean(API.CONFIG_NTP_SET, pber.getData());
        if (rb.isOK()) {
            // enable is compared as text, so both the number 1 and the string "1" count as
            // switching NTP on; only that case attaches the full request map to the audit entry.
            if ("1".equals(map.get("enable").toString())) {
                log(request, "store.config.ntp_on_ok", map);
            } else {
                log(request, "store.config.ntp_off_ok");
            }
        } else {
            log(request, "store.config.ntp_fail");
        }
        return renderRetBean(rb);
    }

    @ApiOperation(value = "参数获取")
    @RequestMapping(value = "/ntp", produces = { "application/json;charset=UTF-8" }, method = { RequestMethod.GET })
    public Render ntpGet(HttpServletRequest request) {
        RetBean rb = sacHttpClient.exeForBean(API.CONFIG_NTP_GET);
        return renderRetBean(rb);
    }

}
