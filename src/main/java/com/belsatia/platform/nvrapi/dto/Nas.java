/*
 * With FIELD access, JAXB fills each field from the child element of the same name, so it needs
 * none of the getters or setters. Every value stays text as sent. Unknown elements are skipped.
 */
package com.belsatia.platform.nvrapi.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * One network disk of an NVR: &lt;Nas&gt;&lt;id/&gt;&lt;ipAddress/&gt;&lt;path/&gt;&lt;status/&gt;&lt;capacity/&gt;&lt;freeSpace/&gt;&lt;/Nas&gt;
 * (sizes in MB).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Nas {

	private String id;
	private String ipAddress;
	private String path;
	private String status;
	/**
	 * capacity and freeSpace are MB figures kept as strings; a missing element leaves null, so
	 * callers parse them with care.
	 */
	private String capacity;
	private String freeSpace;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCapacity() {
		return capacity;
	}

	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}

	public String getFreeSpace() {
		return freeSpace;
	}

	public void setFreeSpace(String freeSpace) {
		this.freeSpace = freeSpace;
	}
}
