/*
 * Holds one collected record for a device, with identity, placement, status and capacity values
 * plus the time of collection. Every field except collectTime is a string reached through a plain
 * getter and setter, and no value is parsed, checked or defaulted.
 */
package com.belsatia.collection.model;

import com.belsatia.platform.model.BaseModel;

import java.sql.Timestamp;

public class Volume3 extends BaseModel {

    private static final long serialVersionUID = 1L;
    private String cloudId;
    private String serverIp;
    private String deviceId;
    private String deviceName;
    /**
     * osdId and belongCloud sit beside cloudId as separate strings; nothing here keeps belongCloud
     * equal to cloudId or checks either one.
     */
    private String osdId;
    private String belongCloud;
    private String deviceSerial;
    private String deviceLocation;
    private String deviceType;
    private String initStatus;
    private String deviceStatus;
    private String deviceOnline;
    private String blockSize;
    /**
     * Capacity is kept as totalSize and freeSize rather than block counts, both unparsed strings;
     * the used amount is totalSize minus freeSize once converted, so "500" and "120" give 380, in
     * whatever unit the source uses.
     */
    private String totalSize;
    private String freeSize;
    /**
     * formatProgress is stored verbatim; no range such as 0 to 100 is enforced.
     */
    private String formatProgress;
    /**
     * collectTime is the only typed field, a java.sql.Timestamp, and stays null until set.
     */
    private Timestamp collectTime;

    /**
     * Each setter replaces the field with the argument as given, so null or empty values are
     * accepted and later read back unchanged by the getters.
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

    public void setOsdId(String osdId) { this.osdId = osdId; }

    public String getOsdId() {
        return osdId;
    }

    public void setBelongCloud(String belongCloud) { this.belongCloud = belongCloud; }

    public String getBelongCloud() {
        return belongCloud;
    }

    public void setDeviceSerial(String deviceSerial) { this.deviceSerial = deviceSerial; }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceLocation(String deviceLocation) { this.deviceLocation = deviceLocation; }

    public String getDeviceLocation() {
        return deviceLocation;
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

    public void setTotalSize(String totalSize) { this.totalSize = totalSize; }

    public String getTotalSize() {
        return totalSize;
    }

    public void setFreeSize(String freeSize) { this.freeSize = freeSize; }

    public String getFreeSize() {
        return freeSize;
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
