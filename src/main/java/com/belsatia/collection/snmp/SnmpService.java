/*
 * Runs an SNMP bulk walk of one OID subtree on a device and returns the bindings as OidBean
 * objects. Each call opens its own UDP transport, hands it to SnmpGetBulk to build the Snmp
 * session and community target, walks from targetOid, and closes both the transport and the
 * session before returning.
 */
package com.belsatia.collection.snmp;

import com.belsatia.collection.snmp.get.SnmpGetBulk;
import com.belsatia.collection.snmp.util.OidBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.springframework.stereotype.Service;

@Service
public class SnmpService {

	private static final Logger log = LoggerFactory.getLogger(SnmpService.class);

	/**
	 * Returns null when the walk got no response or an error status. Returns an empty list when
	 * the walk threw or the setup failed. Otherwise it returns the bindings found.
	 */
	public List<OidBean> getResult(String ip, String targetOid) {
		List<OidBean> list = new ArrayList<OidBean>();

		try {
			String community = "public";

			SnmpGetBulk snmpGetBulk = new SnmpGetBulk();
			DefaultUdpTransportMapping udpTransportMapping = new DefaultUdpTransportMapping();
			udpTransportMapping.listen();
			Snmp snmp = snmpGetBulk.createSnmp(udpTransportMapping);
			CommunityTarget target = snmpGetBulk.createTarget(ip, community);

			try {
				// targetOid is both the start point and the root whose end stops the walk.
				list = snmpGetBulk.snmpGetBulk(list, snmp, target, targetOid, targetOid);
			} catch (Exception e) {
				list = new ArrayList<OidBean>();
				log.debug("SnmpService error:{}:{}", ip, targetOid);
			} finally {
				if (null != udpTransportMapping) {
					try {
						udpTransportMapping.close();
					} catch (IOException e) {
						udpTransportMapping = null;
					}
				}
				if (null != snmp) {
					try {
						snmp.close();
					} catch (IOException e) {
						snmp = null;
					}
				}
			}
		} catch (Exception e) {
			log.error("execplan error:" + e);
		}
		return list;
	}
}
