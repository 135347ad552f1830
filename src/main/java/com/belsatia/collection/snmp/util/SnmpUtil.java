/*
 * Builds an SNMP4J community target from an address string, a community name, a version, a timeout
 * and a retry count, ready to pass to SNMP4J requests.
 */
package com.belsatia.collection.snmp.util;

import org.snmp4j.CommunityTarget;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OctetString;

public class SnmpUtil {

	/**
	 * address like "udp:127.0.0.1/161"; version is an SNMP4J constant (1 = v2c).
	 */
	@SuppressWarnings("rawtypes")
	public static CommunityTarget createCommunityTarget(String address, String community, int version, long timeout, int retries) {
		Address targetAddress = GenericAddress.parse(address);
		CommunityTarget target = new CommunityTarget();
		target.setCommunity(new OctetString(community));
		target.setAddress(targetAddress);
		target.setVersion(version);
		// The timeout is in milliseconds per attempt; with retries 2 and 1500 ms, a silent agent
		// is tried three times, about 4500 ms in all.
		target.setTimeout(timeout);
		target.setRetries(retries);
		return target;
	}
}
