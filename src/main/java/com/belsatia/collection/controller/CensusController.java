/*
 * Provides the census page statistics: capacity, disk, device counts, the access plan total and
 * the five most-used pools. All answers go through success. It mirrors ApiController, except that
 * disk, device and poolUsage use POST and the pools are gathered with sacHttpClient.getPageList
 * instead of a local paging loop.
 */
package com.belsatia.collection.controller;

import com.alibaba.fastjson.JSONObject;
import com.belsatia.collection.dao.DeviceMapper;
import com.belsatia.platform.api.API;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.platform.controller.BaseController;
import com.belsatia.platform.dto.Render;

import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/store/census")
public class CensusController extends BaseController {

	
	private static final Logger log = LoggerFactory.getLogger(CensusController.class);
	
	@Autowired
	private SacHttpClient sacHttpClient;
	
	@Autowired
	private DeviceMapper deviceMapper;
	
	@ApiOperation(value = "容量分类统计")
    @RequestMapping(
        value = "/capacity",
        produces = "application/json;charset=UTF-8",
        method = RequestMethod.GET)
    public Render capacity() {
		// A null parameter is passed, so the query runs with no filter argument.
		return success(deviceMapper.vm_capacity(null));
    }
	
	@ApiOperation(value = "磁盘分类统计")
	@RequestMapping(
			value = "/disk",
			produces = "application/json;charset=UTF-8",
			method = RequestMethod.POST)
    public Render disk() {
		return success(deviceMapper.vm_disk(null));
    }
	
	@ApiOperation(value = "设备分类统计")
	@RequestMapping(
			value = "/device",
			produces = "application/json;charset=UTF-8",
			method = RequestMethod.POST)
    public Render device() {
		// As in ApiController, the names "2" and "3" are swapped in the output. Swapped rows are
		// copied into new maps after the original map has been renamed.
		List<Object> list = deviceMapper.vm_devicenum(null);
		List<Object> result = new ArrayList<>();
		for (Object obj : list) {
			Map map = (Map)obj;
			if (map.get("name").toString().equals("2")) {
				Map newMap = new HashMap<>();
				map.put("name", "3");
				newMap.putAll(map);;
				result.add(newMap);
			}else if (map.get("name").toString().equals("3")) {
				Map newMap = new HashMap<>();
				map.put("name", "2");
				newMap.putAll(map);;
				result.add(newMap);
			}else {
				result.add(map);
			}
		}
		// Clearing the mapper's list leaves result intact.
		list.clear();
		return success(result);
    }
	
	@ApiOperation(value = "计划数")
    @RequestMapping(
        value = "/access",
        produces = "application/json;charset=UTF-8",
        method = RequestMethod.GET)
    public Render access() {
		// The RetBean from ACCESS_TOTAL is wrapped by success rather than successApi.
		RetBean rb = sacHttpClient.exeForBean(API.ACCESS_TOTAL);
		return success(rb);
    }
	
	@SuppressWarnings("unchecked")
	@ApiOperation(value = "资源池使用率统计")
    @RequestMapping(
        value = "/poolUsage",
        produces = "application/json;charset=UTF-8",
        method = RequestMethod.POST)
    public Render poolUsage(HttpServletRequest request) {
		
		//循环分页获取数据
		List<JSONObject> listTotal = sacHttpClient.getPageList(API.POOL_LIST, "Pool","poolID");
		
		// Pools from getPageList, requested with "Pool" and "poolID", are ranked by used fraction,
		// largest first. For example, 200 with 50 free (0.75) ranks ahead of 100 with 60 free
		// (0.40). A null or zero poolSize counts as 0.0.
		listTotal.sort((h1, h2) -> {
			Integer h1_freeSize = h1.getInteger("freeSize");
			Integer h1_poolSize = h1.getInteger("poolSize");
			Integer h2_freeSize = h2.getInteger("freeSize");
			Integer h2_poolSize = h2.getInteger("poolSize");
			
			Double h1_useage = (h1_poolSize != null && h1_poolSize != 0)?
							   ((double)(h1_poolSize - h1_freeSize) / h1_poolSize):0.0;
			Double h2_useage = (h2_poolSize != null && h2_poolSize != 0)?
							   ((double)(h2_poolSize - h2_freeSize) / h2_poolSize):0.0;
			
			return h2_useage.compareTo(h1_useage);
		});
		
		// The top five are kept as a view over listTotal, and fewer when the list is shorter.
		List<JSONObject> result = listTotal.subList(0, listTotal.size() > 5?5:listTotal.size());
		
		int j = result.size();
		for(int i = 0; i < j; i++) {
			JSONObject pool = result.get(i);
			Integer freeSize = pool.getInteger("freeSize");
			Integer poolSize = pool.getInteger("poolSize");
			
			Double useage = (poolSize != null && poolSize != 0)?
							   ((double)(poolSize - freeSize) / poolSize):0.0;
			
			// Each kept pool gets its usage as a two-decimal string, for example 1/3 becomes
			// "0.33".
			pool.put("useage", String.format("%.2f", useage));
		}
		return success(result);
    }
	
}
