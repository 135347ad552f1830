package com.belsatia.platform.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * One answer of a remote party: the parsed JSON object, plus whether the call itself went through.
 * An answer that carries an errorCode is not OK.
 */
public class RetBean extends JSONObject {

	private static final long serialVersionUID = 1L;

	private boolean ok;

	public RetBean() {
		super();
	}

	public RetBean(String json, boolean ok) {
		super();
		this.ok = ok;
		Object parsed = null;
		try {
			parsed = json == null || json.trim().isEmpty() ? null : JSON.parse(json);
		} catch (Exception e) {
			this.ok = false;
		}
		if (parsed instanceof JSONObject) {
			putAll((JSONObject) parsed);
		}
	}

	public boolean isOK() {
		return ok && !containsKey("errorCode");
	}

	public void setOK(boolean ok) {
		this.ok = ok;
		if (ok) {
			remove("errorCode");
		}
	}

	public String getErrorCode() {
		return getString("errorCode");
	}
}
