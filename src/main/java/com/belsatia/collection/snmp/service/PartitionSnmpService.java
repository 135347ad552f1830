/*
 * Walks a device's partition table once and maps the bindings to Partition objects, then saves
 * each one by id, inserting or updating it. Index-column entries create the objects in walk order.
 * Every later column is routed to one of them by OidBean.getIndex(), so the walk must return the
 * index column before the rest.
 */
package com.belsatia.collection.snmp.service;

import com.belsatia.collection.dao.PartitionMapper;
import com.belsatia.collection.model.Partition;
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
public class PartitionSnmpService implements ISnmpService {

	@Autowired
	private SnmpService snmpService;

	@Autowired
	private PartitionMapper mapper;

	/*****************分区监控****************/
	// 索引
	String index = "1.3.6.1.4.1.1.8092.7.1.1.";
	// 挂载路径
	String mountPath = "1.3.6.1.4.1.1.8092.7.1.2";
	// 名称
	String name = "1.3.6.1.4.1.1.8092.7.1.3";
	// 路径
	String path = "1.3.6.1.4.1.1.8092.7.1.4";
	// 总空间最高32位
	String totalSpaceH = "1.3.6.1.4.1.1.8092.7.1.5";
	// 总空间最低32位
	String totalSpaceL = "1.3.6.1.4.1.1.8092.7.1.6";
	// 可用空间最高32位
	String freeSpaceH = "1.3.6.1.4.1.1.8092.7.1.7";
	// 可用空间最低32位
	String freeSpaceL = "1.3.6.1.4.1.1.8092.7.1.8";
	// 状态
	String status = "1.3.6.1.4.1.1.8092.7.1.10";

	@Override
	public List<Partition> getInfo(String ip, String cloud_id) {
		List<OidBean> list = snmpService.getResult(ip, Oid.PARTITION_OID);
		List<Partition> clist = new ArrayList<>();
		if (null != list) {
			for (OidBean o : list) {
				String oid = o.getOid();
				if (null != oid) {
					if (oid.indexOf(index) > -1) {
						Partition c = new Partition();
						c.setCloudId(cloud_id);
						c.setServerIp(ip);
						c.setCollectTime(ToolDateTime.getTimestamp());
						clist.add(c);
					} else if (oid.indexOf(mountPath) > -1) {
						clist.get(o.getIndex()).setMountPath(o.getValue());
					} else if (oid.indexOf(name) > -1) {
						clist.get(o.getIndex()).setName(o.getValue());
					} else if (oid.indexOf(path) > -1) {
						clist.get(o.getIndex()).setPath(o.getValue());
					} else if (oid.indexOf(totalSpaceH) > -1) {
						// Total and free space each come as a high and a low column. The high
						// value is stored first, then merged with the low value through
						// BigIntegerConvert when the low column arrives.
						clist.get(o.getIndex()).setTotalSpace(o.getValue());
					} else if (oid.indexOf(totalSpaceL) > -1) {
						clist.get(o.getIndex()).setTotalSpace(BigIntegerConvert.shiftAndOr(clist.get(o.getIndex()).getTotalSpace(), o.getValue()));
					} else if (oid.indexOf(freeSpaceH) > -1) {
						clist.get(o.getIndex()).setFreeSpace(o.getValue());
					} else if (oid.indexOf(freeSpaceL) > -1) {
						clist.get(o.getIndex()).setFreeSpace(BigIntegerConvert.shiftAndOr(clist.get(o.getIndex()).getFreeSpace(), o.getValue()));
					} else if (oid.indexOf(status) > -1) {
						clist.get(o.getIndex()).setStatus(o.getValue());
					}
				}
			}
		}
		return clist;
	}

	public void dataToDB(String ip, String cloud_id) {
		List<Partition> partitionList = this.getInfo(ip,cloud_id);
		for (Partition b:partitionList) {
			// The id is the MD5 of the server IP plus the path. A missing path adds the text null,
			// so all such partitions on one server share one id.
			b.setId(ToolSecurityMD5.MD5(b.getServerIp()+b.getPath()));
			// getById decides between insert and update, so running the collection again refreshes
			// existing rows.
			if(null==mapper.getById(b.getId())){
				mapper.insert(b);
			}else{
				mapper.update(b);
			}

		}
	}
}
