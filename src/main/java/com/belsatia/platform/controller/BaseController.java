package com.belsatia.platform.controller;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.beetl.core.BeetlKit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.alibaba.fastjson.JSON;
import com.belsatia.common.tool.ToolNumber;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.dto.Render;
import com.belsatia.platform.model.BusLog;
import com.belsatia.platform.service.BaseService;
import com.github.pagehelper.PageHelper;

/**
 * Base of the controllers: replies (Render), i18n texts, paging and operation logs.
 */
public abstract class BaseController {

	private static final Logger oplog = LoggerFactory.getLogger("operation");

	public Render success() {
		return new Render(true, null, null);
	}

	public Render success(Object data) {
		return new Render(true, null, data);
	}

	public Render success(String msg) {
		return new Render(true, msg, null);
	}

	public Render success(boolean flag, String msg) {
		return new Render(true, msg, null);
	}

	public Render error() {
		return new Render(false, null, null);
	}

	public Render error(String msg) {
		return new Render(false, msg, null);
	}

	public Render error(Object msg) {
		return new Render(false, msg == null ? null : msg.toString(), null);
	}

	public Render error(boolean flag, String msg) {
		return new Render(false, msg, null);
	}

	public Render successApi(Object data) {
		return new Render(true, null, data);
	}

	public Render errorApi(Object data) {
		return new Render(false, null, data);
	}

	/**
	 * status "1" ok, else failure; msg is the key's text rendered with params.
	 */
	public Render R(String status, String key, Map<String, Object> params) {
		return new Render("1".equals(status), i18n(key, params), null);
	}

	/**
	 * A remote answer: OK → the bean as data, else the text of its error code.
	 */
	public Render renderRetBean(RetBean rb) {
		if (rb == null) {
			return error(i18n("platform.error"));
		}
		if (rb.isOK()) {
			return success(rb);
		}
		String code = rb.getErrorCode();
		return error(code == null ? i18n("platform.error") : i18n(code));
	}

	/**
	 * The fixed reply to a device pushing an event.
	 */
	public void re(HttpServletResponse response) {
		write(response, JSON.toJSONString(success("OK")));
	}

	public void re(HttpServletResponse response, Map<String, Object> map) {
		write(response, JSON.toJSONString(map == null ? new HashMap<String, Object>() : map));
	}

	private void write(HttpServletResponse response, String body) {
		try {
			response.setContentType("application/json;charset=UTF-8");
			PrintWriter writer = response.getWriter();
			writer.write(body);
			writer.flush();
		} catch (Exception e) {
			oplog.error("reply not written", e);
		}
	}

	/**
	 * Starts paging from pageNum/pageSize of the map, else of the request parameters.
	 */
	public void spInit(HttpServletRequest request, Map<String, Object> map) {
		Object pageNum = map == null ? null : map.get("pageNum");
		Object pageSize = map == null ? null : map.get("pageSize");
		if (pageNum == null && pageSize == null && request != null) {
			pageNum = request.getParameter("pageNum");
			pageSize = request.getParameter("pageSize");
		}
		Integer num = ToolNumber.toInteger(pageNum);
		Integer size = ToolNumber.toInteger(pageSize);
		if (num == null && size == null) {
			return;
		}
		PageHelper.startPage(num == null ? 1 : num, size == null ? 10 : size);
	}

	/**
	 * Operation log entry: the key's text, rendered with params when given.
	 */
	public void log(HttpServletRequest request, String key) {
		log(request, key, null);
	}

	public void log(HttpServletRequest request, String key, Map<String, Object> params) {
		oplog.info("[{}] {}", client(request), i18n(key, params));
	}

	/**
	 * Business log record: module, action and message (positional params from the JSON array actionDetail).
	 */
	public void logBusiness(HttpServletRequest request, BusLog busLog) {
		if (busLog == null) {
			return;
		}
		String message = i18n(busLog.getActionMessageId() == null ? null : busLog.getActionMessageId().trim());
		if (message != null && busLog.getActionDetail() != null) {
			try {
				List<Object> args = JSON.parseArray(busLog.getActionDetail(), Object.class);
				message = MessageFormat.format(message, args.toArray());
			} catch (Exception e) {
				oplog.debug("business log params not applied", e);
			}
		}
		oplog.info("[{}] {} / {}: {} ({})", client(request), i18n(busLog.getModuleId()), i18n(busLog.getAction()),
				message, busLog.getResult() == 1 ? "ok" : "fail");
	}

	private static String client(HttpServletRequest request) {
		try {
			String user = request.getRemoteUser();
			return (user == null ? "" : user + "@") + request.getRemoteAddr();
		} catch (Exception e) {
			// no request, or one already finished (logged from a worker thread)
			return "-";
		}
	}

	public String i18n(String key) {
		return BaseService.text(getLanguage(), key);
	}

	/**
	 * The key's text rendered by Beetl with params (${name}).
	 */
	public String i18n(String key, Map<String, Object> params) {
		String template = i18n(key);
		if (template == null || !template.contains("${")) {
			return template;
		}
		try {
			return BeetlKit.render(template, params == null ? new HashMap<String, Object>() : params);
		} catch (Exception e) {
			oplog.warn("template {} not rendered", key, e);
			return template;
		}
	}

	public String getLanguage() {
		return BaseService.language();
	}
}
