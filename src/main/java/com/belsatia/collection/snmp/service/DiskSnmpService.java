/*
 * Reads a device's disk status table with one subtree walk and turns it into Disk objects, then
 * stores them by inserting new ones and updating known ones. getInfo relies on the walk returning
 * OIDs in column order. Every index-column entry creates a Disk first, and the later columns fill
 * those objects at the row position that OidBean.getIndex() gives.
 */
package com.belsatia.collection.snmp.service;

import com.belsatia.collection.dao.DiskMapper;
import com.belsatia.collection.model.Disk;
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
public class DiskSnmpService implements ISnmpService {

	@Autowired
	private SnmpService snmpService;

	@Autowired
	private DiskMapper diskMapper;

	/*****************磁盘状态监控****************/
	// 设备索引
	String index = "1.3.6.1.4.1.1.8093.22.2.6.1.1.";
	// 设备位置
	String location = "1.3.6.1.4.1.1.8093.22.2.6.1.2";
	// 序列号
	String serialNum = "1.3.6.1.4.1.1.8093.22.2.6.1.3";
	// 磁盘组
	String group = "1.3.6.1.4.1.1.8093.22.2.6.1.4";
	// 品牌
	String brand = "1.3.6.1.4.1.1.8093.22.2.6.1.5";
	// 容量最高32位
	String capacityH = "1.3.6.1.4.1.1.8093.22.2.6.1.6";
	// 容量最低32位
	String capacityL = "1.3.6.1.4.1.1.8093.22.2.6.1.7";
	// 状态
	String status = "1.3.6.1.4.1.1.8093.22.2.6.1.8";
	// 读IO率
	String rio = "1.3.6.1.4.1.1.8093.22.2.6.1.9";
	// 写IO率
	String wio = "1.3.6.1.4.1.1.8093.22.2.6.1.10";

	@Override
	public List<Disk> getInfo(String ip, String cloud_id) {
		List<OidBean> list = snmpService.getResult(ip, Oid.DISK_OID);
		List<Disk> disklist = new ArrayList<>();
		if (null != list) {
			for (OidBean o : list) {
				String oid = o.getOid();
				if (null != oid) {
					if (oid.indexOf(index) > -1) {
						Disk disk = new Disk();
						disk.setCloudId(cloud_id);
						disk.setServerIp(ip);
						disk.setCollectTime(ToolDateTime.getTimestamp());
						disklist.add(disk);
					} else if (oid.indexOf(location) > -1) {
						// getIndex must point at a Disk that already exists; a position past the
						// list size throws IndexOutOfBoundsException.
						disklist.get(o.getIndex()).setLocation(o.getValue());
					} else if (oid.indexOf(serialNum) > -1) {
						disklist.get(o.getIndex()).setSerialNum(o.getValue());
					} else if (oid.indexOf(group) > -1) {
						disklist.get(o.getIndex()).setGroup(o.getValue());
					} else if (oid.indexOf(brand) > -1) {
						disklist.get(o.getIndex()).setBrand(o.getValue());
					} else if (oid.indexOf(capacityH) > -1) {
						// The high part is stored raw, then merged with the low part when the next
						// column arrives, so column 6 has to come before column 7.
						disklist.get(o.getIndex()).setCapacity(o.getValue());
					} else if (oid.indexOf(capacityL) > -1) {
						disklist.get(o.getIndex()).setCapacity(BigIntegerConvert.shiftAndOr(disklist.get(o.getIndex()).getCapacity(), o.getValue()));
					} else if (oid.indexOf(status) > -1) {
						disklist.get(o.getIndex()).setStatus(o.getValue());
					} else if (oid.indexOf(rio) > -1) {
						disklist.get(o.getIndex()).setRio(o.getValue());
					} else if (oid.indexOf(wio) > -1) {
						disklist.get(o.getIndex()).setWio(o.getValue());
					}
				}
			}
		}
		return disklist;
	}

	public void dataToDB(String ip, String cloud_id) {
		List<Disk> disklist = this.getInfo(ip,cloud_id);
		for (Disk disk:disklist) {
			// The id is the MD5 of the server IP plus the serial number. A disk seen again on the
			// same server therefore updates its row instead of adding a second one.
			disk.setId(ToolSecurityMD5.MD5(disk.getServerIp()+disk.getSerialNum()));
			if(null==diskMapper.getById(disk.getId())){
				diskMapper.insert(disk);
			}else{
				diskMapper.update(disk);
			}

		}
	}

	/**
	 * Manual run without Spring: SnmpService is wired by hand and diskMapper stays null, so only
	 * getInfo can be called.
	 */
	public static void main(String[] args) {
		DiskSnmpService service = new DiskSnmpService();
		service.snmpService = new SnmpService();
		service.getInfo("10.192.74.108", "1111111111");
	}
}
