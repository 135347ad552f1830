/*
 * Holds one collected record of a device's identity, vendor, hardware and time fields as Strings
 * plus a Timestamp collectTime. The setters and getters pass values through unchanged, and the
 * class has no parent class.
 */
package com.belsatia.collection.model;

import java.sql.Timestamp;

public class Deviceinfo {
	private static final long serialVersionUID = 1L;
	
	private String cloudId;
	private String serverIp;
	private String devId;
	private String devLocation;
	private String devType;
	private String devVendor;
	private String hardNum;
	private String hardwareType;
	private String localIp;
	/**
	 * localTime and startTime keep whatever text the setter received; only collectTime is a
	 * Timestamp, so ordering or subtracting the String times needs parsing with a known format
	 * first.
	 */
	private String localTime;
	private String startTime;
	private Timestamp collectTime;
	public void setCloudId(String cloudId){
		this.cloudId = cloudId;
	}
	public String getCloudId(){
		return cloudId;
	}
	public void setServerIp(String serverIp){
		this.serverIp = serverIp;
	}
	public String getServerIp(){
		return serverIp;
	}
	public void setDevId(String devId){
		this.devId = devId;
	}
	public String getDevId(){
		return devId;
	}
	public void setDevLocation(String devLocation){
		this.devLocation = devLocation;
	}
	public String getDevLocation(){
		return devLocation;
	}
	public void setDevType(String devType){
		this.devType = devType;
	}
	public String getDevType(){
		return devType;
	}
	public void setDevVendor(String devVendor){
		this.devVendor = devVendor;
	}
	public String getDevVendor(){
		return devVendor;
	}
	public void setHardNum(String hardNum){
		this.hardNum = hardNum;
	}
	public String getHardNum(){
		return hardNum;
	}
	public void setHardwareType(String hardwareType){
		this.hardwareType = hardwareType;
	}
	public String getHardwareType(){
		return hardwareType;
	}
	public void setLocalIp(String localIp){
		this.localIp = localIp;
	}
	public String getLocalIp(){
		return localIp;
	}
	public void setLocalTime(String localTime){
		this.localTime = localTime;
	}
	public String getLocalTime(){
		return localTime;
	}
	public void setStartTime(String startTime){
		this.startTime = startTime;
	}
	public String getStartTime(){
		return startTime;
	}
	/**
	 * The setter keeps the given Timestamp reference and the getter hands it back, so the record
	 * and its caller share one mutable object.
	 */
	public void setCollectTime(Timestamp collectTime){
		this.collectTime = collectTime;
	}
	public Timestamp getCollectTime(){
		return collectTime;
	}
}
