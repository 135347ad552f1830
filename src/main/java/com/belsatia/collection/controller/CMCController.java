/*
 * Manages records that have an ip, port and name through CMCService. The endpoints cover a paged
 * list, a save that creates or updates a record while rejecting an ip already used by another
 * record, a delete of one id or several comma-separated ids, and a per-record domain list whose
 * RetBean is rendered back unchanged.
 */
package com.belsatia.collection.controller;

import com.github.pagehelper.PageInfo;
import com.belsatia.collection.model.CMC;
import com.belsatia.collection.service.CMCService;
import com.belsatia.common.tool.ToolRegex;
import com.belsatia.platform.controller.BaseController;
import com.belsatia.platform.dto.Render;

import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/store/cmc")
@EnableAsync
public class CMCController extends BaseController {

	private static final Logger log = LoggerFactory.getLogger(CMCController.class);

	@Autowired
	private CMCService cmcService;
	
	@ApiOperation(value = "获取互联云列表", notes="获取互联云列表")
	@RequestMapping(value = "/list", 
			consumes="application/json;charset=UTF-8", 
			produces = "application/json;charset=UTF-8",
			method = RequestMethod.POST)
	public Render list(HttpServletRequest  request, @RequestBody Map<String, Object> map) {
		spInit(request, map);
		List<CMC> list = cmcService.list(map);
		return success(new PageInfo(list));
	}


	@ApiOperation(value = "新增或者更新", notes="新增或者更新")
	@RequestMapping(value = "/save", 
	consumes="application/json;charset=UTF-8", 
	produces = "application/json;charset=UTF-8",
	method = RequestMethod.POST)
	public Render save(HttpServletRequest  request, @RequestBody Map<String, Object> map) {
		// StringUtils.isEmpty treats both null and "" as missing, so each of the three fields must
		// be present and non-empty.
		if (StringUtils.isEmpty(map.get("port")) || StringUtils.isEmpty(map.get("ip")) || StringUtils.isEmpty(map.get("name"))) {
			return error(i18n("store.valid.param_error"));
		}
		// Port must be all digits. "8080" and "0080" pass, while "80a" and "-1" fail. There is no
		// upper bound, so "99999" is accepted.
		if (!ToolRegex.validateRegex("^[0-9]\\d*$", map.get("port").toString())) {
			return error(i18n("store.valid.param_error"));
		}
		//如果认证ip冲突 则无法添加
				Map param = new HashMap();
				param.put("ip", map.get("ip"));
				List<CMC> list = cmcService.list(param);
				// Without an id the request is a create, and it succeeds only when no stored
				// record has this ip.
				if (StringUtils.isEmpty(map.get("id"))) {
					if (list.size() == 0) {
						cmcService.save(map);
						return success(i18n("store.cmc.add_ok"));
					}else {
						return error(i18n("store.cmc.exists"));
					}
				}else {
					// With an id, a single ip match must be the record being edited. The check
					// compares the stored id with the raw request value using equals, so the two
					// values must be equal objects.
					if (list.size() == 1) {
						CMC m = list.get(0);
						if (m.getId().equals(map.get("id"))) {
							cmcService.update(map);
							return success(i18n("store.cmc.add_ok"));
						}else {
							return error(i18n("store.cmc.exists"));
						}
					}else {
						// With no record on this ip, or with several, the update goes ahead
						// without the id check.
						cmcService.update(map);
						return success(i18n("store.cmc.add_ok"));
					}
					
				}
	}
	
	@ApiOperation(value = "删除", notes="删除")
	@RequestMapping(value = "/del", 
	consumes="application/json;charset=UTF-8", 
	produces = "application/json;charset=UTF-8",
	method = RequestMethod.POST)
	public Render del(HttpServletRequest  request, @RequestBody Map<String, Object> map) {
		if (StringUtils.isEmpty(map.get("id"))) {
			return error(i18n("store.valid.param_error"));
		}
		String dIDs = map.get("id").toString();
		String[] dIDArr = new String[] {};
		// A blank id string leaves the array empty. "5" deletes via the whole string, and "5,7"
		// gives two deleteById calls and the batch message.
		if (dIDs != null && dIDs.trim().length() != 0) {
			dIDArr = dIDs.split(",");
		}

		if (dIDArr.length == 1) {
			cmcService.deleteById(map.get("id").toString());
			return success(i18n("store.cmc.del_ok"));
		}else {
			for (String id : dIDArr) {
				cmcService.deleteById(id);
			}
			
			return success(i18n("store.cmc.del_batch_ok"));
		}
		
	}
	
	
	@ApiOperation(value = "获取单个互联云的云域列表", notes="获取单个互联云的云域列表")
	@RequestMapping(value = "/domainList", 
			consumes="application/json;charset=UTF-8", 
			produces = "application/json;charset=UTF-8",
			method = RequestMethod.POST)
	public Render domainList(HttpServletRequest  request, @RequestBody Map<String, Object> map) {
		// An id is required.
		if (StringUtils.isEmpty(map.get("id"))) {
			return error(i18n("store.valid.param_error"));
		}
		// An id is the only check made here. The service's RetBean is rendered as the response.
		return renderRetBean(cmcService.domainList(map));
	}
}
