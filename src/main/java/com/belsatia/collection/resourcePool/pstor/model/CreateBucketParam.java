/*
 * Holds the input for bucket creation. pstorBucketCreate sends poolName as bucketName,
 * needCreatePoolSize divided by 1024 as bucketSize, and bucketCycle as given. deviceID is only
 * echoed in the result.
 */
package com.belsatia.collection.resourcePool.pstor.model;

public class CreateBucketParam {
    private String deviceIp;
    private String deviceID;       //对象存储ID
    /**
     * Sent to the device as the bucket name.
     */
    private String poolName;

    /**
     * Divided by 1024 with integer division before sending: 2048 gives 2, and anything under 1024
     * gives 0.
     */
    private long needCreatePoolSize;

    private int bucketCycle;
    /**
     * Must parse as an int, since pstorBucketCreate calls Integer.parseInt on it.
     */
    private String psotrDomainID;  //对象存储域ID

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

    public String getPsotrDomainID() {
        return psotrDomainID;
    }

    public void setPsotrDomainID(String psotrDomainID) {
        this.psotrDomainID = psotrDomainID;
    }
}
