package com.belsatia.collection.controller;

import com.belsatia.collection.dao.DeviceMapper;
import com.belsatia.collection.service.DeviceService;
import com.belsatia.common.tool.ToolRandoms;
import com.belsatia.platform.controller.BaseController;
import com.belsatia.platform.dto.Render;

import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 对外接口存算一体
 */
@RestController
@RequestMapping("/sac/service/v1/")
public class StorageController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(StorageController.class);

    @Autowired
    private DeviceMapper deviceMapper;

    @Autowired
    private DeviceService deviceService;

    /**
     * 添加设备
     */
    @ApiOperation(value = "添加存算一体的设备")
    @RequestMapping(value = "/storage", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public java.util.Map deviceAdd(HttpServletRequest request, @RequestBody Map<String, Object> map) {

        log.info("deviceAdd json:{}", map);
        int num = 0;

        Object deviceID = "En0Ne" + ToolRandoms.getUUID();
        map.put("deviceType", 2);
        map.put("onlineState", 1);
        map.put("deviceID", deviceID);

        num = deviceMapper.insert(map);

        Map deviceMap = deviceMapper.getById(deviceID.toString());
        deviceService.doDevice(deviceMap);

        Map<String, Object> rmap = new HashMap<>();
        if (num == 1) {
            rmap.put("deviceID", deviceID);
            return rmap;
        } else {
            rmap.put("deviceID", "");
            return rmap;
        }
    }

    /**
     * 修改设备
     */
    @ApiOperation(value = "修改存算一体的设备")
    @RequestMapping(value = "/storage/{deviceID}", produces = "application/json;charset=UTF-8", method = RequestMethod.PUT)
    public Render deviceEdit(HttpServletRequest request, @PathVariable String deviceID, @RequestBody Map<String, Object> map) {

        log.info("deviceEdit json:{}", map);
        int num = 0;
        map.put("deviceID", deviceID);

        num = deviceMapper.update(map);
        Map deviceMap = deviceMapper.getById(deviceID);
        deviceService.doDevice(deviceMap);

        if (num == 1) {
            return success(deviceID);
        } else {
            return error();
        }

    }

    /**
     * 删除设备
     */
    @ApiOperation(value = "删除存算一体的设备")
    @RequestMapping(value = "/storage/{deviceID}", produces = "application/json;charset=UTF-8", method = RequestMethod.DELETE)
    public Render del(HttpServletRequest request, @PathVariable String deviceID) {

        int num = 0;
        num = deviceMapper.deleteById(deviceID);
        Map<String, Object> map = new HashMap<>();
        map.put("deviceID", deviceID);

        if (num == 1) {
            return success(deviceID);
        } else {
            return error();
        }
    }

    /**
     * 获取设备信息
     */
    @ApiOperation(value = "获取存算一体的设备信息")
    @RequestMapping(value = "/storage/{deviceID}", produces = "application/json;charset=UTF-8", method = RequestMethod.GET)
    public java.util.Map get(HttpServletRequest request, @PathVariable String deviceID) {

        Map<String, Object> map = new HashMap<>();
        map.put("deviceID", deviceID);

        Map device = deviceMapper.getById(deviceID);

        Map<String, Object> map1 = new HashMap<>();

        if (device != null) {
            map.put("ip", device.get("ip"));
            map.put("deviceType", device.get("deviceType") + "00");
            map.put("onemachine", true);

            Map<String, Object> map2 = deviceMapper.getDetail(map);
            map1.put("deviceName", map2.get("cloudName"));
            map1.put("ip", map2.get("ip"));
            map1.put("onlineState", map2.get("onlineState"));
            map1.put("devicemodel", map2.get("devicemodel"));
            map1.put("totalSpace", map2.get("totalSpace"));
            map1.put("usedSpace", map2.get("usedSpace"));
            map1.put("usedRate", map2.get("usedRate"));
            map1.put("version", "SUSE 10");
        } else {
            map1.put("deviceName", null);
            map1.put("ip", null);
            map1.put("onlineState", null);
            map1.put("devicemodel", null);
            map1.put("totalSpace", null);
            map1.put("usedSpace", null);
            map1.put("usedRate", null);
            map1.put("version", null);
        }
        return map1;

    }

    /**
     * 存算一体的设备设备详细信息
     */
    @ApiOperation(value = "存算一体的设备设备详细信息")
    @RequestMapping(value = "/detail", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render deviceDetail(HttpServletRequest request, @RequestBody java.util.Map<String, Object> map) {

        log.info("onemachine detail json:{}", map);

        Object deviceID = map.get("deviceID");
        Map device = deviceMapper.getById((String) deviceID);
        if (device == null) {
            return error();
        }

        map.put("ip", device.get("ip"));
        map.put("deviceType", device.get("deviceType") + "00");
        map.put("onemachine", true);

        return success(deviceService.detail(map));
    }
}
