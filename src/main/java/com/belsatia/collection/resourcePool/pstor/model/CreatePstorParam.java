/*
 * Holds the input for storage pool creation. pstorPoolCreate copies every field except deviceIp
 * and deviceID into the request. It uses deviceIp as the target address and echoes deviceID back
 * in the result data. The transcoding fields interact: transcodingTypeList travels only when
 * transcodingType is 10.
 */
package com.belsatia.collection.resourcePool.pstor.model;

public class CreatePstorParam {
    private String deviceIp;
    /**
     * Never sent to the device; only returned beside the new pool id.
     */
    private String deviceID;    //PoolPools外键
    private String poolName;

    /**
     * Sent unchanged under the key "size", with no division by 1024 as bucket requests apply.
     */
    private long needCreatePoolSize;
    private String poolType;   //存储池类型 2：普通存储池

    /**
     * Held and sent as a string, whereas EditPstorParam keeps it as an int.
     */
    private String poolCycle;  // 存储池副本数

    private String disperseType; //分散归档方式：1:不分散归档

    private String coverType; //覆盖方式：1:LRU

    private int lockLimit; //锁定模式：0:不锁存

    private int transcodingType; //转码类型 10:自转码 0:不转码
    /**
     * Always sent, first converted to a string (30 becomes "30"), and sent again as an int when
     * transcodingType is 10.
     */
    private int transcodingCycle; //转码天数
    /**
     * Passed through as a string under the key "domainID", unparsed.
     */
    private String psotrDomainID;  //存储域ID
    /**
     * Added to the request only when transcodingType equals 10; otherwise ignored.
     */
    private String transcodingTypeList;

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getPoolName() {
        return poolName;
    }

    public void setPoolName(String poolName) {
        this.poolName = poolName;
    }

    public long getNeedCreatePoolSize() {
        return needCreatePoolSize;
    }

    public void setNeedCreatePoolSize(long needCreatePoolSize) {
        this.needCreatePoolSize = needCreatePoolSize;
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

    public int getTranscodingType() {
        return transcodingType;
    }

    public void setTranscodingType(int transcodingType) {
        this.transcodingType = transcodingType;
    }

    public int getTranscodingCycle() {
        return transcodingCycle;
    }

    public void setTranscodingCycle(int transcodingCycle) {
        this.transcodingCycle = transcodingCycle;
    }

    public String getPsotrDomainID() {
        return psotrDomainID;
    }

    public void setPsotrDomainID(String psotrDomainID) {
        this.psotrDomainID = psotrDomainID;
    }

    public String getTranscodingTypeList() {
        return transcodingTypeList;
    }

    public void setTranscodingTypeList(String transcodingTypeList) {
        this.transcodingTypeList = transcodingTypeList;
    }
}
