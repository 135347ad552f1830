/*
 * Holds one disk record: the identifiers id, cloudId and serverIp, descriptive Strings, the
 * counters rio and wio, and a Timestamp collectTime. Each field sits behind a setter and getter
 * that store and return values unchanged. The class extends nothing and performs no checks.
 */
package com.belsatia.collection.model;

import java.sql.Timestamp;

/**
 * 磁盘表
 */
public class Disk{

	private static final long serialVersionUID = 1L;
	private String id;
	private String cloudId;
	private String serverIp;
	private String devName;
	private String serialNum;
	private String brand;
	private String location;
	/**
	 * group and isStorDisk are plain Strings; isStorDisk is not a boolean, so callers must compare
	 * its text rather than test it directly.
	 */
	private String group;
	private String isStorDisk;
	/**
	 * capacity is text: compared as Strings, "2000" comes before "500", so sorting disks by size
	 * needs parsing.
	 */
	private String capacity;
	private String rio;
	private String status;
	private String wio;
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
	public void setDevName(String devName){
		this.devName = devName;
	}
	public String getDevName(){
		return devName;
	}
	public void setSerialNum(String serialNum){
		this.serialNum = serialNum;
	}
	public String getSerialNum(){
		return serialNum;
	}
	public void setBrand(String brand){
		this.brand = brand;
	}
	public String getBrand(){
		return brand;
	}
	public void setLocation(String location){
		this.location = location;
	}
	public String getLocation(){
		return location;
	}
	public void setGroup(String group){
		this.group = group;
	}
	public String getGroup(){
		return group;
	}
	public void setIsStorDisk(String isStorDisk){
		this.isStorDisk = isStorDisk;
	}
	public String getIsStorDisk(){
		return isStorDisk;
	}
	public void setCapacity(String capacity){
		this.capacity = capacity;
	}
	public String getCapacity(){
		return capacity;
	}
	public void setRio(String rio){
		this.rio = rio;
	}
	public String getRio(){
		return rio;
	}
	public void setStatus(String status){
		this.status = status;
	}
	public String getStatus(){
		return status;
	}
	public void setWio(String wio){
		this.wio = wio;
	}
	public String getWio(){
		return wio;
	}
	public void setCollectTime(Timestamp collectTime){
		this.collectTime = collectTime;
	}
	public Timestamp getCollectTime(){
		return collectTime;
	}
	/**
	 * id starts null and nothing here generates it, so a new Disk has no id until setId is called.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
