/*
 * Offers device management for the integrated storage-and-compute machines under /sac/service/v1/.
 * Create, edit and delete write the device table through DeviceMapper, and create and edit then
 * reload the row and hand it to DeviceService.doDevice. The two read endpoints look the device up
 * by id, add ip, a type code and the onemachine flag to a query map, and fetch the detail from
 * DeviceMapper.getDetail or DeviceService.detail. Add and get return bare maps rather than Render.
 */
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

        // The id is a fixed prefix joined to a fresh value from ToolRandoms.getUUID. Together with
        // deviceType 2 and onlineState 1, it replaces whatever the client sent for those keys
        // before the insert.
        Object deviceID = "En0Ne" + ToolRandoms.getUUID();
        map.put("deviceType", 2);
        map.put("onlineState", 1);
        map.put("deviceID", deviceID);

        num = deviceMapper.insert(map);

        // The row is read back by the new id and passed to doDevice whether or not the insert
        // count was 1.
        Map deviceMap = deviceMapper.getById(deviceID.toString());
        deviceService.doDevice(deviceMap);

        Map<String, Object> rmap = new HashMap<>();
        // Returned as a plain map holding the new id when exactly one row was inserted, otherwise
        // an empty string.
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
        // The id from the path overwrites any deviceID in the body, so the update always targets
        // the addressed device.
        map.put("deviceID", deviceID);

        num = deviceMapper.update(map);
        Map deviceMap = deviceMapper.getById(deviceID);
        deviceService.doDevice(deviceMap);

        // Only an update count of exactly 1 counts as success; zero rows, as with an unknown id,
        // gives error().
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

        // Unlike add and edit, delete does not reload the row or call doDevice.
        int num = deviceMapper.deleteById(deviceID);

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

        Map<String, Object> result = new HashMap<>();

        if (device != null) {
            map.put("ip", device.get("ip"));
            // The stored type gets "00" appended before it goes to getDetail; for example,
            // deviceType 2 becomes "200".
            map.put("deviceType", device.get("deviceType") + "00");
            map.put("onemachine", true);

            Map<String, Object> detail = deviceMapper.getDetail(map);
            // cloudName from the detail row is exposed as deviceName, and version is a fixed
            // string rather than a stored value.
            result.put("deviceName", detail.get("cloudName"));
            result.put("ip", detail.get("ip"));
            result.put("onlineState", detail.get("onlineState"));
            result.put("devicemodel", detail.get("devicemodel"));
            result.put("totalSpace", detail.get("totalSpace"));
            result.put("usedSpace", detail.get("usedSpace"));
            result.put("usedRate", detail.get("usedRate"));
            result.put("version", "SUSE 10");
        } else {
            // An unknown id still returns every key, each set to null, so callers always see the
            // same fields.
            result.put("deviceName", null);
            result.put("ip", null);
            result.put("onlineState", null);
            result.put("devicemodel", null);
            result.put("totalSpace", null);
            result.put("usedSpace", null);
            result.put("usedRate", null);
            result.put("version", null);
        }
        return result;

    }

    /**
     * 存算一体的设备设备详细信息
     */
    @ApiOperation(value = "存算一体的设备设备详细信息")
    @RequestMapping(value = "/detail", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render deviceDetail(HttpServletRequest request, @RequestBody java.util.Map<String, Object> map) {

        log.info("onemachine detail json:{}", map);

        Object deviceID = map.get("deviceID");
        // The body's deviceID is cast to String for the lookup, and an unknown id returns error()
        // before the map is changed.
        Map device = deviceMapper.getById((String) deviceID);
        if (device == null) {
            return error();
        }

        map.put("ip", device.get("ip"));
        // Applies the same enrichment as get to the caller's own map, which DeviceService.detail
        // then receives.
        map.put("deviceType", device.get("deviceType") + "00");
        map.put("onemachine", true);

        return success(deviceService.detail(map));
    }
}
