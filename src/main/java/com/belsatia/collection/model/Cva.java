/*
 * Holds one record of counters and status values, all Strings except collectTime. Its accessors
 * store and return values unchanged. It extends BaseModel, as Alarm and Domain do, and adds only
 * these fields. Counters come in max/current pairs (maxCount/curCount, hisMaxCount/hisCurCount,
 * mnrMaxCount/mnrCurCount, hnrMaxCount/hnrCurCount) that the class never checks against each
 * other.
 */
package com.belsatia.collection.model;

import com.belsatia.platform.model.BaseModel;

import java.sql.Timestamp;

/**
 * 存储虚拟化节点表
 */
public class Cva extends BaseModel{

	private static final long serialVersionUID = 1L;
	private String cloudId;
	private String serialId;
	private String cvaIp;
	private String name;
	/**
	 * clusterStatus and status are separate fields with no link kept here, so setting one leaves
	 * the other as it was.
	 */
	private String clusterStatus;
	private String status;
	private String cpu;
	private String mem;
	private String net;
	/**
	 * Each pair is text, so arithmetic needs parsing: as Strings "10" sorts before "9", but
	 * parsed, a curCount of "9" against a maxCount of "10" leaves 1.
	 */
	private String maxCount;
	private String curCount;
	private String hisMaxCount;
	private String hisCurCount;
	private String mnrMaxCount;
	private String mnrCurCount;
	private String hnrMaxCount;
	private String hnrCurCount;
	private Timestamp collectTime;
	public void setCloudId(String cloudId){
		this.cloudId = cloudId;
	}
	public String getCloudId(){
		return cloudId;
	}
	public void setSerialId(String serialId){
		this.serialId = serialId;
	}
	public String getSerialId(){
		return serialId;
	}
	public void setCvaIp(String cvaIp){
		this.cvaIp = cvaIp;
	}
	public String getCvaIp(){
		return cvaIp;
	}
	public void setName(String name){
		this.name = name;
	}
	public String getName(){
		return name;
	}
	public void setClusterStatus(String clusterStatus){
		this.clusterStatus = clusterStatus;
	}
	public String getClusterStatus(){
		return clusterStatus;
	}
	public void setStatus(String status){
		this.status = status;
	}
	public String getStatus(){
		return status;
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
	public void setNet(String net){
		this.net = net;
	}
	public String getNet(){
		return net;
	}
	public void setMaxCount(String maxCount){
		this.maxCount = maxCount;
	}
	public String getMaxCount(){
		return maxCount;
	}
	public void setCurCount(String curCount){
		this.curCount = curCount;
	}
	public String getCurCount(){
		return curCount;
	}
	public void setHisMaxCount(String hisMaxCount){
		this.hisMaxCount = hisMaxCount;
	}
	public String getHisMaxCount(){
		return hisMaxCount;
	}
	public void setHisCurCount(String hisCurCount){
		this.hisCurCount = hisCurCount;
	}
	public String getHisCurCount(){
		return hisCurCount;
	}
	public void setMnrMaxCount(String mnrMaxCount){
		this.mnrMaxCount = mnrMaxCount;
	}
	public String getMnrMaxCount(){
		return mnrMaxCount;
	}
	public void setMnrCurCount(String mnrCurCount){
		this.mnrCurCount = mnrCurCount;
	}
	public String getMnrCurCount(){
		return mnrCurCount;
	}
	public void setHnrMaxCount(String hnrMaxCount){
		this.hnrMaxCount = hnrMaxCount;
	}
	public String getHnrMaxCount(){
		return hnrMaxCount;
	}
	public void setHnrCurCount(String hnrCurCount){
		this.hnrCurCount = hnrCurCount;
	}
	public String getHnrCurCount(){
		return hnrCurCount;
	}
	/**
	 * The Timestamp reference is stored as given and returned as is, so later setTime calls on it
	 * show up in this record.
	 */
	public void setCollectTime(Timestamp collectTime){
		this.collectTime = collectTime;
	}
	public Timestamp getCollectTime(){
		return collectTime;
	}
}
