package com.belsatia.collection.ro;

/**
 * A device type the service can add: localized name, default port, type code.
 */
public class DeviceSupport {

	private String deviceName;
	private Integer port;
	private Integer type;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
