/*
 * Holds one collected record for a storage device: identifiers, status values, block counts and a
 * collection timestamp, each in a private field behind a plain getter and setter. Nothing is
 * parsed or checked, so numeric-looking values stay strings and null passes through.
 */
package com.belsatia.collection.model;

import com.belsatia.platform.model.BaseModel;

import java.sql.Timestamp;

public class Volume2 extends BaseModel {

    private static final long serialVersionUID = 1L;
    private String cloudId;
    private String serverIp;
    private String deviceId;
    private String deviceName;
    /**
     * vsId is a plain string, and nothing here ties it to any other record.
     */
    private String vsId;
    private String deviceType;
    private String initStatus;
    private String deviceStatus;
    private String deviceOnline;
    /**
     * blockSize, totalBlock and freeBlock are strings, so a caller computing capacity must parse
     * them itself; for example blockSize "4096" and totalBlock "1000" give 4,096,000 only after
     * conversion.
     */
    private String blockSize;
    private String totalBlock;
    private String freeBlock;
    private String formatProgress;
    /**
     * The only field that is not a string is a java.sql.Timestamp, which can hold nanoseconds
     * beyond the millisecond as well as the date and time.
     */
    private Timestamp collectTime;

    /**
     * Setters store the argument as given, including null or an empty string, with no trimming or
     * validation.
     */
    public void setCloudId(String cloudId) { this.cloudId = cloudId; }

    public String getCloudId() {
        return cloudId;
    }

    public void setServerIp(String serverIp) { this.serverIp = serverIp; }

    public String getServerIp() {
        return serverIp;
    }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }

    public String getDeviceName() {
        return deviceName;
    }

    public void setVsId(String vsId) { this.vsId = vsId; }

    public String getVsId() {
        return vsId;
    }

    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }

    public String getDeviceType() {
        return deviceType;
    }

    public void setInitStatus(String initStatus) { this.initStatus = initStatus; }

    public String getInitStatus() {
        return initStatus;
    }

    public void setDeviceStatus(String deviceStatus) { this.deviceStatus = deviceStatus; }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceOnline(String deviceOnline) { this.deviceOnline = deviceOnline; }

    public String getDeviceOnline() {
        return deviceOnline;
    }

    public void setBlockSize(String blockSize) { this.blockSize = blockSize; }

    public String getBlockSize() {
        return blockSize;
    }

    public void setTotalBlock(String totalBlock) { this.totalBlock = totalBlock; }

    public String getTotalBlock() {
        return totalBlock;
    }

    public void setFreeBlock(String freeBlock) { this.freeBlock = freeBlock; }

    public String getFreeBlock() {
        return freeBlock;
    }

    public void setFormatProgress(String formatProgress) { this.formatProgress = formatProgress; }

    public String getFormatProgress() {
        return formatProgress;
    }

    public void setCollectTime(Timestamp collectTime) { this.collectTime = collectTime; }

    public Timestamp getCollectTime() {
        return collectTime;
    }
}
