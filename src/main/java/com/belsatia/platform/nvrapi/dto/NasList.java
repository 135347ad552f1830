/*
 * Root of a NasList XML answer: each repeated Nas child becomes one entry of nasList.
 */
package com.belsatia.platform.nvrapi.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * &lt;NasList&gt;&lt;Nas&gt;...&lt;/Nas&gt;...&lt;/NasList&gt;
 */
@XmlRootElement(name = "NasList")
@XmlAccessorType(XmlAccessType.FIELD)
public class NasList {

	/**
	 * With no Nas children JAXB leaves this null, not empty.
	 */
	@XmlElement(name = "Nas")
	private List<Nas> nasList;

	public List<Nas> getNasList() {
		return nasList;
	}
}
