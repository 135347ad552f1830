/*
 * Wraps a list-shaped JSON answer on the parsing of RetBean and adds lenient reads of the ret flag
 * and of arrays.
 */
package com.belsatia.platform.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

/**
 * A list answer: {"ret":"true","list":[...]} from a device, or a platform page. Parsed leniently.
 */
public class RetList extends RetBean {

	private static final long serialVersionUID = 1L;

	public RetList(String json, boolean ok) {
		super(json, ok);
	}

	public boolean getRet() {
		Object ret = get("ret");
		// ret counts as true only for the boolean true or the exact text "true"; "TRUE" or 1 give
		// false.
		return Boolean.TRUE.equals(ret) || "true".equals(ret);
	}

	public boolean hasRet() {
		return containsKey("ret");
	}

	public JSONArray getList(String key) {
		Object value = get(key);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		// A list sent as a JSON string, such as "[{...}]", is parsed; unparseable text, a missing
		// key or any other type gives null.
		if (value instanceof String) {
			try {
				return JSON.parseArray((String) value);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
}
