/*
 * Holds the fields for creating a pool; PoolHcs1ServiceImpl.createPool reads ip as the target
 * address and passes the whole object, converted to a map by ToolObject.object2Map, to the HTTP
 * call. All fields are plain mutable properties, and nothing checks or limits their values.
 */
package com.belsatia.collection.resourcePool.hcs1.model;

public class Hcs1CreateParam {

	
	/**
	 * Device address, given as the first argument of the HTTP call in createPool.
	 */
	private String ip;

	private String poolName;

	private String poolType;

	private String poolCycle;

	private String poolRate;

	private String disperseType;

	private String coverType;

	/**
	 * Primitive int, so it reads 0 when never set, and an unset limit can't be told apart from
	 * zero.
	 */
	private int lockLimit;

	/**
	 * Primitive long with the same rule: 0 when never set, unlike the String fields, which stay
	 * null until set.
	 */
	private long poolSize;

	private String transcodingType;

	private String transcodingCycle;

	private String imgModelingType;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPoolName() {
		return poolName;
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	public String getPoolType() {
		return poolType;
	}

	public void setPoolType(String poolType) {
		this.poolType = poolType;
	}

	public String getPoolCycle() {
		return poolCycle;
	}

	public void setPoolCycle(String poolCycle) {
		this.poolCycle = poolCycle;
	}

	public String getPoolRate() {
		return poolRate;
	}

	public void setPoolRate(String poolRate) {
		this.poolRate = poolRate;
	}

	public String getDisperseType() {
		return disperseType;
	}

	public void setDisperseType(String disperseType) {
		this.disperseType = disperseType;
	}

	public String getCoverType() {
		return coverType;
	}

	public void setCoverType(String coverType) {
		this.coverType = coverType;
	}

	public int getLockLimit() {
		return lockLimit;
	}

	public void setLockLimit(int lockLimit) {
		this.lockLimit = lockLimit;
	}

	public long getPoolSize() {
		return poolSize;
	}

	public void setPoolSize(long poolSize) {
		this.poolSize = poolSize;
	}

	public String getTranscodingType() {
		return transcodingType;
	}

	public void setTranscodingType(String transcodingType) {
		this.transcodingType = transcodingType;
	}

	public String getTranscodingCycle() {
		return transcodingCycle;
	}

	public void setTranscodingCycle(String transcodingCycle) {
		this.transcodingCycle = transcodingCycle;
	}

	public String getImgModelingType() {
		return imgModelingType;
	}

	public void setImgModelingType(String imgModelingType) {
		this.imgModelingType = imgModelingType;
	}

}
