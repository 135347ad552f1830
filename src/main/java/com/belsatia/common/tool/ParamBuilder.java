/*
 * Builds a String-keyed parameter map through chained calls: create() starts one, putMust stores
 * any value including null, and the optional puts skip nulls.
 */
package com.belsatia.common.tool;

import java.util.HashMap;
import java.util.Map;

/**
 * Chainable parameter map; getData() returns the live map.
 */
public class ParamBuilder {

	/**
	 * A HashMap, so a second put with the same key replaces the first value.
	 */
	private final Map<String, Object> data = new HashMap<String, Object>();

	public static ParamBuilder create() {
		return new ParamBuilder();
	}

	public ParamBuilder putMust(String key, Object value) {
		data.put(key, value);
		return this;
	}

	public ParamBuilder putOptional(String key, Object value) {
		if (value != null) {
			data.put(key, value);
		}
		return this;
	}

	/**
	 * Delegates to putOptional, so the two names behave alike.
	 */
	public ParamBuilder putOptionalIfNotNull(String key, Object value) {
		return putOptional(key, value);
	}

	public Map<String, Object> getData() {
		return data;
	}
}
