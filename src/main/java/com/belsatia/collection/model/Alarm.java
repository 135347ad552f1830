/*
 * Holds one alarm record as mutable bean state, building on BaseModel and adding only fields and
 * accessors. Each setter stores its argument unchanged and each getter returns it, with no
 * validation, defaults or derived values. Unset String fields read back as null, while status,
 * being an int, reads back as 0.
 */
package com.belsatia.collection.model;

import com.belsatia.platform.model.BaseModel;

import java.sql.Timestamp;

/**
 * 告警信息表
 */
public class Alarm extends BaseModel{

	/**
	 * If instances are serialized, Java serialization checks this constant when reading a stream,
	 * so changing it makes streams written with the old value fail to read.
	 */
	private static final long serialVersionUID = 1L;
	//密钥
	private String key;
	//设备id
	private String deviceID;
	//告警名称(cn)
	private String cn_name;
	//告警名称(en)
	private String en_name;
	//实体状态
	private String entity_status;
	//是否生效
	private int status;
	//告警类型
	private  String type;
	//告警级别
	private  String level;
	//告警源
	private  String source;
	//告警描述
	private  String description;
	//首次上报时间
	private  String firstTime;
	//最近上报时间
	private  String latestTime;
	//告警上报次数
	private String frequency;
	//修复指导
	private String procAdvice;
	//处理描述
	private String procDescription;
	//所属代理商
	private String dealer;
	//处理时间
	private String procTime;
	//更新时间
	private Timestamp collectTime;
	//国际化key
	private String langKey;
	//国际化参数
	private String langParam;
	/**
	 * The underscore carries into the JavaBeans property name: getCn_name decapitalizes to
	 * cn_name, so anything binding by property name sees cn_name rather than cnName.
	 */
	public String getCn_name() {
		return cn_name;
	}
	public void setCn_name(String cn_name) {
		this.cn_name = cn_name;
	}
	public String getEn_name() {
		return en_name;
	}
	public void setEn_name(String en_name) {
		this.en_name = en_name;
	}
	public void setDeviceID(String deviceID){
		this.deviceID = deviceID;
	}
	public String getDeviceID(){
		return deviceID;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	/**
	 * status is the only primitive field, so it can never be null; a record never given a status
	 * reads 0, the same as an explicit 0.
	 */
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setType(String type){
		this.type = type;
	}
	public String getType(){
		return type;
	}
	public void setLevel(String level){
		this.level = level;
	}
	public String getLevel(){
		return level;
	}
	public void setSource(String source){
		this.source = source;
	}
	public String getSource(){
		return source;
	}
	public void setDescription(String description){
		this.description = description;
	}
	public String getDescription(){
		return description;
	}
	/**
	 * firstTime, latestTime and procTime are kept as Strings in whatever format the setter
	 * received, unlike collectTime, which is a Timestamp, so ordering them needs parsing first.
	 */
	public void setFirstTime(String firstTime){
		this.firstTime = firstTime;
	}
	public String getFirstTime(){
		return firstTime;
	}
	public void setLatestTime(String latestTime){
		this.latestTime = latestTime;
	}
	public String getLatestTime(){
		return latestTime;
	}
	/**
	 * frequency is text, so counts compare as Strings unless parsed: "10".compareTo("9") is
	 * negative.
	 */
	public void setFrequency(String frequency){
		this.frequency = frequency;
	}
	public String getFrequency(){
		return frequency;
	}
	public void setProcAdvice(String procAdvice){
		this.procAdvice = procAdvice;
	}
	public String getProcAdvice(){
		return procAdvice;
	}
	public void setProcDescription(String procDescription){
		this.procDescription = procDescription;
	}
	public String getProcDescription(){
		return procDescription;
	}
	public void setDealer(String dealer){
		this.dealer = dealer;
	}
	public String getDealer(){
		return dealer;
	}
	public void setProcTime(String procTime){
		this.procTime = procTime;
	}
	public String getProcTime(){
		return procTime;
	}
	/**
	 * The Timestamp is stored and returned by reference, not copied, so calling setTime on an
	 * object passed in or returned here also changes this alarm's collectTime.
	 */
	public void setCollectTime(Timestamp collectTime){
		this.collectTime = collectTime;
	}
	public Timestamp getCollectTime(){
		return collectTime;
	}
	public Alarm() {
		super();
	}
	public String getEntity_status() {
		return entity_status;
	}
	public void setEntity_status(String entity_status) {
		this.entity_status = entity_status;
	}
	public String getLangKey() {
		return langKey;
	}
	public void setLangKey(String langKey) {
		this.langKey = langKey;
	}
	public String getLangParam() {
		return langParam;
	}
	public void setLangParam(String langParam) {
		this.langParam = langParam;
	}
	
	
	
}
