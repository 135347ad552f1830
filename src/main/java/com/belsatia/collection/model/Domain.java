/*
 * Holds one record of space figures, a type and descriptive text as Strings plus a Timestamp
 * collectTime, on top of BaseModel. Its accessors pass values through with no checks.
 */
package com.belsatia.collection.model;

import com.belsatia.platform.model.BaseModel;

import java.sql.Timestamp;

/**
 * 存储池表
 */
public class Domain extends BaseModel{

	private static final long serialVersionUID = 1L;
	private String domainID;
	private String domainName;
	/**
	 * freeSpace and totalSpace are not tied together here; a usage figure needs both parsed, so a
	 * free "25" of a total "100" leaves 75 used.
	 */
	private String freeSpace;
	private String storageCount;
	private String totalSpace;
	private String type;
	private String domainDescription;
	private Timestamp collectTime;
	public void setDomainID(String domainID){
		this.domainID = domainID;
	}
	public String getDomainID(){
		return domainID;
	}
	public void setDomainName(String domainName){
		this.domainName = domainName;
	}
	public String getDomainName(){
		return domainName;
	}
	public void setFreeSpace(String freeSpace){
		this.freeSpace = freeSpace;
	}
	public String getFreeSpace(){
		return freeSpace;
	}
	public void setStorageCount(String storageCount){
		this.storageCount = storageCount;
	}
	public String getStorageCount(){
		return storageCount;
	}
	public void setTotalSpace(String totalSpace){
		this.totalSpace = totalSpace;
	}
	public String getTotalSpace(){
		return totalSpace;
	}
	public void setType(String type){
		this.type = type;
	}
	public String getType(){
		return type;
	}
	public void setDomainDescription(String domainDescription){
		this.domainDescription = domainDescription;
	}
	public String getDomainDescription(){
		return domainDescription;
	}
	/**
	 * collectTime shares its Timestamp reference with the caller in both directions.
	 */
	public void setCollectTime(Timestamp collectTime){
		this.collectTime = collectTime;
	}
	public Timestamp getCollectTime(){
		return collectTime;
	}
	
}
