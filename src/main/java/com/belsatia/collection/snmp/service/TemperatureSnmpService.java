/*
 * Walks a device's temperature sensor table and maps the bindings to Temperature objects, then
 * inserts or updates each one by id. Each index-column entry creates an object. Name, value and
 * status entries then fill the object at the position that OidBean.getIndex() gives.
 */
package com.belsatia.collection.snmp.service;

import com.belsatia.collection.dao.TemperatureMapper;
import com.belsatia.collection.model.Temperature;
import com.belsatia.collection.snmp.SnmpService;
import com.belsatia.collection.snmp.util.Oid;
import com.belsatia.collection.snmp.util.OidBean;
import com.belsatia.common.tool.ToolDateTime;
import com.belsatia.common.tool.ToolSecurityMD5;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TemperatureSnmpService implements ISnmpService {

	@Autowired
	private SnmpService snmpService;

	@Autowired
	private TemperatureMapper mapper;

	/*****************温度监控****************/
	// 索引
	String index = "1.3.6.1.4.1.1.8093.22.2.5.1.1";
	// 名称
	String name = "1.3.6.1.4.1.1.8093.22.2.5.1.2";
	// 实际值
	String value = "1.3.6.1.4.1.1.8093.22.2.5.1.3";
	// 状态
	String status = "1.3.6.1.4.1.1.8093.22.2.5.1.5";

	@Override
	public List<Temperature> getInfo(String ip, String cloud_id) {
		List<OidBean> list = snmpService.getResult(ip, Oid.TEMPERATURE_OID);
		List<Temperature> clist = new ArrayList<>();
		if (null != list) {
			for (OidBean o : list) {
				String oid = o.getOid();
				if (null != oid) {
					if (oid.indexOf(index) > -1) {
						Temperature c = new Temperature();
						c.setCloudId(cloud_id);
						c.setServerIp(ip);
						c.setCollectTime(ToolDateTime.getTimestamp());
						clist.add(c);
					} else if (oid.indexOf(name) > -1) {
						// getIndex must name a row that was already created, otherwise the get
						// throws.
						clist.get(o.getIndex()).setName(o.getValue());
					} else if (oid.indexOf(value) > -1) {
						clist.get(o.getIndex()).setValue(o.getValue());
					} else if (oid.indexOf(status) > -1) {
						clist.get(o.getIndex()).setStatus(o.getValue());
					}
				}
			}
		}
		return clist;
	}

	public void dataToDB(String ip, String cloud_id) {
		List<Temperature> list = this.getInfo(ip,cloud_id);
		for (Temperature b:list) {
			// The id is the MD5 of the server IP plus the sensor name, so each sensor keeps one
			// row per server across runs.
			b.setId(ToolSecurityMD5.MD5(b.getServerIp()+b.getName()));
			if(null==mapper.getById(b.getId())){
				mapper.insert(b);
			}else{
				mapper.update(b);
			}

		}
	}
}
