package com.belsatia.platform.api;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.common.tool.ToolHttpClient;
import com.belsatia.common.tool.ToolHttpClient.HttpResult;
import com.belsatia.platform.pStor.AKSK;

/**
 * Client of the management platform: POSTs the parameter map as JSON to sac.url plus the operation's path
 * and parses the JSON answer. Requests carry this service's AK in the header AK_HEADER once logged in.
 */
@Component
public class SacHttpClient {

	private static final Logger log = LoggerFactory.getLogger(SacHttpClient.class);

	public static final String AK_HEADER = "X-Access-Key";
	/** Login: {userName, password} → {accessKey, secretKey}. */
	public static final String LOGIN_PATH = "/api/auth/login";
	/** New key pair: {userName, password} → {accessKey, secretKey}. */
	public static final String RESET_KEY_PATH = "/api/auth/resetKey";

	private static final int DEFAULT_TIMEOUT = 10000;
	private static final int PAGE_SIZE = 100;

	@Value("${sac.url}")
	private String url;

	@Value("${sac.userName}")
	private String userName;

	@Value("${sac.password}")
	private String password;

	private volatile AKSK aksk;

	private final Map<String, AKSK> userKeys = new ConcurrentHashMap<>();

	public RetBean exeForBean(API api) {
		return exeForBean(api, null, null);
	}

	public RetBean exeForBean(API api, Map<String, Object> param) {
		return exeForBean(api, param, null);
	}

	public RetBean exeForBean(API api, Map<String, Object> param, Integer timeoutMs) {
		String body = call(url, api.getPath(), param, timeoutMs, true);
		return new RetBean(body, body != null);
	}

	/** The same operation sent to one cluster node, with the scheme and port of sac.url. */
	public RetBean exeForBean(String nodeIp, API api, Map<String, Object> param) {
		return exeForBean(nodeIp, null, api, param);
	}

	/** The operation sent to another platform at ip:port (no port: that of sac.url), with the scheme of sac.url. */
	public RetBean exeForBean(String ip, String port, API api, Map<String, Object> param) {
		URI u = URI.create(url);
		String base = u.getScheme() + "://" + ip + (port != null ? ":" + port : u.getPort() < 0 ? "" : ":" + u.getPort());
		String body = call(base, api.getPath(), param, null, true);
		return new RetBean(body, body != null);
	}

	public RetList exeForList(API api, Map<String, Object> param) {
		String body = call(url, api.getPath(), param, null, true);
		return new RetList(body, body != null);
	}

	/**
	 * Every page of a list operation (marker = 0-based offset), items under listKey, one per idKey.
	 * null when any page fails, so that no caller takes a part for the whole.
	 */
	public List<JSONObject> getPageList(API api, String listKey, String idKey) {
		List<JSONObject> all = new ArrayList<>();
		Set<Object> ids = new LinkedHashSet<>();
		int marker = 0;
		while (true) {
			Map<String, Object> param = new HashMap<>();
			param.put("marker", marker);
			param.put("maxKeys", PAGE_SIZE);
			RetList page = exeForList(api, param);
			if (!page.isOK()) {
				log.error("getPageList {} failed at marker {}: {}", api, marker, page.getErrorCode());
				return null;
			}
			JSONArray items = page.getList(listKey);
			int count = items == null ? 0 : items.size();
			for (int i = 0; i < count; i++) {
				JSONObject item = items.getJSONObject(i);
				if (idKey == null || ids.add(item.get(idKey))) {
					all.add(item);
				}
			}
			if (!Boolean.TRUE.equals(page.getBoolean("isTruncated"))) {
				return all;
			}
			Integer next = page.getInteger("marker");
			next = next != null && next > marker ? next : marker + count;
			if (next <= marker) {
				return null;
			}
			marker = next;
		}
	}

	/** Logs in with sac.userName / sac.password and keeps this service's AK/SK; null if the platform is not reached. */
	public RetBean initAKSK() {
		RetBean rb = login(LOGIN_PATH, userName, password);
		if (rb != null && rb.isOK()) {
			aksk = new AKSK(rb.getString("accessKey"), rb.getString("secretKey"));
		}
		return rb;
	}

	public AKSK getAKSKOrNull() {
		return aksk;
	}

	public AKSK getAKSKOrNull(String user) {
		return user == null ? null : userKeys.get(user);
	}

	public RetBean getAKSK(String user, String pwd) {
		return keep(user, login(LOGIN_PATH, user, pwd));
	}

	public RetBean resetAKSK(String user, String pwd) {
		return keep(user, login(RESET_KEY_PATH, user, pwd));
	}

	private RetBean keep(String user, RetBean rb) {
		if (rb == null) {
			return new RetBean(null, false);
		}
		if (rb.isOK()) {
			AKSK pair = new AKSK(rb.getString("accessKey"), rb.getString("secretKey"));
			userKeys.put(user, pair);
			if (user.equals(userName) && aksk != null) {
				aksk = pair;
			}
		}
		return rb;
	}

	private RetBean login(String path, String user, String pwd) {
		Map<String, Object> param = new HashMap<>();
		param.put("userName", user);
		param.put("password", pwd);
		String body = call(url, path, param, null, false);
		return body == null ? null : new RetBean(body, true);
	}

	/** The answer's text, or null when the platform is not reached or answers other than 200. */
	private String call(String base, String path, Map<String, Object> param, Integer timeoutMs, boolean withAK) {
		if (withAK && aksk == null) {
			initAKSK();
		}
		int timeout = timeoutMs == null ? DEFAULT_TIMEOUT : timeoutMs;
		AKSK own = aksk;
		Map<String, String> headers = new HashMap<>();
		if (withAK && own != null) {
			headers.put(AK_HEADER, own.getAK());
		}
		HttpResult hr = ToolHttpClient.postJson(base + path, param == null ? new HashMap<>() : param, headers, timeout, timeout);
		if (hr.getStatus() == 0) {
			log.error("platform {}{} not reached: {}", base, path, hr.getError());
			return null;
		}
		if (hr.getStatus() != 200) {
			log.error("platform {} answered {}: {}", path, hr.getStatus(), hr.getResult());
			return null;
		}
		return hr.getResult() == null ? "" : hr.getResult();
	}
}
