/*
 * Exposes REST endpoints under /store/pool for listing, creating, mapping, updating and deleting
 * resource pools in a storage domain, and for reading the options and capacity a domain allows.
 * Most handlers check the required keys in the JSON body, copy them into a ParamBuilder and
 * forward them through sacHttpClient, turning the RetBean into a Render with renderRetBean.
 * Handlers that depend on the kind of storage first list the domain's devices and read deviceType
 * from the first entry. They then either call a device-specific method on ResourcePoolService or
 * return early. No state is shared between requests except the two injected collaborators.
 */
package com.belsatia.collection.controller;

import com.alibaba.fastjson.JSONArray;
import com.belsatia.collection.constant.DeviceType;
import com.belsatia.collection.service.ResourcePoolService;
import com.belsatia.common.tool.ParamBuilder;
import com.belsatia.common.tool.ToolNumber;
import com.belsatia.platform.api.API;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.RetList;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.platform.controller.BaseController;
import com.belsatia.platform.dto.Render;
import com.belsatia.platform.dto.RetVal;

import io.swagger.annotations.ApiOperation;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/store/pool")
public class ResourcePoolController extends BaseController {

	private static final Logger log = LoggerFactory.getLogger(ResourcePoolController.class);
	
	/**
	 * Remote gateway for every platform API call here; each call is synchronous and its RetBean is
	 * either rendered or checked with isOK.
	 */
	@Autowired
	private SacHttpClient sacHttpClient;
	/**
	 * Holds the per-device-type logic (hcs1/hcs2/hcs3/pstor) that this controller picks between
	 * after looking up a domain's devices.
	 */
	@Autowired
	private ResourcePoolService resourcePoolService;
	
	/**
	 * Paged pool listing: maxKeys is the only required key, and the filters and the paging marker
	 * are forwarded as optional entries.
	 */
	@ApiOperation(value = "资源池", notes = "资源池分页列表")
	@RequestMapping(value = "/list", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render poolList(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		if (map.get("maxKeys") == null) {
			return error(i18n("store.valid.param_error"));
		}
		ParamBuilder poolParam = ParamBuilder.create().putOptional("domainID", map.get("domainID")).putOptional("status", map.get("status")).putOptional("marker", map.get("marker")).putOptional("poolClass", map.get("poolClass")).putOptional("poolType", map.get("poolType")).putOptional("notDeviceID", map.get("notDeviceID")).putMust("maxKeys", map.get("maxKeys"));
		RetBean rb = sacHttpClient.exeForBean(API.POOL_LIST, poolParam.getData());
		return renderRetBean(rb);
	}

	/**
	 * Looks up pool details on the storage device behind a domain, choosing the service path by
	 * the type of the domain's first listed device.
	 */
	@ApiOperation(value = "资源池", notes = "/获取资源池信息")
	@RequestMapping(value = "/getHscPoolInfo", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render getHscPoolInfo(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		// Spring's StringUtils.isEmpty treats both null and an empty string as missing, so a blank
		// poolID is rejected here.
		if (StringUtils.isEmpty(map.get("poolID")) || StringUtils.isEmpty(map.get("domainID"))) {
			return error(i18n("store.valid.param_error"));
		}
		RetList retList = null;
		if (!StringUtils.isEmpty(map.get("poolID")) && !StringUtils.isEmpty(map.get("domainID"))) {
			// Lists at most 20 devices in the domain; only the first entry is ever read below.
			ParamBuilder domainParam = ParamBuilder.create().putMust("domainID", map.get("domainID")).putMust("inDomain", 1).putMust("maxKeys", 20);
			RetBean deviceListRb = sacHttpClient.exeForBean(API.DOMAIN_DEVICE_LIST, domainParam.getData());
			JSONArray deviceListArray = deviceListRb.getJSONArray("Device");
			// Stays null when the domain has no devices, which sends the request to the non-pstor
			// branch with null device fields.
			Integer deviceType = null;
			if (null != deviceListArray && deviceListArray.size() > 0) {
				deviceType = deviceListArray.getJSONObject(0).getInteger("deviceType");
			}
			// Comparing from the enum side keeps a null deviceType from throwing; null simply
			// fails the match.
			if (DeviceType.pstor.getType().equals(deviceType)) {
				retList = resourcePoolService.getPstorPoolInfo(map.get("poolID").toString());
			} else {
				String deviceID = null;
				String deviceIP = null;
				if (null != deviceListArray && deviceListArray.size() > 0) {
					deviceType = deviceListArray.getJSONObject(0).getInteger("deviceType");
					deviceID = deviceListArray.getJSONObject(0).getString("deviceID");
					deviceIP = deviceListArray.getJSONObject(0).getString("ip");
				}
				// For hcs-type devices the service needs the device's ID, IP and type to reach it,
				// so all three are taken from the same first entry.
				retList = resourcePoolService.getHcsPoolInfo(map.get("poolID").toString(), deviceID, deviceIP, deviceType);
			}
		} 
		// Success needs a non-empty list; a null or empty result from either service method
		// becomes the queryHcsPoolFail error.
		if (retList != null && retList.size() > 0) {
			return success(retList);
		}
		return error(i18n("store.pool.queryHcsPoolFail"));
	}
	
	/**
	 * Asks the platform which pool classes the given domain supports; domainID is the only input.
	 */
	@ApiOperation(value = "获取域支持的资源池类型")
	@RequestMapping(value = "/poolClassOptions", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render poolClassifications(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		if (map.get("domainID") == null) {
			return error(i18n("store.valid.param_error"));
		}
		ParamBuilder poolParam = ParamBuilder.create().putMust("domainID", map.get("domainID"));
		RetBean rb = sacHttpClient.exeForBean(API.POOL_OPTIONS_POOLCLASS, poolParam.getData());
		return renderRetBean(rb);
	}
	
	/**
	 * Second step of the option cascade: the security and cover types allowed for a domain, class
	 * and pool type.
	 */
	@ApiOperation(value = "获取域中资源池类别支持的安全类型和覆盖类型")
	@RequestMapping(value = "/securityAndCoverOptions", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render securityAndCoverType(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		if (map.get("domainID") == null || map.get("poolClassifications") == null || map.get("poolType") == null) {
			return error(i18n("store.valid.param_error"));
		}
		ParamBuilder poolParam = ParamBuilder.create().putMust("domainID", map.get("domainID")).putMust("poolClassifications", map.get("poolClassifications")).putMust("poolType", map.get("poolType"));
		RetBean rb = sacHttpClient.exeForBean(API.POOL_OPTIONS_SECURITYANDCOVER, poolParam.getData());
		return renderRetBean(rb);
	}
	
	/**
	 * Third step of the cascade: the capacity range for a domain, class, pool type, security
	 * strategy and cover strategy, all five required.
	 */
	@ApiOperation(value = "获取域中资源池类别和安全类型和覆盖类型支持的容量范围")
	@RequestMapping(value = "/capacityOptions", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render supportCapacity(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		if (map.get("domainID") == null || map.get("poolClassifications") == null || map.get("poolType") == null
				|| map.get("securityStrategy") == null || map.get("coverStrategy") == null) {
			return error(i18n("store.valid.param_error"));
		}
		ParamBuilder poolParam = ParamBuilder.create().putMust("domainID", map.get("domainID")).putMust("poolClassifications", map.get("poolClassifications")).putMust("poolType", map.get("poolType"))
				.putMust("securityStrategy", map.get("securityStrategy")).putMust("coverStrategy", map.get("coverStrategy"));
		RetBean rb = sacHttpClient.exeForBean(API.POOL_OPTIONS_CAPACITY, poolParam.getData());
		return renderRetBean(rb);
	}
	
	/**
	 * Lists the pools that can be mapped into a domain. Only domainID is checked here, although
	 * maxKeys is forwarded as a required entry.
	 */
	@ApiOperation(value = "域可映射的资源池列表")
	@RequestMapping(value = "/poolMap", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render poolMap(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		if (map.get("domainID") == null) {
			return error(i18n("store.valid.param_error"));
		}
		ParamBuilder poolParam = ParamBuilder.create().putMust("domainID", map.get("domainID")).putOptional("marker", map.get("marker")).putMust("maxKeys", map.get("maxKeys"));
		RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_POOLMAP_LIST, poolParam.getData());
		return renderRetBean(rb);
	}
	
	/**
	 * Maps a pool into a domain. Eight body keys must be non-null; DevPool and the tuning fields
	 * pass through without a check.
	 */
	@ApiOperation(value = "映射资源池")
	@RequestMapping(value = "/create", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render create(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		if (map.get("domainID") == null || map.get("mapPool") == null || map.get("poolName") == null || map.get("poolType") == null || map.get("poolClassifications") == null
				|| map.get("poolSize") == null || map.get("coverStrategy") == null || map.get("securityStrategy") == null) {
			return error(i18n("store.valid.param_error"));
		}
		log.info("create pool,domainID={},mapPool={},poolName={}", map.get("domainID"), map.get("mapPool"), map.get("poolName"));
		ParamBuilder poolParam = ParamBuilder.create();
		// The numeric fields are converted with ToolNumber.toInteger before sending, so string
		// values such as "2" from the JSON body are sent as integers.
		poolParam.putMust("domainID", map.get("domainID")).putMust("mapPool", ToolNumber.toInteger(map.get("mapPool"))).putMust("poolName", map.get("poolName")).putMust("poolType", ToolNumber.toInteger(map.get("poolType")))
				.putMust("poolClassifications", ToolNumber.toInteger(map.get("poolClassifications"))).putMust("poolSize", ToolNumber.toInteger(map.get("poolSize")))
				.putMust("coverStrategy", ToolNumber.toInteger(map.get("coverStrategy"))).putMust("securityStrategy", ToolNumber.toInteger(map.get("securityStrategy"))).putMust("DevPool", map.get("DevPool"));
		poolParam.putOptional("cycle", ToolNumber.toInteger(map.get("cycle"))).putOptional("speed", ToolNumber.toInteger(map.get("speed"))).putOptional("securityParam", map.get("securityParam"))
				.putOptional("lockLimit", ToolNumber.toInteger(map.get("lockLimit"))).putOptional("private", ToolNumber.toInteger(map.get("private"))).putOptional("description", map.get("description"));
		RetBean rb = sacHttpClient.exeForBean(API.POOL_CREATE, poolParam.getData());
		// Runs after the remote call so the request above still carries the numeric poolType. The
		// map's poolType is then replaced by the matching DeviceType code, and that code is what
		// goes into the audit log parameters.
		map.put("poolType", DeviceType.findByType(String.valueOf(map.get("poolType"))).getCode());
		Map<String, Object> param =new HashMap<String, Object>();
		param.put("domainID", map.get("domainID"));
		param.put("poolName", map.get("poolName"));
		param.put("poolType", map.get("poolType"));
		// Each outcome is recorded through the inherited log helper under an ok or fail key before
		// the RetBean is rendered.
		if (rb.isOK()) {
			log(request, "store.pool.create_ok", param);
		} else {
			log(request, "store.pool.create_fail", param);
		}
		return renderRetBean(rb);
	}
	
	/**
	 * Updates a pool. When the body has both deviceType and domainID, the device-specific update
	 * runs first, and the generic POOL_UPDATE always follows unless that first stage returns
	 * early.
	 */
	@ApiOperation(value = "修改资源池")
	@RequestMapping(value = "/update", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render update(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		if (map.get("poolID") == null) {
			return error(i18n("store.valid.param_error"));
		}
		String deviceID = null;
		String deviceIP = null;
		Integer deviceType = null;
		// The request's deviceType only gates this branch; the type actually used for dispatch is
		// read from the domain's first device.
		if (!StringUtils.isEmpty(map.get("deviceType")) && !StringUtils.isEmpty(map.get("domainID"))) {//修改普通云存储资源池
			// maxKeys 1 is enough because only the first device of the domain decides the update
			// path.
			ParamBuilder domainParam = ParamBuilder.create().putMust("domainID", map.get("domainID")).putMust("inDomain", 1).putMust("maxKeys", 1);
			RetBean deviceListRb = sacHttpClient.exeForBean(API.DOMAIN_DEVICE_LIST, domainParam.getData());
			JSONArray deviceListArray = deviceListRb.getJSONArray("Device");
			if (null != deviceListArray && deviceListArray.size() > 0) {
				deviceType = deviceListArray.getJSONObject(0).getInteger("deviceType");
				deviceID = deviceListArray.getJSONObject(0).getString("deviceID");
				deviceIP = deviceListArray.getJSONObject(0).getString("ip");
			}
			// Without a device ID no device-side update can run, so the request fails before any
			// pool is changed.
			if (deviceID == null || deviceID.length() == 0) {
				return error(i18n("store.pool.queryDeviceError"));
			}
			// Types 1 to 4 select the hcs1, hcs2, hcs3 and pstor updates; any other type skips
			// straight to the generic update below.
			if (deviceType >= 1 && deviceType <= 4) { //按deviceType分别修改hcs1、hcs2、hcs3、pstor资源池
				RetVal retVal = null;
				if (deviceType == 1) {
					retVal = resourcePoolService.updatePoolHcs1(map, deviceID, deviceIP);
				} else if (deviceType == 2) {
					retVal = resourcePoolService.updatePoolHcs2(map, deviceID, deviceIP);
				} else if (deviceType == 3) {
					retVal = resourcePoolService.updatePoolHcs3(map, deviceID, deviceIP);
				} else if (deviceType == 4) {
					//合并上传的转码类型列表
				    if (!StringUtils.isEmpty(map.get("transcodingTypeList"))) {
				        String transcodingTypeList = map.get("transcodingTypeList").toString();
				        map.put("transcodingTypeList", resourcePoolService.mergeTranscoding(transcodingTypeList));
				    }
					retVal = resourcePoolService.checkUpdatePoolPstor(map);
					// The pstor update runs only when checkUpdatePoolPstor reports a true status;
					// otherwise the check result stands in as retVal.
					retVal = retVal.isTrue("status") ? resourcePoolService.updatePoolPstor(map) : retVal;
				}
				if (retVal == null) {
					return error(i18n("store.pool.update_fail", map));
				}
				// For a failed pstor update, a non-empty data value is returned through successApi
				// instead of an error; other types return the msg value as an error.
				if (!retVal.isTrue("status")) {
					if ((deviceType == 4) && !StringUtils.isEmpty(retVal.get("data"))) {
						return successApi(retVal.get("data"));
					} else {
						return error(retVal.get("msg"));
					}
				} else if (null != retVal.get("createList")) { //扩容
					map.put("DevPool", retVal.get("createList"));
					if ((deviceType == 4) && null != map.get("DevPool")) {
					    // failList keeps the pstor data value so it can be returned after the
					    // generic update finishes.
					    map.put("failList", retVal.get("data"));
						List<Map> devPoolList = (List) map.get("DevPool");
						if (devPoolList.size() > 0) {
							ParamBuilder poolParam = ParamBuilder.create();
							// For pstor with a non-empty DevPool, an extra POOL_UPDATE with
							// modifyType 2 is sent first. Its result is not checked.
							poolParam.putMust("poolID", map.get("poolID")).putOptional("modifyType", 2);
							poolParam.putOptional("poolName", map.get("poolName")).putOptional("poolSize", ToolNumber.toInteger(map.get("poolSize"))).putOptional("securityParam", map.get("securityParam"))
									.putOptional("description", map.get("description")).putOptional("DevPool", map.get("DevPool"));
							sacHttpClient.exeForBean(API.POOL_UPDATE, poolParam.getData());
						}
					}
				}
			}
		}
		log.info("update pool,poolID={}", map.get("poolID"));
		ParamBuilder poolParam = ParamBuilder.create();
		// The generic update sends whatever modifyType the client gave, along with the optional
		// fields and any DevPool set above or sent by the client.
		poolParam.putMust("poolID", map.get("poolID")).putOptional("modifyType", ToolNumber.toInteger(map.get("modifyType")));
		poolParam.putOptional("poolName", map.get("poolName")).putOptional("poolSize", ToolNumber.toInteger(map.get("poolSize")))
				.putOptional("coverStrategy", ToolNumber.toInteger(map.get("coverStrategy"))).putOptional("cycle", ToolNumber.toInteger(map.get("cycle")))
				.putOptional("securityParam", map.get("securityParam")).putOptional("lockLimit", ToolNumber.toInteger(map.get("lockLimit"))).putOptional("description", map.get("description"))
				.putOptional("DevPool", map.get("DevPool"));
		RetBean rb = sacHttpClient.exeForBean(API.POOL_UPDATE, poolParam.getData());
		// When DevPool is non-empty, the same builder is resent with modifyType set to 4. Only the
		// first call's RetBean decides the logged and rendered outcome.
		List<Map> devPoolList = (List) map.get("DevPool");
		if (devPoolList != null && devPoolList.size() > 0) {
			poolParam.putOptional("modifyType", 4);
			sacHttpClient.exeForBean(API.POOL_UPDATE, poolParam.getData());
		}
		//有失败列表时返回失败列表
		if (!StringUtils.isEmpty(deviceType) && (deviceType == 4) && !StringUtils.isEmpty(map.get("failList"))) {
			return successApi(map.get("failList"));
		}
		Map<String, Object> param =new HashMap<String, Object>();
		param.put("poolID", map.get("poolID"));
		if (rb.isOK()) {
			log(request, "store.pool.update_ok", param);
		} else {
			log(request, "store.pool.update_fail", param);
		}
		return renderRetBean(rb);
	}
	
	/**
	 * Deletes one pool or a comma-separated batch; the ID count picks the path.
	 */
	@ApiOperation(value = "删除资源池")
	@RequestMapping(value = "/delete", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render delete(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		if (map.get("poolID") == null) {
			return error(i18n("store.valid.param_error"));
		}
		log.info("delete pool,poolID={}", map.get("poolID"));
		// Example: "p1,p2,p3" splits into three IDs and goes to the batch path, while "p1" stays a
		// single delete. A blank string leaves the array empty, so the batch loop runs no deletes
		// and reports success.
		String poolIDs = map.get("poolID").toString();
		String[] poolIDArr = new String[0];
		if (poolIDs != null && poolIDs.trim().length() != 0) {
			poolIDArr = poolIDs.split(",");
		}
		if (poolIDArr.length == 1) {
			// The single path forwards the body's poolID value unchanged and renders the
			// platform's own result.
			ParamBuilder poolParam = ParamBuilder.create().putMust("poolID", map.get("poolID"));
			RetBean rb = sacHttpClient.exeForBean(API.POOL_DELETE, poolParam.getData());
			if (rb.isOK()) {
				log(request, "store.pool.delete_ok", map);
			} else {
				log(request, "store.pool.delete_fail", map);
			}
			return renderRetBean(rb);
		} else {
			int errCount = 0;
			// Each ID is deleted with its own call, and a null or non-OK RetBean counts as one
			// error; the loop does not stop on failure.
			for (String poolID : poolIDArr) {
				ParamBuilder poolParam = ParamBuilder.create().putMust("poolID", poolID);
				RetBean rb = sacHttpClient.exeForBean(API.POOL_DELETE, poolParam.getData());
				if (rb == null || !rb.isOK()) {
					errCount++;
				}
			}
			if (errCount == 0) {
				log(request, "store.pool.delete_batch_ok", map);
				return success(i18n("store.pool.delete_batch_ok1"));
			} else {
				// With three IDs and one failure, sucCount is 2 and errCount is 1. Both are added
				// to the map for the audit log and filled into the batch failure message.
				map.put("sucCount", poolIDArr.length - errCount);
				map.put("errCount", errCount);
				log(request, "store.pool.delete_batch_fail", map);
				return error(MessageFormat.format(i18n("store.pool.delete_batch_fail1"), poolIDArr.length - errCount, errCount));
			}
		}
	}
	
	/**
	 * Forwards a pool name to the platform's name-validity check; only a null name is rejected
	 * locally.
	 */
	@ApiOperation(value = "查询资源池名称合法性")
	@RequestMapping(value = "/poolNameValidity", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render poolNameValidity(@RequestBody Map<String, Object> map) {
		if (map.get("poolName") == null) {
			return error(i18n("store.valid.param_error"));
		}
		ParamBuilder pber = ParamBuilder.create().putMust("poolName", map.get("poolName"));
		RetBean rb = sacHttpClient.exeForBean(API.POOL_POOLNAMEVALIDITY, pber.getData());
		return renderRetBean(rb);
	}
	
	/**
	 * Reports the capacity a domain's storage can offer, reading up to 100 domain devices and
	 * branching on the first device's type.
	 */
	@ApiOperation(value = "获取云存储域容量")
	@RequestMapping(value = "/cloudDomainCapacity", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render cloudDomainCapacity(@RequestBody Map<String, Object> map) {
		if (map.get("domainID") == null) {
			return error(i18n("store.valid.param_error"));
		}
		ParamBuilder domainParam = ParamBuilder.create().putMust("domainID", map.get("domainID")).putMust("inDomain", 1).putMust("maxKeys", 100);
		RetBean deviceListRb = sacHttpClient.exeForBean(API.DOMAIN_DEVICE_LIST, domainParam.getData());
		JSONArray deviceListArray = deviceListRb.getJSONArray("Device");
		String deviceID = null;
		Integer deviceType = null;
		List<RetBean> deviceRbList = new ArrayList<>();
		if (null != deviceListArray && deviceListArray.size() > 0) {
			deviceType = deviceListArray.getJSONObject(0).getInteger("deviceType");
			// For pstor domains every online device contributes its detail; otherwise only the
			// first device is used.
			if (DeviceType.pstor.getType().equals(deviceType)) {
				//在线本地设备获取容量
				for (int i = 0; i < deviceListArray.size(); i++) {
					String onlineState = deviceListArray.getJSONObject(i).getString("onlineState");
					// Only onlineState "1" is treated as online. deviceID ends up holding the last
					// online device, so with states 1,0,1 two detail calls run and the third
					// device's ID is kept.
					if (onlineState.equals("1")) { //在线设备
						deviceID = deviceListArray.getJSONObject(i).getString("deviceID");
						ParamBuilder deviceParam = ParamBuilder.create().putMust("deviceID", deviceID);
						RetBean deviceRb = sacHttpClient.exeForBean(API.DEVICE_DETAIL, deviceParam.getData());
						deviceRbList.add(deviceRb);
					} else {
						continue;
					}
				}
			} else { //其他类型本地设备获取容量
				deviceID = deviceListArray.getJSONObject(0).getString("deviceID");
			}
		}
		// Also reached when a pstor domain has no online device, because deviceID is only set for
		// online entries.
		if (deviceID == null || deviceID.length() == 0) {
			return error(i18n("store.pool.domainHasNoDevice"));
		}
		// For hcs1, nvr and cvr domains no capacity is computed, and a plain success is returned.
		if (DeviceType.hcs1.getType().equals(deviceType) || DeviceType.nvr.getType().equals(deviceType) || DeviceType.cvr.getType().equals(deviceType)) {
			return success();
		}
		RetList retList = null;
		if (DeviceType.pstor.getType().equals(deviceType)) {
			// The pstor service combines the collected device details, optionally narrowed by the
			// body's poolID.
			retList = resourcePoolService.cloudDomainCapacity_pStor(deviceRbList, map.get("poolID"));
		} else {
			ParamBuilder deviceParam = ParamBuilder.create().putMust("deviceID", deviceID);
			RetBean deviceRb = sacHttpClient.exeForBean(API.DEVICE_DETAIL, deviceParam.getData());
			if (DeviceType.hcs1.getType().equals(deviceType)) {
			} else if (DeviceType.hcs2.getType().equals(deviceType)) {
				retList = resourcePoolService.cloudDomainCapacity_cloud2(deviceRb);
			} else if (DeviceType.hcs3.getType().equals(deviceType)) {
				retList = resourcePoolService.cloudDomainCapacity_cloud3(deviceRb);
			}
		}
		// The result counts only when the RetList reports true; its list entry becomes the
		// response data.
		if (retList != null && retList.getRet()) {
			return success(retList.get("list"));
		}
		return error(i18n("store.pool.domainGetCapError"));
	}
	
	
	/**
	 * Creates a pool by first building it on the domain's storage device, then registering it
	 * through the service method for that device type.
	 */
	@ApiOperation(value = "从新云存储资源池创建资源池")
	@RequestMapping(value = "/fromNewHcsPool", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render fromNewHcsPool(@RequestBody Map<String, Object> map) {
		// poolSize must be both non-null and non-empty once turned into a string, because an empty
		// size is rejected here too.
		if (map.get("domainID") == null || map.get("poolName") == null || map.get("poolType") == null || map.get("poolClassifications") == null
				|| map.get("securityParam") == null || map.get("coverStrategy") == null || map.get("securityStrategy") == null || map.get("private") == null
				|| map.get("poolSize") == null || map.get("poolSize").toString().length() == 0) {
			return error(i18n("store.valid.param_error"));
		}
		ParamBuilder domainParam = ParamBuilder.create().putMust("domainID", map.get("domainID")).putMust("inDomain", 1).putMust("maxKeys", 1);
		RetBean deviceListRb = sacHttpClient.exeForBean(API.DOMAIN_DEVICE_LIST, domainParam.getData());
		JSONArray deviceListArray = deviceListRb.getJSONArray("Device");
		String deviceID = null;
		Integer deviceType = null;
		// Defaults to offline, but a found device always overwrites it with its own onlineState.
		String onlineState = "0";//默认离线
		if (null != deviceListArray && deviceListArray.size() > 0) {
			deviceType = deviceListArray.getJSONObject(0).getInteger("deviceType");
			deviceID = deviceListArray.getJSONObject(0).getString("deviceID");
			onlineState = deviceListArray.getJSONObject(0).getString("onlineState");
		}
		if (deviceID == null || deviceID.length() == 0) {
			log.info("从新云存储资源池创建资源池,获取设备信息错误,domainID={}", map.get("domainID"));
			return error(i18n("store.pool.queryDeviceError"));
		}
		//只有离线hsc设备不能创建资源池(本地存储即使不在线也可以创建)
		if (onlineState.equals("0") && (DeviceType.hcs1.getType().equals(deviceType) || DeviceType.hcs2.getType().equals(deviceType) || DeviceType.hcs3.getType().equals(deviceType))) {
			return error(i18n("store.device.not_online"));
		}
		RetVal retVal = null;
		if (DeviceType.hcs1.getType().equals(deviceType)) {
			retVal = resourcePoolService.fromNewHcsPool_cloud1(map, deviceID);
		} else if (DeviceType.hcs2.getType().equals(deviceType)) {
			retVal = resourcePoolService.fromNewHcsPool_cloud2(map, deviceID);
		} else if (DeviceType.hcs3.getType().equals(deviceType)) {
			retVal = resourcePoolService.fromNewHcsPool_cloud3(map, deviceID);
		} else if (DeviceType.pstor.getType().equals(deviceType)) {
            //合并上传的转码类型列表
            if (!StringUtils.isEmpty(map.get("transcodingTypeList"))) {
                // As in update, the pstor transcoding list is merged before the pool is created.
                String transcodingTypeList = map.get("transcodingTypeList").toString();
                map.put("transcodingTypeList", resourcePoolService.mergeTranscoding(transcodingTypeList));
            }
			retVal = resourcePoolService.fromNewHcsPool_pstor(map);
		}
		// A data value is returned through successApi when status is true and through errorApi
		// when it is false. Without data, both cases fall through to an error carrying msg. A null
		// retVal (an unmatched device type) gives createPoolFail.
		if (retVal != null) {
			if (retVal.isTrue("status")) {
				if (!StringUtils.isEmpty(retVal.get("data"))) {
					return successApi(retVal.get("data"));
				}
			} else {
				if (!StringUtils.isEmpty(retVal.get("data"))) {
					return errorApi(retVal.get("data"));
				}
			}
			return error(retVal.get("msg"));
		}
		return error(i18n("store.pool.createPoolFail"));
	}
	
	/**
	 * Passes the whole body to the service and maps a true status to its data, a false status to
	 * its msg and a null result to a fixed error.
	 */
	@ApiOperation(value = "获取Pstor域设备的可配置容量信息")
	@RequestMapping(value = "/getPstorPoolConfigInfo", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render getPstorPoolConfigInfo(@RequestBody Map<String,Object> map) {
		RetVal retVal = resourcePoolService.getPstorPoolConfigInfo(map);
		if (retVal != null) {
	        if (retVal.isTrue("status")) {
	            return success(retVal.get("data"));
			} else {
				return error(retVal.get("msg"));
			}
		}
		return error(i18n("store.pool.getPstorPoolConfigInfoError"));
	}
	
	/**
	 * Forwards domainID to the DOMAIN_POOLCLASS query with no local check; a missing key is passed
	 * along as null.
	 */
	@ApiOperation(value = "依据资源池类别获取域中的资源池类型")
    @RequestMapping(value = "/getPstorPoolClass", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render getPstorPoolClass(@RequestBody Map<String, Object> map) {
	    ParamBuilder pber = ParamBuilder.create().putMust("domainID", map.get("domainID"));
        RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_POOLCLASS, pber.getData());
        return renderRetBean(rb);
    }
	
	/**
	 * Forwards domainID and poolClassifications to the DOMAIN_POOLTYPE query with no local check.
	 */
	@ApiOperation(value = "获取域中的资源池类别")
    @RequestMapping(value = "/getPstorPoolType", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render getPstorPoolType(@RequestBody Map<String, Object> map) {
        ParamBuilder pber = ParamBuilder.create().putMust("domainID", map.get("domainID"))
                .putMust("poolClassifications", map.get("poolClassifications"));
        RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_POOLTYPE, pber.getData());
        return renderRetBean(rb);
    }
	
	/**
	 * Forwards domain, pool type and class to the DOMAIN_POOLCOVER query with no local check.
	 */
	@ApiOperation(value = "获取域中的资源池的数据安全和覆盖类型")
	@RequestMapping(value = "/getPstorPoolCover", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render getPstorPoolCover(@RequestBody Map<String, Object> map) {
		ParamBuilder pber = ParamBuilder.create().putMust("domainID", map.get("domainID")).putMust("poolType", map.get("poolType")).putMust("poolClassifications", map.get("poolClassifications"));
		RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_POOLCOVER, pber.getData());
		return renderRetBean(rb);
	}
	
	/**
	 * Lists CVR volumes that can be mapped, paged by marker and maxKeys. cycle and sacPoolId are
	 * optional filters.
	 */
	@ApiOperation(value = "获取可映射的cvr卷列表")
    @RequestMapping(value = "/cvrVolumeList", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render cvrVolumeList(@RequestBody Map<String, Object> map) {
        if (map.get("domainID") == null || map.get("maxKeys") == null || map.get("poolClassifications") == null
                || map.get("poolType") == null || map.get("securityStrategy") == null || map.get("coverStrategy") == null) {
            return error(i18n("store.valid.param_error"));
        }
        ParamBuilder pber = ParamBuilder.create()
                .putMust("domainID", map.get("domainID"))
                .putMust("poolClassifications", map.get("poolClassifications"))
                .putMust("poolType", map.get("poolType"))
                .putMust("securityStrategy", map.get("securityStrategy"))
                .putMust("coverStrategy", map.get("coverStrategy"))
                .putOptional("cycle", map.get("cycle"))
                .putOptional("marker", map.get("marker"))
                .putMust("maxKeys", map.get("maxKeys"))
                .putOptional("sacPoolId", map.get("sacPoolId"));
        RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_CVRVOLUMELIST, pber.getData());
        // Both outcomes are rendered the same way, so the platform's status reaches the client
        // unchanged.
        if (rb.isOK()) {
            return renderRetBean(rb);
        } else {
            return renderRetBean(rb);
        }
    }
	
	/**
	 * Fetches one pool's details by poolID and renders the platform's reply.
	 */
	@ApiOperation(value = "获取资源池详情")
	@RequestMapping(value = "/detail", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render detail(@RequestBody Map<String, Object> map) {
		if (map.get("poolID") == null) {
			return error(i18n("store.valid.param_error"));
		}
		ParamBuilder pber = ParamBuilder.create().putMust("poolID", map.get("poolID"));
		RetBean rb = sacHttpClient.exeForBean(API.POOL_DETAIL, pber.getData());
		return renderRetBean(rb);
	}
	
	/**
	 * Asks the service whether a domain's pstor pools support frame extraction by frame rate.
	 * Anything other than a true status, including a null result, gives the same support error.
	 */
	@ApiOperation(value = "获取pstor资源池能力是否支持按帧率抽帧")
	@RequestMapping(value = "/isPstorTranscodingByRateSupport", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render isPstorTranscodingByRateSupport(@RequestBody Map<String, Object> map) {
		if (map.get("domainID") == null ) {
			return error(i18n("store.valid.param_error"));
		}
		RetVal retVal = resourcePoolService.isPstorTranscodingByRateSupport(map);
		if (retVal != null && retVal.isTrue("status")) {
			return success(retVal.get("data"));
		}
		return error(i18n("store.pool.getPstorPoolSupportError"));
	}
}
