/*
 * Static getters for the sac.* settings, read through ToolSpring on every call; before the context
 * is up they give null, and isPstorSupport gives false.
 */
package com.belsatia.common.tool;

/**
 * Local configuration, read from the sac.* settings.
 */
public class SacConfigTools {

	public static boolean isPstorSupport() {
		return Boolean.parseBoolean(ToolSpring.getProperty("sac.pstorSupport"));
	}

	public static String getConfigPath() {
		return ToolSpring.getProperty("sac.configPath");
	}

	public static String getServiceNodeCode() {
		return ToolSpring.getProperty("sac.serviceNodeCode");
	}

	public static String getServiceIP() {
		return ToolSpring.getProperty("sac.serviceIP");
	}
}
