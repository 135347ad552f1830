/*
 * Root of an HddList XML answer: each repeated Hdd child becomes one entry of hddList.
 */
package com.belsatia.platform.nvrapi.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * &lt;HddList&gt;&lt;Hdd&gt;...&lt;/Hdd&gt;...&lt;/HddList&gt;
 */
@XmlRootElement(name = "HddList")
@XmlAccessorType(XmlAccessType.FIELD)
public class HddList {

	/**
	 * With no Hdd children JAXB leaves this null, not empty.
	 */
	@XmlElement(name = "Hdd")
	private List<Hdd> hddList;

	public List<Hdd> getHddList() {
		return hddList;
	}
}
