/*
 * Turns a bean into a map keyed by property name, using java.beans introspection to call each
 * getter.
 */
package com.belsatia.common.tool;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

public class ToolObject {

	/**
	 * Every readable bean property, zeros and nulls included.
	 */
	public static Map<String, Object> object2Map(Object bean) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (bean == null) {
			return map;
		}
		try {
			// Stopping at Object.class leaves out getClass, so the map has no "class" key.
			for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors()) {
				if (pd.getReadMethod() != null) {
					map.put(pd.getName(), pd.getReadMethod().invoke(bean));
				}
			}
		} catch (Exception e) {
			// A getter that throws surfaces unchecked as IllegalStateException.
			throw new IllegalStateException(e);
		}
		return map;
	}
}
