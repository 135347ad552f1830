// Replacement for the certificate service (outside code that can't be had), not product code.
package com.hikvision.ca.bean;

/**
 * One subject alternative name: type "ip" (else taken as a DNS name) and its value.
 */
public class San {

	private String type;

	private String value;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
