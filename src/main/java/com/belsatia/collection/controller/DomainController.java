/*
 * Exposes JSON POST endpoints under /store/domain that manage storage domains and the devices
 * inside them. Each endpoint calls the platform API through SacHttpClient and mirrors the outcome
 * into local tables through DomainMapper, DeviceMapper and DeviceService. Write endpoints call the
 * platform first, change local rows only when the returned RetBean reports OK, and then record an
 * operation log through the inherited log helper. List endpoints take the platform's JSON array,
 * enrich each entry with storage counts and capacity from local rows, and put the array back into
 * the RetBean before rendering it. Endpoints that take comma-separated IDs handle a single ID on
 * its own path and otherwise loop over the IDs, and the delete loops count their failures for the
 * reply.
 */
package com.belsatia.collection.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.collection.constant.DeviceType;
import com.belsatia.collection.dao.DeviceMapper;
import com.belsatia.collection.dao.DomainMapper;
import com.belsatia.collection.ro.DomainSupport;
import com.belsatia.collection.service.DeviceService;
import com.belsatia.common.tool.ParamBuilder;
import com.belsatia.common.tool.ToolNumber;
import com.belsatia.common.tool.ToolParamCheck;
import com.belsatia.common.tool.ToolRsaUtils;
import com.belsatia.platform.api.AESSO;
import com.belsatia.platform.api.API;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.platform.controller.BaseController;
import com.belsatia.platform.dto.Render;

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
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every handler binds the JSON body to a Map and answers with a Render built by the inherited
 * error, success or renderRetBean helpers, and i18n turns message keys into text.
 */
@RestController
@RequestMapping("/store/domain")
public class DomainController extends BaseController{

	private static final Logger log = LoggerFactory.getLogger(DomainController.class);
	/**
	 * Platform API client: exeForBean sends an API constant with a parameter map and returns a
	 * RetBean whose isOK result decides whether local tables are touched. It also supplies the
	 * AK/SK pair whose SK is the encryption key in domainCreate.
	 */
	@Autowired
	private SacHttpClient sacHttpClient;
	@Autowired
	private DeviceService deviceService;

	/**
	 * Local domain table, read by ID and updated to keep domainName, switchPlan and backupdeviceID
	 * in step with the platform.
	 */
	@Autowired
	private DomainMapper domainMapper;

	/**
	 * Local device queries: findByMap and findHcs give the storage count and capacity gives the
	 * capacity figures of a domain, while getById and getByIdExt give the capacity of one device.
	 */
	@Autowired
	private DeviceMapper deviceMapper;
	
	/**
	 * Lists one page of domains from the platform, then adds storageCount, totalSpace, freeSpace
	 * and used to every entry from local data.
	 */
	@ApiOperation(value="域列表", notes="域分页列表")
    @RequestMapping(value = "/list", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render domainList(HttpServletRequest request, @RequestBody Map<String, Object> map) {
        if (map.get("maxKeys") == null) {
           return error(i18n("store.valid.param_error"));
        }

        // The same builder is reused in the loop below: each pass overwrites domainID, so every
        // mapper query receives marker, maxKeys and the current domain's ID together.
        ParamBuilder pber=ParamBuilder.create()
        .putOptional("marker", map.get("marker"))
        .putMust("maxKeys", map.get("maxKeys"));
        RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_LIST, pber.getData());
        if(rb.isOK()) {
    		// A failed call, or an absent or empty Domain array, returns the platform reply
    		// unchanged and skips both the sync and the enrichment.
    		String domainJson = rb.getString("Domain");
    		if (domainJson == null || domainJson.length() ==0) {return renderRetBean(rb);}
    		
    		// 同步数据
    		deviceService.syncDomain();
    		
    		//数据查找 
    		JSONArray jsonArr = JSON.parseArray(domainJson);
    		// Entries are changed in place inside jsonArr, which then replaces the Domain value in
    		// the reply at the end.
    		int j = jsonArr.size();
    		for (int i=0; i<j; i++) {
    			JSONObject jsonObj = jsonArr.getJSONObject(i);
    			//每个域再查每个存储区 
    			pber.putMust("domainID", jsonObj.get("domainID"));
    			//根据type类， 存储区数 
    			Integer type = (Integer) jsonObj.get("type");
    			int storageCount = 0;
    			// Types 1 to 3 count rows from findHcs, while a missing type or any type above 3
    			// counts rows from findByMap. For example, a type 2 domain with three HCS rows
    			// gets storageCount 3, and a type 5 domain with no rows gets 0. A null list leaves
    			// the count at 0.
    			if(type==null||type>3) {
    				List<Object> nodeList=deviceMapper.findByMap(pber.getData());
    				if(nodeList!=null) {
    	    			storageCount = nodeList.size();
    	    		}
    			}else {
    				List<Object> nodeList=deviceMapper.findHcs(pber.getData());
    				if(nodeList!=null) {
    	    			storageCount = nodeList.size();
    	    		}
    			}
    			//存储数目
    			jsonObj.put("storageCount", storageCount);
    			//容量获取 	
    			Map<String, Object> capacity=deviceMapper.capacity(pber.getData());
    			//存储数 且容量不为空
    			if(storageCount>=1&&capacity!=null) {
    				// Capacity figures are copied only when the domain has at least one storage
    				// and the capacity query returned a row. Otherwise all three fields are set to
    				// 0, so a domain with no storage never shows stale capacity.
    				jsonObj.put("totalSpace", capacity.get("totalSpace"));
    				jsonObj.put("freeSpace", capacity.get("freeSpace"));
    				jsonObj.put("used", capacity.get("used"));
    			}else {
    				jsonObj.put("totalSpace", 0);
    				jsonObj.put("freeSpace",0);
    				jsonObj.put("used", 0);
    			}

    		}
    		// The enriched array replaces the raw JSON string, so the client receives the added
    		// fields.
    		rb.put("Domain", jsonArr);
    		return renderRetBean(rb);
        }

        return renderRetBean(rb);
        
    }
	
	/**
	 * Reads one domain from the local table by domainID and adds its storage count and capacity,
	 * computed as in domainList but queried with the whole request map.
	 */
	@ApiOperation(value="域单个", notes="域单个")
    @RequestMapping(value = "/view", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render view(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		//数据查找 
		Map jsonObj = domainMapper.getById((String) map.get("domainID"));
		//有数据
		if(jsonObj!=null && jsonObj.get("type")!=null) {
			
			//根据type类， 存储区数 
			Integer type = Integer.parseInt((String) jsonObj.get("type"));
			int storageCount = 0;
			// The local row keeps type as a string, so it is parsed here. Types 1 to 3 use findHcs
			// and higher types use findByMap.
			if(type==null||type>3) {
				List<Object> nodeList=deviceMapper.findByMap(map);
				if(nodeList!=null) {
	    			storageCount = nodeList.size();
	    		}
			}else {
				List<Object> nodeList=deviceMapper.findHcs(map);
				if(nodeList!=null) {
	    			storageCount = nodeList.size();
	    		}
			}
			//存储数目
			jsonObj.put("storageCount", storageCount);
			//清空备份设备
			if(storageCount==0) {
				// When no storage remains, this read also writes to the table: the domain's
				// backupdeviceID is set to an empty string.
				ParamBuilder dmParam=ParamBuilder.create()
				.putMust("domainID", jsonObj.get("domainID"))
				.putMust("backupdeviceID", "");
				domainMapper.update(dmParam.getData());
			}
			//容量获取 	
			Map<String, Object> capacity=deviceMapper.capacity(map);
			//存储数 且容量不为空
			if(storageCount>=1&&capacity!=null) {
				// Capacity follows the same rule as in domainList: copied only when storageCount
				// is at least 1 and a capacity row exists, otherwise zeros.
				jsonObj.put("totalSpace", capacity.get("totalSpace"));
				jsonObj.put("freeSpace", capacity.get("freeSpace"));
				jsonObj.put("used", capacity.get("used"));
			}else {
				jsonObj.put("totalSpace", 0);
				jsonObj.put("freeSpace",0);
				jsonObj.put("used", 0);
			}
		}
        // When the row is missing or has no type, whatever getById returned is sent back as is,
        // which can be null, and no counts are added.
        return success(jsonObj);
    }
	
	/**
	 * Creates a domain on the platform and locally. When isCvs is true and the type is 1 to 4, it
	 * also adds a device on the platform, stores it locally and associates it with the new domain.
	 */
	@ApiOperation("创建域")
    @RequestMapping(value = "/create", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render domainCreate(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		log.info("domainCreate [New increase area] operation,domainName={},devType={}",map.get("domainName"),map.get("type"));
        // type must be present and integer text: 2 or "2" passes, while "x" or a missing value
        // ends the request before any platform call.
        if (map.get("domainName")== null || map.get("type") == null || !ToolNumber.isInteger(map.get("type").toString())) {
            return error(i18n("store.valid.param_error"));
        }
        // Normalising type to a string lets the "1".equals checks below match whether the client
        // sent a JSON number or a string.
        map.put("type", map.get("type").toString());
        // Types 1, 2 and 3 must carry deviceName, ip, port, userName and password keys, but the
        // values may still be empty.
        if ("1".equals(map.get("type")) || "2".equals(map.get("type"))  || "3".equals(map.get("type"))) {
        	if(!(map.containsKey("deviceName") && map.containsKey("ip") && map.containsKey("port") && map.containsKey("userName") && map.containsKey("password"))){
        		return error(i18n("store.valid.param_error"));
            }
        }
        // The platform receives domainName plus switchPlan and devType converted to integers.
        ParamBuilder domainParam=ParamBuilder.create();
        domainParam.putMust("domainName", map.get("domainName"))
        .putMust("switchPlan", ToolNumber.toInteger(map.get("switchPlan")))
        .putMust("devType", ToolNumber.toInteger(map.get("type")));

        RetBean rbDomain = sacHttpClient.exeForBean(API.DOMAIN_CREATE, domainParam.getData());

        // Before the local insert, devType in the request map is replaced by the code of the
        // DeviceType found for the type string. The local row therefore holds that code, while the
        // platform was sent the integer type.
        map.put("devType", DeviceType.findByType(String.valueOf(map.get("type"))).getCode());
        if(rbDomain.isOK()) {
        	// The platform's new domainID is copied into the request map, so the local row is
        	// inserted under the same ID. A failed remote create inserts nothing locally.
        	map.put("domainID",  rbDomain.get("domainID"));
        	domainMapper.insert(map);
            // isCvs must be the JSON boolean true: a string "true" does not pass
            // Boolean.TRUE.equals, and the domain is then created without a device.
            if (Boolean.TRUE.equals(map.get("isCvs")) && ("1".equals(map.get("type")) || "2".equals(map.get("type")) || "3".equals(map.get("type")) || "4".equals(map.get("type")))) {
            	log.info("domainCreate [add device] operation,devType={},ip={},port={},userName={}",map.get("type"),map.get("ip"),map.get("port"),map.get("userName"));
                ParamBuilder deviceParam=ParamBuilder.create();

                String pwdSrc="";
                String skSrc="";

                 pwdSrc=(String)map.get("password");

                if(pwdSrc!=null&&!"".equals(pwdSrc)) {
                    // The SK of the platform AK/SK pair is the AES key for stored secrets, so a
                    // password cannot be accepted without it, and the new domain is deleted again.
                    if(sacHttpClient.getAKSKOrNull()==null) {
                        deleteCreatedDomain(rbDomain.get("domainID"));
                        return error(i18n("store.import.device.getAkSk_error"));
                    }
                    // The password is passed through ToolRsaUtils.decrypt. If the result equals
                    // the mask "************", no password is sent to the platform. Otherwise it
                    // is AES-encrypted with the SK and sent as Base64.
                    pwdSrc=ToolRsaUtils.decrypt(pwdSrc);
                    if(!("************").equals(pwdSrc)){
                        String pwdEnc= AESSO.encryptBase64(pwdSrc, sacHttpClient.getAKSKOrNull().getSK());
                        deviceParam.putOptional("password", pwdEnc);
                    }
               }

                // The sk goes through the same steps, but the AK/SK check only runs once the value
                // is known not to be the mask. The request map's sk becomes the encrypted value,
                // or null for the mask, before it is stored locally.
                skSrc = (String)map.get("sk");
                if(skSrc!=null&&!"".equals(skSrc)){
                    skSrc=(String)map.get("sk");
                    String skDec = ToolRsaUtils.decrypt(skSrc);
                    if(!("************").equals(skDec)){
                        if(sacHttpClient.getAKSKOrNull()==null) {
                            deleteCreatedDomain(rbDomain.get("domainID"));
                            return error(i18n("store.import.device.getAkSk_error"));
                        }

                        String skEnc= AESSO.encryptBase64(skDec, sacHttpClient.getAKSKOrNull().getSK());
                        deviceParam.putOptional("sk", skEnc);
                        map.put("sk", skEnc);
                    }else{
                        map.put("sk",null);
                    }
                }
                
                deviceParam.putMust("deviceName", map.get("deviceName"))
                .putMust("deviceType", ToolNumber.toInteger(map.get("type")))
                .putMust("ip", map.get("ip"))
                .putMust("port", ToolNumber.toInteger(map.get("port")))
                .putOptional("ak", map.get("ak"))
                .putOptional("userName", map.get("userName"))
                .putOptional("kmsPssPort", ToolNumber.toInteger(map.get("kmsPssPort")))
                .putOptional("picUploadPort", ToolNumber.toInteger(map.get("picUploadPort")))
                .putOptional("picDownloadPort", ToolNumber.toInteger(map.get("picDownloadPort")))
                .putOptional("picUploadPortHttps", ToolNumber.toInteger(map.get("picUploadPortHttps")))
                .putOptional("picDownloadPortHttps", ToolNumber.toInteger(map.get("picDownloadPortHttps")))
                .putOptional("netZoneID", map.get("netZoneID"));
				// Adds the device on the platform. Only success leads to the local device insert
				// and the association below.
				RetBean rbDevice=sacHttpClient.exeForBean(API.DEVICE_ADD, deviceParam.getData());

                if(rbDevice.isOK()) {
                	// deviceID from the platform and deviceType, set equal to type, are written
                	// into the request map, which deviceService.insert then stores as the device
                	// row.
                	map.put("deviceID", rbDevice.get("deviceID"));
                	map.put("deviceType", map.get("type"));
                	// The local device record gets the AES-encrypted password, or null when the client
                	// sent the mask.
                	if(!("************").equals(pwdSrc)){
                		map.put("password", deviceParam.getData().get("password"));
                	}else{
                		map.put("password",null);
                	}
                	// The local device row is inserted before the association is attempted, so it
                	// stays in place even if the association fails.
                	deviceService.insert(map);
                	log.info("domainCreate [Operation area operation] Operation,domainID={},deviceID={}",rbDomain.get("domainID"), rbDevice.get("deviceID"));

                	// Blocks the request thread for 3 seconds before associating. An interruption
                	// only prints its stack trace, and the flow continues.
                	try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                	
                	ParamBuilder relationParam=ParamBuilder.create()
                            .putMust("domainID", rbDomain.get("domainID"))
                            .putMust("deviceID", rbDevice.get("deviceID"));
                    // Associates the new device with the new domain on the platform. On success
                    // the same domainID and deviceID are written to the local device row.
                    RetBean rbAssociate=sacHttpClient.exeForBean(API.DOMAIN_DEVICE_ADD, relationParam.getData());
                    if(rbAssociate.isOK()) {
                    	deviceService.update(relationParam.getData());
                    	log(request, "store.domain.create_okall", map);
                        return success(i18n("store.domain.rs_AddOk"));
                    }else {
                    	log(request, "store.domain.create_fail3", map);
                    	// A failed association still returns success(true, ...), with the
                    	// platform's error text appended to the message, and both the domain and
                    	// the device are kept.
                    	return success(true,i18n("store.domain.rs_AddRelFail")+i18n(rbAssociate.getErrorCode()));
                    }
                }else {
                	log(request, "store.domain.create_fail2", map);
                    // The device add failed, so the remote domain and the local row inserted above
                    // are deleted again.
                    deleteCreatedDomain(rbDomain.get("domainID"));
                    return renderRetBean(rbDevice);
                }
            }else {
            	// Either no device was requested or the type was above 4, so only the domain
            	// exists and the reply is the rendered domain result.
            	log(request, "store.domain.create_ok", map);
            }
        }else {
        	log(request, "store.domain.create_fail", map);
        }

        return renderRetBean(rbDomain);
    }

    /** Deletes a domain that domainCreate made, on the platform and in the local table. */
    private void deleteCreatedDomain(Object domainID) {
        // The platform delete result is not checked: the local row is removed whatever the
        // platform answers.
        sacHttpClient.exeForBean(API.DOMAIN_DELETE, ParamBuilder.create().putMust("domainID", domainID).getData());
        domainMapper.deleteById(String.valueOf(domainID));
    }


    /**
     * Deletes one domain or a comma-separated list of domains, on the platform first and locally
     * only for IDs the platform accepted.
     */
    @ApiOperation("删除域")
    @RequestMapping(value = "/delete", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render domainDelete(HttpServletRequest request, @RequestBody Map<String, Object> map) {
        if (map.get("domainID") == null) {
            return error(i18n("store.valid.param_error"));
        }

        log.info("domainDelete operation,domainID={},domainNames={}",map.get("domainID"),map.get("domainName"));

        // toString allows a numeric ID. Splitting "a,b" gives two IDs, and "a," gives one because
        // String.split drops trailing empty strings.
        String domainIDs = map.get("domainID").toString();
    	String[] domainIDArr = new String[0];
    	//domain ID
    	 if (domainIDs != null && domainIDs.trim().length() != 0)
    	 {
    		 // A blank domainID leaves the array empty. The loop below then runs zero times and
    		 // the batch success message is returned.
    		 domainIDArr=domainIDs.split(",");
     	}

    	 // With exactly one ID, the platform reply itself is rendered, so the client sees the
    	 // platform's own error on failure.
    	 if(domainIDArr.length==1) {
    		 ParamBuilder domainParam=ParamBuilder.create()
    		 .putMust("domainID", map.get("domainID"));
    		 
    		 RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_DELETE, domainParam.getData());
    		 if(rb.isOK()) {
    			 domainMapper.deleteById((String) map.get("domainID"));
    			 log(request, "store.domain.delete_ok", map);
    		 }else {
    			 log(request, "store.domain.delete_fail", map);
    		 }
    		 return renderRetBean(rb);
    	 }
    	 
    	 //多个
    	 int errCount=0;
    	 for (String domainID : domainIDArr) {
    		 ParamBuilder domainParam=ParamBuilder.create()
    		 .putMust("domainID", domainID);
    		 RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_DELETE, domainParam.getData());
    		 // In the loop, a null or failed reply counts as an error and leaves that domain's
    		 // local row in place, and the loop goes on to the next ID.
    		 if(rb!=null&&rb.isOK()) {
    			 domainMapper.deleteById(domainID);
    		 }else {
    			 errCount++;
    		 }
    	 }	 

        // resultMap is used only for the failure log. The success log receives the original
        // request map.
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("domainID", domainIDArr);
        if(errCount==0) {
        	log( request, "store.domain.delete_batch_ok", map);
            return success(i18n("store.domain.rs_DelOk"));
        }else {
        	// For "a,b,c" with one failure, sucCount is 2 and errCount is 1, and these two numbers
        	// fill the first and second placeholders of the failure message.
        	resultMap.put("sucCount", domainIDArr.length-errCount);
        	resultMap.put("errCount", errCount);
        	log(request, "store.domain.delete_batch_fail", resultMap);
        	return error(MessageFormat.format(i18n("store.domain.rs_DelFail"),(domainIDArr.length-errCount),errCount));
        }
        
    }

    /**
     * Updates domainName and switchPlan on the platform and, only on success, writes the same
     * three values to the local row.
     */
    @ApiOperation("修改域信息")
    @RequestMapping(value = "/update", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render domainUpdate(HttpServletRequest request, @RequestBody Map<String, Object> map) {
        if (map.get("domainID") == null) {
            return error(i18n("store.valid.param_error"));
        }
        
        log.info("domainUpdate Operation,domainID={},domainName={}",map.get("domainID"),map.get("domainName"));
        ParamBuilder domainParam=ParamBuilder.create()
        .putMust("domainID", map.get("domainID"))
        .putMust("domainName", map.get("domainName"))
        .putMust("switchPlan", ToolNumber.toInteger(map.get("switchPlan")));
        RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_UPDATE, domainParam.getData());
        if(rb.isOK()) {
        	domainMapper.update(domainParam.getData());
        	log(request, "store.domain.update_ok", map);
        }else {
        	log(request, "store.domain.update_fail", map);
        }
        return renderRetBean(rb);
    }

    /**
     * Lists one page of the devices in a domain and marks each one with storageCount, capacity and
     * a CVR collection status derived from the domain's backup device.
     */
    @ApiOperation("查询域内存储设备列表")
    @RequestMapping(value = "/device/list", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render domainDeviceList(HttpServletRequest request, @RequestBody Map<String, Object> map) {
        if (map.get("domainID") == null || map.get("maxKeys") == null) {
            return error(i18n("store.valid.param_error"));
        }
        /**
         * 查询域内存储设备列表
         * */
        ParamBuilder domainParam=ParamBuilder.create()
        .putMust("domainID", map.get("domainID"))
        .putMust("inDomain",1)
        .putOptional("marker", map.get("marker"))
        .putMust("maxKeys", map.get("maxKeys"));
        RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_DEVICE_LIST, domainParam.getData());

		// nPlusOneDevices stays null unless the domain has a backupdeviceID and the CVR query
		// succeeds. In that case every device gets cfgStatus "1".
		ParamBuilder nPlusOneDevices = null;
		Map domain = domainMapper.getById((String) map.get("domainID"));
		String backupdeviceID = domain == null ? null : (String) domain.get("backupdeviceID");
		if(!StringUtils.isEmpty(backupdeviceID)){
			// The lookup asks for at most 100 entries with type 3 for the backup device, so only
			// devices within that one page can be marked as collected.
			ParamBuilder cvrParam = ParamBuilder.create()
					.putMust("deviceID", backupdeviceID)
					.putMust("type", 3)
					.putMust("maxKeys",100);
			RetBean retBean = sacHttpClient.exeForBean(API.CVR_NPLUSONE, cvrParam.getData());
			if(retBean.isOK()) {
				nPlusOneDevices = ParamBuilder.create();
				String deviceInfo =retBean.getString("DeviceList");
				if(deviceInfo!=null){
					log.debug("Harvest cvr n + 1 harvesting arrangement state:{}",deviceInfo);
					JSONArray jsonArr = JSON.parseArray(deviceInfo);
					int j = jsonArr.size();
					for (int i=0; i<j; i++) {
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						// The builder is used only as a set keyed by deviceID, and the IP stored
						// as the value is never read.
						nPlusOneDevices.putMust((String) jsonObj.get("deviceID"),(String)jsonObj.get("deviceIP"));
					}
				}
			}
		}
		
		//数据查找 
		String deviceJson = rb.getString("Device");
		if (deviceJson != null && deviceJson.length() != 0)
		{
            			Integer type = 0;
			JSONArray jsonArr = JSON.parseArray(deviceJson);
			int j = jsonArr.size();
			for (int i=0; i<j; i++) {
				JSONObject jsonObj = jsonArr.getJSONObject(i);
				type = (Integer)jsonObj.get("deviceType");
				//根据type类， 存储区数 
				int storageCount = 0;
				// Types above 3, or a missing type, count as one storage. Types 1 to 3 count
				// findHcs rows for the whole request: domainID, inDomain, marker and maxKeys, not
				// the single device.
				if(type==null||type>3) {
					storageCount = 1;
				}else {
				List<Object> nodeList=deviceMapper.findHcs(domainParam.getData());
				if(nodeList!=null) {
	    			storageCount = nodeList.size();
	    		}
				}
                				//容量数据
				String deviceID = jsonObj.getString("deviceID");
				// Capacity comes from the local device row. A device without a row gets null
				// totalSpace and freeSpace instead of zero.
				Map<String, Object> objPO =deviceMapper.getById(deviceID);
				jsonObj.put("totalSpace", objPO==null?null:objPO.get("totalSpace"));
				jsonObj.put("freeSpace", objPO==null?null:objPO.get("freeSpace"));
					//CVR采集编排状态  0：已采集   1：未采集
				if(nPlusOneDevices!=null&&nPlusOneDevices.getData().containsKey(deviceID)){
					jsonObj.put("cfgStatus", "0");
				}else{
					jsonObj.put("cfgStatus", "1");
				}
				
				//存储数目
				jsonObj.put("storageCount", storageCount);
				//清空备份设备
				if(storageCount==0) {
					// A zero count clears the backupdeviceID of the domain named in the entry's
					// own domainID field.
					ParamBuilder dmParam=ParamBuilder.create()
					.putMust("domainID", jsonObj.get("domainID"))
					.putMust("backupdeviceID", "");
					domainMapper.update(dmParam.getData());
				}
            }
			rb.put("Device", jsonArr);
		}
        return renderRetBean(rb);
    }

    /**
     * Lists NVR storage in a domain. The pool and strategy filters are forwarded as they are, even
     * when the client left them out.
     */
    @ApiOperation("查询域内存储nvr列表")
    @RequestMapping(value = "/nvr/list", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render domainNvrList(HttpServletRequest request, @RequestBody Map<String, Object> map) {
        if (map.get("domainID") == null || map.get("maxKeys") == null) {
            return error(i18n("store.valid.param_error"));
        }
        /**
         * 查询域内存储nvr的列表
         * */
        ParamBuilder domainParam=ParamBuilder.create()
                .putMust("domainID", map.get("domainID"))
                .putMust("poolClassifications",map.get("poolClassifications"))
                .putMust("poolType",map.get("poolType"))
                .putMust("securityStrategy",map.get("securityStrategy"))
                .putMust("coverStrategy",map.get("coverStrategy"))
                .putOptional("marker", map.get("marker"))
                .putMust("maxKeys", map.get("maxKeys"));
        RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_NVR_LIST, domainParam.getData());
        //数据查找
        String deviceJson = rb.getString("Device");
        if (deviceJson != null && deviceJson.length() != 0)
        {
            JSONArray jsonArr = JSON.parseArray(deviceJson);
            int j = jsonArr.size();
            for (int i=0; i<j; i++) {
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                // Each NVR counts as exactly one storage, given as the string "1" rather than a
                // number.
                jsonObj.put("storageCount", "1");
                //容量数据
                String deviceID = jsonObj.getString("deviceID");
                // Capacity comes from getByIdExt, not getById as in the device list, and a missing
                // row gives nulls.
                Map<String, Object> objPO =deviceMapper.getByIdExt(deviceID);
                jsonObj.put("totalSpace", objPO==null?null:objPO.get("totalSpace"));
                jsonObj.put("freeSpace", objPO==null?null:objPO.get("freeSpace"));
            }
            rb.put("Device", jsonArr);
        }
        return renderRetBean(rb);
    }

    /**
     * Lists NVRs that a resource pool can be expanded with, enriched exactly as in domainNvrList.
     */
    @ApiOperation("查询资源池可以扩容的存储nvr列表")
    @RequestMapping(value = "/nvr/poolUptlist", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render poolNvrList(HttpServletRequest request, @RequestBody Map<String, Object> map) {
        if (map.get("poolID") == null || map.get("maxKeys") == null) {
            return error(i18n("store.valid.param_error"));
        }
        /**
         * 查询资源池可以扩容的存储nvr的列表
         * */
        ParamBuilder domainParam=ParamBuilder.create()
                .putMust("poolID", map.get("poolID"))
                .putOptional("marker", map.get("marker"))
                .putMust("maxKeys", map.get("maxKeys"));
        RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_NVR_UPDATE_LIST, domainParam.getData());
        //数据查找
        String deviceJson = rb.getString("Device");
        if (deviceJson != null && deviceJson.length() != 0)
        {
            JSONArray jsonArr = JSON.parseArray(deviceJson);
            int j = jsonArr.size();
            for (int i=0; i<j; i++) {
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                jsonObj.put("storageCount", "1");
                //容量数据
                String deviceID = jsonObj.getString("deviceID");
                Map<String, Object> objPO =deviceMapper.getByIdExt(deviceID);
                jsonObj.put("totalSpace", objPO==null?null:objPO.get("totalSpace"));
                jsonObj.put("freeSpace", objPO==null?null:objPO.get("freeSpace"));
            }
            rb.put("Device", jsonArr);
        }
        return renderRetBean(rb);
    }
    
	/**
	 * Adds one device or a comma-separated list of devices to a domain. Each success is written to
	 * the local device row, and a device whose standby is "2" becomes the domain's backup device.
	 */
	@ApiOperation("添加设备到域")
	@RequestMapping(value="/device/add",consumes="application/json;charset=UTF-8",produces="application/json;charset=UTF-8",method=RequestMethod.POST)
	public Render deviceAdd(HttpServletRequest request,@RequestBody Map<String,Object> map){
		if(map.get("domainID")==null||map.get("deviceID")==null) {
			return error(i18n("store.valid.param_error"));
		}
		
		log.info("deviceAdd domain,domainID={},deviceID={}",map.get("domainID"),map.get("deviceID"));

        String deviceIDs = map.get("deviceID").toString();
    	String[] deviceIDArr = new String[0];
    	//device ID
    	 if (deviceIDs != null && deviceIDs.trim().length() != 0)
    	 {
    		 // Splitting follows domainDelete: "a," gives one ID, and a blank value gives none,
    		 // which leads to the batch reply with nothing done.
    		 deviceIDArr=deviceIDs.split(",");
     	}

    	 //单个添加设备，需要返回设备名称
    	 if(deviceIDArr.length==1) {
    		 final String deviceID=deviceIDArr[0];
    		 // deviceService.isPstorNew runs on a new thread that is never joined, so it runs
    		 // alongside the platform call and may finish after the reply.
    		 Thread thread=new Thread() {
	      			@Override
	      			public void run() {
	      				deviceService.isPstorNew(deviceID);
	      			}
	      	};
	       thread.start();
    		 
    		 ParamBuilder domainParam=ParamBuilder.create()
    		 .putMust("domainID", map.get("domainID"))
    		 .putMust("deviceID", deviceID);

    		 RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_DEVICE_ADD, domainParam.getData());
    			// The name lookup runs whatever the platform returns, so both the success log and
    			// the failure log can show deviceName. It uses the raw deviceID value, not the
    			// split one.
    			Map dto = deviceService.getById(map.get("deviceID").toString());
    			if(dto!=null) {
    				map.put("deviceName",dto.get("deviceName"));
    			}

    		 if(rb.isOK()) {
    			 // Writes domainID and deviceID to the local device row so that the device belongs
    			 // to the domain.
    			 deviceService.update(domainParam.getData());

    			Map jsonObj = deviceMapper.getById(deviceID);
    			if(jsonObj!=null) {
    				String standby = (String) jsonObj.get("standby");
    				// A standby value of "2" makes this device the domain's backupdeviceID. For
    				// any other value the domain row is left unchanged.
    				if("2".equals(standby)) {
    					ParamBuilder dmParam=ParamBuilder.create()
    					.putMust("domainID", map.get("domainID"))
    					.putMust("backupdeviceID", deviceID);
    					domainMapper.update(dmParam.getData());
    				}
    			}
    			 log(request, "store.domain.addDevice_ok", map);
    		 }else {
    			 log(request, "store.domain.addDevice_fail", map);
    		 }
    		 return renderRetBean(rb);
    	 }
    	 
    	//多个
    	 StringBuilder sb=new StringBuilder();
    	 // Each ID gets its own background thread and platform call. Failed IDs are skipped
    	 // silently, without being counted.
    	 for (final String deviceID : deviceIDArr) {
    		 
    		 Thread thread=new Thread() {
	      			@Override
	      			public void run() {
	      				deviceService.isPstorNew(deviceID);
	      			}
	      	};
	       thread.start();
    		 
    		 ParamBuilder domainParam=ParamBuilder.create()
    		 .putMust("domainID", map.get("domainID"))
    		 .putMust("deviceID", deviceID);
    		 RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_DEVICE_ADD, domainParam.getData());
    			if(rb.isOK()) {
    				deviceService.update(domainParam.getData());
        			Map dto = deviceService.getById(deviceID);
        			if(dto!=null) {
        				// Only devices that were added contribute names, each prefixed by a comma.
        				sb.append(",").append(dto.get("deviceName"));
        			}
    			Map jsonObj = deviceMapper.getById(deviceID);
    			if(jsonObj!=null) {
    				String standby = (String) jsonObj.get("standby");
    				if("2".equals(standby)) {
    					ParamBuilder dmParam=ParamBuilder.create()
    					.putMust("domainID", map.get("domainID"))
    					.putMust("backupdeviceID", deviceID);
    					domainMapper.update(dmParam.getData());
    				}
    			}
    		 }
    	 }

    	 // For names n1 and n2 the builder holds ",n1,n2", and dropping the first character gives
    	 // "n1,n2".
    	 String deviceName = sb.toString();
    	 if(!"".equals(deviceName))
    		 deviceName=deviceName.substring(1);

    	 map.put("deviceName", deviceName);
    	 log(request, "store.domain.addDevice_batch", map);
    	 // The batch reply is the same end message whatever the number of failures.
    	 return success(i18n("store.domain.rs_AddDvcEnd"));
	}

	/**
	 * Removes one device or a comma-separated list of devices from a domain. On success it clears
	 * the device's domainID and clears the domain's backupdeviceID when the removed device was the
	 * standby ("2").
	 */
	@ApiOperation("删除域内设备")
	@RequestMapping(value="/device/delete",consumes="application/json;charset=UTF-8",produces="application/json;charset=UTF-8",method=RequestMethod.POST)
	public Render deviceDelete(HttpServletRequest request,@RequestBody Map<String,Object> map){
		if(map.get("domainID")==null||map.get("deviceID")==null) {
			return error(i18n("store.valid.param_error"));
		}

		log.info("deviceDelete domain,domainID={},deviceID={}",map.get("domainID"),map.get("deviceID"));
        String deviceIDs = map.get("deviceID").toString();
    	String[] deviceIDArr = new String[0];
    	//device ID
    	 if (deviceIDs != null && deviceIDs.trim().length() != 0)
    	 {
    		 deviceIDArr=deviceIDs.split(",");
     	}
    	 //单个删除设备，需要返回设备名称
    	 if(deviceIDArr.length==1) {
    		 ParamBuilder domainParam=ParamBuilder.create()
    		 .putMust("domainID", map.get("domainID"))
    		 .putMust("deviceID", map.get("deviceID"));
    		 
    		 RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_DEVICE_DELETE, domainParam.getData());
    			Map dto = deviceService.getById(map.get("deviceID").toString());
    			if(dto!=null) {
    				map.put("deviceName",dto.get("deviceName"));
    			}
    		 if(rb.isOK()) {
    			// Overwriting domainID with an empty string before the update detaches the device
    			// locally. The backup clearing below therefore takes the domain ID from the
    			// request map, not from this builder.
    			domainParam.putMust("domainID", "");
    			deviceService.update(domainParam.getData());
   			Map jsonObj = deviceMapper.getById((String) map.get("deviceID"));
			if(jsonObj!=null) {
				String standby = (String) jsonObj.get("standby");
				if("2".equals(standby)) {
					ParamBuilder dmParam=ParamBuilder.create()
					.putMust("domainID", map.get("domainID"))
					.putMust("backupdeviceID", "");
					domainMapper.update(dmParam.getData());
				}
			}
    			 log(request, "store.domain.deleteDevice_ok", map);
    		 }else {
    			 log(request, "store.domain.deleteDevice_fail", map);
    		 }
    		 return renderRetBean(rb);
    	 }
    	 //多个
    	 ParamBuilder domainParam = null;
    	 // Unlike the batch add, failures here are counted and change the reply.
    	 int errCount=0;
   	 StringBuilder sb=new StringBuilder();
   	 for (String deviceID : deviceIDArr) {
   		 domainParam=ParamBuilder.create()
    		 .putMust("domainID", map.get("domainID"))
    		 .putMust("deviceID", deviceID);
		RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_DEVICE_DELETE, domainParam.getData());
		if(rb.isOK()) {
			// Same detach step as the single path, done per device after the platform accepted its
			// removal.
			domainParam.putMust("domainID", "");
			deviceService.update(domainParam.getData());
			Map dto = deviceService.getById(deviceID);
			if(dto!=null) {
				sb.append(",").append(dto.get("deviceName"));
			}
			Map jsonObj = deviceMapper.getById(deviceID);
			if(jsonObj!=null) {
				String standby = (String) jsonObj.get("standby");
				if("2".equals(standby)) {
					ParamBuilder dmParam=ParamBuilder.create()
					.putMust("domainID", map.get("domainID"))
					.putMust("backupdeviceID", "");
					domainMapper.update(dmParam.getData());
				}
			}
		}else {
			errCount++;
		}
		
	}

       // Names of removed devices are joined as in deviceAdd, for example ",n1,n2" becomes
       // "n1,n2".
       String deviceName = sb.toString();
	if(!"".equals(deviceName))
		 deviceName = deviceName.substring(1);

    	 map.put("deviceName", deviceName);
       if(errCount==0) {
    	   log(request, "store.domain.deleteDevice_batch_ok", map);
           return success(i18n("store.domain.rs_delOk"));
       }else {
       	// For three IDs with one failure, sucCount is 2 and errCount is 1. Both are written into
       	// the request map for the log and fill the failure message's placeholders.
       	map.put("sucCount", deviceIDArr.length-errCount);
       	map.put("errCount", errCount);
       	log(request, "store.domain.deleteDevice_batch_fail", map);
       	return error(MessageFormat.format(i18n("store.domain.rs_delFail"),(deviceIDArr.length-errCount),errCount));
       }
	}
	
	/**
	 * Lists one page of devices that are in no domain, optionally filtered by deviceType and ip,
	 * with storage counts and capacity added.
	 */
	@ApiOperation("获取不在域内的设备")
	@RequestMapping(value="/device/notinDomain",consumes="application/json;charset=UTF-8",produces="application/json;charset=UTF-8",method=RequestMethod.POST)
	public Render deviceNotinDomain(HttpServletRequest request,@RequestBody Map<String,Object> map){
		if(map.get("maxKeys")==null) {
			return error(i18n("store.valid.param_error"));
		}

		 ParamBuilder domainParam=ParamBuilder.create()
		 .putMust("inDomain", 0)
		 .putOptional("marker", map.get("marker"))
		 .putMust("maxKeys", map.get("maxKeys"))
		 .putOptional("deviceType", map.get("deviceType"))
		 .putOptional("ip", map.get("ip"));
		 
		 RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_DEVICE_NOTINDOMAIN, domainParam.getData());

		// One builder serves every loop pass, and deviceID is overwritten each time, so findHcs
		// only ever sees the current device.
		ParamBuilder param = ParamBuilder.create();
        //数据查找 
		String deviceJson = rb.getString("Device");
		if (deviceJson != null && deviceJson.length() != 0)
		{
			JSONArray jsonArr = JSON.parseArray(deviceJson);
			int j = jsonArr.size();
			for (int i=0; i<j; i++) {
				JSONObject jsonObj = jsonArr.getJSONObject(i);
				 //根据type类， 存储区数 
				Integer type = (Integer) jsonObj.get("deviceType");
				// Types 1 to 3 count HCS nodes per device (left out when the query returns null).
				// Other types count as one storage, as in the in-domain list.
				if(type!=null&&type<=3) {
					param.putMust("deviceID", jsonObj.get("deviceID"));
				List<Object> nodeList=deviceMapper.findHcs(param.getData());
					if(nodeList!=null) {
		    			jsonObj.put("storageCount", nodeList.size());
		    		}
				}else {
					jsonObj.put("storageCount", 1);
				}
				// Capacity from the local device row, with nulls when no row exists.
				Map<String, Object> objPO =deviceMapper.getById(jsonObj.getString("deviceID"));
				jsonObj.put("totalSpace", objPO==null?null:objPO.get("totalSpace"));
				jsonObj.put("freeSpace", objPO==null?null:objPO.get("freeSpace"));
				}
			rb.put("Device", jsonArr);
		}
		 return renderRetBean(rb);
	}
	
	/**
	 * Sets the CVR data-return flags of a device. byEnable and byDelData are sent as integers, and
	 * only when they are present.
	 */
	@ApiOperation("设置cvr数据回传")
	@RequestMapping(value="/setCVRDataBack",consumes="application/json;charset=UTF-8",produces="application/json;charset=UTF-8",method=RequestMethod.POST)
	public Render setCVRDataBack(HttpServletRequest request,@RequestBody Map<String,Object> map){
		// All three values go to the mandatory-parameter check, and a failure returns the
		// parameter error before any platform call.
		Map mustMap=new HashMap();
		mustMap.put("deviceID", map.get("deviceID"));
		mustMap.put("byEnable", map.get("byEnable"));
		mustMap.put("byDelData", map.get("byDelData"));
		if(!ToolParamCheck.mustParamCheckValid(mustMap))return error(i18n("store.valid.param_error"));
		
		// The two flags also go through ToolParamCheck's numeric check before they are parsed
		// below.
		Map numMap=new HashMap();
		numMap.put("byEnable", map.get("byEnable"));
		numMap.put("byDelData", map.get("byDelData"));
		if(!ToolParamCheck.numParamNonStrictCheckValid(numMap))return error(i18n("store.valid.param_error"));
		
		ParamBuilder domainParam = ParamBuilder.create()
				.putMust("deviceID", map.get("deviceID"));
		// Spring's StringUtils.isEmpty treats null and "" as empty, so those flags are left out of
		// the request, and anything else is parsed with Integer.parseInt.
		if(!StringUtils.isEmpty(map.get("byEnable"))){
			domainParam.putMust("byEnable", Integer.parseInt(map.get("byEnable").toString()));
		}
		if(!StringUtils.isEmpty(map.get("byDelData"))){
			domainParam.putMust("byDelData", Integer.parseInt(map.get("byDelData").toString()));
		}
		RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_CVR_DATA_BACK, domainParam.getData());

		if(rb.isOK()){
			log(request,"store.domain.cvr.data_back_ok");
		}else{
			log(request,"store.domain.cvr.data_back_fail");
		}
		return renderRetBean(rb);
	}
	
	/**
	 * Reads a device's CVR data-return setting from the platform. deviceID is the only parameter
	 * and the only one checked.
	 */
	@ApiOperation("获取cvr数据回传")
	@RequestMapping(value="/getCVRDataBack",consumes="application/json;charset=UTF-8",produces="application/json;charset=UTF-8",method=RequestMethod.POST)
	public Render getCVRDataBack(HttpServletRequest request,@RequestBody Map<String,Object> map){
		Map mustMap=new HashMap();
		mustMap.put("deviceID", map.get("deviceID"));
		if(!ToolParamCheck.mustParamCheckValid(mustMap))return error(i18n("store.valid.param_error"));
		
		ParamBuilder domainParam = ParamBuilder.create()
				.putMust("deviceID", map.get("deviceID"));
		RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_GET_CVR_DATA_BACK, domainParam.getData());

		if(rb.isOK()){
			log(request,"store.domain.cvr.data_back_ok");
		}else{
			log(request,"store.domain.cvr.data_back_fail");
		}
		return renderRetBean(rb);
	}

	/**
	 * Builds the list of supported device types from DeviceType, one DomainSupport per constant in
	 * declaration order. No platform call is made.
	 */
	@ApiOperation("获取SAC支持设备能力集")
	@RequestMapping(value="/getDeviceSupport",consumes="application/json;charset=UTF-8",produces="application/json;charset=UTF-8",method=RequestMethod.POST)
	@ResponseBody
	public Render getDeviceSupport(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		List<DomainSupport> deviceSupports = new ArrayList<DomainSupport>();
        for (final DeviceType unit: DeviceType.values()) {
		   // The display name comes from an i18n key built from the type: a type of "1" uses the
		   // key store.domain.type1.
		   final String key="store.domain.type"+unit.getType();
           DomainSupport deviceSupport = new DomainSupport();
           deviceSupport.setDomainName(i18n(key));
           deviceSupport.setType(unit.getType());
           deviceSupports.add(deviceSupport);
        }
       return success(deviceSupports);
	}// getDeviceSupport
}
