/*
 * Holds one device's connection settings, identity, capacity and load readings as thirty String
 * fields plus a createTime Timestamp. Each field has a setter and getter that store and return the
 * value unchanged. It is the only type here that records createTime rather than collectTime, and
 * it extends nothing. No field is checked, defaulted or derived from another, so every String
 * reads null until set.
 */
package com.belsatia.collection.model;

import java.sql.Timestamp;

/**
 * 存储设备表
 */
public class Device{

	private static final long serialVersionUID = 1L;

	private String deviceID;
	private String deviceName;
	private String deviceType;
	private String deviceManager;
	private String manufacture;
	private String devicemodel;
	private String location;
	private String description;
	private String ip;
	/**
	 * port is a String, so any API expecting an int needs Integer.parseInt; an unset port is null,
	 * and parseInt(null) throws NumberFormatException.
	 */
	private String port;
	/**
	 * userName, password, ak and sk are plain Strings that the getters return exactly as set; this
	 * class neither encodes nor masks them.
	 */
	private String userName;
	private String password;
	private String ak;
	private String sk;
	private String domainState;
	private String domainID;
	private String onlineState;
	/**
	 * totalSpace and freeSpace are Strings: used space needs both parsed, so "100" minus "40"
	 * gives 60, while comparing them as text ranks "100" below "40".
	 */
	private String totalSpace;
	private String freeSpace;
	private String cpu;
	private String mem;
	private String netIn;
	private String netOut;
	/**
	 * maxPlan/currentPlan and maxPlanHis/currentPlanHis are independent fields, and nothing keeps
	 * a current value within its max.
	 */
	private String maxPlan;
	private String currentPlan;
	private String maxPlanHis;
	private String currentPlanHis;
	/**
	 * adjustTime is set without consulting adjustTimeSupport; the two are independent Strings.
	 */
	private String adjustTimeSupport;
	private String adjustTime;
	private String standby;
	private Timestamp createTime;
	public void setDeviceName(String deviceName){
		this.deviceName = deviceName;
	}
	public String getDeviceName(){
		return deviceName;
	}
	public void setDeviceType(String deviceType){
		this.deviceType = deviceType;
	}
	public String getDeviceType(){
		return deviceType;
	}
	public void setDeviceManager(String deviceManager){
		this.deviceManager = deviceManager;
	}
	public String getDeviceManager(){
		return deviceManager;
	}
	public void setManufacture(String manufacture){
		this.manufacture = manufacture;
	}
	public String getManufacture(){
		return manufacture;
	}
	/**
	 * getDevicemodel yields the JavaBeans property devicemodel with a lowercase m, so binding by
	 * property name must use devicemodel, not deviceModel.
	 */
	public void setDevicemodel(String devicemodel){
		this.devicemodel = devicemodel;
	}
	public String getDevicemodel(){
		return devicemodel;
	}
	public void setLocation(String location){
		this.location = location;
	}
	public String getLocation(){
		return location;
	}
	public void setDescription(String description){
		this.description = description;
	}
	public String getDescription(){
		return description;
	}
	public void setIp(String ip){
		this.ip = ip;
	}
	public String getIp(){
		return ip;
	}
	public void setPort(String port){
		this.port = port;
	}
	public String getPort(){
		return port;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setPassword(String password){
		this.password = password;
	}
	public String getPassword(){
		return password;
	}
	public void setAk(String ak){
		this.ak = ak;
	}
	public String getAk(){
		return ak;
	}
	public void setSk(String sk){
		this.sk = sk;
	}
	public String getSk(){
		return sk;
	}
	public void setDomainState(String domainState){
		this.domainState = domainState;
	}
	public String getDomainState(){
		return domainState;
	}
	public void setDomainID(String domainID){
		this.domainID = domainID;
	}
	public String getDomainID(){
		return domainID;
	}
	public void setOnlineState(String onlineState){
		this.onlineState = onlineState;
	}
	public String getOnlineState(){
		return onlineState;
	}
	public void setTotalSpace(String totalSpace){
		this.totalSpace = totalSpace;
	}
	public String getTotalSpace(){
		return totalSpace;
	}
	public void setFreeSpace(String freeSpace){
		this.freeSpace = freeSpace;
	}
	public String getFreeSpace(){
		return freeSpace;
	}
	
	public void setCpu(String cpu){
		this.cpu = cpu;
	}
	public String getCpu(){
		return cpu;
	}
	public void setMem(String mem){
		this.mem = mem;
	}
	public String getMem(){
		return mem;
	}
	public void setNetIn(String netIn){
		this.netIn = netIn;
	}
	public String getNetIn(){
		return netIn;
	}
	public void setNetOut(String netOut){
		this.netOut = netOut;
	}
	public String getNetOut(){
		return netOut;
	}
	public void setMaxPlan(String maxPlan){
		this.maxPlan = maxPlan;
	}
	public String getMaxPlan(){
		return maxPlan;
	}
	public void setCurrentPlan(String currentPlan){
		this.currentPlan = currentPlan;
	}
	public String getCurrentPlan(){
		return currentPlan;
	}
	
	public String getMaxPlanHis() {
		return maxPlanHis;
	}
	public void setMaxPlanHis(String maxPlanHis) {
		this.maxPlanHis = maxPlanHis;
	}
	public String getCurrentPlanHis() {
		return currentPlanHis;
	}
	public void setCurrentPlanHis(String currentPlanHis) {
		this.currentPlanHis = currentPlanHis;
	}
	public void setAdjustTimeSupport(String adjustTimeSupport){
		this.adjustTimeSupport = adjustTimeSupport;
	}
	public String getAdjustTimeSupport(){
		return adjustTimeSupport;
	}
	public void setAdjustTime(String adjustTime){
		this.adjustTime = adjustTime;
	}
	public String getAdjustTime(){
		return adjustTime;
	}
	public void setStandby(String standby){
		this.standby = standby;
	}
	public String getStandby(){
		return standby;
	}
	/**
	 * createTime is stored and returned by reference, so mutating that Timestamp afterwards
	 * changes this device's recorded time.
	 */
	public void setCreateTime(Timestamp createTime){
		this.createTime = createTime;
	}
	public Timestamp getCreateTime(){
		return createTime;
	}
	/**
	 * The property name is deviceID, because JavaBeans decapitalization lowercases only the first
	 * letter of DeviceID.
	 */
	public String getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	
}
