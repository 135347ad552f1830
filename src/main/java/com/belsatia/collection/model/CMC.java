/*
 * Mutable bean for one cmc row with a text id and name plus an ip and port.
 */
package com.belsatia.collection.model;

/**
 * Table cmc
 */
public class CMC {

	private String id;
	private String name;
	private String ip;
	/**
	 * The port is a String, so nothing here checks its range; callers parse it when they need a
	 * number.
	 */
	private String port;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
}
