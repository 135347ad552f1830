package com.belsatia.collection.model;

import java.sql.Timestamp;

/**
 * Table sysinfo: CPU and memory of a server
 */
public class Sysinfo {

	private String cloudId;
	private String serverIp;
	private String cpuNum;
	private String cpuMHz;
	private String cpuUsage;
	private String totalMem;
	private String usedMem;
	private String memUsage;
	private Timestamp collectTime;

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getCpuNum() {
		return cpuNum;
	}

	public void setCpuNum(String cpuNum) {
		this.cpuNum = cpuNum;
	}

	public String getCpuMHz() {
		return cpuMHz;
	}

	public void setCpuMHz(String cpuMHz) {
		this.cpuMHz = cpuMHz;
	}

	public String getCpuUsage() {
		return cpuUsage;
	}

	public void setCpuUsage(String cpuUsage) {
		this.cpuUsage = cpuUsage;
	}

	public String getTotalMem() {
		return totalMem;
	}

	public void setTotalMem(String totalMem) {
		this.totalMem = totalMem;
	}

	public String getUsedMem() {
		return usedMem;
	}

	public void setUsedMem(String usedMem) {
		this.usedMem = usedMem;
	}

	public String getMemUsage() {
		return memUsage;
	}

	public void setMemUsage(String memUsage) {
		this.memUsage = memUsage;
	}

	public Timestamp getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(Timestamp collectTime) {
		this.collectTime = collectTime;
	}
}
