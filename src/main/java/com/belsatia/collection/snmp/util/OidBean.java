package com.belsatia.collection.snmp.util;

/**
 * One variable binding of an SNMP walk.
 */
public class OidBean {

	private String oid;
	private String value;

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 0-based table row: the last OID arc minus 1 (rows are numbered from 1).
	 */
	public int getIndex() {
		return Integer.parseInt(oid.substring(oid.lastIndexOf('.') + 1)) - 1;
	}
}
