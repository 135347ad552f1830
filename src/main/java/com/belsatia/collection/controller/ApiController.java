/*
 * Serves overview statistics in the successApi format. Disk, device and capacity figures come from
 * DeviceMapper queries. The access plan total comes from SacHttpClient. Pool usage pages through
 * the remote pool list, ranks the pools by used fraction and returns the top five with a formatted
 * usage value. CensusController has near-identical logic but answers with success.
 */
package com.belsatia.collection.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.collection.dao.DeviceMapper;
import com.belsatia.collection.service.DeviceService;
import com.belsatia.common.tool.ParamBuilder;
import com.belsatia.platform.api.API;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.RetList;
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
@RequestMapping("/sac/service/v1/overviewService")
public class ApiController extends BaseController {
	
	private static final Logger log = LoggerFactory.getLogger(ApiController.class);
	
	@Autowired
	private SacHttpClient sacHttpClient;
	@Autowired
	private DeviceMapper deviceMapper;
	
	@Autowired
	private DeviceService  deviceService;
	

	@ApiOperation(value = "磁盘统计")
    @RequestMapping(
        value = "/disk",
        produces = "application/json;charset=UTF-8",
        method = RequestMethod.GET)
    public Render diskCount() {
		// A null parameter is passed, so the query runs with no filter argument.
		return successApi(deviceMapper.vm_disk(null));
    }
	
	@ApiOperation(value = "设备统计")
    @RequestMapping(
        value = "/device",
        produces = "application/json;charset=UTF-8",
        method = RequestMethod.GET)
    public Render deviceCount() {
		// Rows named "2" and "3" swap names: a row named "2" goes out as "3", and one named "3"
		// goes out as "2". Other rows pass through as the same map objects.
		List<Object> list = deviceMapper.vm_devicenum(null);
		List<Object> result = new ArrayList<>();
		for (Object obj : list) {
			Map map = (Map)obj;
			if (map.get("name").toString().equals("2")) {
				Map newMap = new HashMap<>();
				// The rename happens on the original map before it is copied, so both the original
				// and the new HashMap carry the swapped name.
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
		// Clearing the mapper's list does not empty result, which is a separate list holding its
		// own references.
		list.clear();
		return successApi(result);
    }
	
	@ApiOperation(value = "容量数", notes="容量数")
    @RequestMapping(
        value = "/capacity",
        produces = "application/json;charset=UTF-8",
        method = RequestMethod.GET)
    public Render capacity() {
		return successApi(deviceMapper.vm_capacity(null));
    }
	
	@ApiOperation(value = "计划数", notes="计划数")
    @RequestMapping(
        value = "/access",
        produces = "application/json;charset=UTF-8",
        method = RequestMethod.GET)
    public Render access() {
		// The RetBean from the ACCESS_TOTAL call is forwarded as-is.
		RetBean rb = sacHttpClient.exeForBean(API.ACCESS_TOTAL);
		return successApi(rb);
    }
	
	@ApiOperation(value = "资源池使用率统计")
    @RequestMapping(
        value = "/poolUsage",
        produces = "application/json;charset=UTF-8",
        method = RequestMethod.GET)
    public Render poolUsage(HttpServletRequest request) {
		ParamBuilder poolParam = ParamBuilder.create();
		List<JSONObject> listTotal = new ArrayList<JSONObject>();
		RetList rl = null;
		// This reads at most 10 pages of up to 100 pools each, so no more than 1000 pools are
		// ranked. The first request has no previous marker. Each later request passes the marker
		// returned by the page before.
		for (int index = 0; index < 10; index++) {

			poolParam.putOptional("marker", rl == null ?null:rl.getString("marker")).putMust("maxKeys", 100);
			rl = sacHttpClient.exeForList(API.POOL_LIST, poolParam.getData());
			// On a failed page the loop stops, but the pools already collected are still ranked
			// and returned.
			if (!rl.isOK()) {
				// 出错则停止继续分页获取
				break;
			}
	
			// "Pool" holds a JSON array string. A missing or empty value adds nothing for this
			// page, but paging still continues while isTruncated is true.
			String poolsJson = rl.getString("Pool");
			if (poolsJson != null && poolsJson.length() != 0) {
				JSONArray jsonArr = JSON.parseArray(poolsJson);
				int j = jsonArr.size();
				for (int i = 0; i < j; i++) {
					listTotal.add(jsonArr.getJSONObject(i));
				}
			}
	
			if (!rl.getBooleanValue("isTruncated")) {
				break;
			}
	
		}
		
		// Sorts by used fraction, (poolSize - freeSize) / poolSize, in descending order. For
		// example, size 200 with 50 free (0.75) ranks before size 100 with 60 free (0.40). A null
		// or zero poolSize counts as 0.0 and sorts last.
		listTotal.sort((h1, h2) -> {
			Integer h1_freeSize = h1.getInteger("freeSize");
			Integer h1_poolSize = h1.getInteger("poolSize");
			Integer h2_freeSize = h2.getInteger("freeSize");
			Integer h2_poolSize = h2.getInteger("poolSize");
	
			Double h1_useage = (h1_poolSize != null && h1_poolSize != 0)
					? ((double) (h1_poolSize - h1_freeSize) / h1_poolSize)
					: 0.0;
			Double h2_useage = (h2_poolSize != null && h2_poolSize != 0)
					? ((double) (h2_poolSize - h2_freeSize) / h2_poolSize)
					: 0.0;
	
			return h2_useage.compareTo(h1_useage);
		});
		
		// subList is a view over listTotal, so the puts below change the same pool objects. With
		// fewer than five pools, all of them are returned.
		List<JSONObject> result = listTotal.subList(0, listTotal.size() > 5 ? 5 : listTotal.size());
	    
		 int j = result.size();
		 for (int i = 0; i < j; i++) {
	        JSONObject pool = result.get(i);
	        Integer freeSize = pool.getInteger("freeSize");
	        Integer poolSize = pool.getInteger("poolSize");
	        Double useage = (poolSize != null && poolSize != 0)
					? ((double) (poolSize - freeSize) / poolSize)
					: 0.0;
				
			// The fraction is stored as a two-decimal string: 0.75 becomes "0.75" and 1/3 becomes
			// "0.33".
			pool.put("useage", String.format("%.2f", useage));
		}

		return successApi(result);
    }

}
