/*
 * Exposes HTTP endpoints under /store/onekey that drive a batch deployment of storage devices and
 * resource pools, mostly by forwarding requests to a remote service through SacHttpClient and
 * reshaping the replies. The device endpoints list, query, add and update devices. A device can be
 * added by a single IP, by an IPv4 last-octet range, or from an uploaded CSV. The pool endpoints
 * suggest generated names for pools that can be created, then create pools in one batch.
 * Credentials from the browser are RSA-decrypted and re-encrypted with AES under the SK of the
 * client's AK/SK pair, so that pair must be available first; query replies mask credentials with
 * asterisks.
 */
package com.belsatia.collection.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.collection.api.CliHttp;
import com.belsatia.collection.api.Hcs;
import com.belsatia.collection.api.HcsHp;
import com.belsatia.collection.constant.DeviceType;
import com.belsatia.collection.service.DeviceService;
import com.belsatia.collection.service.OneKeyService;
import com.belsatia.collection.service.SyncDevice;
import com.belsatia.common.tool.ParamBuilder;
import com.belsatia.common.tool.ToolNumber;
import com.belsatia.common.tool.ToolRsaUtils;
import com.belsatia.platform.api.AESSO;
import com.belsatia.platform.api.API;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.RetList;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.platform.controller.BaseController;
import com.belsatia.platform.dto.Render;
import com.belsatia.platform.dto.RetVal;

import io.swagger.annotations.ApiOperation;

import java.io.InputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 一键部署
 */
@RestController
@RequestMapping("/store/onekey")
public class OneKeyController extends BaseController {
	 private static final Logger log = LoggerFactory.getLogger(OneKeyController.class);
	 
	 /**
	  * Joins devices to domains while walking the device list, and adds one device per call for
	  * the sync-add endpoint.
	  */
	 @Autowired
	 private OneKeyService oneKeyService;
	 
	 /**
	  * Carries every remote API call and supplies the AK/SK pair whose SK is the AES key for
	  * stored passwords and secret keys.
	  */
	 @Autowired
	 private SacHttpClient sacHttpClient;
	 
	 @Autowired
	 private DeviceService deviceService;
	 
	 /**
	  * Used only from the background thread started after a successful CSV import.
	  */
	 @Autowired
	 private SyncDevice syncDevice;
	 
	 /**
	  * Returns one page of devices as the remote service gives it. maxKeys is required and marker
	  * is passed through as the page start when present.
	  */
	 @ApiOperation("查询设备列表")
	 @RequestMapping(value = "/deviceList", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	 public Render deviceList(@RequestBody Map<String, Object> map) {
		 if (map.get("maxKeys") == null) {
			 return error(i18n("store.valid.param_error"));
		 }
		 
		 ParamBuilder deviceParam = ParamBuilder.create().putOptional("marker", map.get("marker")).putMust("maxKeys", map.get("maxKeys"));
		 RetBean deviceRb = sacHttpClient.exeForBean(API.DEVICE_LIST, deviceParam.getData());
		 // A null or failed reply is rendered unchanged, so the caller sees the remote error;
		 // masking applies only to a successful page.
		 if(deviceRb != null && deviceRb.isOK()) {
			 JSONArray dataArray = deviceRb.getJSONArray("Device");
			 int size = dataArray.size();
			 for(int i = 0; i < size; i++) {
				 JSONObject job = dataArray.getJSONObject(i);
					 // Every row gets the mask, even a row with no stored credential, so plain
					 // values never leave through this listing.
					 job.put("password", "************");
					 job.put("secretKey", "************");
			 }
		 }
		 
		 return renderRetBean(deviceRb);
	 }
	 
	 /**
	  * Walks the whole device list in pages of 100 and joins each online device that has no domain
	  * to one. It answers with an error if any device is offline, but only after all pages are
	  * processed.
	  */
	 @ApiOperation("一键部署,点击下一步操作")
	 @RequestMapping(value = "/deviceListNext", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	 public Render deviceListNext() {
		 // The marker is used as a numeric offset, so successive pages start at 0, 100, 200 and so
		 // on.
		 ParamBuilder deviceParam = ParamBuilder.create().putMust("maxKeys", 100);
		 Integer position = 0;
		 RetBean deviceRb = null;
		 boolean isOffLineDevExist = false;
		 
		 // Paging stops when the reply is null or isTruncated is missing or false. A non-null
		 // failed reply still decides the loop through its isTruncated value, but its rows are not
		 // read.
		 do {
			 deviceParam.putOptional("marker", position);
			 deviceRb = sacHttpClient.exeForBean(API.DEVICE_LIST, deviceParam.getData());
			 position += 100;
			 if (deviceRb != null && deviceRb.isOK()) {
				 JSONArray dataArray = deviceRb.getJSONArray("Device");
				 int size = dataArray.size();
				 for(int i = 0; i < size; i++) {
					 JSONObject job = dataArray.getJSONObject(i);
					 if (Integer.valueOf(1).equals(job.getInteger("onlineState"))) { //if deviceOnline
						 // A missing, empty or "0" domainID counts as unassigned. The service
						 // returns the new domain ID or null, and only a non-null ID is written
						 // into the row of the current page.
						 if (job.getString("domainID") == null || job.getString("domainID").length() == 0
								 || "0".equals(job.getString("domainID"))) {
							 String domainID = oneKeyService.addDeviceToDomain(job.getString("deviceID"), job.getString("ip"), job.getInteger("deviceType"));
							 if (domainID != null) {
								 job.put("domainID", domainID);
							 }
						 }
					 }else if (Integer.valueOf(0).equals(job.getInteger("onlineState"))) {
						 // An offline device does not stop the walk. Rows whose onlineState is
						 // neither 1 nor 0, or is missing, are neither joined nor counted.
						 isOffLineDevExist = true;
					 }
				 }
			 }
		 }while (deviceRb != null && deviceRb.getBoolean("isTruncated")!= null && deviceRb.getBoolean("isTruncated") == true);
		 
		 
		 // Online devices have already been joined to domains by this point, even when the answer
		 // is an error.
		 if (isOffLineDevExist) {
			 return error(false, i18n("store.import.device.isOffLineDevExist")); //系统内存在离线设备，请修复
		 }else {
			 return success();
		 }
	 }
	 
	 /**
	  * Adds storage devices through the service, either one device at deviceIP or one device per
	  * address in an IPv4 range from startIP to endIP.
	  */
	 @ApiOperation("同步添加存储设备")
	 @RequestMapping(value = "/deviceSyncAdd", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	 public Render deviceSyncAdd(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		 // type, port, userName and password are required. sk is optional and handled the same way
		 // as password below.
		 if (map.get("type") == null || map.get("port") == null
				 || map.get("userName") == null || map.get("password") == null) {
			 return error(i18n("store.valid.param_error"));
		 }

		 // Checked before any credential work, because the SK of this pair is the AES key used
		 // below.
		 if (sacHttpClient.getAKSKOrNull() == null) {
			 return error(i18n("store.import.device.getAkSk_error")); //未获取到AKSK
		 }
		 log.info("同步添加设备,json={}", map);
		 
		 // The password arrives RSA-encrypted. If it decrypts to the mask that the query endpoints
		 // return, no new value was given and the field becomes null. Otherwise the plain text is
		 // AES-encrypted with the SK and Base64-encoded before being passed on.
		 String pwdSrc = (String) map.get("password");
		 if(pwdSrc != null && !"".equals(pwdSrc)) {
			 pwdSrc = ToolRsaUtils.decrypt(pwdSrc);
				if (!"************".equals(pwdSrc)) {
					pwdSrc = AESSO.encryptBase64(pwdSrc, sacHttpClient.getAKSKOrNull().getSK());
					map.put("password", pwdSrc);
				}else {
					map.put("password", null);
				}
		 }
		 
		 // Same treatment as the password. An absent or empty sk is left as it is.
		 String skSrc = (String) map.get("sk");
		 if(skSrc != null && !"".equals(skSrc)) {
			 skSrc = ToolRsaUtils.decrypt(skSrc);
				if (!"************".equals(skSrc)) {
					skSrc = AESSO.encryptBase64(skSrc, sacHttpClient.getAKSKOrNull().getSK());
					map.put("sk", skSrc);
				}else {
					map.put("sk", null);
				}
		 }
		 
		 Integer deviceType = ToolNumber.toInteger(map.get("type"));
		 
		 // A non-empty deviceIP takes precedence over any range in the same request.
		 if (map.get("deviceIP") != null && map.get("deviceIP").toString().length() > 0 ) {
			 RetVal retVal = oneKeyService.deviceSyncAdd(map, deviceType);
			 // Success renders the service's RetBean. On failure a RetBean in data is preferred,
			 // then a msg. With neither, control falls through to the final error.
			 if (retVal.isTrue("status")) {
				 return renderRetBean((RetBean)retVal.get("data"));
			 }else {
				 if (retVal.notNull("data")) {
					 return renderRetBean((RetBean)retVal.get("data"));
				 }
				 
				 if (retVal.notNull("msg")) {
					 return error(retVal.get("msg"));
				 }
			 }
		 }else if (map.get("startIP") != null && map.get("endIP") != null) {
			 // Collects one status entry per attempted address, and the whole list is returned as
			 // a success.
			 List<Map> result = new ArrayList<Map>();
			 String startIp = map.get("startIP").toString();
			 String endIp = map.get("endIP").toString();
			 String standbyIp = map.get("standbyIP") == null ? null : map.get("standbyIP").toString();
			 
			 String ipPrefix = startIp.substring(0, startIp.lastIndexOf(".") + 1);
			 int fromSuffix = Integer.parseInt(startIp.substring(startIp.lastIndexOf(".") + 1));
			 int toSuffix = Integer.parseInt(endIp.substring(endIp.lastIndexOf(".") + 1));
			 // Both suffixes must lie in 0 to 255. If fromSuffix is greater than toSuffix, the
			 // loop runs zero times and an empty list is returned as success.
			 if (fromSuffix < 0 || fromSuffix > 255 || toSuffix < 0 || toSuffix > 255) {
				 return error(i18n("store.valid.param_error"));
			 }
			 for (int i = fromSuffix; i <= toSuffix; i ++) {
				 String deviceIP = ipPrefix + i;
				 // The same request map is reused for every address, so deviceIP and standby are
				 // overwritten on each pass before the service sees them.
				 map.put("deviceIP", deviceIP);//设备ip通过ip自增写入
				 
				 // standby is set only for cvr devices. For other types, any standby value sent by
				 // the client is passed through unchanged.
				 if (DeviceType.cvr.getType().equals(deviceType)) {
					 if (deviceIP.equals(standbyIp)) {
						 map.put("standby", 2); //备设备
					 }else {
						 map.put("standby", 1); //主设备
					 }
				 }
				 
				 // Each address is tried on its own, and a failure is recorded without stopping
				 // the loop.
				 RetVal retVal = oneKeyService.deviceSyncAdd(map, deviceType);
				 if (retVal.isTrue("status")) {
					 result.add(ParamBuilder.create().putMust("status", true).putMust("ip", deviceIP).getData());
				 }else {
					 if (retVal.notNull("data")) {
						 // The remote error code is used as an i18n key to produce the per-address
						 // message.
						 String errorCode = ((RetBean)retVal.get("data")).getErrorCode();
						 result.add(ParamBuilder.create().putMust("status", false).putMust("data", i18n(errorCode)).putMust("ip", deviceIP).getData());
					 }else if (retVal.notNull("msg")) {
						 // When the service gives neither data nor msg, no entry is added for that
						 // address, so the list can be shorter than the range.
						 result.add(ParamBuilder.create().putMust("status", false).putMust("data", retVal.get("msg")).putMust("ip", deviceIP).getData());
					 }
				 }
			 }
			 
			 return success(result);
		 }
		 
		 // Reached when the request has neither a deviceIP nor both range ends, or when a single
		 // add failed without data or msg.
		 return error(i18n("store.device.sync_add_ok"));
	 }
	
	 /**
	  * Reads device rows from an uploaded CSV, validates them, encrypts credentials and sends
	  * every valid row in one remote batch add. The JSON result is written straight to the servlet
	  * response because the method returns nothing.
	  */
	 @ApiOperation("设备导入-异步批量添加设备")
	 @RequestMapping(value = "/deviceImport",  method = RequestMethod.POST)
	 public void deviceImportCSV(MultipartFile file, HttpServletRequest request, HttpServletResponse response) throws Exception {
			// A missing or empty upload throws instead of writing an error response.
			if (file == null || file.isEmpty()) {
				throw new RuntimeException(i18n("store.device.imp_getFile_error"));//获取上传文件为空或空
			}
			// The SK of this pair encrypts each row's credentials below.
			if (sacHttpClient.getAKSKOrNull() == null) {
				write(response,error(i18n("store.import.device.async.getAkSk_error"))); //未获取到AKSK
				return;
			}
			String errorinfo = "";
			 List<Map<String,Object>> paramList = new ArrayList<Map<String,Object>>(); 
			try (InputStream in = file.getInputStream();) 
			 {
				// A null list means the file content could not be read, and no row is processed.
				List<Map> list = deviceService.impDeviceByCSV(in);
				if(null==list){
					write(response,error(i18n("store.device.imp_getFileContent_error"))); //获取文件内容失败
					in.close();
					return;
				}
				
				int size = list.size();
				for(int i = 0; i < size; i++){
					Map map = list.get(i);
					// A row is rejected if any required field is empty, deviceType is "0", or
					// deviceType or port is not an integer.
					if(StringUtils.isEmpty(map.get("deviceName")) || StringUtils.isEmpty(map.get("deviceType"))
						|| map.get("deviceType").toString().equals("0")
						|| StringUtils.isEmpty(map.get("userName")) || StringUtils.isEmpty(map.get("password"))
						|| StringUtils.isEmpty(map.get("ip")) || StringUtils.isEmpty(map.get("port"))
						|| !ToolNumber.isInteger(map.get("deviceType").toString()) || !ToolNumber.isInteger(map.get("port").toString())) {
						// The row number shown is i + 2, so list index 0 is reported as row 2.
						String msg = MessageFormat.format(i18n("store.device.imp_fieldIsNull1"), i + 2);
						// Only indices 0 to 5 produce a message. An invalid row further down is
						// skipped silently, and the import still goes ahead without it.
						if(i <= 5){ //只记录前几行的错误信息
							if(StringUtils.isEmpty(errorinfo)){
								errorinfo += msg;	
							}else{
								errorinfo += ( "," + msg);
							}
						}
						
						continue;
					}
					//HCS、pstor设备需要userName,password或ak,sk
					Integer deviceType = ToolNumber.toInteger(map.get("deviceType"));
					if((DeviceType.hcs2.getType().equals(deviceType) || DeviceType.hcs3.getType().equals(deviceType)
							|| DeviceType.pstor.getType().equals(deviceType))
							&& (!(map.get("userName") != null && map.get("password") != null) && !(map.get("ak") != null && map.get("sk") != null))) {
						if(StringUtils.isEmpty(errorinfo)){
							errorinfo += (map.get("ip")+":"+i18n("store.device.imp_needNameOrAksk"));					
						}else{
							errorinfo += ("," + map.get("ip")+":"+i18n("store.device.imp_needNameOrAksk"));	
						}
						continue;
					}
					ParamBuilder deviceParam = ParamBuilder.create();
					// CSV credentials are plain text, so they are AES-encrypted directly with no
					// RSA step, unlike the JSON endpoints.
					String pwdSrc = (String) map.get("password");
					if(pwdSrc != null && pwdSrc.length() != 0){
						pwdSrc = AESSO.encryptBase64(pwdSrc, sacHttpClient.getAKSKOrNull().getSK());
						deviceParam.putOptional("password", pwdSrc);
					}
					String skSrc = (String) map.get("sk");
					if(skSrc != null && skSrc.length() != 0){
						skSrc = AESSO.encryptBase64(skSrc, sacHttpClient.getAKSKOrNull().getSK());
						deviceParam.putOptional("sk", skSrc);
					}

					// netZoneID defaults to "0" and objPort to 0. objPort is parsed with parseInt,
					// so a non-numeric value throws and aborts the whole import; the other
					// optional numbers go through ToolNumber.toInteger.
					deviceParam.putMust("deviceName", map.get("deviceName")).putMust("deviceType", ToolNumber.toInteger(map.get("deviceType")))
							.putOptional("deviceManager", map.get("deviceManager"))
							.putOptional("manufacture", map.get("manufacture"))
							.putOptional("location", map.get("location"))
							.putOptional("description", map.get("description"))
							.putMust("deviceIP", map.get("ip")).putMust("port", ToolNumber.toInteger(map.get("port")))
							.putOptional("userName", map.get("userName"))
							.putOptional("ak", map.get("ak"))
							.putOptional("standby", ToolNumber.toInteger(map.get("standby")))
							.putOptional("kmsPssPort", ToolNumber.toInteger(map.get("kmsPssPort")))
							.putOptional("picUploadPort", ToolNumber.toInteger(map.get("picUploadPort")))
							.putOptional("picDownloadPort", ToolNumber.toInteger(map.get("picDownloadPort")))
							.putOptional("picUploadPortHttps", ToolNumber.toInteger(map.get("picUploadPortHttps")))
							.putOptional("picDownloadPortHttps", ToolNumber.toInteger(map.get("picDownloadPortHttps")))
							.putOptional("netZoneID", StringUtils.isEmpty(map.get("netZoneID")) ? "0" : map.get("netZoneID").toString())
							.putOptional("centerPort", map.get("centerPort"))
							.putOptional("objPort", StringUtils.isEmpty(map.get("objPort")) ? 0 : Integer.parseInt(map.get("objPort").toString()));
					// Nothing is sent until every row has been checked.
					paramList.add(deviceParam.getData());
					
				}
		 }
			//如果错误信息大于0，则直接返回错误信息
			if (errorinfo.length() > 0) {
				// Any recorded error rejects the whole file, and no device from it is added.
				write(response,error(errorinfo));
				return;
			}
			 //添加文件导入的批量设备
			RetBean deviceAddBatchRb = sacHttpClient.exeForBean(API.DEVICE_ADD_BATCH, ParamBuilder.create().putMust("Device", paramList).getData());
			 if(deviceAddBatchRb.isOK()){
				 	// The sync runs on a new thread so the response does not wait for it.
				 	// syncDevice is called before syncDeviceInfo, and the caller never sees how
				 	// the sync ends.
				 	Thread thread = new Thread(){
				 		@Override
				 		public void run(){
				 			syncDevice.syncDevice();
							syncDevice.syncDeviceInfo();
				 		}
					};
					thread.start();
					
					// Each per-device result with a non-empty errorCode other than "0" has that
					// code replaced in place by its i18n text before the list is written out.
					List<Map<String,Object>> resultList = (List<Map<String, Object>>) deviceAddBatchRb.get("Result");
					for(Map<String,Object> resultMap : resultList){
						Object errorCode = resultMap.get("errorCode");
						if(errorCode != null && errorCode.toString().length() != 0 
								&& !"0".equals(errorCode.toString())){
							String descr = i18n(errorCode.toString());
							resultMap.put("errorCode", descr);
						}
					}
				write(response,success(deviceAddBatchRb.get("Result")));
			 }else{
				 log.error("异步批量添加设备,调用同步接口出错");
				 // The batch error code is translated through i18n, and the message is sent as an
				 // error response.
				 write(response,error(i18n(deviceAddBatchRb.getErrorCode())));
			 }
	 }
	 
	 /**
	  * Looks up one device by IP, port and type, with deviceID as an optional extra key, and masks
	  * its credentials in a successful reply.
	  */
	 @ApiOperation("条件查询单台设备")
	 @RequestMapping(value = "/deviceCondition", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	 public Render deviceCondition(@RequestBody Map<String, Object> map) {
		if (map.get("deviceIP") == null || map.get("port") == null || map.get("type") == null) {
			return error(i18n("store.valid.param_error"));
		}

		ParamBuilder deviceQueryParam = ParamBuilder.create().putMust("deviceIP", map.get("deviceIP"))
				.putMust("port", ToolNumber.toInteger(map.get("port")))
				.putMust("deviceType", ToolNumber.toInteger(map.get("type")))
				.putOptional("deviceID", map.get("deviceID"));

		RetBean deviceQueryRb = sacHttpClient.exeForBean(API.DEVICE_DEVICECONDITION, deviceQueryParam.getData());
		if (deviceQueryRb.isOK()) {
			// The password is always masked. secretKey is masked when an accessKey exists and is
			// blanked otherwise, so an empty secretKey goes with an empty accessKey.
			deviceQueryRb.put("password", "************");
			if (StringUtils.isEmpty(deviceQueryRb.get("accessKey"))) {
				deviceQueryRb.put("secretKey", "");
			} else {
				deviceQueryRb.put("secretKey", "************");
			}
		}

		return renderRetBean(deviceQueryRb);
	}
	 
	 /**
	  * Updates one device. Credentials follow the same RSA-then-AES path as the sync add, but the
	  * AK/SK pair is checked only when a new value actually has to be encrypted.
	  */
	 @ApiOperation("修改设备信息Ex")
	 @RequestMapping(value = "/deviceEx", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	 public Render deviceExtend(HttpServletRequest request, @RequestBody Map<String, Object> map) {
	        if (map.get("deviceIP")==null || map.get("port")==null || map.get("type")==null) {
	        	return error(i18n("store.valid.param_error"));/*参数错误*/
	        }
	        log.info("修改设备信息Ex,json={}",map);
	        // deviceType, deviceIP and port are required, and objPort defaults to 0 when empty.
	        ParamBuilder deviceParam = ParamBuilder.create()

	        		.putMust("deviceType", ToolNumber.toInteger(map.get("type")))

	        		.putMust("deviceIP", map.get("deviceIP")).putMust("port", ToolNumber.toInteger(map.get("port")))


	        		.putOptional("deviceID", map.get("deviceID"))
	        		.putOptional("userName", map.get("userName"))
	        		.putOptional("ak", map.get("ak"))
	        		.putOptional("netZoneID", map.get("netZoneID"))
	        		.putOptional("objPort", StringUtils.isEmpty(map.get("objPort")) ? 0 : Integer.parseInt(map.get("objPort").toString()))
	        		;
	        
	        //端口参数
			if (!StringUtils.isEmpty(map.get("picDownloadPort"))) {
				// Each port field is sent only when non-empty. A non-numeric value makes parseInt
				// throw.
				deviceParam.putOptional("picDownloadPort", Integer.parseInt(map.get("picDownloadPort").toString()));
			}
			
			if (!StringUtils.isEmpty(map.get("picUploadPort"))) {
				deviceParam.putOptional("picUploadPort", Integer.parseInt(map.get("picUploadPort").toString()));
			}
			if (!StringUtils.isEmpty(map.get("kmsPssPort"))) {
				deviceParam.putOptional("kmsPssPort", Integer.parseInt(map.get("kmsPssPort").toString()));
			}
			if (!StringUtils.isEmpty(map.get("picDownloadPortHttps"))) {
				deviceParam.putOptional("picDownloadPortHttps", Integer.parseInt(map.get("picDownloadPortHttps").toString()));
			}
			if (!StringUtils.isEmpty(map.get("picUploadPortHttps"))) {
				deviceParam.putOptional("picUploadPortHttps", Integer.parseInt(map.get("picUploadPortHttps").toString()));
			}
			if (!StringUtils.isEmpty(map.get("centerPort"))) {
				deviceParam.putOptional("centerPort", Integer.parseInt(map.get("centerPort").toString()));
			}
	        
	        String pwdSrc = (String) map.get("password");
			if(pwdSrc != null && !"".equals(pwdSrc)) {
				//先使用私钥解密
				pwdSrc = ToolRsaUtils.decrypt(pwdSrc);
				// When the mask comes back, the password is left out of the update entirely, so
				// the remote side gets no password field.
				if (!"************".equals(pwdSrc)) {
					if (sacHttpClient.getAKSKOrNull() == null) {
						return error(i18n("store.import.device.getAkSk_error"));
					}
					pwdSrc = AESSO.encryptBase64(pwdSrc, sacHttpClient.getAKSKOrNull().getSK());
					deviceParam.putOptional("password", pwdSrc);
					map.put("password", pwdSrc);
				}else {
					map.put("password", null);
				}
				
			}
			String skSrc = (String) map.get("sk");
			if(skSrc != null && !"".equals(skSrc)) {
				skSrc = ToolRsaUtils.decrypt(skSrc);
				// Same rule as the password: a masked sk is not sent.
				if (!"************".equals(skSrc)) {
					if (sacHttpClient.getAKSKOrNull() == null) {
						return error(i18n("store.import.device.getAkSk_error"));
					}
					skSrc = AESSO.encryptBase64(skSrc, sacHttpClient.getAKSKOrNull().getSK());
					deviceParam.putOptional("sk", skSrc);
					map.put("sk", skSrc);
				}else {
					map.put("sk", null);
				}
			}
			
			//cvr设备centerPort非0时必须提供ak
			if (ToolNumber.toInteger(map.get("type")) == DeviceType.cvr.getType()) {
				// For a cvr device, a non-empty and non-zero centerPort requires an ak. The
				// request is not sent at all if this check fails.
				if (!StringUtils.isEmpty(map.get("centerPort"))
						&& !(Integer.parseInt(map.get("centerPort").toString()) == 0)) {
					if (StringUtils.isEmpty(map.get("ak"))) {
						return error(i18n("store.valid.param_error"));	
					}
				}
			}
			
	        // The remote reply is rendered as it is, whether it is a success or a failure.
	        RetBean rb = sacHttpClient.exeForBean(API.DEVICE_DEVICEEX, deviceParam.getData());
	        
	        return renderRetBean(rb);
	    }
	 
	 /**
	  * Lists pools that can be created and gives each one a suggested poolName. The name is built
	  * from the device type code, the first DevPool's ID for hcs1, hcs2, hcs3 and pstor, and a
	  * random number.
	  */
	 @ApiOperation("查询可创建的资源池")
	    @RequestMapping(value = "/poolToCreate", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	    public Render poolToCreate(HttpServletRequest request, @RequestBody Map<String, Object> map) {
	        ParamBuilder poolParam = ParamBuilder.create().putOptional("marker", map.get("marker")).putMust("maxKeys", map.get("maxKeys"));

	        RetBean poolRb = sacHttpClient.exeForBean(API.POOL_POOLTOCREATELIST, poolParam.getData());
	        if(poolRb != null && poolRb.isOK()) {
	        	JSONArray dataArray = poolRb.getJSONArray("Pool");
	        	JSONArray newPoolArray = new JSONArray();
	        	int size = dataArray.size();
	        	for(int i = 0; i < size; i++) {
	        		JSONObject job = dataArray.getJSONObject(i);
	        		// The type code is looked up from deviceType read as a string, while the
	        		// branch below compares it as an Integer.
	        		String poolName = DeviceType.findByType(job.getString("deviceType")).getCode();
	        		Integer deviceType = job.getInteger("deviceType");
	        		
        			if (DeviceType.hcs1.getType().equals(deviceType) 
	        				|| DeviceType.hcs2.getType().equals(deviceType) 
	        				|| DeviceType.hcs3.getType().equals(deviceType)
	        				|| DeviceType.pstor.getType().equals(deviceType)) {
	        			
	        			// Only the first DevPool entry is used, and its ID is cut to at most 19
	        			// characters.
	        			String devPoolID = job.getJSONArray("DevPool").getJSONObject(0).getString("devPoolID");
	        			if (devPoolID.length() > 19) {
	        				devPoolID = devPoolID.substring(0, 19);
						}
	        			poolName += "_" + devPoolID;
					}
	        		
	        		// Math.random() is below 1, so the suffix lies between 1000 and 9999. Example:
	        		// 0.5 gives (0.5 * 9 + 1) * 1000 = 5500, producing a name like
	        		// code_devPoolID_5500.
	        		poolName += "_" + (int)((Math.random() * 9 + 1) * 1000);
	        		job.put("poolName", poolName);
	        		
	        		newPoolArray.add(job);
	        	}
	        	
	        	// The Pool array is replaced with the rebuilt one, which holds the same row
	        	// objects in the same order.
	        	poolRb.remove("Pool");
	        	poolRb.put("Pool", newPoolArray);
	        }
	        
	        return renderRetBean(poolRb);
	    }
	    
	    /**
	     * Validates each requested pool and builds its create request, filling securityParam for
	     * hcs3 from the bucket's settings. It sends all pools in one batch and sums up which ones
	     * failed.
	     */
	    @ApiOperation("批量创建资源池")
	    @RequestMapping(value = "/createPoolBatch", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	    public Render createPoolBatch(HttpServletRequest request, @RequestBody Map<String, Object> map) {
	        if (map.get("Pool") == null) {
	        	return error(i18n("store.valid.param_error"));
			}
	        
	        List<Map<String, Object>> paramList = (List<Map<String, Object>>) map.get("Pool");
	        log.info("批量创建资源池,数量={}",paramList == null ? 0 : paramList.size());
	        List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
	        StringBuilder sb= new StringBuilder();
	        for(Map<String, Object> data : paramList){
	        		// Validation errors are collected for every pool, each appended as
	        		// ",poolName:message". Any such error rejects the whole batch before a remote
	        		// call is made.
	        		if(data.get("deviceType") == null 
	        				|| data.get("domainID") == null || data.get("poolName") == null || data.get("poolType") == null  || data.get("poolClassifications") == null
	        				|| data.get("securityStrategy") == null || data.get("DevPool") == null){

	        			sb.append(",").append(data.get("poolName")).append(":").append(i18n("store.device.imp_fieldIsNull"));
	        			continue;
	        		}
			        // A poolName longer than 32 characters is rejected.
			        if (data.get("poolName").toString().length()>32) {
			        	sb.append(",").append(data.get("poolName")).append(":").append(i18n("store.pool.field.lengthFail"));
			        	continue;
					}
			        ParamBuilder poolParam = ParamBuilder.create().putMust("domainID", data.get("domainID"))
			        		.putMust("poolName", data.get("poolName"))
			                .putMust("poolType", ToolNumber.toInteger(data.get("poolType")))
			                .putMust("poolClassifications", ToolNumber.toInteger(data.get("poolClassifications")))
			                .putOptional("poolSize", ToolNumber.toInteger(data.get("poolSize")))
			                .putOptional("coverStrategy", ToolNumber.toInteger(data.get("coverStrategy")))
			                .putOptional("cycle", ToolNumber.toInteger(data.get("cycle")))
			                .putOptional("speed", ToolNumber.toInteger(data.get("speed")))
			                .putMust("securityStrategy", ToolNumber.toInteger(data.get("securityStrategy")))
			                .putOptional("securityParam", data.get("securityParam"))
			                .putOptional("lockLimit", data.get("lockLimit"))
			                .putMust("private", data.get("private") == null? Integer.valueOf(0) : ToolNumber.toInteger(data.get("private")))
			                .putOptional("description", data.get("description"))
			                .putMust("DevPool", data.get("DevPool"))
			                ;
			        
			        //mapPool 资源池映射方式
			        Integer deviceType = ToolNumber.toInteger(data.get("deviceType"));
			        // hcs1, hcs2, hcs3 and pstor get mapPool 1, and every other type gets 3.
			        if (DeviceType.hcs1.getType().equals(deviceType) 
			        		|| DeviceType.hcs2.getType().equals(deviceType) 
	        				|| DeviceType.hcs3.getType().equals(deviceType)
	        				|| DeviceType.pstor.getType().equals(deviceType)) {
						poolParam.putMust("mapPool", 1);
					}else {
						poolParam.putMust("mapPool", 3);
					}
					
					//先通过deviceID获取设备信息，再查询桶列表生成securityParam
					if (deviceType.intValue() == DeviceType.hcs3.getType()) {
						List<Map<String,String>> devPool =(List<Map<String, String>>) data.get("DevPool");
						if (devPool != null && devPool.size() > 0) {
							//获取accesskey
							ParamBuilder deviceParam = ParamBuilder.create().putMust("deviceID", devPool.get(0).get("deviceID"));
							RetBean deviceRb = sacHttpClient.exeForBean(API.DEVICE_DETAIL, deviceParam.getData());
							//查询桶列表 devPoolID为桶名
							RetList ret = CliHttp.me().exeForList(deviceRb.getString("ip"),
									HcsHp.https_a_en, Hcs.cluster_bucket_list, "5120", deviceRb.getString("accessKey"));
							if (ret != null && ret.getRet()) {
								List<JSONObject> jobList = (List<JSONObject>) ret.get("list");
								String devPoolID = devPool.get(0).get("devPoolID");
								for (JSONObject job : jobList) {
									// The bucket whose name equals devPoolID sets securityParam to
									// "ec_n+ec_m:ec_k" and overrides the client's value. Example:
									// 4, 2 and 1 give "4+2:1". If no bucket matches or the listing
									// fails, the client's securityParam stays.
									if (devPoolID.equals(job.getString("bucket_name"))) {
										String securityParam = job.getString("ec_n") + "+" + job.getString("ec_m")
											+ ":" + job.getString("ec_k");
										poolParam.putOptional("securityParam", securityParam);
									}
								}
							}
							
						}
					}
					
					dataList.add(poolParam.getData());	
				}
	        String errorinfo = sb.toString();
	        if (errorinfo.length()>0) {
				return error(errorinfo);
			}
	        
	        // All validated pools travel in one request under the key Pool.
	        RetBean poolAddBatchRb = sacHttpClient.exeForBean(API.POOL_CREATEPOOLBATCH, ParamBuilder.create().putMust("Pool", dataList).getData());
	        int errCount = 0;
	        if(poolAddBatchRb.isOK()){
	        		List<Map<String,Object>> resultList = (List<Map<String, Object>>) poolAddBatchRb.get("Result");
	        		for(Map<String,Object> resultMap : resultList){
	        			Object errorCode = resultMap.get("errorCode");
	        			if(errorCode != null && errorCode.toString().length() != 0 
	        					&& !"0".equals(errorCode.toString())){
	        				// Here errorinfo starts empty, because a non-empty value returned
	        				// earlier, and it gains ",poolName" for each failed pool.
	        				log.error("批量创建资源池操作失败,poolName={},errorMsg={}",resultMap.get("poolName"),i18n(errorCode.toString()));
	        				errCount++;
	        				errorinfo += ("," + resultMap.get("poolName"));
	        			}
	        		}
	        		if(errCount == 0){
	        			return success();
	        		}
	        		// Example: 5 pools with 2 failing give the arguments 3, 2 and ",p1,p4" for the
	        		// message.
	        		return error(MessageFormat.format(i18n("store.onekey.createPoolFail1"), dataList.size() - errCount, errCount, errorinfo));
	        }
	        // Reached only when the batch call itself failed, and the remote reply is rendered
	        // unchanged.
	        return renderRetBean(poolAddBatchRb);
	    }
	    
	    /**
	     * Writes a Render as JSON text with a text/html content type, for the import endpoint,
	     * which returns void. A null result writes nothing.
	     */
	    private void write(HttpServletResponse response, Render result) {
			if (result == null) {
				return;
			}
			PrintWriter writer = null;
			try {
				response.setContentType("text/html; charset=utf-8"); 
				writer = response.getWriter();
				writer.write(JSON.toJSONString(result));
				writer.flush();
			} catch (Exception e) {
				
			}finally{
				try {
					if (writer != null) {
						writer.close();	
					}
				} catch (Exception e) {
				}
			}
		}
}
