/*
 * Mutable bean for one nvr_hdd row in which every field is text. Getters and setters only store
 * and return references, so any check or conversion of the status and size values happens in
 * callers.
 */
package com.belsatia.collection.model;

/**
 * Table nvr_hdd: one hard disk of an NVR (nvrId = the NVR's own disk id)
 */
public class NvrHdd {

	private String id;
	/**
	 * deviceID and nvrId are independent fields: setting one never fills the other.
	 */
	private String deviceID;
	private String nvrId;
	private String hddName;
	private String hddType;
	private String status;
	/**
	 * capacity and freeSpace are strings, so comparing them as text puts "9" after "10"; parse
	 * them before comparing or subtracting.
	 */
	private String capacity;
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

	public String getHddName() {
		return hddName;
	}

	public void setHddName(String hddName) {
		this.hddName = hddName;
	}

	public String getHddType() {
		return hddType;
	}

	public void setHddType(String hddType) {
		this.hddType = hddType;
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
