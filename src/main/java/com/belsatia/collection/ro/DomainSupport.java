package com.belsatia.collection.ro;

/**
 * A domain type: localized name and type code.
 */
public class DomainSupport {

	private String domainName;
	private Integer type;

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
