/*
 * With FIELD access, JAXB fills each field from the child element of the same name, so it needs
 * none of the getters or setters. Every value stays text as sent. Unknown elements are skipped.
 */
package com.belsatia.platform.nvrapi.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * One hard disk of an NVR: &lt;Hdd&gt;&lt;id/&gt;&lt;hddName/&gt;&lt;hddType/&gt;&lt;status/&gt;&lt;capacity/&gt;&lt;freeSpace/&gt;&lt;/Hdd&gt;
 * (sizes in MB).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Hdd {

	private String id;
	private String hddName;
	private String hddType;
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

	public String getHddName() {
		return hddName;
	}

	public void setHddName(String hddName) {
		this.hddName = hddName;
	}

	public String getHddType() {
		return hddType;
	}

	public void setHddType(String hddType) {
		this.hddType = hddType;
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
