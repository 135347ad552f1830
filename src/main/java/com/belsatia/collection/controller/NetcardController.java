/*
 * Lets the UI read and change the server's network cards: it reports whether the OS is Windows,
 * lists bonded and unbonded adapters, sets a node IP, and creates or removes bonds. Every endpoint
 * except /os forwards to the backend through SacHttpClient and turns the reply into a Render with
 * renderRetBean. Changes write an audit entry through log(request, key, params) for each outcome.
 * Setting an IP takes two steps: an availability check runs inside the request, and the actual
 * change runs later on a background thread.
 */
package com.belsatia.collection.controller;

import com.belsatia.common.tool.ParamBuilder;
import com.belsatia.common.tool.ToolSpring;
import com.belsatia.platform.api.API;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.platform.controller.BaseController;
import com.belsatia.platform.dto.Render;

import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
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
 * 网卡相关
 */
@RestController
@RequestMapping("/store/netcard")
public class NetcardController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(NetcardController.class);

    /**
     * Client for the backend HTTP API, shared by every forwarding endpoint in this controller.
     */
    @Autowired
    private SacHttpClient sacHttpClient;

    /**
     * 根据激活的profile判断是否为win环境
     */
    @ApiOperation(value = "网卡绑定信息列表")
    @RequestMapping(value = "/os", produces = "application/json;charset=UTF-8", method = RequestMethod.GET)
    public Render getOs() {
        // The map stays empty unless the active Spring profile is exactly "win", so on other
        // profiles the response has no "os" key and the debug line logs null.
        Map<String, Object> map = new HashMap<>();
        if ("win".equals(ToolSpring.getActiveProfile())) {
            map.put("os", "win");
        }
        log.debug("Operation System is:{}", map.get("os"));
        return success(map);
    }
    /**
     * 已绑定列表
     */
    @ApiOperation(value = "网卡绑定信息列表")
    @RequestMapping(value = "/bondinfo", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render bondinfo(HttpServletRequest request, @RequestBody Map<String, Object> map) {
        // The request body is accepted but not read; the bonded list comes wholly from the
        // NET_BOND call.
        RetBean rb = sacHttpClient.exeForBean(API.NET_BOND);
        return renderRetBean(rb);
    }
    /**
     * 未绑定列表
     */
    @ApiOperation(value = "网卡未绑定信息列表")
    @RequestMapping(value = "/nobondinfo", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render nobondinfo(HttpServletRequest request, @RequestBody Map<String, Object> map) {
        // The body is ignored here too; the unbonded list is whatever NET_NOBOND returns.
        RetBean rb = sacHttpClient.exeForBean(API.NET_NOBOND);
        return renderRetBean(rb);
    }

    /**
     * 设置IP
     */
    @ApiOperation(value = "设置IP")
    @RequestMapping(value = "/nodeIP", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render nodeIP(HttpServletRequest request, @RequestBody Map<String, Object> map) {
        log.info(
            "nodeIP,networkAdapter={},ip={},gateway={},networkMask={}",
            map.get("networkAdapter"), map.get("ip"), map.get("gateway"), map.get("networkMask"));
        // This one builder holds the parameters for the IP check and is extended later inside the
        // worker thread, so the configuration call sends ip plus gateway, networkMask and
        // networkAdapter.
        ParamBuilder param = ParamBuilder.create();
        param.putMust("ip", map.get("ip"));
        // 判断IP是否可用
        RetBean rb = sacHttpClient.exeForBean(API.IP_AVAILABLE, param.getData());
        // isOK is tested first, so state is read only from a successful reply; a state of 1 is the
        // only value that lets the change go ahead, and anything else takes the error branch.
        if (rb.isOK() && rb.getInteger("state") == 1) {
            // The IP change runs on its own thread, so this request returns without waiting for
            // NET_NODEIP; whether that call succeeds or fails shows up only in the audit log, not
            // in the client's reply.
            Thread th = new Thread() {
                @Override
                public void run() {
                    param.putMust("gateway", map.get("gateway")).putMust("networkMask", map.get("networkMask")).putMust(
                        "networkAdapter",
                        map.get("networkAdapter"));
                    RetBean retBean = sacHttpClient.exeForBean(API.NET_NODEIP, param.getData());
                    if (retBean.isOK()) {
                        log(request, "config.netcard.nodeip_ok", param.getData());
                    } else {
                        log(request, "config.netcard.nodeip_fail", param.getData());
                    }
                }
            };
            th.start();
            // The client receives the availability check result, so a success here means the
            // change was started, not that it was applied.
            return renderRetBean(rb);
        } else {
            // The audit log records the rejected attempt with the requested ip before the
            // localized ipExists error is returned.
            log(request, "config.netcard.nodeip_no", param.getData());
            return error(i18n("config.netcard.ipExists"));
        }

    }

    /**
     * 网卡绑定
     */
    @ApiOperation(value = "网卡绑定")
    @RequestMapping(value = "/bond", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render bond(HttpServletRequest request, @RequestBody Map<String, Object> map) {
        log.info("bond,networkAdapter={},mode={}", map.get("name"), map.get("type"));
        ParamBuilder param = ParamBuilder.create();
        // The client's keys name and type are renamed to networkAdapter and mode for the backend.
        param.putMust("networkAdapter", map.get("name")).putMust("mode", map.get("type"));
        RetBean rb = sacHttpClient.exeForBean(API.BOND_CREATE, param.getData());
        // Success and failure each get their own audit entry with the parameters sent; in both
        // cases the backend result is passed back unchanged.
        if (rb.isOK()) {
            log(request, "config.netcard.add_ok", param.getData());
        } else {
            log(request, "config.netcard.add_fail", param.getData());
        }
        return renderRetBean(rb);
    }

    /**
     * 删除网卡绑定
     */
    @ApiOperation(value = "网卡绑定解除")
    @RequestMapping(value = "/unbond", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render unbond(HttpServletRequest request, @RequestBody Map<String, Object> map) {
        log.info("unbond,bondName={}", map.get("bondName"));
        // Only bondName is forwarded; it names the bond that the backend removes.
        ParamBuilder param = ParamBuilder.create()
            .putMust("bondName", map.get("bondName"));
        RetBean rb = sacHttpClient.exeForBean(API.BOND_DELETE, param.getData());
        if (rb.isOK()) {
            log(request, "config.netcard.delete_ok", param.getData());
        } else {
            log(request, "config.netcard.delete_fail", param.getData());
        }
        return renderRetBean(rb);
    }

}
