// Replacement for the certificate service (outside code that can't be had), not product code.
package com.hikvision.ca.bean;

import java.util.List;

/**
 * A certificate request: where to write it, who it is for, validity in days and the alternative names.
 */
public class CertServerDto {

	private String path;

	private String componentId;

	private String serviceType;

	private String serviceNodeCode;

	private String ip;

	private String certType;

	private int expireTime;

	private List<San> altName;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getServiceNodeCode() {
		return serviceNodeCode;
	}

	public void setServiceNodeCode(String serviceNodeCode) {
		this.serviceNodeCode = serviceNodeCode;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getCertType() {
		return certType;
	}

	public void setCertType(String certType) {
		this.certType = certType;
	}

	public int getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(int expireTime) {
		this.expireTime = expireTime;
	}

	public List<San> getAltName() {
		return altName;
	}

	public void setAltName(List<San> altName) {
		this.altName = altName;
	}
}
