/*
 * Holds one collected snapshot as thirteen String fields plus a Timestamp collectTime. Each field
 * has a setter and getter that store and return the value with no validation or conversion. Unlike
 * Alarm it extends nothing, so it carries only what is declared here.
 */
package com.belsatia.collection.model;

import java.sql.Timestamp;

public class Ams {
	private static final long serialVersionUID = 1L;
	
	private String cloudId;
	/**
	 * Flags such as active and online, and readings such as cpu and mem, are raw Strings, so
	 * callers must parse them before any numeric or boolean test.
	 */
	private String active;
	private String cpu;
	private String hostname;
	private String io;
	private String ip;
	private String mem;
	private String net;
	private String online;
	private String reserved1;
	private String role;
	private String status;
	private String version;
	private Timestamp collectTime;
	public void setCloudId(String cloudId){
		this.cloudId = cloudId;
	}
	public String getCloudId(){
		return cloudId;
	}
	public void setActive(String active){
		this.active = active;
	}
	public String getActive(){
		return active;
	}
	public void setCpu(String cpu){
		this.cpu = cpu;
	}
	public String getCpu(){
		return cpu;
	}
	public void setHostname(String hostname){
		this.hostname = hostname;
	}
	public String getHostname(){
		return hostname;
	}
	public void setIo(String io){
		this.io = io;
	}
	public String getIo(){
		return io;
	}
	public void setIp(String ip){
		this.ip = ip;
	}
	public String getIp(){
		return ip;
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
	public void setReserved1(String reserved1){
		this.reserved1 = reserved1;
	}
	public String getReserved1(){
		return reserved1;
	}
	public void setRole(String role){
		this.role = role;
	}
	public String getRole(){
		return role;
	}
	public void setStatus(String status){
		this.status = status;
	}
	public String getStatus(){
		return status;
	}
	public void setVersion(String version){
		this.version = version;
	}
	public String getVersion(){
		return version;
	}
	/**
	 * collectTime is the only non-String field; the setter keeps the caller's Timestamp reference
	 * and the getter returns it, so mutating either changes the stored time.
	 */
	public void setCollectTime(Timestamp collectTime){
		this.collectTime = collectTime;
	}
	public Timestamp getCollectTime(){
		return collectTime;
	}
}
