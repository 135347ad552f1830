/*
 * Holds one collected record of block counts, I/O counters and identifiers as Strings plus a
 * Timestamp collectTime. All values go through setters and getters with no checks, and the class
 * extends nothing. blockSize, totalBlock and freeBlock are never related to one another here, so
 * any figure derived from them has to parse them first.
 */
package com.belsatia.collection.model;

import java.sql.Timestamp;

public class Cvs {
	private static final long serialVersionUID = 1L;
	
	private String cloudId;
	/**
	 * Numeric-looking fields are Strings: Long.parseLong("4096") * Long.parseLong("10") is 40960,
	 * whereas "4096" + "10" concatenates to "409610".
	 */
	private String blockSize;
	private String cpu;
	private String deviceNum;
	private String domainId;
	private String freeBlock;
	private String groupId;
	private String io;
	private String mem;
	private String net;
	private String online;
	/**
	 * readNums and writeNums start null, and Long.parseLong(null) throws NumberFormatException, so
	 * a record whose counters were never set cannot be parsed directly.
	 */
	private String readNums;
	private String status;
	private String totalBlock;
	private String vsId;
	private String vsIp;
	private String writeNums;
	private Timestamp collectTime;
	public void setCloudId(String cloudId){
		this.cloudId = cloudId;
	}
	public String getCloudId(){
		return cloudId;
	}
	public void setBlockSize(String blockSize){
		this.blockSize = blockSize;
	}
	public String getBlockSize(){
		return blockSize;
	}
	public void setCpu(String cpu){
		this.cpu = cpu;
	}
	public String getCpu(){
		return cpu;
	}
	public void setDeviceNum(String deviceNum){
		this.deviceNum = deviceNum;
	}
	public String getDeviceNum(){
		return deviceNum;
	}
	public void setDomainId(String domainId){
		this.domainId = domainId;
	}
	public String getDomainId(){
		return domainId;
	}
	public void setFreeBlock(String freeBlock){
		this.freeBlock = freeBlock;
	}
	public String getFreeBlock(){
		return freeBlock;
	}
	public void setGroupId(String groupId){
		this.groupId = groupId;
	}
	public String getGroupId(){
		return groupId;
	}
	public void setIo(String io){
		this.io = io;
	}
	public String getIo(){
		return io;
	}
	public void setMem(String mem){
		this.mem = mem;
	}
	public String getMem(){
		return mem;
	}
	public void setNet(String net){
		this.net = net;
	}
	public String getNet(){
		return net;
	}
	public void setOnline(String online){
		this.online = online;
	}
	public String getOnline(){
		return online;
	}
	public void setReadNums(String readNums){
		this.readNums = readNums;
	}
	public String getReadNums(){
		return readNums;
	}
	public void setStatus(String status){
		this.status = status;
	}
	public String getStatus(){
		return status;
	}
	public void setTotalBlock(String totalBlock){
		this.totalBlock = totalBlock;
	}
	public String getTotalBlock(){
		return totalBlock;
	}
	public void setVsId(String vsId){
		this.vsId = vsId;
	}
	public String getVsId(){
		return vsId;
	}
	public void setVsIp(String vsIp){
		this.vsIp = vsIp;
	}
	public String getVsIp(){
		return vsIp;
	}
	public void setWriteNums(String writeNums){
		this.writeNums = writeNums;
	}
	public String getWriteNums(){
		return writeNums;
	}
	/**
	 * collectTime is kept by reference, so the caller and this record share one mutable Timestamp.
	 */
	public void setCollectTime(Timestamp collectTime){
		this.collectTime = collectTime;
	}
	public Timestamp getCollectTime(){
		return collectTime;
	}
}
