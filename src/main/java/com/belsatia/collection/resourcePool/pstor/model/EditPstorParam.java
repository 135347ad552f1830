/*
 * Holds the input for storage pool modification. pstorPoolModify sends all pool settings plus
 * poolID to PStor.POOLMODIFY at deviceIp. It returns poolID and deviceID as the result data on
 * success. Numeric settings are ints here, while the creation model holds some of them as strings.
 */
package com.belsatia.collection.resourcePool.pstor.model;

public class EditPstorParam {
    private String deviceIp;
    private String deviceID;
    private String poolName;  //对应存储池表 collection_pool_collection
    /**
     * Sent to select the pool, and returned as devPoolID, since the modify reply is not read for
     * an id.
     */
    private String poolID;

    /**
     * Sent unchanged as "size". A value of 0 skips the request entirely and yields the
     * update-failure result.
     */
    private long  needCreatePoolSize;
    private int poolCycle;  // 存储池副本数

    private int disperseType; //分散归档方式：1:不分散归档

    private int coverType; //覆盖方式：1:LRU

    private int lockLimit; //锁定模式：0:不锁存

    /**
     * Only 10 causes transcodingTypeList to be sent.
     */
    private int transcodingType; //转码类型 10:自转码 0:不转码
    private int transcodingCycle; //转码天数

    /**
     * Ignored unless transcodingType is 10.
     */
    private String transcodingTypeList;

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public String getPoolID() {
        return poolID;
    }

    public void setPoolID(String poolID) {
        this.poolID = poolID;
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

    public int getPoolCycle() {
        return poolCycle;
    }

    public void setPoolCycle(int poolCycle) {
        this.poolCycle = poolCycle;
    }

    public int getDisperseType() {
        return disperseType;
    }

    public void setDisperseType(int disperseType) {
        this.disperseType = disperseType;
    }

    public int getCoverType() {
        return coverType;
    }

    public void setCoverType(int coverType) {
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

    public String getTranscodingTypeList() {
        return transcodingTypeList;
    }

    public void setTranscodingTypeList(String transcodingTypeList) {
        this.transcodingTypeList = transcodingTypeList;
    }
}
