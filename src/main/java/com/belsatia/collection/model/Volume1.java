/*
 * Bean for one volume1 row collected over SNMP from an all-in-one node. It holds keys that tie the
 * row to a cloud and server address, the volume's type, name and device id, its disk count, sizes
 * and status, the rio and wio figures, and the collection time. Every measure is stored as text,
 * so arithmetic and ordering need parsing first.
 */
package com.belsatia.collection.model;

import java.sql.Timestamp;

/**
 * Table volume1: a volume of an all-in-one node, from SNMP
 */
public class Volume1 {

	/**
	 * id and deviceId are separate fields, and setting one never fills the other.
	 */
	private String id;
	private String cloudId;
	private String serverIp;
	private String deviceType;
	private String deviceName;
	private String deviceId;
	/**
	 * diskcount is text, so "12" sorts before "9" as a string; ToolNumber.toInteger parses it and
	 * gives null for non-numeric text.
	 */
	private String diskcount;
	/**
	 * totalSize and freeSize carry no unit here; used space is their difference once both are
	 * parsed, e.g. 500 and 120 give 380.
	 */
	private String totalSize;
	private String freeSize;
	private String deviceStatus;
	/**
	 * rio and wio are plain text; this class does no conversion on them.
	 */
	private String rio;
	private String wio;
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

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDiskcount() {
		return diskcount;
	}

	public void setDiskcount(String diskcount) {
		this.diskcount = diskcount;
	}

	public String getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(String totalSize) {
		this.totalSize = totalSize;
	}

	public String getFreeSize() {
		return freeSize;
	}

	public void setFreeSize(String freeSize) {
		this.freeSize = freeSize;
	}

	public String getDeviceStatus() {
		return deviceStatus;
	}

	public void setDeviceStatus(String deviceStatus) {
		this.deviceStatus = deviceStatus;
	}

	public String getRio() {
		return rio;
	}

	public void setRio(String rio) {
		this.rio = rio;
	}

	public String getWio() {
		return wio;
	}

	public void setWio(String wio) {
		this.wio = wio;
	}

	public Timestamp getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(Timestamp collectTime) {
		this.collectTime = collectTime;
	}
}
