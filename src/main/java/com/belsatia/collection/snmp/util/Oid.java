/*
 * OID prefixes for SNMP walks; VOLUME1_OID is a common prefix of the volume, disk and temperature
 * subtrees.
 */
package com.belsatia.collection.snmp.util;

public class Oid {
	public static final String DISK_OID = "1.3.6.1.4.1.1.8093.22.2.6";
	public static final String VOLUME_OID = "1.3.6.1.4.1.1.8093.22.2.4";
	public static final String PARTITION_OID = "1.3.6.1.4.1.1.8092.7";
	public static final String VOLUME1_OID = "1.3.6.1.4.1.1.8093.22.2";
	public static final String TEMPERATURE_OID = "1.3.6.1.4.1.1.8093.22.2.5";
}
