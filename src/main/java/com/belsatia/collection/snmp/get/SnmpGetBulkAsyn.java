/*
 * Standalone test that fetches one table column from a fixed device with SNMP4J TableUtils and
 * prints each row event. main times the call and prints the elapsed milliseconds.
 */
package com.belsatia.collection.snmp.get;

import com.belsatia.collection.snmp.util.SnmpUtil;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

public class SnmpGetBulkAsyn {

	private static int version = 1;
	private static String protocol = "udp";
	private static int port = 161;
	
	public static void main(String[] args) {
		Date start = new Date();
		String ip = "10.192.64.171";
		String community = "public";
		String oidval = ".1.3.6.1.4.1.1.8093.22.2.7.1.3";
		int num = 100;
		SnmpGetBulkAsyn tester = new SnmpGetBulkAsyn();
		tester.getBulkTest(ip, community, oidval, num);
		Date end = new Date();
		System.out.println("共耗时:"+(end.getTime() - start.getTime()));
	}

	/**
	 * 利用TableUtils类批量查询SNMP数据
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void getBulkTest(String ip, String community, String oid, int num) {
		String address = protocol+":"+ip+"/"+port;
		CommunityTarget target = SnmpUtil.createCommunityTarget(address, community, version, 2000, 3);
		Snmp snmp = null;
		DefaultUdpTransportMapping udpTransportMapping = null;
		try {
			udpTransportMapping = new DefaultUdpTransportMapping();
			udpTransportMapping.listen();
			snmp = new Snmp(udpTransportMapping);
			// TableUtils sends GETBULK requests built by this factory; the 1000-row limit caps how
			// many rows it asks for in each request.
			TableUtils utils = new TableUtils(snmp, new DefaultPDUFactory(
					PDU.GETBULK));
			utils.setMaxNumRowsPerPDU(1000);

			OID[] columnOids = new OID[] { new OID(oid) }; // 这里只查询一列数据
			// getTable blocks until the whole index range is read, so the time printed by main
			// covers every request.
			List<TableEvent> l = utils.getTable(target, columnOids,
					new OID("0"), new OID("2999")); // 索引范围为1到2999 (the lower bound is exclusive)

			// Each TableEvent holds one row's column values, or an error status if a request
			// failed.
			for (TableEvent e : l) {
				System.out.println(e);
			}

			System.out.println("success finish snmp get the oid!");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (snmp != null) {
					snmp.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
