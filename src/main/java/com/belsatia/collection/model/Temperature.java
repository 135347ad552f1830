/*
 * Bean for one temperature reading collected over SNMP: the cloud and server address it came from,
 * the sensor name, value and status as text, and the collection time.
 */
package com.belsatia.collection.model;

import java.sql.Timestamp;

/**
 * A temperature sensor of a server, from SNMP
 */
public class Temperature {

	private String id;
	private String cloudId;
	private String serverIp;
	private String name;
	private String value;
	private String status;
	/**
	 * Collection instant as a java.sql.Timestamp, the type ToolDateTime.getTimestamp returns.
	 */
	private Timestamp collectTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Timestamp getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(Timestamp collectTime) {
		this.collectTime = collectTime;
	}
}
