/*
 * Lists sam servers page by page: it passes the client's paging fields to the backend SAM_NODELIST
 * call and returns the result through renderRetBean.
 */
package com.belsatia.collection.controller;

import com.belsatia.common.tool.ParamBuilder;
import com.belsatia.platform.api.API;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.platform.controller.BaseController;
import com.belsatia.platform.dto.Render;

import io.swagger.annotations.ApiOperation;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * sam 服务器
 */
@RestController
@RequestMapping("/store/sam")
public class SamController extends BaseController {
    private static final Logger log = LoggerFactory.getLogger(SamController.class);

    @Autowired
    private SacHttpClient sacHttpClient;

    @ApiOperation(value = "sam服务器列表", notes = "sam服务器分页列表")
    @RequestMapping(value = "/list", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render samList(HttpServletRequest request, @RequestBody Map<String, Object> map) {
        // maxKeys is the only required field and is checked here, so a missing value gets the
        // localized param_error before any backend call is made.
        if (map.get("maxKeys") == null) {
            return error(i18n("store.valid.param_error"));
        }
        // marker is added with putOptional, so a first-page request can leave it out, while
        // maxKeys goes in through putMust; no other body keys are forwarded.
        ParamBuilder pber = ParamBuilder.create()
            .putOptional("marker", map.get("marker"))
            .putMust("maxKeys", map.get("maxKeys"));
        RetBean rb = sacHttpClient.exeForBean(API.SAM_NODELIST, pber.getData());
        return renderRetBean(rb);
    }
}
