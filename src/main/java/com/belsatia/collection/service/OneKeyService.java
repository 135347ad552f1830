/*
 * Adds a storage device in one step by registering it with the platform through sacHttpClient,
 * storing it locally and, when it reports online, attaching it to a domain. deviceSyncAdd first
 * builds type-specific request fields, using a cloud lookup for the hcs and pstor types and a
 * standby flag for cvr, then adds the common fields and sends the sync request. The deviceID
 * returned by that request decides whether the local record is inserted or updated. The caller's
 * map is changed along the way, and a follow-up condition query supplies both the returned data
 * and the online state that triggers addDeviceToDomain.
 */
package com.belsatia.collection.service;

import com.alibaba.fastjson.JSONObject;
import com.belsatia.collection.constant.DeviceType;
import com.belsatia.common.tool.ParamBuilder;
import com.belsatia.common.tool.ToolDateTime;
import com.belsatia.common.tool.ToolNumber;
import com.belsatia.platform.api.API;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.platform.dto.RetVal;
import com.belsatia.platform.service.BaseService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 一键添加
 */
@Service
public class OneKeyService extends BaseService {
	private static final Logger log = LoggerFactory.getLogger(OneKeyService.class);

	@Autowired
	private SacHttpClient sacHttpClient;
	@Autowired
	private DeviceService deviceService;

	/**
	 * 添加存储设备
	 * 
	 * @param deviceType 设备类型
	 */
	public RetVal deviceSyncAdd(Map<String, Object> map, Integer deviceType) {
		// Collects request fields across both type branches and the common block below, so a
		// branch only adds the fields its device type needs.
		ParamBuilder deviceParam = ParamBuilder.create();
		// The branch is chosen by the deviceType argument, while the later checks read map "type",
		// so the two are separate inputs.
		if (DeviceType.hcs1.getType().equals(deviceType) || DeviceType.hcs2.getType().equals(deviceType)
				|| DeviceType.hcs3.getType().equals(deviceType) || DeviceType.pstor.getType().equals(deviceType)) {
			// 获取云
			Map<String, Object> cloudMap = deviceService.getCloud(map);
			// A missing or empty cloudID stops the add before any remote call and returns a
			// localized failure message.
			if (cloudMap == null || cloudMap.get("cloudID") == null || cloudMap.get("cloudID").toString().length() == 0) {
				log.info("同步添加存储设备,获取云信息失败,deviceIP={}", map.get("deviceIP"));
				return RetVal.create().put("status", false).put("msg", i18n("store.onekey.queryCloudFail"));
			}
			// cloudType and deployMode are copied into the map so that the later local insert or
			// update stores them.
			if (!StringUtils.isEmpty(cloudMap.get("cloudType"))) {
				// 云类型
				map.put("cloudType", cloudMap.get("cloudType"));
			}
			if (!StringUtils.isEmpty(cloudMap.get("deployMode"))) {
				// 部署方式
				map.put("deployMode", cloudMap.get("deployMode"));
			}
			deviceParam.putMust("cloudID", cloudMap.get("cloudID"))
					.putMust("cloudName", DeviceType.findByType(map.get("type").toString()).getCode() + "_"
							+ map.get("deviceIP"))
					.putMust("createTime",
							ToolDateTime.format(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss"));
		} else if (DeviceType.cvr.getType().equals(deviceType)) {
			// A cvr device needs standby; without it the method returns a parameter error and no
			// request is sent.
			if (map.get("standby") == null) {
				return RetVal.create().put("status", false).put("msg", i18n("store.valid.param_error"));
			} else {
				deviceParam.putMust("standby", map.get("standby"));
			}
		}

		// centerPort goes into the request only for these three types and only when non-empty; a
		// non-numeric value makes parseInt throw NumberFormatException.
		if ((ToolNumber.toInteger(map.get("type")).intValue() == DeviceType.hcs2.getType()
				|| ToolNumber.toInteger(map.get("type")).intValue() == DeviceType.hcs3.getType()
				|| ToolNumber.toInteger(map.get("type")).intValue() == DeviceType.pstor.getType())
				&& !StringUtils.isEmpty(map.get("centerPort"))) {
			deviceParam.putOptional("centerPort", Integer.parseInt(map.get("centerPort").toString()));
		}
		// deviceName uses the same code_IP pattern as cloudName; objPort falls back to 0 when
		// empty.
		deviceParam.putMust("deviceName",
				DeviceType.findByType(map.get("type").toString()).getCode() + "_" + map.get("deviceIP"))
				.putMust("deviceType", ToolNumber.toInteger(map.get("type"))).putMust("deviceIP", map.get("deviceIP"))
				.putMust("port", ToolNumber.toInteger(map.get("port"))).putOptional("userName", map.get("userName"))
				.putOptional("password", map.get("password")).putOptional("ak", map.get("ak"))
				.putOptional("sk", map.get("sk")).putOptional("kmsPssPort", ToolNumber.toInteger(map.get("kmsPssPort")))
				.putOptional("picUploadPort", ToolNumber.toInteger(map.get("picUploadPort")))
				.putOptional("picDownloadPort", ToolNumber.toInteger(map.get("picDownloadPort")))
				.putOptional("picUploadPortHttps", ToolNumber.toInteger(map.get("picUploadPortHttps")))
				.putOptional("picDownloadPortHttps", ToolNumber.toInteger(map.get("picDownloadPortHttps")))
				.putOptional("netZoneID", map.get("netZoneID")).putOptional("objPort",
						StringUtils.isEmpty(map.get("objPort")) ? 0 : Integer.parseInt(map.get("objPort").toString()));
		// For cvr, centerPort is always sent, as 0 when it is empty or "0" and as the parsed value
		// otherwise.
		if (ToolNumber.toInteger(map.get("type")) == DeviceType.cvr.getType()) {
			if (StringUtils.isEmpty(map.get("centerPort"))
					|| Integer.parseInt(map.get("centerPort").toString()) == 0) {
				deviceParam.putOptional("centerPort", 0);
			} else {
				deviceParam.putOptional("centerPort", Integer.parseInt(map.get("centerPort").toString()));
			}
		}

		// Sync request with a 30000 ms timeout; the later query call passes no timeout.
		RetBean deviceRb = sacHttpClient.exeForBean(API.DEVICE_DEVICESYNCHRONIZED, deviceParam.getData(), 30000);
		if (deviceRb.isOK()) {
			// 设备入库
			map.put("deviceName",
					DeviceType.findByType(map.get("type").toString()).getCode() + "_" + map.get("deviceIP"));
			// These keys align the map with the local record layout before insert or update.
			map.put("deviceType", map.get("type"));
			map.put("ip", map.get("deviceIP"));
			map.put("deviceID", deviceRb.get("deviceID"));
			// Looking up the returned deviceID makes a repeated add of the same device update its
			// record instead of inserting a second one.
			if (deviceService.getById(deviceRb.get("deviceID").toString()) == null) {
				deviceService.insert(map);
			} else {
				deviceService.update(map, true);
			}
			// The condition query uses the IP, port and type echoed back by the platform, not the
			// caller's input.
			ParamBuilder deviceQueryParam = ParamBuilder.create()
					.putMust("deviceIP", deviceRb.getString("deviceIP"))
					.putMust("port", deviceRb.getInteger("port"))
					.putMust("deviceType", deviceRb.getInteger("deviceType"))
					.putOptional("deviceID", deviceRb.get("deviceID"));

			RetBean deviceQueryRb = sacHttpClient.exeForBean(API.DEVICE_DEVICECONDITION,deviceQueryParam.getData());
			Object onlineState = deviceQueryRb.get("onlineState");

			/** 在线设备，加入域 */
			if(onlineState!=null && "1".equals(onlineState.toString())){
				// Only onlineState "1" triggers domain assignment; the returned domainID is not
				// used here.
				addDeviceToDomain(deviceQueryRb.get("deviceID").toString(),map.get("deviceIP").toString(),ToolNumber.toInteger(map.get("type")));
			}

			// Success is reported from the query result whatever the domain step returned.
			return RetVal.create().put("status", true).put("data", deviceQueryRb);
		} else {
			log.error("同步添加设备,添加设备失败");
			// The failing sync response is returned as data so the caller can see the platform's
			// error.
			return RetVal.create().put("status", false).put("data", deviceRb);
		}
	}

	/**
	 * 在线设备加域
	 */
	public String addDeviceToDomain(String deviceID,String deviceIP,Integer deviceType){
		// Returns the domainID the device was associated with, or null when domain creation or
		// association fails.
		log.info("在线设备加域,deviceID={},deviceIP={},deviceType={}",deviceID,deviceIP,deviceType);
		String domainID = null;
		// For the hcs and pstor types a new domain is created for each device; every other type
		// reuses the first listed domain of the same type.
		if (DeviceType.hcs1.getType().equals(deviceType) || DeviceType.hcs2.getType().equals(deviceType)
				|| DeviceType.hcs3.getType().equals(deviceType) || DeviceType.pstor.getType().equals(deviceType)) {
			// 域名由设备类型、IP和随机四位数组成，最长32位
			String domainName = DeviceType.findByType(deviceType.toString()).getCode() + "_" + deviceIP+"_"+(int)((Math.random()*9+1)*1000);
			// The random suffix (int)((random*9+1)*1000) lies in 1000..9999; the cut to 32
			// characters can shorten or remove it for long code and IP pairs.
			if(domainName.length()>32){
				domainName = domainName.substring(0,32);
			}
			ParamBuilder domainParam = ParamBuilder.create().putMust("domainName", domainName)
					.putMust("switchPlan", 0).putMust("devType", deviceType);
			// A failed creation returns null at once and no association is attempted.
			RetBean rbDomain = sacHttpClient.exeForBean(API.DOMAIN_CREATE, domainParam.getData());
			if (!rbDomain.isOK()) {
				// 创建域失败
				log.error("条件查询单台设备(在线设备加域),创建域失败,deviceID={},deviceIP={},deviceType={}",deviceID,deviceIP,deviceType);
				return null;
			}
			domainID = rbDomain.get("domainID").toString();
		}else{
			//获取本地域列表
			List<JSONObject> listTotal = sacHttpClient.getPageList(API.DOMAIN_LIST,"Domain" , "domainID");

			// The domain list gathered by getPageList is scanned, and the first domain whose
			// "type" equals deviceType wins.
			for (JSONObject jo : listTotal) {
				//遍历得到域编号
				if(deviceType.equals(jo.getInteger("type"))){
					domainID = jo.getString("domainID");
					break;
				}
			}
			// When no domain matches, one named by the type code alone is created, so later
			// devices of that type find and reuse it.
			if(domainID==null){
				// 设备未分配域,添加域,设备关联域
				ParamBuilder domainParam = ParamBuilder.create().putMust("domainName", DeviceType.findByType(deviceType.toString()).getCode())
						.putMust("switchPlan", 0).putMust("devType",deviceType);
				RetBean rbDomain = sacHttpClient.exeForBean(API.DOMAIN_CREATE, domainParam.getData());
				if (!rbDomain.isOK()) {
					// 创建域失败
					log.error("条件查询单台设备(在线设备加域),创建域失败,deviceID={},deviceIP={},deviceType={}",deviceID,deviceIP,deviceType);
					return null;
				}
				domainID = rbDomain.get("domainID").toString();
			}
		}
		if (domainID != null) {
			// isPstorNew runs on its own thread that is never joined, so it proceeds concurrently
			// with the association below and its outcome does not affect the result.
			Thread thread = new Thread() {
				@Override
				public void run() {
					deviceService.isPstorNew(deviceID);
				}
			};
			// 启动线程
			thread.start();

			// 关联域
			ParamBuilder relationParam = ParamBuilder.create().putMust("domainID", domainID).putMust("deviceID", deviceID);
			// Association success returns domainID; failure is only logged and falls through to
			// null.
			RetBean rbAssociate = sacHttpClient.exeForBean(API.DOMAIN_DEVICE_ADD, relationParam.getData());
			if (rbAssociate.isOK()) {
				log.info("条件查询单台设备(在线设备加域),设备加域成功,deviceID={},deviceIP={},deviceType={}",deviceID,deviceIP,deviceType);
				return domainID;
			} else {
				log.error("条件查询单台设备(在线设备加域),设备加域失败,deviceID={},deviceIP={},deviceType={}",deviceID,deviceIP,deviceType);
			}
		}
		return null;
	}
}
