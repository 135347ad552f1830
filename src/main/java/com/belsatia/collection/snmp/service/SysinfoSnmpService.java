/*
 * Collects a device's CPU and memory figures into a map. It makes a separate SNMP walk for each
 * value and keeps the first binding returned.
 */
package com.belsatia.collection.snmp.service;

import com.belsatia.collection.snmp.SnmpService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysinfoSnmpService implements ISnmpService {

	@Autowired
	private SnmpService service;

	String cpuNum = "1.3.6.1.4.1.1.8092.1.1";
	String cpuMhz = "1.3.6.1.4.1.1.8092.1.2";
	String cpuUsage = "1.3.6.1.4.1.1.8092.1.3";
	String totalMem = "1.3.6.1.4.1.1.8092.1.4";
	String usedMem = "1.3.6.1.4.1.1.8092.1.5";
	/**
	 * Unlike the other fields, this one lies under the 8093 branch; its value is stored under the
	 * mem_usage key.
	 */
	String wa = "1.3.6.1.4.1.1.8093.22.1.3";

	@Override
	public Map<String, Object> getInfo(String ip, String cloud_id) {
		Map<String, Object> map = new HashMap<>();
		map.put("cloud_id", cloud_id);
		map.put("server_ip", ip);
		// An empty or null walk result makes get(0) throw, so one missing value fails the whole
		// map.
		map.put("cpu_num", service.getResult(ip, cpuNum).get(0).getValue());
		map.put("cpu_MHz", service.getResult(ip, cpuMhz).get(0).getValue());
		map.put("cpu_usage", service.getResult(ip, cpuUsage).get(0).getValue());
		map.put("total_mem", service.getResult(ip, totalMem).get(0).getValue());
		map.put("used_mem", service.getResult(ip, usedMem).get(0).getValue());
		map.put("mem_usage", service.getResult(ip, wa).get(0).getValue());

		return map;
	}
}
