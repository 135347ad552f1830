/*
 * Passes multi-line network zone requests to the platform through SacHttpClient and returns its
 * answers as RetBean. list joins the network zone list with the device zone list. setLine sends
 * one service's zone mapping to be edited.
 */
package com.belsatia.collection.service;

import com.alibaba.fastjson.JSONArray;
import com.belsatia.common.tool.ParamBuilder;
import com.belsatia.platform.api.API;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.SacHttpClient;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 多线接入
 *         </pre>
 */
@Service
public class MultiLineService {

    private static final Logger log = LoggerFactory.getLogger(MultiLineService.class);

    @Autowired
    private SacHttpClient sacHttpClient;

    public RetBean list(Map<String, Object> map) {
        ParamBuilder pber = ParamBuilder.create();
        pber.putMust("position", map.get("position"))
                .putMust("maxKeys", map.get("pageSize"));

        // Both calls get the same parameters, with pageSize sent as maxKeys.
        RetBean rbZonelist = sacHttpClient.exeForBean(API.NETWORK_ZONE_LIST, pber.getData());//线路列表
        RetBean rblist =  sacHttpClient.exeForBean(API.DEVICE_NETWORK_ZONE_LIST,pber.getData());//设备列表

        // The device list is returned either way; the zone list is added under maps only when both
        // calls succeed.
        if (rbZonelist.isOK()) {
            JSONArray zoneList = rbZonelist.getJSONArray("list");
            if(rblist.isOK()){
                rblist.put("maps",zoneList);
                return rblist;
            }
        }
        return rblist;
    }

    public RetBean netZoneList() {
        return sacHttpClient.exeForBean(API.NETWORK_ZONE_LIST);
    }

    public RetBean setLine(Map<String, Object> map) {

        ParamBuilder pber = ParamBuilder.create();
        pber.putMust("serviceIndexCode", map.get("serviceIndexCode"))
                .putMust("networkZoneMapList", map.get("networkZoneMapList"));

        return sacHttpClient.exeForBean(API.EDIT_NETWORK_ZONE_LIST, pber.getData());

    }

}
