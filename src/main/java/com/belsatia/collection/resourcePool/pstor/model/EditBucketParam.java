/*
 * Holds the input for bucket modification. pstorBucketModify sends poolName as bucketName,
 * needCreatePoolSize divided by 1024, and bucketCycle. poolID and deviceID only come back in the
 * result data.
 */
package com.belsatia.collection.resourcePool.pstor.model;

public class EditBucketParam {
    private String deviceIp;
    private String deviceID;
    /**
     * Sent as the bucket name that selects which bucket to change.
     */
    private String poolName;  //对应存储池表 collection_pool_collection
    /**
     * A value of 0 makes pstorBucketModify return failure without contacting the device.
     */
    private long  needCreatePoolSize;

    /**
     * Not sent; echoed as devPoolID on success.
     */
    private String poolID;

    private int bucketCycle;

    public String getPoolID() {
        return poolID;
    }

    public void setPoolID(String poolID) {
        this.poolID = poolID;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }


    public long getNeedCreatePoolSize() {
        return needCreatePoolSize;
    }

    public void setNeedCreatePoolSize(long needCreatePoolSize) {
        this.needCreatePoolSize = needCreatePoolSize;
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

    /**
     * @return the bucketCycle
     */
    public int getBucketCycle() {
        return bucketCycle;
    }

    /**
     * @param bucketCycle the bucketCycle to set
     */
    public void setBucketCycle(int bucketCycle) {
        this.bucketCycle = bucketCycle;
    }
    
    
}
