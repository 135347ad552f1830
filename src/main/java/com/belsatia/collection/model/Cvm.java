/*
 * Holds the same thirteen String fields and Timestamp collectTime as Ams, with identical
 * pass-through setters and getters, and likewise extends nothing. Neither class references the
 * other, so a field added to one does not appear on the other.
 */
package com.belsatia.collection.model;

import java.sql.Timestamp;

public class Cvm {
	private static final long serialVersionUID = 1L;
	
	private String cloudId;
	private String active;
	private String cpu;
	private String hostname;
	private String io;
	private String ip;
	private String mem;
	private String net;
	private String online;
	/**
	 * reserved1 is stored and returned like every other field; nothing in this class assigns it a
	 * meaning or a default, so it stays null until set.
	 */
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
	 * As in the other collectTime accessors, no copy is made on set or get.
	 */
	public void setCollectTime(Timestamp collectTime){
		this.collectTime = collectTime;
	}
	public Timestamp getCollectTime(){
		return collectTime;
	}
}
