/*
 * Common contract for collectors that read one device by IP and cloud id.
 */
package com.belsatia.collection.snmp.service;

public interface ISnmpService {

	Object getInfo(String ip, String cloud_id);

}
