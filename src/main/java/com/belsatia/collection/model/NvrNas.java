/*
 * Mutable bean for one nvr_nas row in which every field is text. Getters and setters only store
 * and return references, so any check or conversion of the address, status or sizes happens in
 * callers.
 */
package com.belsatia.collection.model;

/**
 * Table nvr_nas: one network disk of an NVR (nvrId = the NVR's own disk id)
 */
public class NvrNas {

	private String id;
	private String deviceID;
	private String nvrId;
	/**
	 * ipAddress and path together locate the share; neither is parsed or checked here.
	 */
	private String ipAddress;
	private String path;
	private String status;
	private String capacity;
	/**
	 * capacity and freeSpace are text, so "9" sorts after "10" until both are parsed as numbers.
	 */
	private String freeSpace;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getNvrId() {
		return nvrId;
	}

	public void setNvrId(String nvrId) {
		this.nvrId = nvrId;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCapacity() {
		return capacity;
	}

	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}

	public String getFreeSpace() {
		return freeSpace;
	}

	public void setFreeSpace(String freeSpace) {
		this.freeSpace = freeSpace;
	}
}
