/*
 * Serves REST endpoints for camera recording plans. They browse the organization tree, list and
 * filter cameras with their plans, and configure, enable, clear, resend and copy live-stream
 * plans. They also configure history-stream plans, maintain plan templates and export both plan
 * kinds as CSV. Most handlers first check the required keys of the JSON body and answer the
 * store.valid.param_error message when one is empty, then delegate to Plan4PlatformService and
 * wrap its result. Clear, enable, resend, copy, and template edits or deletes on templates in use
 * all read one option state from getPlanOptionState: a value of 1 means a batch is running and
 * blocks new work, while checkProgress and savePlanScheduleState let the page poll it. Write
 * actions record a BusLog through logBusiness whose actionDetail is a JSON array of names, ids or
 * counts.
 */
package com.belsatia.collection.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.collection.model.PlanSchedule4Platform;
import com.belsatia.collection.service.ExportService;
import com.belsatia.collection.service.Plan4PlatformService;
import com.belsatia.common.tool.ParamBuilder;
import com.belsatia.common.tool.ToolDateTime;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.controller.BaseController;
import com.belsatia.platform.dto.Render;
import com.belsatia.platform.model.BusLog;

import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>标题: 平台录像计划 Controller</p>
 * <p>描述: 这是平台录像计划的Controller。它继承自BaseController。
 * 可以处理加载组织树不同区域的详细信息，其实是一些不同组织树的列表信息和按关键词搜索监控点信息。
 * 平台录像计划的管理工作，实时录像计划和历史录像计划</p>
 * 
 */
@RestController
@RequestMapping("/store/plan4Platform")
@EnableAsync
public class Plan4PlatformController extends BaseController {

	/**
	 * Private SLF4J logger; in this class it only writes the export file names at debug level,
	 * guarded by isDebugEnabled.
	 */
	private static final Logger log = LoggerFactory.getLogger(Plan4PlatformController.class);

	/**
	 * Receives every non-export call from the handlers; handlers pass it either a ParamBuilder or
	 * the raw request map.
	 */
	@Autowired
	private Plan4PlatformService plan4PlatformService;

	/**
	 * Writes the CSV reports of the two GET export endpoints straight into the servlet response
	 * stream.
	 */
	@Autowired
	private ExportService exportService;

	/** 单点登录开关 */
	@Value("${sac.sso:true}")
	private boolean casEnabled;

	@ApiOperation(value = "加载组织结构树", notes = "用以展示平台树结构")
	@RequestMapping(value = "/orgTreeAndStatus", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render orgTreeAndStatus(HttpServletRequest request, @RequestBody Map<String, Object> map) {

		// No key is required: pId is passed on as optional, so a body without it still reaches
		// orgTreeAndStatus, and the RetBean is rendered through renderRetBean.
		ParamBuilder pber = ParamBuilder.create().putOptional("pId", map.get("pId"));

		RetBean rb = plan4PlatformService.orgTreeAndStatus(pber);

		return renderRetBean(rb);
	}

	@ApiOperation(value = "检索组织结构树", notes = "用以按名称检索")
	@RequestMapping(value = "/conditionSearch", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render conditionSearch(HttpServletRequest request, @RequestBody Map<String, Object> map) {

		// StringUtils.isEmpty treats both null and the empty string as missing, so a body without
		// condition or with condition "" is refused before any search.
		if (StringUtils.isEmpty(map.get("condition"))) {
			return error(i18n("store.valid.param_error"));
		}
		// The condition is trimmed before searching, so " cam " searches for "cam"; a condition
		// made only of spaces passes the check above and is sent as the empty string.
		ParamBuilder pber = ParamBuilder.create().putOptional("condition", map.get("condition").toString().trim());

		RetBean rb = plan4PlatformService.conditionSearch(pber);

		return renderRetBean(rb);
	}

	@ApiOperation(value = "按区域统计录像计划信息", notes = "按区域统计录像计划信息")
	@RequestMapping(value = "/getStatistics", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render getStatistics(HttpServletRequest request, @RequestBody Map<String, Object> map) {

		// orgIndexCode must be present; it is the only value forwarded to getStatistics.
		if (StringUtils.isEmpty(map.get("orgIndexCode"))) {
			return error(i18n("store.valid.param_error"));
		}
		ParamBuilder pber = ParamBuilder.create().putOptional("orgIndexCode", map.get("orgIndexCode"));

		RetBean rb = plan4PlatformService.getStatistics(pber);

		return renderRetBean(rb);
	}

	@ApiOperation(value = "获取录像计划列表", notes = "获取录像计划列表")
	@RequestMapping(value = "/findByCondition", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render findByCondition(HttpServletRequest request, @RequestBody Map<String, Object> map) {

		// Paging needs both pageSize and position; the other filters are optional and may be
		// absent.
		if (StringUtils.isEmpty(map.get("pageSize")) || StringUtils.isEmpty(map.get("position"))) {
			return error(i18n("store.valid.param_error"));
		}

		// An empty orgIndexCode falls back to "root000000", and the client's pageSize is forwarded
		// under the key maxKeys, so a body {pageSize: 20, position: 0} queries with orgIndexCode
		// root000000, maxKeys 20 and position 0.
		ParamBuilder pber = ParamBuilder.create().putOptional("orgIndexCode",
				StringUtils.isEmpty(map.get("orgIndexCode")) ? "root000000" : map.get("orgIndexCode"))
				.putMust("position", map.get("position")).putMust("maxKeys", map.get("pageSize")).putOptional("isAllSearch", map.get("isAllSearch"))
				.putOptional("status", map.get("status")).putOptional("condition", map.get("condition")).putOptional("orderStr", map.get("orderStr"));

		RetBean rb = plan4PlatformService.findByCondition(pber);

		return renderRetBean(rb);
	}

	@ApiOperation(value = "清除配置计划", notes = "清除配置计划")
	@RequestMapping(value = "/clearRecordSchedule", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render clearRecordSchedule(HttpServletRequest request, @RequestBody Map<String, Object> map) {

		// Either camera list suffices: the request is refused only when both cameraIndexCodes and
		// cameraIndexNames are empty.
		if (StringUtils.isEmpty(map.get("cameraIndexCodes")) && StringUtils.isEmpty(map.get("cameraIndexNames"))) {
			return error(i18n("store.valid.param_error"));
		}

		// A state of 1 means a batch plan operation is still running and this clear is skipped
		// with the clear_ing message; a missing, empty or other numeric state lets it proceed,
		// while a non-numeric state makes Integer.parseInt throw.
		Map<String, Object> planOptionState = plan4PlatformService.getPlanOptionState();
		String msg = "";
		if (!StringUtils.isEmpty(planOptionState.get("state")) && Integer.parseInt(planOptionState.get("state").toString()) == 1) {
			msg = i18n("store.plan4Platform.RecordSchedule.clear_ing");
		} else {
			msg = i18n("store.plan4Platform.RecordSchedule.clear_ok");
			// The option state is reset before the clear is handed to the service; the reply is
			// clear_ok and the BusLog result is 1 whatever the clear later yields.
			plan4PlatformService.resetPlanOptionState();
			plan4PlatformService.clearRecordSchedule(getLanguage(), map);
			/****************************日志记录********************************/
			// 取BusLog对象
			BusLog busLog = new BusLog();
			// 设置操作名字
			busLog.setAction("log.action.clearPlan.displayName");
			//设置模块id（模块管理维护）
			busLog.setModuleId("log.moduleId.planListBas.displayName");
			// 设置操作成功时消息模板
			busLog.setActionMessageId("log.actionMessageId.clearPlan.message");
			// 设置操作状态
			busLog.setResult(1);
			List<Object> list = new ArrayList<Object>();
			// The logged count comes from splitting the comma-separated codes, or the names when
			// codes are empty; for cameraIndexCodes "a,b,c" the detail becomes [3].
			list.add(Integer.valueOf((StringUtils.isEmpty(map.get("cameraIndexCodes")) ? map.get("cameraIndexNames") : map.get("cameraIndexCodes")).toString().split(",").length));
			busLog.setActionDetail(JSON.toJSONString(list));
			// 记录操作日志
			logBusiness(request, busLog);
			/*****************************日志记录end******************************/
		}
		return success(msg);
	}

	@ApiOperation(value = "配置实时流录像计划", notes = "配置实时流录像计划")
	@RequestMapping(value = "/configRecordSchedule", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render configRecordSchedule(HttpServletRequest request, @RequestBody Map<String, Object> map) {

		// Three keys must be present: the camera code, its storageVOList and its name; the name
		// feeds both the log detail and the response parameters.
		if (StringUtils.isEmpty(map.get("cameraIndexCode")) || StringUtils.isEmpty(map.get("storageVOList")) || StringUtils.isEmpty(map.get("cameraIndexName"))) {
			return error(i18n("store.valid.param_error"));
		}
		// The service answers whether configuration succeeded; this handler never reads the option
		// state, so a single-camera configuration is not gated by a running batch.
		Boolean configured = plan4PlatformService.configRecordSchedule(getLanguage(), map);

		// retStatus stays "1" on success and becomes "0" on failure; R combines it with the chosen
		// template key and the camera code and name in paramMap.
		String retStatus = "1";
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("cameraIndexCode", map.get("cameraIndexCode"));
		paramMap.put("cameraIndexName", map.get("cameraIndexName"));
		// 记录日志
		String templateKey;
		/****************************日志记录********************************/
		// 取BusLog对象
		BusLog busLog = new BusLog();
		if (configured) {
			busLog.setResult(1);
			templateKey = "store.plan4Platform.RecordSchedule.config_ok";
		} else {
			busLog.setResult(0);
			retStatus = "0";
			templateKey = "store.plan4Platform.RecordSchedule.config_error";
		}
		// The operation log gets the same key and paramMap that are returned to the client, so
		// both show config_ok or config_error for the same camera.
		log(request, templateKey, paramMap);
		// 设置操作名字
		busLog.setAction("log.action.setPlan.displayName");
		//设置模块id（模块管理维护）
		busLog.setModuleId("log.moduleId.planListBas.displayName");
		// 设置操作成功时消息模板
		busLog.setActionMessageId("log.actionMessageId.setRealPlan.message");
		// The BusLog is written for both outcomes with the same action and message id; only result
		// differs, and the detail holds the camera name, e.g. ["Gate 1"].
		List<Object> list = new ArrayList<Object>();
		list.add(map.get("cameraIndexName"));
		busLog.setActionDetail(JSON.toJSONString(list));
		// 记录操作日志
		logBusiness(request, busLog);
		/*****************************日志记录end******************************/
		return R(retStatus, templateKey, paramMap);
	}

	@ApiOperation(value = "启停实时流录像计划", notes = "启停实时流录像计划")
	@RequestMapping(value = "/enableRecordSchedule", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render enableRecordSchedule(HttpServletRequest request, @RequestBody Map<String, Object> map) {

		if (StringUtils.isEmpty(map.get("cameraIndexCodes"))) {
			return error(i18n("store.valid.param_error"));
		}

		// Parsing finishes before the option state is read, so a malformed entry is rejected
		// without any service call.
		List<Map> cameras = new ArrayList<Map>();
		// Entries are separated by ";" and each has the form code,type,enable. For "c1,0,1;c2,1,0"
		// two maps are built: {cameraIndexCode c1, type "0", enable 1} and {cameraIndexCode c2,
		// type "1", enable 0}. Empty entries, as between ";;", are skipped.
		String[] cameraIndexCodes = map.get("cameraIndexCodes").toString().split(";");
		for (String enableCamera : cameraIndexCodes) {
			if (!StringUtils.isEmpty(enableCamera)) {
				String[] camera = enableCamera.split(",");
				// An entry with other than three comma-separated parts, such as "c1,0", rejects
				// the whole request even if earlier entries were valid.
				if (camera.length != 3) {
					return error(i18n("store.valid.param_error"));
				}
				Map param = new HashMap<>();
				param.put("cameraIndexCode", camera[0]);
				param.put("type", camera[1]);
				// enable is parsed to an int while type stays a string; a non-numeric enable part
				// makes Integer.parseInt throw.
				param.put("enable", Integer.parseInt(camera[2]));
				cameras.add(param);
			}
		}

		// State 1 returns the enable_ing message without passing the cameras to the service.
		Map<String, Object> planOptionState = plan4PlatformService.getPlanOptionState();
		String msg = "";
		if (!StringUtils.isEmpty(planOptionState.get("state")) && Integer.parseInt(planOptionState.get("state").toString()) == 1) {
			msg = i18n("store.plan4Platform.RecordSchedule.enable_ing");
		} else {
			msg = i18n("store.plan4Platform.RecordSchedule.enable_ok");
			plan4PlatformService.enableRecordSchedule(getLanguage(), cameras);
			/****************************日志记录********************************/
			// 取BusLog对象
			BusLog busLog = new BusLog();
			// 设置操作名字
			busLog.setAction("log.action.enable.displayName");
			//设置模块id（模块管理维护）
			busLog.setModuleId("log.moduleId.planListBas.displayName");
			// 设置操作成功时消息模板
			busLog.setActionMessageId("log.actionMessageId.enable.message");
			// 设置操作状态
			busLog.setResult(1);
			// The business log records how many cameras were parsed, e.g. [2] for two entries.
			List<Object> list = new ArrayList<Object>();
			list.add(Integer.valueOf(cameras.size()));
			busLog.setActionDetail(JSON.toJSONString(list));
			// 记录操作日志
			logBusiness(request, busLog);
			/*****************************日志记录end******************************/
		}
		return success(msg);
	}

	@ApiOperation(value = "检查模板是否已经被使用", notes = "检查模板是否已经被使用，返回所有的监控点信息")
	@RequestMapping(value = "/isPlanScheduleConfigured", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render isPlanScheduleConfigured(HttpServletRequest request, @RequestBody Map<String, Object> map) {

		// templateId is optional here; the service's in-use answer, which addPlanSchedule and
		// delPlanSchedule treat as a boolean, is the whole response payload.
		ParamBuilder pber = ParamBuilder.create().putOptional("templateId", map.get("templateId"));

		return success(plan4PlatformService.isPlanScheduleConfigured(pber));
	}

	@ApiOperation(value = "重发监控点的录像计划", notes = "重发监控点的实时流录像计划")
	@RequestMapping(value = "/reConfigRecordSchedule", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render reConfigRecordSchedule(HttpServletRequest request, @RequestBody Map<String, Object> map) {

		if (StringUtils.isEmpty(map.get("cameraIndexCodes")) && StringUtils.isEmpty(map.get("cameraIndexNames"))) {
			return error(i18n("store.valid.param_error"));
		}

		// This uses the same check-then-reset sequence as clearRecordSchedule and
		// copyRecordSchedule. A state of 1 skips the service call and returns the "_ing" message.
		Map<String, Object> planOptionState = plan4PlatformService.getPlanOptionState();
		String msg = "";
		if (!StringUtils.isEmpty(planOptionState.get("state")) && Integer.parseInt(planOptionState.get("state").toString()) == 1) {
			msg = i18n("store.plan4Platform.RecordSchedule.reConfig_ing");
		} else {
			msg = i18n("store.plan4Platform.RecordSchedule.reConfig_ok");
			plan4PlatformService.resetPlanOptionState();
			plan4PlatformService.reConfigRecordSchedule(getLanguage(), map);
			/****************************日志记录********************************/
			// 取BusLog对象
			BusLog busLog = new BusLog();
			// 设置操作名字
			busLog.setAction("log.action.setPlan.displayName");
			//设置模块id（模块管理维护）
			busLog.setModuleId("log.moduleId.planListBas.displayName");
			// 设置操作成功时消息模板
			busLog.setActionMessageId("log.actionMessageId.reConfig.message");
			// 设置操作状态
			busLog.setResult(1);
			List<Object> list = new ArrayList<Object>();
			// Here the count prefers cameraIndexNames and falls back to cameraIndexCodes, the
			// reverse of clearRecordSchedule; names "A,B" give the detail [2].
			list.add(Integer.valueOf((StringUtils.isEmpty(map.get("cameraIndexNames")) ? map.get("cameraIndexCodes") : map.get("cameraIndexNames")).toString().split(",").length));
			busLog.setActionDetail(JSON.toJSONString(list));
			// 记录操作日志
			logBusiness(request, busLog);
			/*****************************日志记录end******************************/
		}
		return success(msg);
	}

	@ApiOperation(value = "复制监控点的已配置的录像计划到其他监控点", notes = "复制监控点的已配置的录像计划到其他监控点")
	@RequestMapping(value = "/copyRecordSchedule", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render copyRecordSchedule(HttpServletRequest request, @RequestBody Map<String, Object> map) {

		// Copying needs the source camera, the plan types to copy, and both the target codes and
		// the target names.
		if (StringUtils.isEmpty(map.get("fromCameraIndexCode")) || StringUtils.isEmpty(map.get("types"))
				|| StringUtils.isEmpty(map.get("toCameraIndexCodes")) || StringUtils.isEmpty(map.get("toCameraIndexNames"))) {
			return error(i18n("store.valid.param_error"));
		}

		// Same gate as the other batch actions: state 1 returns copy_ing and nothing is copied.
		Map<String, Object> copyRecordScheduleState = plan4PlatformService.getPlanOptionState();
		String msg = "";
		if (!StringUtils.isEmpty(copyRecordScheduleState.get("state")) && Integer.parseInt(copyRecordScheduleState.get("state").toString()) == 1) {
			msg = i18n("store.plan4Platform.RecordSchedule.copy_ing");
		} else {
			msg = i18n("store.plan4Platform.RecordSchedule.copy_ok");
			plan4PlatformService.resetPlanOptionState();
			plan4PlatformService.copyRecordSchedule(getLanguage(), map);
			/****************************日志记录********************************/
			// 取BusLog对象
			BusLog busLog = new BusLog();
			// 设置操作名字
			busLog.setAction("log.action.copyPlan.displayName");
			//设置模块id（模块管理维护）
			busLog.setModuleId("log.moduleId.planListBas.displayName");
			// 设置操作成功时消息模板
			busLog.setActionMessageId("log.actionMessageId.copyPlan.message");
			// 设置操作状态
			busLog.setResult(1);
			List<Object> list = new ArrayList<Object>();
			list.add(map.get("fromCameraIndexCode"));
			// The detail pairs the source camera code with the number of target codes, so copying
			// from c1 to "c2,c3" logs ["c1",2].
			list.add(Integer.valueOf(map.get("toCameraIndexCodes").toString().split(",").length));
			busLog.setActionDetail(JSON.toJSONString(list));
			// 记录操作日志
			logBusiness(request, busLog);
			/*****************************日志记录end******************************/
		}
		return success(msg);
	}

	@ApiOperation(value = "检查实时流计划状态", notes = "检查实时流计划状态，用于页面控制是否可以操作")
	@RequestMapping(value = "/checkProgress", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render checkProgress(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		// The page polls this endpoint; state 1 is passed through together with any other fields
		// of the map.
		Map<String, Object> planOptionState = plan4PlatformService.getPlanOptionState();
		Object state = planOptionState.get("state");
		if (!StringUtils.isEmpty(state) && Integer.parseInt(state.toString()) == 1) {
			return success(planOptionState);
		} else {
			// Any other state, including a missing one, is written back as 0 into the returned
			// map, so the client gets 0 whenever no operation is running; a non-numeric state
			// makes parseInt throw first.
			planOptionState.put("state", 0);
			return success(planOptionState);
		}
	}

	@ApiOperation(value = "获取监控点已配置计划的下发情况详情", notes = "获取监控点已配置计划的下发情况详情")
	@RequestMapping(value = "/findByType", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render findByType(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		// Both the camera code and the plan type are required to look up that plan's delivery
		// details.
		if (StringUtils.isEmpty(map.get("cameraIndexCode")) || StringUtils.isEmpty(map.get("type"))) {
			return error(i18n("store.valid.param_error"));
		}

		return success(plan4PlatformService.findByType(map));
	}

	@ApiOperation(value = "获取监控点的详情", notes = "获取监控点的详情")
	@RequestMapping(value = "/findByCameraIndexCode", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render findByCameraIndexCode(HttpServletRequest request, @RequestBody Map<String, Object> map) {

		if (StringUtils.isEmpty(map.get("cameraIndexCode"))) {
			return error(i18n("store.valid.param_error"));
		}

		// The RetBean is wrapped whole by success rather than rendered through renderRetBean as
		// the tree endpoints do.
		RetBean rb = plan4PlatformService.getCameraDetail(map);

		return success(rb);
	}

	@ApiOperation(value = "获取历史流监控点的详情", notes = "获取监控点的详情")
	@RequestMapping(value = "/findHisByCameraIndexCode", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render findHisByCameraIndexCode(HttpServletRequest request, @RequestBody Map<String, Object> map) {

		if (StringUtils.isEmpty(map.get("cameraIndexCode"))) {
			return error(i18n("store.valid.param_error"));
		}

		// Same shape as findByCameraIndexCode, but the service call is getCameraHisDetail.
		RetBean rb = plan4PlatformService.getCameraHisDetail(map);

		return success(rb);
	}

	@ApiOperation(value = "获取监控点的取流方式", notes = "获取监控点的取流方式")
	@RequestMapping(value = "/pathAndType", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render pathAndType(HttpServletRequest request, @RequestBody Map<String, Object> map) {

		if (StringUtils.isEmpty(map.get("cameraIndexCode"))) {
			return error(i18n("store.valid.param_error"));
		}

		RetBean rb = plan4PlatformService.getCameraPathAndType(map);

		return success(rb);
	}

	@ApiOperation(value = "获取监控点的已配置的录像计划类型", notes = "获取监控点的已配置的录像计划类型")
	@RequestMapping(value = "/storagelist", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render storagelist(HttpServletRequest request, @RequestBody Map<String, Object> map) {

		if (StringUtils.isEmpty(map.get("cameraIndexCode"))) {
			return error(i18n("store.valid.param_error"));
		}

		// The service result is returned as the payload without further checks.
		return success(plan4PlatformService.getCameraStoragelist(map));
	}

	@ApiOperation(value = "获取计划模板列表", notes = "获取计划模板列表")
	@RequestMapping(value = "/planScheduleList", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render planScheduleList(HttpServletRequest request, @RequestBody Map<String, Object> map) {

		// The service's JSON must hold a "list" whose elements carry id, name and timeRange. A
		// failed call or a missing list yields an empty list, still answered with success.
		RetBean rb = plan4PlatformService.planScheduleList();

		List<PlanSchedule4Platform> list = new ArrayList<PlanSchedule4Platform>();
		if (rb.isOK()) {
			JSONArray jsonArray = rb.getJSONArray("list");
			if (null != jsonArray) {
				for (int i = 0; i < jsonArray.size(); i++) {
					PlanSchedule4Platform planSchedule4Platform = new PlanSchedule4Platform();
					JSONObject jb = jsonArray.getJSONObject(i);
					// id is read through toString and parseInt, so both 5 and "5" work; a missing
					// id makes toString throw.
					planSchedule4Platform.setId(Integer.parseInt(jb.get("id").toString()));
					// The shown name is whatever getDefaultPlanName returns for this id and the
					// stored name; devScheduleTemplate below uses the stored name directly.
					planSchedule4Platform.setName(
							plan4PlatformService.getDefaultPlanName(Integer.parseInt(jb.get("id").toString()), jb.get("name").toString()));
					// timeRange goes through parsePlanScheduleArray, the same conversion
					// devScheduleTemplate uses, so both endpoints return schedules in one shape.
					JSONArray scheArray = jb.getJSONArray("timeRange");
					planSchedule4Platform.setSchedule(plan4PlatformService.parsePlanScheduleArray(scheArray));
					list.add(planSchedule4Platform);
				}
			}
		}
		return success(list);
	}

	@ApiOperation(value = "获取计划模板详情", notes = "获取计划模板详情")
	@RequestMapping(value = "/getPlanSchedule", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render getPlanSchedule(HttpServletRequest request, @RequestBody Map<String, Object> map) {

		// templateId is required; the service receives the raw request map.
		if (StringUtils.isEmpty(map.get("templateId"))) {
			return error(i18n("store.valid.param_error"));
		}

		return success(plan4PlatformService.getPlanSchedule(map));
	}

	@ApiOperation(value = "新增或者更新计划模板", notes = "新增或者更新计划模板")
	@RequestMapping(value = "/savePlanSchedule", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render addPlanSchedule(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		// name and timeRange are needed for both adding and editing; templateId decides which path
		// runs.
		if (StringUtils.isEmpty(map.get("name")) || StringUtils.isEmpty(map.get("timeRange"))) {
			return error(i18n("store.valid.param_error"));
		}
		String retStatus = "1";
		String templateKey;
		/****************************日志记录********************************/
		// 取BusLog对象
		BusLog busLog = new BusLog();
		//设置模块id（模块管理维护）
		busLog.setModuleId("log.moduleId.planListBas.displayName");
		// Three paths follow: no templateId adds a template; the id of a template in use triggers
		// an asynchronous update gated by the option state; the id of an unused template updates
		// synchronously.
		if (StringUtils.isEmpty(map.get("templateId"))) {
			// 新增
			RetBean rb = plan4PlatformService.addTemplate(map);
			// 设置操作名字
			busLog.setAction("log.action.add.displayName");
			if (rb.isOK()) {
				busLog.setResult(1);
				// 设置操作成功时消息模板
				busLog.setActionMessageId("log.actionMessageId.addTemplate1.message");
				List<Object> list = new ArrayList<Object>();
				list.add(map.get("name"));
				busLog.setActionDetail(JSON.toJSONString(list));
				// 记录操作日志
				logBusiness(request, busLog);
				// On success the new id comes from the service's response, not the request, and
				// the method returns before the shared logging at the end.
				return success(rb.get("templateId"));
			} else {
				// A failed add falls through to the shared logging at the end, which writes this
				// BusLog and the add_error operation log.
				busLog.setResult(0);
				// 设置操作失败时消息模板
				busLog.setActionMessageId("log.actionMessageId.addTemplate0.message");
				templateKey = "store.plan4Platform.PlanSchedule.add_error";
				retStatus = "0";
			}
		} else {
			// 检查计划模板是否正在被使用
			ParamBuilder pber = ParamBuilder.create().putOptional("templateId", map.get("templateId"));
			// The in-use answer decides between the asynchronous update below and the synchronous
			// updateTemplate in the else branch.
			if (plan4PlatformService.isPlanScheduleConfigured(pber)) {
				Map<String, Object> editState = plan4PlatformService.getPlanOptionState();
				// state，当前是否可以编辑：0 可以，1 正在进行编辑
				int state = StringUtils.isEmpty(editState.get("state")) ? 0 : Integer.parseInt(editState.get("state").toString());

				// The duplicate-name check runs only for templates in use; it passes the
				// template's own id with the new name, and a true answer returns edit_error with
				// the request map as parameters.
				boolean isTemplateNameExists = plan4PlatformService.isTemplateNameExists(Integer.parseInt(map.get("templateId").toString()),
						map.get("name").toString());
				if (isTemplateNameExists) {
					templateKey = "store.plan4Platform.PlanSchedule.edit_error";
					retStatus = "0";
					busLog.setResult(0);
					// 设置操作失败时消息模板
					busLog.setActionMessageId("log.actionMessageId.editTemplate0.message");
					// 记录操作日志
					logBusiness(request, busLog);
					return R(retStatus, templateKey, map);
				}

				// With a unique name and state 0 the edit_ing1 operation log is written and
				// updateTemplateAsync is started. With state 1 nothing is updated and no BusLog is
				// written, and the handler still returns success with the templateId below.
				if (!isTemplateNameExists && state == 0) {
					// 更新
					templateKey = "store.plan4Platform.PlanSchedule.edit_ing1";
					log(request, templateKey);
					plan4PlatformService.updateTemplateAsync(map);
					/****************************日志记录********************************/
					busLog.setResult(1);
					// 设置操作成功时消息模板
					busLog.setActionMessageId("log.actionMessageId.editTemplate1.message");
					List<Object> list = new ArrayList<Object>();
					list.add(map.get("templateId"));
					busLog.setActionDetail(JSON.toJSONString(list));
					// 记录操作日志
					logBusiness(request, busLog);
				}

				return success(map.get("templateId"));
			} else {
				// 更新
				RetBean rb = plan4PlatformService.updateTemplate(map);
				// The synchronous update reports its result directly: success returns the
				// templateId, failure falls through to the shared logging with edit_error.
				if (rb.isOK()) {
					/****************************日志记录********************************/
					busLog.setResult(1);
					// 设置操作成功时消息模板
					busLog.setActionMessageId("log.actionMessageId.editTemplate1.message");
					List<Object> list = new ArrayList<Object>();
					list.add(map.get("templateId"));
					busLog.setActionDetail(JSON.toJSONString(list));
					logBusiness(request, busLog);
					return success(map.get("templateId"));
				} else {
					// 编辑录像计划失败
					templateKey = "store.plan4Platform.PlanSchedule.edit_error";
					retStatus = "0";
				}
			}
		}
		// 记录操作日志
		logBusiness(request, busLog);
		// Reached only by a failed add or a failed synchronous update: after the BusLog above, the
		// operation log is written and R answers status 0 with templateKey and the request map.
		log(request, templateKey);
		return R(retStatus, templateKey, map);
	}

	@ApiOperation(value = "获取修改录像计划模板操作状态", notes = "修改录像计划模板操作状态")
	@RequestMapping(value = "/savePlanScheduleState", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render savePlanScheduleState(HttpServletRequest request, @RequestBody Map<String, Object> map) {
		// 获取修改录像计划模板状态
		Map<String, Object> saveStateMap = plan4PlatformService.getPlanOptionState();
		// A missing state counts as 0; the response is the integer 1 while an operation is running
		// and 0 otherwise, whatever else the state map holds.
		int saveState = StringUtils.isEmpty(saveStateMap.get("state")) ? 0 : Integer.parseInt(saveStateMap.get("state").toString());
		if (saveState == 1) {
			return success(1);
		}
		return success(0);
	}

	@ApiOperation(value = "删除计划模板", notes = "删除计划模板")
	@RequestMapping(value = "/delPlanSchedule", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render delPlanSchedule(HttpServletRequest request, @RequestBody Map<String, Object> map) {

		if (StringUtils.isEmpty(map.get("templateId"))) {
			return error(i18n("store.valid.param_error"));
		}

		// 检查计划模板是否正在被使用
		ParamBuilder pber = ParamBuilder.create().putOptional("templateId", map.get("templateId"));

		String msg = "";
		// A template in use is deleted asynchronously and only when the option state is 0; an
		// unused one is deleted synchronously.
		if (plan4PlatformService.isPlanScheduleConfigured(pber)) {
			Map<String, Object> delState = plan4PlatformService.getPlanOptionState();
			// state，当前是否可以编辑：0 可以，1 正在进行编辑
			int state = StringUtils.isEmpty(delState.get("state")) ? 0 : Integer.parseInt(delState.get("state").toString());
			if (state == 0) {
				msg = i18n("store.plan4Platform.PlanSchedule.del_ok");
				// del_ok is chosen and the BusLog written with result 1 as soon as
				// deletePlanTemplateAsync returns; its outcome is not read here.
				plan4PlatformService.deletePlanTemplateAsync(pber);
				/****************************日志记录********************************/
				// 取BusLog对象
				BusLog busLog = new BusLog();
				// 设置操作名字
				busLog.setAction("log.action.del.displayName");
				//设置模块id（模块管理维护）
				busLog.setModuleId("log.moduleId.planListBas.displayName");
				busLog.setActionMessageId("log.actionMessageId.delTemplate1.message");
				busLog.setResult(1);
				List<Object> list = new ArrayList<Object>();
				list.add(map.get("templateId"));
				busLog.setActionDetail(JSON.toJSONString(list));
				// 记录操作日志
				logBusiness(request, busLog);
				/*****************************日志记录end******************************/
			} else {
				// With state 1 nothing is deleted and no BusLog is written; the client still gets
				// success carrying the del_ing message.
				msg = i18n("store.plan4Platform.PlanSchedule.del_ing");
			}
		} else {
			// 删除录像计划
			RetBean rb = plan4PlatformService.deletePlanTemplate(pber);
			// A failed synchronous delete returns the service's error code translated by i18n, and
			// no BusLog is written.
			if (!rb.isOK()) {
				return error(i18n(rb.getErrorCode()));
			}
			msg = i18n("store.plan4Platform.PlanSchedule.del_ok");
			BusLog busLog = new BusLog();
			busLog.setAction("log.action.del.displayName");
			busLog.setModuleId("log.moduleId.planListBas.displayName");
			busLog.setActionMessageId("log.actionMessageId.delTemplate1.message");
			busLog.setResult(1);
			List<Object> list = new ArrayList<Object>();
			list.add(map.get("templateId"));
			busLog.setActionDetail(JSON.toJSONString(list));
			logBusiness(request, busLog);
		}

		return success(msg);
	}

	@ApiOperation(value = "获取前端设备模板", notes = "获取前端设备模板")
	@RequestMapping(value = "/devScheduleTemplate", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render devScheduleTemplate(HttpServletRequest request, @RequestBody Map<String, Object> map) {

		if (StringUtils.isEmpty(map.get("cameraIndexCode"))) {
			return error(i18n("store.valid.param_error"));
		}

		RetBean rb = plan4PlatformService.devScheduleTemplate(map);

		// The device template arrives as a single object with id, name and timeRange; a failure
		// returns the translated service error code instead.
		PlanSchedule4Platform planSchedule4Platform = new PlanSchedule4Platform();
		if (rb.isOK()) {
			planSchedule4Platform.setId(Integer.parseInt(rb.get("id").toString()));
			planSchedule4Platform.setName(rb.get("name").toString());

			JSONArray scheArray = rb.getJSONArray("timeRange");
			planSchedule4Platform.setSchedule(plan4PlatformService.parsePlanScheduleArray(scheArray));

			return success(planSchedule4Platform);
		} else {
			return error(i18n(rb.getErrorCode()));
		}
	}

	@ApiOperation(value = "判断导出是否正常", notes = "判断导出是否正常，底层异常时不能导出")
	@RequestMapping(value = "/isExportAble", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render isExportAble(HttpServletRequest request, @RequestBody Map<String, Object> map) {

		// Lets the page check beforehand whether an export can run; an error carries the
		// translated service error code.
		RetBean rb = plan4PlatformService.isExportAble();
		if (rb.isOK()) {
			return success();
		} else {
			return error(i18n(rb.getErrorCode()));
		}
	}

	@ApiOperation("实时流录像计划导出")
	@RequestMapping(value = "/plan4PlatformExport", method = RequestMethod.GET)
	public void plan4PlatformExport(HttpServletRequest request, HttpServletResponse response,
			@RequestParam Map<String, Object> map) throws IOException {
		//取日期
		String fileName = i18n("store.plan4Platform.export.recPlanName") + "("
				+ ToolDateTime.format(new Date(System.currentTimeMillis()), "yyyyMMddHHmmss") + ")";
		// fileName, built above, is the localized report title followed by the current time as
		// yyyyMMddHHmmss, 14 digits in parentheses.
		if (log.isDebugEnabled()) {
			log.debug("实时流录像计划报表导出,fileName={}", fileName);
		}
		// 取BusLog对象
		BusLog busLog = new BusLog();
		// 设置操作名字
		busLog.setAction("log.action.export.displayName");
		//设置模块id（模块管理维护）
		busLog.setModuleId("log.moduleId.planListBas.displayName");
		// 设置操作成功时消息模板
		busLog.setActionMessageId("log.actionMessageId.exportReal.message ");
		// 设置操作状态
		busLog.setResult(1);
		// The BusLog is written with result 1 before any output is produced, so it is recorded
		// even if the export later throws.
		logBusiness(request, busLog);
		// Encoding the name as GBK bytes and reading them back as ISO-8859-1 keeps one char per
		// byte, so the header carries the GBK bytes unchanged when the container writes it as
		// ISO-8859-1.
		String fileNameUrl = new String(fileName.getBytes("GBK"), "iso-8859-1");
		response.setContentType("application/vnd.ms-excel;charset=utf-8");
		// The attachment name gets a .csv extension; the GET query parameters reach the export
		// service as the map.
		response.setHeader("Content-Disposition", "attachment;filename=" + fileNameUrl + ".csv");
		// 执行导出
		exportService.plan4PlatformExportByCSV(response.getOutputStream(), map, fileName);
		// The CSV is written straight into the response stream, and flushBuffer commits whatever
		// is still buffered once the export returns.
		response.flushBuffer();
	}

	@ApiOperation("历史流录像计划导出")
	@RequestMapping(value = "/hisPlan4PlatformExport", method = RequestMethod.GET)
	public void hisPlan4PlatformExport(HttpServletRequest request, HttpServletResponse response,
			@RequestParam Map<String, Object> map) throws IOException {

		//取日期
		String fileName = i18n("store.plan4Platform.export.recPlanHisName") + "("
				+ ToolDateTime.format(new Date(System.currentTimeMillis()), "yyyyMMddHHmmss") + ")";
		// Same flow as plan4PlatformExport, with the history report title, the exportHis message
		// id and hisPlan4PlatformExportByCSV.
		if (log.isDebugEnabled()) {
			log.debug("历史流录像计划报表导出,fileName={}", fileName);
		}
		// 取BusLog对象
		BusLog busLog = new BusLog();
		// 设置操作名字
		busLog.setAction("log.action.export.displayName");
		//设置模块id（模块管理维护）
		busLog.setModuleId("log.moduleId.planListBas.displayName");
		// 设置操作成功时消息模板
		busLog.setActionMessageId("log.actionMessageId.exportHis.message ");
		// 设置操作状态
		busLog.setResult(1);
		logBusiness(request, busLog);

		String fileNameUrl = new String(fileName.getBytes("GBK"), "iso-8859-1");
		response.setContentType("application/vnd.ms-excel;charset=utf-8");
		response.setHeader("Content-Disposition", "attachment;filename=" + fileNameUrl + ".csv");
		// 执行导出
		exportService.hisPlan4PlatformExportByCSV(response.getOutputStream(), map, fileName);
		response.flushBuffer();
	}

	@ApiOperation(value = "配置历史流录像计划", notes = "配置历史流录像计划")
	@RequestMapping(value = "/configHisRecordSchedule", consumes = {"application/json;charset=UTF-8"}, produces = {
			"application/json;charset=UTF-8"}, method = RequestMethod.POST)
	public Render configHisRecordSchedule(HttpServletRequest request, @RequestBody Map<String, Object> map) {

		if (StringUtils.isEmpty(map.get("cameraIndexCode")) || StringUtils.isEmpty(map.get("hisStorageVOList")) || StringUtils.isEmpty(map.get("cameraIndexName"))) {
			return error(i18n("store.valid.param_error"));
		}
		// Mirrors configRecordSchedule for history streams: hisStorageVOList replaces
		// storageVOList, the HisRecordSchedule keys replace the RecordSchedule ones, and
		// setHisPlan is the message id.
		Boolean configured = plan4PlatformService.configHisRecordSchedule(getLanguage(), map);

		String retStatus = "1";
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("cameraIndexCode", map.get("cameraIndexCode"));
		paramMap.put("cameraIndexName", map.get("cameraIndexName"));
		// 记录日志
		String templateKey;
		/****************************日志记录********************************/
		// 取BusLog对象
		BusLog busLog = new BusLog();
		if (configured) {
			busLog.setResult(1);
			templateKey = "store.plan4Platform.HisRecordSchedule.config_ok";
		} else {
			busLog.setResult(0);
			retStatus = "0";
			templateKey = "store.plan4Platform.HisRecordSchedule.config_error";
		}
		log(request, templateKey, paramMap);
		// 设置操作名字
		busLog.setAction("log.action.setPlan.displayName");
		//设置模块id（模块管理维护）
		busLog.setModuleId("log.moduleId.planListBas.displayName");
		// 设置操作成功时消息模板
		busLog.setActionMessageId("log.actionMessageId.setHisPlan.message");
		List<Object> list = new ArrayList<Object>();
		list.add(map.get("cameraIndexName"));
		busLog.setActionDetail(JSON.toJSONString(list));
		// 记录操作日志
		logBusiness(request, busLog);
		/*****************************日志记录end******************************/
		return R(retStatus, templateKey, paramMap);
	}
}
