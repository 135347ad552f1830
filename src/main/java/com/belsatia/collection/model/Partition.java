/*
 * Bean for one sys_partition row: an id, the cloud and server address it came from, its mount
 * path, name and path, the space figures and status as text, and the time it was collected.
 * Setters store values without any check.
 */
package com.belsatia.collection.model;

import java.sql.Timestamp;

/**
 * Table sys_partition: a partition of a server, from SNMP
 */
public class Partition {

	private String id;
	private String cloudId;
	private String serverIp;
	private String mountPath;
	private String name;
	private String path;
	/**
	 * totalSpace and freeSpace are text with no unit attached here; used space needs both parsed
	 * first, e.g. 100 and 40 give 60.
	 */
	private String totalSpace;
	private String freeSpace;
	private String status;
	/**
	 * A java.sql.Timestamp, the same type that ToolDateTime.getTimestamp returns for the current
	 * time.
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

	public String getMountPath() {
		return mountPath;
	}

	public void setMountPath(String mountPath) {
		this.mountPath = mountPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTotalSpace() {
		return totalSpace;
	}

	public void setTotalSpace(String totalSpace) {
		this.totalSpace = totalSpace;
	}

	public String getFreeSpace() {
		return freeSpace;
	}

	public void setFreeSpace(String freeSpace) {
		this.freeSpace = freeSpace;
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
