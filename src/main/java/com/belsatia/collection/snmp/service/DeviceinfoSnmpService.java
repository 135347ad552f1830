/*
 * Collects a device's basic identity values into a map keyed by column names, with one SNMP walk
 * through SnmpService for each value.
 */
package com.belsatia.collection.snmp.service;

import com.belsatia.collection.snmp.SnmpService;
import com.belsatia.common.tool.ToolDateTime;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeviceinfoSnmpService implements ISnmpService {

	@Autowired
	private SnmpService service;

	String startTime = "1.3.6.1.4.1.1.8092.3.6";
	String devVendor = "1.3.6.1.4.1.1.8092.3.3";
	String hardNum = "1.3.6.1.4.1.1.8092.1.11";
	String localTime = "1.3.6.1.4.1.1.8092.1.10";

	@Override
	public Map<String, Object> getInfo(String ip, String cloud_id) {
		Map<String, Object> map = new HashMap<>();
		map.put("cloud_id", cloud_id);
		map.put("server_ip", ip);
		// The first binding of each walk is taken as the scalar value. An empty or null result
		// makes the whole call throw.
		map.put("start_time", service.getResult(ip, startTime).get(0).getValue());
		map.put("dev_vendor", service.getResult(ip, devVendor).get(0).getValue());
		map.put("hard_num", service.getResult(ip, hardNum).get(0).getValue());
		// The device time is read as seconds and scaled to milliseconds, so 1000 becomes 1000000.
		// A non-numeric value becomes 0 through NumberUtils.
		map.put("local_time", ToolDateTime.format(new Date(NumberUtils.toLong(service.getResult(ip, localTime).get(0).getValue()) * 1000L)));
		return map;
	}
}
