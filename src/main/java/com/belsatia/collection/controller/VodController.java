/*
 * Exposes POST endpoints under /store/vod that list, add, delete, update and view video-on-demand
 * servers. Each handler checks the JSON body for required keys and copies selected keys into a
 * ParamBuilder. It then forwards them through the shared SacHttpClient with the matching API
 * constant and turns the RetBean into a Render with the inherited renderRetBean, success or error
 * helpers. Add, update and delete also write an audit entry through the inherited log(request,
 * key, ...), choosing the key by whether the remote call reported OK. Delete takes a
 * comma-separated id list and makes one remote call per id.
 */
package com.belsatia.collection.controller;

import com.belsatia.common.tool.ParamBuilder;
import com.belsatia.common.tool.ToolNumber;
import com.belsatia.platform.api.API;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.platform.controller.BaseController;
import com.belsatia.platform.dto.Render;

import io.swagger.annotations.ApiOperation;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/*
 * 功能描述：视频点播服务器参数操作
 */
@RestController
@RequestMapping(value = "/store/vod")
public class VodController extends BaseController {

	/**
	 * Diagnostic logger for incoming parameters, separate from the audit entries written through
	 * the inherited log(request, ...) calls.
	 */
	private static final Logger log = LoggerFactory.getLogger(VodController.class);

	/**
	 * Injected client through which every endpoint reaches the remote service; for add, update and
	 * delete, the isOK of its result picks the audit key.
	 */
	@Autowired
	private SacHttpClient sacHttpClient;

	@ApiOperation(value = "视频点播服务器列表", notes = "视频点播服务器分页列表")
	@RequestMapping(value = "/list", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render vodList(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		// Only maxKeys is checked; marker may be absent.
		if (map.get("maxKeys") == null) {
			return error(i18n("store.valid.param_error"));
		}
		ParamBuilder pber = ParamBuilder.create().putOptional("marker", map.get("marker")).putMust("maxKeys",
				map.get("maxKeys"));
		RetBean rb = sacHttpClient.exeForBean(API.VOD_LIST, pber.getData());
		return renderRetBean(rb);
	}

	@ApiOperation(value = "添加视频点播服务器")
	@RequestMapping(value = "/add", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render vodCreate(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		// Logged before validation, so requests rejected for missing fields still appear here.
		log.info("新增视频点播服务器操作,ip={},port={},version={}", map.get("ip"), map.get("port"), map.get("version"));
		if (map.get("ip") == null || map.get("port") == null || map.get("version") == null) {
			return error(i18n("store.valid.param_error"));
		}
		ParamBuilder param = ParamBuilder.create();
		// port, version and netZone go through ToolNumber.toInteger before sending, while ip and
		// description are forwarded as received.
		param.putMust("ip", map.get("ip")).putMust("port", ToolNumber.toInteger(map.get("port")))
				.putMust("version", ToolNumber.toInteger(map.get("version")))
				.putOptional("netZone", ToolNumber.toInteger(map.get("netZone")))
				.putOptional("description", map.get("description"));
		RetBean rb = sacHttpClient.exeForBean(API.VOD_ADD, param.getData());
		// The audit key follows the remote result, and the whole request map is attached either
		// way.
		if (rb.isOK()) {
			log(request, "store.vod.add_ok", map);
		} else {
			log(request, "store.vod.add_fail", map);
		}
		return renderRetBean(rb);
	}

	@ApiOperation(value = "删除视频点播服务器")
	@RequestMapping(value = "/delete", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render vodDelete(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		if (map.get("id") == null) {
			return error(i18n("store.valid.param_error"));
		}
		log.info("删除视频点播服务器操作,vodID={}", map.get("id"));
		// The id may be one value or a comma-separated list such as "3,5,8"; a blank string leaves
		// the array empty.
		String vodIDs = map.get("id").toString();
		String[] vodIDArr = {};
		if (vodIDs != null && vodIDs.trim().length() != 0) {
			vodIDArr = vodIDs.split(",");
		}
		// With exactly one element the raw id value is sent, not the split element; String.split
		// drops trailing empty strings, so "7," takes this branch and sends "7,".
		if (vodIDArr.length == 1) {// 单个删除
			ParamBuilder param = ParamBuilder.create().putMust("id", map.get("id"));
			RetBean rb = sacHttpClient.exeForBean(API.VOD_DELETE, param.getData());
			if (rb.isOK()) {
				log(request, "store.vod.delete_ok", map);
			} else {
				log(request, "store.vod.delete_fail", map);
			}
			return renderRetBean(rb);
		} else {// 批量删除
			// Reached for two or more ids and also for an empty array; with no ids the loop does
			// nothing and the success message is returned. Each id gets its own call, and a
			// failure does not stop the loop.
			int errCount = 0;
			for (String vodID : vodIDArr) {
				ParamBuilder param = ParamBuilder.create().putMust("id", vodID);
				RetBean rb = sacHttpClient.exeForBean(API.VOD_DELETE, param.getData());
				// A null or non-OK result counts as one failure.
				if (rb == null || !rb.isOK()) {
					errCount++;
				}
			}
			if (errCount == 0) {
				log(request, "store.vod.delete_batch_ok");
				return success(i18n("store.vod.delete_batch_ok"));
			}
			Map<String, Object> resultMap = new HashMap<>();
			// Example: ids "1,2,3" with one failed call give sucCount 2 and errCount 1; the same
			// two numbers fill the {0} and {1} placeholders of the localized message.
			resultMap.put("sucCount", vodIDArr.length - errCount);
			resultMap.put("errCount", errCount);
			log(request, "store.vod.delete_batch_fail", resultMap);
			return error(
					MessageFormat.format(i18n("store.vod.delete_batch_fail1"), vodIDArr.length - errCount, errCount));
		}
	}

	@ApiOperation(value = "修改视频点播服务器信息")
	@RequestMapping(value = "/update", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render vodUpdate(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		// Only id is checked; ip, port and version are passed on whatever they hold, with port and
		// version converted to integers.
		if (map.get("id") == null) {
			return error(i18n("store.valid.param_error"));
		}
		log.info("修改视频点播服务器信息操作,vodID={},ip={}", map.get("id"), map.get("ip"));
		ParamBuilder param = ParamBuilder.create().putMust("id", map.get("id")).putMust("ip", map.get("ip"))
				.putMust("port", ToolNumber.toInteger(map.get("port")))
				.putMust("version", ToolNumber.toInteger(map.get("version")))
				.putOptional("netZone", ToolNumber.toInteger(map.get("netZone")))
				.putOptionalIfNotNull("description", map.get("description"));
		RetBean rb = sacHttpClient.exeForBean(API.VOD_UPDATE, param.getData());
		if (rb.isOK()) {
			log(request, "store.vod.update_ok", map);
		} else {
			log(request, "store.vod.update_fail", map);
		}
		return renderRetBean(rb);
	}

	@ApiOperation(value = "查看视频点播服务器信息")
	@RequestMapping(value = "/view", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render vodView(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		if (map.get("id") == null) {
			return error(i18n("store.valid.param_error"));
		}
		log.info("查看视频点播服务器信息操作,vodID={},ip={}", map.get("id"), map.get("ip"));
		// Only the id reaches the remote call; ip appears in the log line alone.
		ParamBuilder param = ParamBuilder.create().putMust("id", map.get("id"));
		RetBean rb = sacHttpClient.exeForBean(API.VOD_VIEW, param.getData());
		return renderRetBean(rb);
	}

}
