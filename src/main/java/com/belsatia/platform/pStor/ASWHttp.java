/*
 * Every public entry point funnels into the private post. They differ only in the port, the
 * parameters, whether a key pair signs the call, and the timeouts. Login goes unsigned; the other
 * calls sign when the AKSK passed is not null. No instance state is kept, so calls may run from
 * any thread.
 */
package com.belsatia.platform.pStor;

import com.alibaba.fastjson.JSON;
import com.belsatia.common.tool.ToolHttpClient;
import com.belsatia.common.tool.ToolHttpClient.HttpResult;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.RetList;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * pStor device client. Every operation is a POST of the parameters as JSON to http://ip:port/path,
 * signed with headers X-AK, X-Timestamp (ms) and X-Signature = Base64(HMAC-SHA256(SK, method + "\n" +
 * path + "\n" + timestamp)). Management operations use port 8200 unless a port is passed. The JSON
 * answer is parsed into RetBean/RetList; a transport failure gives a non-OK empty answer.
 */
@Component
public class ASWHttp {
	private static final Logger log = LoggerFactory.getLogger(ASWHttp.class);

	public static final String DEFAULT_PORT = "8200";

	public static final String LOGIN_PATH = "/api/login";

	private static final int CONN_MS = 3000;

	private static final int SO_MS = 10000;

	/**
	 * The class has no instance fields, so this shared instance and the Spring bean behave the
	 * same.
	 */
	private static final ASWHttp ME = new ASWHttp();

	public static ASWHttp me() {
		return ME;
	}

	/** Logs in as the given user and returns the device's accessKey and secretKey. */
	public static RetBean getAKSK(String ip, String user, String pwd) {
		Map<String, Object> param = new HashMap<>();
		param.put("user", user);
		param.put("password", pwd);
		return post(ip, DEFAULT_PORT, LOGIN_PATH, param, null, CONN_MS, SO_MS);
	}

	/**
	 * No parameters are given, so the body is {}; a null or blank port falls back to 8200 in post.
	 */
	public RetList exeForList(PStor api, AKSK aksk, String ip, String port) {
		return post(ip, port, api.getPath(), null, aksk, CONN_MS, SO_MS);
	}

	public RetBean exeForBean(String ip, PStor api, Map<String, Object> param, AKSK aksk, int connMs, int soMs) {
		return post(ip, DEFAULT_PORT, api.getPath(), param, aksk, connMs, soMs);
	}

	public RetBean exeForBean(String ip, String objPort, PStor api, Map<String, Object> param, AKSK aksk, int connMs,
			int soMs) {
		return post(ip, objPort, api.getPath(), param, aksk, connMs, soMs);
	}

	/**
	 * These overloads return RetList, which is also a RetBean, so callers can read either kind of
	 * answer.
	 */
	public RetList exeForBean(PStor api, Map<String, Object> param, AKSK aksk, String ip, String port) {
		return post(ip, port, api.getPath(), param, aksk, CONN_MS, SO_MS);
	}

	public RetList exeForBean(PStor api, Map<String, Object> param, AKSK aksk, String ip) {
		return post(ip, DEFAULT_PORT, api.getPath(), param, aksk, CONN_MS, SO_MS);
	}

	/**
	 * The one timeout serves as both connect and read timeout.
	 */
	public RetList exeForBean(PStor api, String ip, AKSK aksk, int timeout) {
		return post(ip, DEFAULT_PORT, api.getPath(), null, aksk, timeout, timeout);
	}

	public RetList exeForBean(PStor api, String ip, Map<String, Object> param, AKSK aksk, int timeout) {
		return post(ip, DEFAULT_PORT, api.getPath(), param, aksk, timeout, timeout);
	}

	public RetBean exeForBean4PstorCloudAbility(PStor api, String ip, AKSK aksk, int timeout) {
		return post(ip, DEFAULT_PORT, api.getPath(), null, aksk, timeout, timeout);
	}

	/** Base64(HMAC-SHA256(sk, method + "\n" + path + "\n" + timestamp)). */
	public static String sign(String sk, String method, String path, String timestamp) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			// String.valueOf turns a null SK into the text "null" instead of throwing.
			mac.init(new SecretKeySpec(String.valueOf(sk).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			byte[] raw = mac.doFinal((method + "\n" + path + "\n" + timestamp).getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(raw);
		} catch (Exception e) {
			// HmacSHA256 is required on every Java platform, so this only wraps checked exceptions
			// as unchecked.
			throw new IllegalStateException(e);
		}
	}

	private static RetList post(String ip, String port, String path, Map<String, Object> param, AKSK aksk, int connMs,
			int soMs) {
		// A null or blank port falls back to 8200; a set port is trimmed, so " 8201 " gives
		// ":8201".
		if (port == null || port.trim().isEmpty()) {
			port = DEFAULT_PORT;
		}
		Map<String, String> headers = new HashMap<>();
		if (aksk != null) {
			// One timestamp goes into both the header and the signed text, "POST\n" + path + "\n"
			// + timestamp, so the device can rebuild the same string.
			String timestamp = String.valueOf(System.currentTimeMillis());
			headers.put("X-AK", aksk.getAK());
			headers.put("X-Timestamp", timestamp);
			headers.put("X-Signature", sign(aksk.getSK(), "POST", path, timestamp));
		}
		// A null param is sent as an empty JSON object.
		HttpResult hr = ToolHttpClient.postJson("http://" + ip + ":" + port.trim() + path, param == null ? new HashMap<>() : param,
				headers, connMs, soMs);
		// Status 0 means the device was not reached; other statuses are not logged here.
		if (hr.getStatus() == 0) {
			log.warn("pStor {}:{}{} failed: {}", ip, port, path, hr.getError());
		}
		// The body is parsed even when the call is marked not OK, so an errorCode sent by the
		// device stays readable; isOK() is also false whenever errorCode is present.
		return new RetList(hr.getResult(), !hr.isAbnomal());
	}
}
