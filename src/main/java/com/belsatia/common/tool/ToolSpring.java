package com.belsatia.common.tool;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Holds the application context for static helpers.
 */
@Component
public class ToolSpring implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	/**
	 * A setting of the Spring Environment, or null before the context is up.
	 */
	public static String getProperty(String key) {
		return context == null ? null : context.getEnvironment().getProperty(key);
	}

	public static String getActiveProfile() {
		if (context == null) {
			return null;
		}
		String[] profiles = context.getEnvironment().getActiveProfiles();
		return profiles.length > 0 ? profiles[0] : null;
	}
}
