/*
 * Holds one collected snapshot of a server node: its identifiers, address, state values, cpu, io,
 * mem and net readings, block counts and the time of collection, each in a private field with a
 * plain getter and setter. The values are not parsed or checked, so nulls and empty strings pass
 * straight through.
 */
package com.belsatia.collection.model;

import com.belsatia.platform.model.BaseModel;

import java.sql.Timestamp;

public class Vs extends BaseModel {

    private static final long serialVersionUID = 1L;
    private String cloudId;
    private String serialId;
    private String ip;
    /**
     * online, inCluster and status are separate strings; nothing here ties one to another, so a
     * record may say online while status says something else.
     */
    private String online;
    private String inCluster;
    private String status;
    /**
     * cpu, io, mem and net are kept as raw strings; any numeric comparison needs parsing by the
     * caller.
     */
    private String cpu;
    private String io;
    private String mem;
    private String net;
    private String totalBlock;
    private String freeBlock;
    /**
     * deviceNum is a count kept as a string and is not checked against any list of devices.
     */
    private String deviceNum;
    private String curUpgradePack;
    private Timestamp collectTime;

    public void setCloudId(String cloudId) { this.cloudId = cloudId; }

    public String getCloudId() {
        return cloudId;
    }

    public void setSerialId(String serialId) { this.serialId = serialId; }

    public String getSerialId() {
        return serialId;
    }

    public void setIp(String ip) { this.ip = ip; }

    public String getIp() {
        return ip;
    }

    public void setOnline(String online) { this.online = online; }

    public String getOnline() {
        return online;
    }

    public void setInCluster(String inCluster) { this.inCluster = inCluster; }

    public String getInCluster() {
        return inCluster;
    }

    public void setStatus(String status) { this.status = status; }

    public String getStatus() {
        return status;
    }

    public void setCpu(String cpu) { this.cpu = cpu; }

    public String getCpu() {
        return cpu;
    }

    public void setIo(String io) { this.io = io; }

    public String getIo() {
        return io;
    }

    public void setMem(String mem) { this.mem = mem; }

    public String getMem() {
        return mem;
    }

    public void setNet(String net) { this.net = net; }

    public String getNet() {
        return net;
    }

    public void setTotalBlock(String totalBlock) { this.totalBlock = totalBlock; }

    public String getTotalBlock() {
        return totalBlock;
    }

    public void setFreeBlock(String freeBlock) { this.freeBlock = freeBlock; }

    public String getFreeBlock() {
        return freeBlock;
    }

    public void setDeviceNum(String deviceNum) { this.deviceNum = deviceNum; }

    public String getDeviceNum() {
        return deviceNum;
    }

    public void setCurUpgradePack(String curUpgradePack) { this.curUpgradePack = curUpgradePack; }

    public String getCurUpgradePack() {
        return curUpgradePack;
    }

    /**
     * Stores the passed Timestamp reference itself, so a later change to that object through
     * setTime also changes this record.
     */
    public void setCollectTime(Timestamp collectTime) { this.collectTime = collectTime; }

    public Timestamp getCollectTime() {
        return collectTime;
    }
}
