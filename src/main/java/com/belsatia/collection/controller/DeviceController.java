/*
 * Exposes REST endpoints under /store/device that manage storage devices by pairing a remote
 * management service, reached through SacHttpClient, with local records held through DeviceService
 * and the mappers. Most write endpoints validate the request map and call the remote API first.
 * They touch the local table only when that call succeeds, so the two stores stay in step.
 * Passwords and secret keys arrive RSA-encrypted from the client, are decrypted with ToolRsaUtils
 * and are re-encrypted with AESSO under the SK of the current AK/SK pair before they are sent on.
 * Listing endpoints merge remote data with local capacity figures, CSV import adds devices row by
 * row and then starts a background sync, and two certificate endpoints gather IP subject
 * alternative names before asking the CA service for a PEM certificate.
 */
package com.belsatia.collection.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.PageInfo;
import com.hikvision.ca.BicCaService;
import com.hikvision.ca.bean.CertInfo;
import com.hikvision.ca.bean.CertServerDto;
import com.hikvision.ca.bean.San;
import com.belsatia.collection.constant.DeviceType;
import com.belsatia.collection.dao.DeviceMapper;
import com.belsatia.collection.dao.DomainMapper;
import com.belsatia.collection.dao.NvrHddMapper;
import com.belsatia.collection.ro.DeviceSupport;
import com.belsatia.collection.service.DeviceService;
import com.belsatia.collection.service.ExportService;
import com.belsatia.collection.service.PStorService;
import com.belsatia.collection.service.SyncDevice;
import com.belsatia.common.tool.ParamBuilder;
import com.belsatia.common.tool.SacConfigTools;
import com.belsatia.common.tool.ToolFile;
import com.belsatia.common.tool.ToolNumber;
import com.belsatia.common.tool.ToolRegex;
import com.belsatia.common.tool.ToolRsaUtils;
import com.belsatia.platform.api.AESSO;
import com.belsatia.platform.api.API;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.platform.controller.BaseController;
import com.belsatia.platform.dto.Render;

import io.swagger.annotations.ApiOperation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 设备管理Controller
 */
@RestController
@RequestMapping("/store/device")
public class DeviceController extends BaseController {

	private static final Logger log = LoggerFactory.getLogger(DeviceController.class);

	/**
	 * Remote API client. Its getAKSKOrNull result gates every path that must AES-encrypt
	 * credentials, because that key's SK is the encryption key.
	 */
	@Autowired
	private SacHttpClient sacHttpClient;
	@Autowired
	private DeviceService deviceService;
	@Autowired
	private DeviceMapper deviceMapper;
	@Autowired
	public PStorService pStorService;
	@Autowired
	private DomainMapper domainMapper;
	@Autowired
	private NvrHddMapper nvrHddMapper;
	@Autowired
	private SyncDevice syncDevice;
	@Autowired
	private ExportService exportService;

	@ApiOperation(value = "设备列表", notes = "设备分页列表")
	@RequestMapping(value = "/list", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render list(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		// Paging taken from the request is prepared by spInit ahead of the query, and PageInfo
		// then reports the page over the returned list.
		spInit(request, map);

		List<Object> list = deviceService.list(map);

		return success(new PageInfo(list));
	}

	@ApiOperation(value = "设备列表刷新", notes = "设备列表刷新，主动同步")
	@RequestMapping(value = "/refresh", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render refresh(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		// The request body is ignored. The detail sync runs on the request thread, and success is
		// returned once syncDetail returns.
		deviceService.syncDetail();
		return success();
	}

	@ApiOperation(value = "获取设备列表", notes = "设备分页列表")
	@RequestMapping(value = "/deviceList", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render deviceList(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		// maxKeys is mandatory because the remote DEVICE_LIST call is built with it as a required
		// parameter. marker is passed only when the client sent one.
		if (map.get("maxKeys") == null) {
			return error(i18n("store.valid.param_error"));
		}
		ParamBuilder deviceListParam = ParamBuilder.create().putOptional("marker", map.get("marker"))
				.putMust("maxKeys", map.get("maxKeys"));
		RetBean rb = sacHttpClient.exeForBean(API.DEVICE_LIST, deviceListParam.getData());
		// When the remote call fails or returns no Device array, the remote result goes back
		// untouched and the local merge is skipped.
		if (!rb.isOK() || rb.get("Device") == null) {
			return renderRetBean(rb);
		}
		// Two local lookups feed the merge: the full local device list for types 4, 5 and 6, and
		// the rows matched by the hcs filter for every other type.
		List<Object> list = deviceService.list(map);
		List<Map> devList = (List<Map>) rb.get("Device");
		Map<String, Object> hcsParam = new HashMap<String, Object>();
		hcsParam.put("hcs", "hcs");

		List<Object> hcsList = deviceService.findByMap(hcsParam);

		// Each remote device map is enriched in place, so rb itself carries the changes. For types
		// 4 to 6 the local space figures are copied verbatim when deviceIDs match.
		for (Map devMap : devList) {
			if (devMap.get("deviceType").toString().equals("4") || devMap.get("deviceType").toString().equals("5")
					|| devMap.get("deviceType").toString().equals("6")) {
				for (Object obj : list) {
					Map devObj = (Map) obj;
					if (devMap.get("deviceID").equals(devObj.get("deviceID"))) {
						devMap.put("freeSpace", devObj.get("freeSpace"));
						devMap.put("totalSpace", devObj.get("totalSpace"));
					}
				}
			} else {
				for (Object obj : hcsList) {
					Map devObj = (Map) obj;
					if (devMap.get("deviceID").equals(devObj.get("deviceID"))) {
						DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
						// Space is overwritten only when both local values are present. Each value
						// is divided by 1024*1024 and printed with two decimals, so 5368709120
						// becomes 5120.00. Otherwise the remote figures stay.
						if (!StringUtils.isEmpty(devObj.get("freeSpace"))
								&& !StringUtils.isEmpty(devObj.get("totalSpace"))) {
							devMap.put("freeSpace", decimalFormat
									.format(Float.parseFloat(devObj.get("freeSpace").toString()) / (1024 * 1024)));
							devMap.put("totalSpace", decimalFormat
									.format(Float.parseFloat(devObj.get("totalSpace").toString()) / (1024 * 1024)));
						}
					}
				}
			}
		}
		// rb still references devList, so the client receives the enriched device maps.
		return renderRetBean(rb);
	}

	/**
	 * 设备详细信息
	 */
	@ApiOperation("设备详细信息")
	@RequestMapping(value = "/detail", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render deviceDetail(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		log.info("detail json:{}", map);
		// Without an ip the request is treated as a one-machine lookup. ip and deviceType come
		// from the local row for deviceID, with "00" appended to the stored type (3 becomes
		// "300"). Both are blanked when no row exists.
		if (StringUtils.isEmpty(map.get("ip"))) {
			Object deviceID = map.get("deviceID");
			Map device = deviceMapper.getById((String) deviceID);
			if (null != device) {
				map.put("ip", device.get("ip"));
				map.put("deviceType", device.get("deviceType") + "00");
			} else {
				map.put("ip", "");
				map.put("deviceType", "");
			}
			map.put("onemachine", true);
		}
		// cloud_id always mirrors deviceID before the service builds the detail.
		map.put("cloud_id", map.get("deviceID"));
		return success(deviceService.detail(map));
	}

	@ApiOperation("添加设备")
	@RequestMapping(value = "/add", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render deviceAdd(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		// All five fields must be present, and deviceType and port must be integer strings.
		// Anything else is rejected before any remote call.
		if (map.get("deviceName") == null || map.get("deviceType") == null || map.get("ip") == null
				|| map.get("port") == null || !ToolNumber.isInteger(map.get("deviceType").toString())
				|| !ToolNumber.isInteger(map.get("port").toString()) || map.get("netZoneID") == null) {
			return error(i18n("store.valid.param_error"));
		}

		// Without an AK/SK pair no credential can be encrypted for the remote service, so the add
		// stops here.
		if (sacHttpClient.getAKSKOrNull() == null) {
			return error(i18n("store.import.device.getAkSk_error"));
		}

		// devType is the code of the DeviceType whose numeric type matches the request's
		// deviceType.
		map.put("devType", DeviceType.findByType(String.valueOf(map.get("deviceType"))).getCode());

		// The remote add runs first. Only on success is the returned deviceID put into the map and
		// the local row inserted, so a remote failure leaves the local table unchanged.
		RetBean rb = deviceService.deviceAdd(map, true);
		if (rb.isOK()) {
			map.put("deviceID", rb.get("deviceID"));
			deviceService.insert(map);
			log(request, "store.device.add_ok", map);
		} else {
			log(request, "store.device.add_fail", map);
		}
		return renderRetBean(rb);
	}

	@ApiOperation("设备校验")
	@RequestMapping(value = "/check", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render check(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		// port, deviceType, userName and password are required. centerPort and port, when present,
		// must consist of digits only.
		if (StringUtils.isEmpty(map.get("port")) || StringUtils.isEmpty(map.get("deviceType"))
				|| StringUtils.isEmpty(map.get("userName")) || StringUtils.isEmpty(map.get("password"))) {
			return error(i18n("store.valid.param_error"));
		}
		if (!StringUtils.isEmpty(map.get("centerPort"))
				&& !ToolRegex.validateRegex("^[0-9]\\d*$", map.get("centerPort").toString())) {
			return error(i18n("store.valid.param_error"));
		}
		if (!StringUtils.isEmpty(map.get("port"))
				&& !ToolRegex.validateRegex("^[0-9]\\d*$", map.get("port").toString())) {
			return error(i18n("store.valid.param_error"));
		}

		// Exactly one mode is accepted: a single deviceIP with no range, or a startIP/endIP range
		// with no deviceIP. Any other mix is a parameter error.
		if (!StringUtils.isEmpty(map.get("deviceIP")) && StringUtils.isEmpty(map.get("startIP"))
				&& StringUtils.isEmpty(map.get("endIP"))) {
			// 单个IP校验
			Render render = checkDeviceOnline(map);
			if (!render.getStatus()) {
				log(request, "store.device.check_fail");
			}
			return render;
		} else if (StringUtils.isEmpty(map.get("deviceIP")) && !StringUtils.isEmpty(map.get("startIP"))
				&& !StringUtils.isEmpty(map.get("endIP"))) {
			// 批量IP校验，按起止IP的最后一段逐个校验
			String startIp = map.get("startIP").toString();
			String endIp = map.get("endIP").toString();
			String ipPrefix = startIp.substring(0, startIp.lastIndexOf(".") + 1);
			int fromSuffix = Integer.parseInt(startIp.substring(startIp.lastIndexOf(".") + 1));
			int toSuffix = Integer.parseInt(endIp.substring(endIp.lastIndexOf(".") + 1));

			int errCount = 0;

			for (int i = fromSuffix; i <= toSuffix; i++) {
				String deviceIP = ipPrefix + i;
				map.put("deviceIP", deviceIP);
				// Each check receives a copy because checkDeviceOnline rewrites centerPort and sk
				// in the map it gets. Without the copy, sk would be re-encrypted again on every
				// iteration.
				Render render = checkDeviceOnline(new HashMap<>(map));
				if (!render.getStatus()) {
					errCount++;
				}
			}
			if (errCount == 0) {
				log(request, "store.device.check_bacth_ok");
				return success(i18n("store.device.check_bacth_ok"));
			} else {
				Map<String, Object> resultMap = new HashMap<>();
				// Successes are the range size minus failures, so suffixes 5 to 8 with one failure
				// report 3 and 1.
				resultMap.put("sucCount", toSuffix - fromSuffix + 1 - errCount);
				resultMap.put("errCount", errCount);
				log(request, "store.device.check_bacth_fail", resultMap);
				return error(MessageFormat.format(i18n("store.device.check_bacth_fail1"),
						toSuffix - fromSuffix + 1 - errCount, errCount));
			}
		} else {
			return error(i18n("store.valid.param_error"));
		}
	}

	public Render checkDeviceOnline(Map<String, Object> map) {
		// The client sends the password RSA-encrypted. An empty decrypted value ends the check
		// with a parameter error before any remote call.
		String pwd = map.get("password").toString();
		pwd = ToolRsaUtils.decrypt(pwd);
		if (StringUtils.isEmpty(pwd)) {
			return error(i18n("store.valid.param_error"));
		}
		if (sacHttpClient.getAKSKOrNull() == null) {
			return error(i18n("store.import.device.getAkSk_error"));
		}

		// The plain password is re-encrypted with AES keyed by the current SK, which is the form
		// the remote detection API receives.
		pwd = AESSO.encryptBase64(pwd, sacHttpClient.getAKSKOrNull().getSK());

		if (!StringUtils.isEmpty(map.get("centerPort"))) {
			// centerPort is normalised to an Integer in the caller's map.
			map.put("centerPort", Integer.parseInt(map.get("centerPort").toString()));
		}

		// sk takes the same RSA-decrypt then AES-encrypt path and replaces the map entry, which is
		// why batch checks pass a copy.
		if (!StringUtils.isEmpty(map.get("sk"))) {
			String sk = map.get("sk").toString();
			sk = ToolRsaUtils.decrypt(sk);
			sk = AESSO.encryptBase64(sk, sacHttpClient.getAKSKOrNull().getSK());
			map.put("sk", sk);
		}

		ParamBuilder pber = ParamBuilder.create().putMust("deviceIP", map.get("deviceIP"))
				.putMust("port", Integer.parseInt(map.get("port").toString()))
				.putMust("deviceType", Integer.parseInt(map.get("deviceType").toString()))
				.putOptional("userName", map.get("userName")).putOptional("password", pwd);

		// ak and sk are sent only when a centerPort was given, and then only if ak is present.
		if (!StringUtils.isEmpty(map.get("centerPort"))) {
			// 需要的话加系统对接端口
			pber.putOptional("centerPort", Integer.parseInt(map.get("centerPort").toString()));
			if (!StringUtils.isEmpty(map.get("ak"))) {
				pber.putOptional("ak", map.get("ak"));
				pber.putOptional("sk", map.get("sk"));
			}
		}
		// 设备在线校验超时时间为15s
		RetBean rb = sacHttpClient.exeForBean(API.DEVICE_ONLINE_DETECTION, pber.getData(), 15000);
		// A failed remote call skips all state handling and reaches the generic failure at the
		// end.
		if (rb.isOK()) {
			// 设备类型2、3、4：userState为3离线时不进行AKSK的检测
			if (map.get("deviceType").toString().equals("2") || map.get("deviceType").toString().equals("3")
					|| map.get("deviceType").toString().equals("4")) {
				// For types 2, 3 and 4 only userState matters. 1 succeeds only if checkAKSKValid
				// agrees, 2 is a password failure, and 3 is offline and skips the AK/SK check. Any
				// other value falls through to the generic failure.
				int userState = Integer.parseInt(rb.get("userState").toString());
				boolean isAKSKValid = false;
				if (userState != 3) {
					isAKSKValid = deviceService.checkAKSKValid(map);
				}
				if (userState == 1) {
					if (isAKSKValid) {
						return success(i18n("store.device.check_ok"));
					} else {
						return error(i18n("store.device.aksk.check_fail"));
					}
				} else if (userState == 2) {
					return error(i18n("store.device.pwd.check_fail"));
				} else if (userState == 3) {
					return error(i18n("store.device.not_online"));
				}
			} else {
				// Other types test the userState/akskState pair in order. userState 1 succeeds
				// with akskState 0 or 1, and with 3 only for type 6. 1 with 2 is an AK/SK failure.
				// After that, either value being 3 means offline, and 2 with 0 is a password
				// failure.
				if (rb.isOK()) {
					int userState = Integer.parseInt(rb.get("userState").toString());
					int akskState = Integer.parseInt(rb.get("akskState").toString());
					if (userState == 1 && akskState == 3 && map.get("deviceType").toString().equals("6")) {
						return success(i18n("store.device.check_ok"));
					} else if (userState == 1 && akskState == 1) {
						return success(i18n("store.device.check_ok"));
					} else if (userState == 1 && akskState == 0) {
						return success(i18n("store.device.check_ok"));
					} else if (userState == 1 && akskState == 2) {
						return error(i18n("store.device.aksk.check_fail"));
					} else if (userState == 3 || akskState == 3) {
						return error(i18n("store.device.not_online"));
					} else if (userState == 2 && akskState == 0) {
						return error(i18n("store.device.pwd.check_fail"));
					}
				}
			}

		}
		// Reached when the remote call failed or no state branch returned, for example userState 2
		// with akskState 1.
		return error(i18n("store.device.check_fail"));
	}

	@ApiOperation("回显修改设备信息")
	@RequestMapping(value = "/echo", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render deviceEcho(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		// The local record is returned for editing with the password replaced by the mask.
		// deviceUpdate and its sk handling recognise that same mask as "unchanged".
		Map data = deviceService.getById((String) map.get("deviceID"));
		if (data == null) {
			return error(i18n("store.valid.param_error"));
		}
		data.put("password", "************");
		ParamBuilder pber = ParamBuilder.create().putMust("deviceID", map.get("deviceID"));
		RetBean rb = sacHttpClient.exeForBean(API.DEVICE_DETAIL, pber.getData());
		// Remote fields are merged only when DEVICE_DETAIL succeeds. centerPort must then parse as
		// an integer. Each optional field becomes an empty string when absent, and a present
		// secretKey is returned as the mask rather than its value.
		if (rb.isOK()) {
			int centerPort = Integer.parseInt(rb.get("centerPort").toString());
			data.put("centerPort", centerPort);
			if (StringUtils.isEmpty(rb.get("accessKey"))) {
				data.put("ak", "");
			} else {
				data.put("ak", rb.get("accessKey"));
			}
			if (StringUtils.isEmpty(rb.get("secretKey"))) {
				data.put("sk", "");
			} else {
				data.put("sk", "************");
			}
			if (StringUtils.isEmpty(rb.get("objPort"))) {
				data.put("objPort", "");
			} else {
				data.put("objPort", rb.get("objPort"));
			}
			if (StringUtils.isEmpty(rb.get("picDownloadPortHttps"))) {
				data.put("picDownloadPortHttps", "");
			} else {
				data.put("picDownloadPortHttps", rb.get("picDownloadPortHttps").toString());
			}
			if (StringUtils.isEmpty(rb.get("picUploadPortHttps"))) {
				data.put("picUploadPortHttps", "");
			} else {
				data.put("picUploadPortHttps", rb.get("picUploadPortHttps").toString());
			}

			if (StringUtils.isEmpty(rb.get("kmsPssPort"))) {
				data.put("kmsPssPort", "");
			} else {
				data.put("kmsPssPort", rb.get("kmsPssPort").toString());
			}
		}
		return success(data);
	}

	@ApiOperation("修改设备信息")
	@RequestMapping(value = "/update", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render deviceUpdate(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		if (map.get("deviceID") == null) {
			return error(i18n("store.valid.param_error"));
		}
		log.info("Rehabilitation facility operation,deviceID={},deviceName={}", map.get("deviceID"),
				map.get("deviceName"));

		// deviceParam collects the remote payload while map is reused for the local update, so
		// both must end up with the same encrypted or cleared credential values.
		ParamBuilder deviceParam = ParamBuilder.create();
		deviceParam.putMust("deviceID", map.get("deviceID"));

		String pwdSrc = "";
		String skSrc = "";
		pwdSrc = (String) map.get("password");
		// A non-empty password means credentials may change. The RSA-decrypted value is compared
		// with the echo mask to tell a real new password from an untouched field.
		if (pwdSrc != null && !"".equals(pwdSrc)) {
			// 需要修改认证信息.
			if (sacHttpClient.getAKSKOrNull() == null) {
				return error(i18n("store.import.device.getAkSk_error"));
			}
			pwdSrc = ToolRsaUtils.decrypt(pwdSrc);
			if (!"************".equals(pwdSrc)) {
				pwdSrc = AESSO.encryptBase64(pwdSrc, sacHttpClient.getAKSKOrNull().getSK());
				deviceParam.putOptional("password", pwdSrc);
				map.put("password", pwdSrc);
				// 存入数据库的数据是加密的
			} else {
				// 提交的是回显用的掩码，不是新密码，不更新密码
				map.put("password", null);
			}
		}

		skSrc = (String) map.get("sk");
		// sk follows the same rule as the password. The mask leaves it unchanged locally by
		// nulling it, and any other value is AES-encrypted for both the remote payload and the
		// local row.
		if (skSrc != null && !"".equals(skSrc)) {
			skSrc = ToolRsaUtils.decrypt(skSrc);
			if (!"************".equals(skSrc)) {
				skSrc = AESSO.encryptBase64(skSrc, sacHttpClient.getAKSKOrNull().getSK());
				deviceParam.putOptional("sk", skSrc);
				map.put("sk", skSrc);
			} else {
				map.put("sk", null);
			}
		}

		// centerPort is converted to an Integer before being copied into the payload and checked
		// below.
		if (!StringUtils.isEmpty(map.get("centerPort"))) {
			map.put("centerPort", Integer.parseInt(map.get("centerPort").toString()));
		}

		// ip and port are also sent as deviceIP and sdkPort. A blank objPort is sent as 0, while
		// the other numeric fields go through ToolNumber.toInteger.
		deviceParam.putOptional("deviceName", map.get("deviceName"))
				.putMust("deviceType", ToolNumber.toInteger(map.get("deviceType")))
				.putOptional("deviceManager", map.get("deviceManager")).putOptional("manufacture", map.get("manufacture"))
				.putOptional("location", map.get("location")).putOptional("description", map.get("description"))
				.putOptional("ip", map.get("ip")).putOptional("port", ToolNumber.toInteger(map.get("port")))
				.putOptional("deviceIP", map.get("ip")).putOptional("sdkPort", ToolNumber.toInteger(map.get("port")))
				.putOptional("standby", ToolNumber.toInteger(map.get("standby")))
				.putOptional("userName", map.get("userName")).putOptional("ak", map.get("ak"))
				.putOptional("kmsPssPort", ToolNumber.toInteger(map.get("kmsPssPort")))
				.putOptional("picUploadPort", ToolNumber.toInteger(map.get("picUploadPort")))
				.putOptional("picDownloadPort", ToolNumber.toInteger(map.get("picDownloadPort")))
				.putOptional("picUploadPortHttps", ToolNumber.toInteger(map.get("picUploadPortHttps")))
				.putOptional("picDownloadPortHttps", ToolNumber.toInteger(map.get("picDownloadPortHttps")))
				.putOptional("netZoneID", map.get("netZoneID")).putOptional("centerPort", map.get("centerPort"))
				.putOptional("objPort",
						StringUtils.isEmpty(map.get("objPort")) ? 0 : Integer.parseInt(map.get("objPort").toString()));

		// A CVR update that sets a non-zero centerPort must carry an ak. This check runs after the
		// payload is built but before any remote call.
		if (ToolNumber.toInteger(map.get("deviceType")) == DeviceType.cvr.getType()
				&& !StringUtils.isEmpty(map.get("centerPort"))
				&& Integer.parseInt(map.get("centerPort").toString()) != 0 && StringUtils.isEmpty(map.get("ak"))) {
			return error(i18n("store.valid.param_error"));
		}

		// Remote update first. The local row is updated only on success, using the map that now
		// holds encrypted or nulled credentials.
		RetBean rb = sacHttpClient.exeForBean(API.DEVICE_UPDATE, deviceParam.getData());
		if (rb.isOK()) {
			deviceService.update(map, true);
			log(request, "store.device.update_ok", map);
		} else {
			log(request, "store.device.update_fail", map);
		}
		return renderRetBean(rb);
	}

	@ApiOperation("删除设备")
	@RequestMapping(value = "/delete", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render deviceDelete(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		if (map.get("deviceID") == null) {
			return error(i18n("store.valid.param_error"));
		}
		log.info("Removal equipment operation,deviceID={}", map.get("deviceID"));

		// deviceID may be a comma-separated list. A blank string yields an empty array, which
		// takes the batch branch and reports success with nothing deleted.
		String deviceIDs = map.get("deviceID").toString();
		String[] deviceIDArr = new String[] {};
		if (null != deviceIDs && deviceIDs.trim().length() != 0) {
			deviceIDArr = deviceIDs.split(",");
		}

		int length = deviceIDArr.length;
		// 单条删除
		if (length == 1) {
			// enforce is forwarded unchanged from the request for both single and batch deletes.
			ParamBuilder deviceParam = ParamBuilder.create().putMust("deviceID", map.get("deviceID"))
					.putMust("enforce", map.get("enforce"));

			// The remote delete runs before the local lookup. The local row is read afterwards
			// only to name the device in the log and to clear hot-standby links.
			RetBean rb = sacHttpClient.exeForBean(API.DEVICE_DELETE, deviceParam.getData());
			Map dto = deviceService.getById(map.get("deviceID").toString());

			if (dto != null) {
				map.put("deviceName", dto.get("deviceName"));
				String standby = (String) dto.get("standby");
				// A local standby value of "2" clears the domain's backupdeviceID, but only when
				// the remote delete succeeded or returned error code 220203280.
				if ("2".equals(standby) && (rb.isOK() || "220203280".equals(rb.getErrorCode()))) {
					// 是热备机
					ParamBuilder dmParam = ParamBuilder.create().putMust("domainID", dto.get("domainID"))
							.putMust("backupdeviceID", "");
					domainMapper.update(dmParam.getData());
				}
			}
			// Error code 220203280 is handled exactly like success: the local row is removed and
			// rb is forced to OK before rendering.
			if (rb.isOK() || "220203280".equals(rb.getErrorCode())) {
				deviceService.deleteById(map.get("deviceID").toString());
				rb.setOK(true);
				log(request, "store.device.delete_ok", map);
			} else {
				log(request, "store.device.delete_fail", map);
			}
			return renderRetBean(rb);
		} else {
			// Batch deletes are independent per ID. A failure is counted and skipped, while
			// earlier successes stay deleted both remotely and locally.
			int errCount = 0; // 错误数量
			StringBuilder sb = new StringBuilder();
			// 批量删除
			for (int i = 0; i < deviceIDArr.length; i++) {
				String deviceID = deviceIDArr[i];
				ParamBuilder deviceParam = ParamBuilder.create().putMust("deviceID", deviceID)
						.putMust("enforce", map.get("enforce"));
				RetBean rb = sacHttpClient.exeForBean(API.DEVICE_DELETE, deviceParam.getData());
				if (rb.isOK() || "220203280".equals(rb.getErrorCode())) {
					Map dto = deviceService.getById(deviceID);
					if (dto != null) {
						sb.append(",").append(dto.get("deviceName"));
						String standby = (String) dto.get("standby");
						if ("2".equals(standby)) {
							// 是热备机
							ParamBuilder dmParam = ParamBuilder.create().putMust("domainID", dto.get("domainID"))
									.putMust("backupdeviceID", "");
							domainMapper.update(dmParam.getData());
						}
					}
					deviceService.deleteById(deviceID);
				} else {
					errCount++;
					continue;
				}
			}
			// Names were joined with a leading comma each, so the first character is dropped,
			// giving "a,b" from ",a,b".
			String deviceName = sb.toString();
			if (errCount == 0) {
				if (!"".equals(deviceName)) {
					deviceName = deviceName.substring(1);
				}
				map.put("deviceName", deviceName);
				log(request, "store.device.delete_batch_ok");
				return success(i18n("store.device.delete_batch_ok"));
			} else {
				Map<String, Object> resultMap = new HashMap<>();
				resultMap.put("errCount", errCount);
				log(request, "store.device.delete_batch_fail", resultMap);
				// Only the failure count is reported. Successful deletions in the same batch are
				// not rolled back.
				return error(MessageFormat.format(i18n("store.device.delete_batch_fail1"), errCount));
			}
		}
	}

	@ApiOperation("云列表")
	@RequestMapping(value = "/cloudName", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render cloudName(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		// The hcs marker is added to the caller's own map before the lookup, and the result is
		// returned without paging.
		map.put("hcs", "hcs");
		List<Object> list = deviceService.findByMap(map);
		return success(list);
	}

	@ApiOperation("云列表")
	@RequestMapping(value = "/cloudList", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render cloudList(HttpServletRequest request) {
		// A fresh parameter map holds only the hcs marker, and paging comes from the request
		// through spInit.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("hcs", "hcs");
		spInit(request, param);
		List<Object> list = deviceService.findByMap(param);
		return success(new PageInfo(list));
	}

	/**
	 * 获取云列表及详情
	 */
	@ApiOperation("获取云列表详情,包含管理节点")
	@RequestMapping(value = "/cloudDetailList", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render cloudDetailList(HttpServletRequest request) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("hcs", "hcs");
		spInit(request, param);
		List<Object> list = deviceService.findByMap(param);
		// Each cloud map is edited in place: its deployMode is resolved if missing, its management
		// nodes are attached under mNode, and fields the client does not need are stripped.
		for (Object obj : list) {
			// 未记录deployMode的在线云，查询云详情补全cloudType和deployMode；deployMode为2时管理节点保留cs_role
			Map<String, Object> cloudMap = new HashMap<String, Object>();
			String ip = ((Map) obj).get("ip").toString();
			cloudMap.put("deviceIP", ip);
			String deviceType = ((Map) obj).get("deviceType").toString();
			cloudMap.put("type", deviceType);
			if (!StringUtils.isEmpty(((Map) obj).get("ak"))) {
				cloudMap.put("ak", ((Map) obj).get("ak").toString());
			}
			// Only clouds with no stored deployMode are resolved. An online one (onlineState "1")
			// is queried through getCloudDetail and the result is written back by deviceID, so
			// later calls skip the query. An offline one gets empty cloudType and deployMode.
			if (StringUtils.isEmpty(((Map) obj).get("deployMode"))) {
				if (!StringUtils.isEmpty(((Map) obj).get("onlineState"))
						&& ((Map) obj).get("onlineState").toString().equals("1")) {
					Map<String, Object> cloudResult = deviceService.getCloudDetail(cloudMap);
					((Map) obj).put("cloudType", cloudResult.get("cloudType"));
					((Map) obj).put("deployMode", cloudResult.get("deployMode"));
					cloudResult.put("deviceID", ((Map) obj).get("deviceID"));
					deviceMapper.update(cloudResult);
				} else {
					((Map) obj).put("cloudType", "");
					((Map) obj).put("deployMode", "");
				}
			}

			// Management nodes are fetched as type 2 rows belonging to this cloud's deviceID.
			String deviceID = ((Map) obj).get("deviceID").toString();
			Map<String, Object> nodeParam = new HashMap<String, Object>();
			nodeParam.put("deviceType", 2);
			nodeParam.put("deviceID", deviceID);
			List<Object> nodeList = deviceService.findMNodeList(nodeParam);
			for (Object mObj : nodeList) {
				((Map) mObj).remove("standby");
				((Map) mObj).remove("maxPlan");
				((Map) mObj).remove("freeSpace");
				((Map) mObj).remove("cpu");
				((Map) mObj).remove("totalSpace");
				((Map) mObj).remove("maxPlanHis");
				((Map) mObj).remove("mem");
				((Map) mObj).remove("currentPlan");
				((Map) mObj).remove("net_out");
				((Map) mObj).remove("cloud_id");
				((Map) mObj).remove("currentPlanHis");
				((Map) mObj).remove("net_in");
				((Map) mObj).remove("net_out");
				((Map) mObj).remove("devicemodel");
				// cs_role survives only when the parent cloud's deployMode is 2. A blank or other
				// mode removes it, which also disables the VM check below.
				if (!StringUtils.isEmpty(((Map) obj).get("deployMode"))) {
					if (Integer.parseInt(((Map) obj).get("deployMode").toString()) != 2) {
						((Map) mObj).remove("cs_role");
					}
				} else {
					((Map) mObj).remove("cs_role");
				}
				// 管理节点为CS时, 查询vm在线状态
				if (!StringUtils.isEmpty(((Map) obj).get("onlineState"))) {
					// Status adjustments need the parent's onlineState. An offline parent blanks
					// the node's cs_status, and an offline node gets cs_status 3. In both cases
					// cs_active is blanked for nodes that have a role.
					if (Integer.parseInt(((Map) obj).get("onlineState").toString()) == 0) {
						((Map) mObj).put("cs_status", "");
						if (!StringUtils.isEmpty(((Map) mObj).get("cs_role"))) {
							((Map) mObj).put("cs_active", "");
						}
					}
					if (Integer.parseInt(((Map) mObj).get("onlineState").toString()) == 0) {
						((Map) mObj).put("cs_status", "3");
						if (!StringUtils.isEmpty(((Map) mObj).get("cs_role"))) {
							((Map) mObj).put("cs_active", "");
						}
					}
					// For a node with cs_role 2, the VM row found by the node's ip decides. An
					// online value of "0" marks the node offline with cs_status 3 and a blank
					// cs_active.
					if (!StringUtils.isEmpty(((Map) mObj).get("cs_role"))
							&& ((Map) mObj).get("cs_role").toString().equals("2")) {
						Map<String, Object> vmParam = new HashMap<String, Object>();
						vmParam.put("ip", ((Map) mObj).get("ip"));
						Map vmMap = deviceMapper.getVmById(vmParam);
						if (!StringUtils.isEmpty(vmMap.get("online"))) {
							String online = vmMap.get("online").toString();
							if (online.equals("0")) {
								((Map) mObj).put("onlineState", "0");
								((Map) mObj).put("cs_status", "3");
								((Map) mObj).put("cs_active", "");
							}
						}

					}
				}
			}

			((Map) obj).put("mNode", nodeList);
			((Map) obj).remove("standby");
			((Map) obj).remove("domainState");
			((Map) obj).remove("description");
			((Map) obj).remove("adjustTimeSupport");
			((Map) obj).remove("mem");
			((Map) obj).remove("picDownloadPort");
			((Map) obj).remove("sk");
			((Map) obj).remove("cpu");
			((Map) obj).remove("deviceManager");
			((Map) obj).remove("ak");
			((Map) obj).remove("userName");
			((Map) obj).remove("adjustTime");
			((Map) obj).remove("netZoneID");
			((Map) obj).remove("net_out");
			((Map) obj).remove("net_in");
			((Map) obj).remove("picUploadPort");

		}

		// The page info wraps the same list, now holding the trimmed maps with their mNode lists.
		return success(new PageInfo(list));
	}

	/**
	 * Serialises a Render as JSON onto the response for endpoints that return void. A null result
	 * writes nothing, and exceptions from writing or closing are caught without being reported.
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
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
		}
	}

	@ApiOperation(value = "CVR详情", notes = "查询CVR设备详情")
	@RequestMapping(value = "/cvrDetail", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render cvrDetail(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		// The local row must exist for a CVR. Its volume entry is filled from the remote detail's
		// Volume array.
		if (map.get("deviceID") == null) {
			return error(i18n("store.valid.param_error"));
		}
		String deviceID = map.get("deviceID").toString();
		Map device = deviceMapper.getById(deviceID);
		if (device == null) {
			return error(i18n("store.valid.param_error"));
		}

		ParamBuilder deviceParam = ParamBuilder.create().putMust("deviceID", deviceID);
		RetBean deviceRb = sacHttpClient.exeForBean(API.DEVICE_DETAIL, deviceParam.getData());

		device.put("volume", deviceRb.getJSONArray("Volume"));

		return success(device);
	}

	@ApiOperation(value = "NVR详情", notes = "NVR设备详情")
	@RequestMapping(value = "/nvrDetail", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render nvrDetail(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		if (map.get("deviceID") == null) {
			return error(i18n("store.valid.param_error"));
		}
		String deviceID = map.get("deviceID").toString();
		Map device = deviceMapper.getById(deviceID);

		// The HDD storage rows listed for this deviceID are attached to the local device row under
		// storage.
		List<Map<String, Object>> storageList = nvrHddMapper.listStorageByDeviceID(deviceID);
		device.put("storage", storageList);

		return success(device);
	}

	/**
	 * 导出设备导入模版
	 */
	@RequestMapping(value = "/template", method = RequestMethod.GET)
	public void downCSVTemplate(HttpServletResponse response, @RequestParam Map<String, Object> map) throws IOException {
		String fileName = i18n("store.device.exp_tplName");
		if (log.isDebugEnabled()) {
			log.debug("Export device template,fileName={}", fileName);
		}
		// The localized name's GBK bytes are wrapped one byte per char as ISO-8859-1. The header
		// therefore carries the raw GBK bytes of the filename.
		String fileNameUrl = new String(fileName.getBytes("GBK"), "iso-8859-1");
		response.setContentType("application/vnd.ms-excel;charset=utf-8");
		response.setHeader("Content-Disposition", "attachment;filename=" + fileNameUrl + ".csv");
		// ExportService writes the CSV body straight to the response stream, and flushBuffer
		// commits it afterwards.
		exportService.deviceCSVTemplate(response.getOutputStream(), map, fileName);
		response.flushBuffer();
	}

	/**
	 * 导入设备
	 */
	@RequestMapping(value = "/imp", method = RequestMethod.POST)
	public void uploadCsvDevice(MultipartFile file, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// A missing or empty upload throws. A filename whose text after the last dot is not
		// exactly "csv" is rejected, while a blank original name skips the extension check.
		if (file == null || file.isEmpty()) {
			throw new Exception(i18n("store.device.imp_getFile_error"));
		}
		if (!StringUtils.isEmpty(file.getOriginalFilename())) {
			if (!file.getOriginalFilename()
					.substring(file.getOriginalFilename().lastIndexOf(".") + 1)
					.equals("csv")) {
				throw new Exception("Invalid file type!");
			}
		}
		InputStream in = file.getInputStream();
		// A null list means the CSV content could not be turned into rows. Because this method
		// returns void, errors are written to the response with write.
		List<Map> list = deviceService.impDeviceByCSV(in);

		if (null == list) {
			write(response, error(i18n("store.device.imp_getFileContent_error")));
			in.close();
			return;
		}
		int errCount = 0; // 错误数量
		if (sacHttpClient.getAKSKOrNull() == null) {
			write(response, error(i18n("store.import.device.getAkSk_error")));
			in.close();
			return;
		}
		List<String> all = deviceMapper.findip_port();
		log.debug("ip_port:{}:{}", all.size(), all);
		String errorinfo = "", ip_port = "";
		for (Map map : list) {
			// A row needs its required fields, and deviceType and port must be integer strings.
			// Failing rows are counted with a field-missing message.
			if (!"".equals(map.get("deviceName")) && map.get("deviceType") != null && map.get("userName") != null
					&& map.get("password") != null && map.get("ip") != null && map.get("port") != null
					&& ToolNumber.isInteger(map.get("deviceType").toString())
					&& ToolNumber.isInteger(map.get("port").toString())) {
				// Because && binds tighter than ||, types other than 2, 3 and 4 pass this test,
				// while those three also need both ak and sk.
				if (!"2".equals(map.get("deviceType").toString()) && !"3".equals(map.get("deviceType").toString())
						&& !"4".equals(map.get("deviceType").toString()) || (map.get("ak") != null && map.get("sk") != null)) {
					ip_port = map.get("ip") + "-" + map.get("port");
					if (all.contains(ip_port)) {
						errCount++;
						errorinfo += "," + map.get("ip") + ":" + i18n("store.device.imp_deviceAdded");
						continue;
					}
					// Each row is added remotely first. The local insert happens only on success,
					// with deviceType, port and standby stored as strings.
					RetBean rb = deviceService.deviceAdd(map, false);
					if (rb.isOK()) {
						map.put("deviceID", rb.get("deviceID"));
						// 转换为字符串后入库
						map.put("deviceType", String.valueOf(map.get("deviceType")));
						map.put("port", String.valueOf(map.get("port")));
						map.put("standby", String.valueOf(map.get("standby")));
						try { // 避免出现唯一键报错
							deviceMapper.insert(map);
						} catch (Exception e) {
							errCount++;
							errorinfo += "," + map.get("ip") + ":" + i18n("store.device.imp_idIsExists");
							continue;
						}

					} else {
						errCount++;
						// The remote error code is used as the i18n key for the per-row message.
						errorinfo += "," + map.get("ip") + ":" + i18n(rb.getErrorCode());
					}
				} else {
					errCount++;
					errorinfo += "," + map.get("ip") + ":" + i18n("store.device.imp_AkSkIsNull");
				}
			} else {
				errCount++;
				errorinfo += "," + map.get("ip") + ":" + i18n("store.device.imp_fieldIsNull");
			}
		}
		in.close();
		// After all rows are processed, syncDeviceInfo runs on a new thread so the response does
		// not wait for it. It starts even when every row failed.
		Thread thread = new Thread() {
			@Override
			public void run() {
				syncDevice.syncDeviceInfo();
			}
		};
		thread.start();

		// Each error entry was prefixed with a comma, so the first one is dropped to give
		// "ip:msg,ip:msg".
		if (!"".equals(errorinfo)) {
			errorinfo = errorinfo.substring(1);
		}
		Map<String, Object> param = new HashMap<>();
		if (errCount == 0) {
			log(request, "store.device.imp_batch_ok");
			write(response, success(i18n("store.device.imp_batch_ok")));
		} else {
			// Successes are the row count minus errors, so 10 rows with 3 failures report 7 and 3
			// along with the joined details.
			param.put("sucCount", list.size() - errCount);
			param.put("errCount", errCount);
			param.put("errorinfo", errorinfo);

			log(request, "store.device.imp_batch_fail0", param);
			write(response, error(MessageFormat.format(i18n("store.device.imp_batch_fail1"), list.size() - errCount,
					errCount, errorinfo)));
		}
	}

	/**
	 * 查询sac支持设备集
	 */
	@ApiOperation("获取SAC支持设备能力集")
	@RequestMapping(value = "/getDeviceSupport", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	@ResponseBody
	public Render getDeviceSupport(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		// Builds one entry per DeviceType, skipping type 4 when pStor support is off. The display
		// name comes from the key "store.device.type" plus the type number, and the port string
		// must parse as an integer.
		List<DeviceSupport> deviceSupports = new ArrayList<>();
		for (DeviceType unit : DeviceType.values()) {
			if (unit.getType() == 4 && !SacConfigTools.isPstorSupport()) {
				continue;
			}
			String key = "store.device.type" + unit.getType();
			DeviceSupport deviceSupport = new DeviceSupport();
			deviceSupport.setDeviceName(i18n(key));
			deviceSupport.setPort(Integer.parseInt(unit.getPort()));
			deviceSupport.setType(unit.getType());
			deviceSupports.add(deviceSupport);
		}
		return success(deviceSupports);
	}

	@ApiOperation("能否导出证书")
	@GetMapping("/isCertificateAble")
	@ResponseBody
	public Render isCertificateAble(HttpServletResponse response, HttpServletRequest request,
			@RequestParam(name = "deviceIP") String deviceIP, @RequestParam(name = "deviceID") String deviceID) {
		if (StringUtils.isEmpty(deviceID)) {
			return error("导出证书失败");
		}
		// deviceID may hold several comma-separated IDs, and each contributes SANs from its
		// network zones.
		String[] devIDs = deviceID.split(",");
		String certType = "pem"; // pem 格式
		CertServerDto certServerDto = new CertServerDto();
		certServerDto.setPath(SacConfigTools.getConfigPath());
		certServerDto.setComponentId("sac");
		certServerDto.setServiceType("sac");
		certServerDto.setServiceNodeCode(SacConfigTools.getServiceNodeCode());
		certServerDto.setIp(SacConfigTools.getServiceIP());
		certServerDto.setCertType(certType);
		certServerDto.setExpireTime(824); // 有效期824天
		// 多个IP
		List<San> altName = new ArrayList<>();

		// The certificate request is identified by component and service "sac", the configured
		// path, node code and service IP, and asks for PEM with 824 days of validity.
		ParamBuilder pber = ParamBuilder.create();
		// Network zones are read in one call capped at 1000 entries. A zone whose serviceIndexCode
		// equals a requested ID adds each of its netZoneIP values as an ip SAN.
		pber.putMust("position", 0).putMust("maxKeys", 1000);
		RetBean rblist = sacHttpClient.exeForBean(API.DEVICE_NETWORK_ZONE_LIST, pber.getData());
		// If the zone list call fails, the certificate is requested with an empty SAN list.
		if (rblist.isOK()) {
			JSONArray arrayList = rblist.getJSONArray("list");
			for (int j = 0; j < arrayList.size(); j++) {
				JSONObject vo = arrayList.getJSONObject(j);
				for (String devID : devIDs) {
					if (vo.get("serviceIndexCode").toString().equals(devID)) {
						JSONArray networkList = vo.getJSONArray("networkZoneMapList");
						for (int i = 0; i < networkList.size(); i++) {
							JSONObject netVo = networkList.getJSONObject(i);
							San san = new San();
							san.setType("ip");
							san.setValue(netVo.get("netZoneIP").toString());
							altName.add(san);
						}
					}
				}
			}
		}
		certServerDto.setAltName(altName);
		log.info("isCertificateAble altName:" + JSON.toJSONString(altName));
		try {
			// 获取证书
			CertInfo certInfo = BicCaService.getCertificate(certServerDto);
			// The endpoint answers success only when the CA service returns a path to an existing
			// file. Any exception from the CA call maps to the same error as a missing file.
			log.info("isCertificateAble getCert suc");
			String path = certInfo.getCertPath(); // 证书地址
			File file = new File(path);
			if (file.exists()) {
				return success();
			} else {
				return error(i18n("config.device.isCertificateAble0"));
			}
		} catch (Exception e) {
			return error(i18n("config.device.isCertificateAble0"));
		}
	}

	@ApiOperation("导出证书")
	@GetMapping("/getCertificate")
	@ResponseBody
	public void getCertificate(HttpServletResponse response, HttpServletRequest request,
			@RequestParam(name = "deviceIP") String deviceIP, @RequestParam(name = "deviceID") String deviceID)
			throws IOException {
		// Builds the same certificate request as isCertificateAble, but with a wider SAN list, and
		// streams the resulting file back.
		String[] devIDs = deviceID.split(",");
		String certType = "pem"; // pem 格式
		CertServerDto certServerDto = new CertServerDto();
		certServerDto.setPath(SacConfigTools.getConfigPath());
		certServerDto.setComponentId("sac");
		certServerDto.setServiceType("sac");
		certServerDto.setServiceNodeCode(SacConfigTools.getServiceNodeCode());
		certServerDto.setIp(SacConfigTools.getServiceIP());
		certServerDto.setCertType(certType);
		certServerDto.setExpireTime(824); // 有效期824天
		// 多个IP
		List<San> altName = new ArrayList<>();

		ParamBuilder pber = ParamBuilder.create();
		pber.putMust("position", 0).putMust("maxKeys", 1000);
		RetBean rblist = sacHttpClient.exeForBean(API.DEVICE_NETWORK_ZONE_LIST, pber.getData());

		// The remote device list (up to 1000 devices) is fetched once, up front, so that the
		// matched device's accessKey and deviceType can be looked up inside the loop.
		ParamBuilder deviceListParam = ParamBuilder.create().putOptional("marker", 0).putMust("maxKeys", 1000);
		RetBean deviceRb = sacHttpClient.exeForBean(API.DEVICE_LIST, deviceListParam.getData());

		if (rblist.isOK()) {
			JSONArray arrayList = rblist.getJSONArray("list");
			for (int j = 0; j < arrayList.size(); j++) {
				JSONObject vo = arrayList.getJSONObject(j);
				for (String devID : devIDs) {
					if (vo.get("serviceIndexCode").toString().equals(devID)) {
						JSONArray networkList = vo.getJSONArray("networkZoneMapList");
						for (int i = 0; i < networkList.size(); i++) {
							JSONObject netVo = networkList.getJSONObject(i);
							San san = new San();
							san.setType("ip");
							san.setValue(netVo.get("netZoneIP").toString());
							altName.add(san);
						}
						Map map = new HashMap<>();
						map.put("deviceID", devID);
						// Local device rows for this ID add their ip as further SANs.
						List<Object> list = deviceService.list(map);
						for (Object obj : list) {
							Map deviceMap = (Map) obj;
							// 将设备IP放到SAN中
							San san = new San();
							san.setType("ip");
							san.setValue(deviceMap.get("ip").toString());
							altName.add(san);
						}

						// 存储IP
						List<String> ipList = new ArrayList<>();
						// For the remote device whose deviceID matches, getIpList derives extra
						// IPs from the requested deviceIP, the device's access key and its type.
						// Those IPs become SANs too.
						if (deviceRb != null && deviceRb.isOK()) {
							JSONArray dataArray = deviceRb.getJSONArray("Device");
							for (int m = 0; m < dataArray.size(); m++) {
								JSONObject job = dataArray.getJSONObject(m); // 遍历 jsonarray
																				// 数组，把每一个对象转成
																				// json 对象
								if (devID.equals(job.get("deviceID"))) {
									// 获取ak
									String ak = job.get("accessKey").toString();
									String deviceType = job.get("deviceType").toString();
									ipList = deviceService.getIpList(deviceIP, ak, deviceType);
									log.error("getCertificate get_ip_list:" + ak + "deviceType:" + deviceType
											+ JSON.toJSONString(ipList));
								}
							}
						}

						// ipList stays empty when the device list call failed or no device
						// matched, so no extra SANs are added.
						for (String ip : ipList) {
							San san = new San();
							san.setType("ip");
							san.setValue(ip);
							altName.add(san);
						}
					}
				}
			}
		}

		log.error("getCertificate altName:" + JSON.toJSONString(altName));
		certServerDto.setAltName(altName);

		// 获取证书
		CertInfo certInfo = BicCaService.getCertificate(certServerDto);
		// The CA service returns a certificate path. The private key is then appended to that same
		// file, so the download carries certificate and key together.
		String path = certInfo.getCertPath(); // 证书地址
		File file = new File(path);
		// 将私钥信息追加写入证书文件
		BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
		out.write(certInfo.getKeyInfo() + "\r\n");
		out.flush(); // 在关闭缓冲区之前，把输出缓冲区里的数据一次性写入到文件里。
		out.close();
		// 通过流下载证书文件
		if (file.exists()) {
			// The download happens only when the file exists. Otherwise the response body stays
			// empty, and no audit log entry is written.
			String templateKey = "config.device.getCertificate";
			log(request, templateKey);
			String tarName = file.getName();
			response.setContentType("application/x-tar;charset=utf-8");
			response.setHeader("Content-Disposition", "attachment;filename=" + tarName);
			ToolFile.exportFile(response.getOutputStream(), file);
			response.flushBuffer();

		}
	}
}
