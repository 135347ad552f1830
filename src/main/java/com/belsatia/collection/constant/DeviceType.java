/*
 * Defines the storage device kinds, each holding a code string, a numeric type, a display
 * description and a port string. The two static finders map a numeric string or a description back
 * to a constant by scanning values() in declaration order, and return null when nothing matches.
 */
package com.belsatia.collection.constant;

import com.belsatia.common.tool.ToolNumber;

public enum DeviceType {
	
	hcs1("HCS1.0",	1,	"云存储1.0",				"6001"),
	hcs2("HCS2.0",	2,	"云存储2.0",				"6021"),
	hcs3("HCS3.0",	3,	"云存储3.0",				"6021"),
	pstor("pStor",	4,	"pStor",					"6021"),
	nvr("NVR",		5,	"存储设备-NVR",			"8000"),
	cvr("CVR",		6,	"存储设备-CVR",			"8000");
    
    private String code;
    private int type;
    private String descr;
    private String port;

    DeviceType(String code, Integer type, String descr, String port) {
        this.code = code;
        this.type = type;
        this.descr = descr;
        this.port = port;
    }
    
    /**
     * Converts the string with ToolNumber.toInteger and compares it through Integer.equals, so "2"
     * returns hcs2 and "9" returns null. A null from the conversion matches no constant, so the
     * result is also null. The first match wins.
     */
    public static DeviceType findByType(String type) {
    	DeviceType result = null;
    	Integer typeNumber = ToolNumber.toInteger(type);
    	for (DeviceType unit : DeviceType.values()) {
    		if (unit.getType().equals(typeNumber)) {
    			result = unit;
    			break;
    		}
    	}
    	return result;
    }
    
    public static DeviceType findByDescr(String descr) {
    	DeviceType result = null;
    	for (DeviceType unit : DeviceType.values()) {
    		// The match is an exact, case-sensitive String.equals against descr, so a null descr
    		// matches nothing and gives null.
    		if (unit.getDescr().equals(descr)) {
    			result = unit;
    			break;
    		}
    	}
    	return result;
    }

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * The type is returned boxed, which lets findByType compare it with equals rather than ==.
	 */
	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	

}
