/*
 * Holds the same thirteen fields as Hcs1UpdateParam, which are the create fields plus poolId, with
 * a matching getter and setter for each and no validation. The String fields stay null until set,
 * while lockLimit and poolSize start at zero.
 */
package com.belsatia.collection.resourcePool.hcs2.model;

public class Hcs2UpdateParam {

	
	private String ip;

	/**
	 * Present here and not on Hcs2CreateParam; as a String it stays null when never set.
	 */
	private String poolId;
	
	private String poolName;

	private String poolType;
	
	/**
	 * Primitive long, 0 when never set, so a missing size can't be told apart from zero.
	 */
	private long poolSize;

	private String poolCycle;

	private String disperseType;

	private String coverType;
	
	/**
	 * Primitive int with the same 0 default when never set.
	 */
	private int lockLimit;
	
	private String transcodingType;

	private String transcodingCycle;

	private String poolRate;

	private String imgModelingType;


	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPoolId() {
		return poolId;
	}

	public void setPoolId(String poolId) {
		this.poolId = poolId;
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

	public long getPoolSize() {
		return poolSize;
	}

	public void setPoolSize(long poolSize) {
		this.poolSize = poolSize;
	}

	public String getPoolCycle() {
		return poolCycle;
	}

	public void setPoolCycle(String poolCycle) {
		this.poolCycle = poolCycle;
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

	public String getPoolRate() {
		return poolRate;
	}

	public void setPoolRate(String poolRate) {
		this.poolRate = poolRate;
	}

	public String getImgModelingType() {
		return imgModelingType;
	}

	public void setImgModelingType(String imgModelingType) {
		this.imgModelingType = imgModelingType;
	}

}
