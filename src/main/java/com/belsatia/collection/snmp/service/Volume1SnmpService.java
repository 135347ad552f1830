/*
 * Collects volume rows from one host over SNMP and saves them. getInfo walks the volume subtree
 * and builds one Volume1 for each row-index entry, then fills its columns from later entries.
 * dataToDB keys each row by a hash of its device id, then inserts or updates it through the
 * mapper. A row's index entry must come before that row's columns in the walk result.
 */
package com.belsatia.collection.snmp.service;

import com.belsatia.collection.dao.Volume1Mapper;
import com.belsatia.collection.model.Volume1;
import com.belsatia.collection.snmp.SnmpService;
import com.belsatia.collection.snmp.util.BigIntegerConvert;
import com.belsatia.collection.snmp.util.Oid;
import com.belsatia.collection.snmp.util.OidBean;
import com.belsatia.common.tool.ToolDateTime;
import com.belsatia.common.tool.ToolSecurityMD5;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class Volume1SnmpService implements ISnmpService {
	@Autowired
	private SnmpService snmpService;
	
	@Autowired
	private Volume1Mapper mapper;

	/**
	 * The trailing dot keeps this prefix from also matching the .1.10 to .1.12 columns, which
	 * begin with .1.1 too.
	 */
	String index = Oid.VOLUME_OID + ".1.1.";
	String deviceType = Oid.VOLUME_OID + ".1.2";
	String deviceName = Oid.VOLUME_OID + ".1.3";
	String deviceId = Oid.VOLUME_OID + ".1.4";
	String diskCount = Oid.VOLUME_OID + ".1.5";
	/**
	 * Size columns come as high and low 32-bit halves; the high half is stored first and the low
	 * half is merged into it later.
	 */
	String totalBlockH = Oid.VOLUME_OID + ".1.6";
	String totalBlockL = Oid.VOLUME_OID + ".1.7";
	String freeBlockH = Oid.VOLUME_OID + ".1.8";
	String freeBlockL = Oid.VOLUME_OID + ".1.9";
	String deviceStatus = Oid.VOLUME_OID + ".1.10";
	String rio = Oid.VOLUME_OID + ".1.11";
	String wio = Oid.VOLUME_OID + ".1.12";

	@Override
	public List<Volume1> getInfo(String ip, String cloud_id) {
		List<OidBean> list = snmpService.getResult(ip, Oid.VOLUME_OID);
		List<Volume1> clist = new ArrayList<Volume1>();
		if (list != null) {
			for (OidBean o : list) {
				String oid = o.getOid();
				if (oid != null) {
					// Each row-index entry appends a new Volume1 stamped with host, cloud and
					// collection time; column entries reach it by o.getIndex(), which must already
					// be a valid position in clist or get throws IndexOutOfBoundsException.
					if (oid.indexOf(index) > -1) {
						Volume1 c = new Volume1();
						c.setCloudId(cloud_id);
						c.setServerIp(ip);
						c.setCollectTime(ToolDateTime.getTimestamp());
						clist.add(c);
						continue;
					} else if (oid.indexOf(deviceType) > -1) {
						clist.get(o.getIndex()).setDeviceType(o.getValue());
						continue;
					} else if (oid.indexOf(deviceName) > -1) {
						clist.get(o.getIndex()).setDeviceName(o.getValue());
						continue;
					} else if (oid.indexOf(deviceId) > -1) {
						clist.get(o.getIndex()).setDeviceId(o.getValue());
						continue;
					} else if (oid.indexOf(diskCount) > -1) {
						clist.get(o.getIndex()).setDiskcount(o.getValue());
						continue;
					} else if (oid.indexOf(totalBlockH) > -1) {
						clist.get(o.getIndex()).setTotalSize(o.getValue());
						continue;
					} else if (oid.indexOf(totalBlockL) > -1) {
						// Combines the halves as high shifted left 32 bits ORed with low, so high
						// 1 and low 5 give 4294967301; a missing high half counts as 0.
						clist.get(o.getIndex()).setTotalSize(
								BigIntegerConvert.shiftAndOr(clist.get(
										o.getIndex()).getTotalSize(),
										o.getValue()));
						continue;
					} else if (oid.indexOf(freeBlockH) > -1) {
						clist.get(o.getIndex()).setFreeSize(o.getValue());
					}else if (oid.indexOf(freeBlockL) > -1) {
						clist.get(o.getIndex()).setFreeSize(
								BigIntegerConvert.shiftAndOr(clist.get(
										o.getIndex()).getFreeSize(),
										o.getValue()));
					}else if (oid.indexOf(deviceStatus) > -1) {
						clist.get(o.getIndex()).setDeviceStatus(o.getValue());
						continue;
					} else if (oid.indexOf(rio) > -1) {
						clist.get(o.getIndex()).setRio(o.getValue());
						continue;
					} else if (oid.indexOf(wio) > -1) {
						clist.get(o.getIndex()).setWio(o.getValue());
						continue;
					}
				}
			}
		}
		return clist;
	}

	/**
	 * 写入数据库
	 */
	public void dataToDB(String ip, String cloud_id) {
		List<Volume1> list = getInfo(ip, cloud_id);
		for(Volume1 b : list) {
			// Hashing the device id yields the same key on every run, so a volume seen before is
			// updated rather than inserted again.
			b.setId(ToolSecurityMD5.MD5(b.getDeviceId()));
			if (mapper.getById(b.getId()) == null) {
				mapper.insert(b);
			} else {
				mapper.update(b);
			}
		}
	}
}
