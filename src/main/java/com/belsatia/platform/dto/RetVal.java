/*
 * A HashMap of result fields whose put returns the map, so a result builds in one chain:
 * RetVal.create("status", true).put("msg", m).
 */
package com.belsatia.platform.dto;

import java.util.HashMap;

/**
 * A service result as a chainable map: status, msg, data, ...
 */
public class RetVal extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public static RetVal create() {
		return new RetVal();
	}

	public static RetVal create(String key, Object value) {
		return new RetVal().put(key, value);
	}

	/**
	 * The RetVal return type makes chaining possible; the previous value that HashMap.put returns
	 * is dropped.
	 */
	@Override
	public RetVal put(String key, Object value) {
		super.put(key, value);
		return this;
	}

	public boolean isTrue(String key) {
		Object value = get(key);
		// Same test as RetList.getRet: Boolean true or exactly "true".
		return Boolean.TRUE.equals(value) || "true".equals(value);
	}

	public boolean notNull(String key) {
		return get(key) != null;
	}
}
