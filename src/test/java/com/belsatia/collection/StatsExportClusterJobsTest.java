package com.belsatia.collection;

import static com.belsatia.stubs.PlatformStub.rec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.stubs.PlatformStub;
import com.belsatia.stubs.StubMain;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** Statistics, CSV exports, cluster jobs. */
class StatsExportClusterJobsTest extends JobTest {

	/**
	 * N1 is the node the service reports as itself (nodeinfo with an empty body returns it), and
	 * N11 is a second cluster node. DOWN is the address the tests expect to fail: nodetime names
	 * it in msg, and virtualIPAvaliable gives state 1 for it.
	 */
	static final String N1 = StubMain.NET + ".1", N11 = StubMain.NET + ".11", DOWN = StubMain.NET + ".99";
	static final String OVERVIEW = "/sac/service/v1/overviewService/";

	@Autowired
	JdbcTemplate jdbc;

	PlatformStub platform = PlatformStub.at(N1), node = PlatformStub.at(N11);


	/**
	 * Fetches the export as bytes and decodes them as GBK so the Chinese camera names compare
	 * correctly. Trimming first drops the trailing line break, so the split yields no empty last
	 * element, and \r?\n accepts both line endings. Element 0 is the header line.
	 */
	String[] csv(String path) {
		return new String(rest.getForObject(path, byte[].class), Charset.forName("GBK")).trim().split("\r?\n");
	}

	/**
	 * Gives the first entry whose name equals `name`, or null. A missing category therefore fails
	 * the caller with a NullPointerException rather than with an assertion message.
	 */
	JSONObject cell(JSONArray rows, String name) {
		return (JSONObject) rows.stream().filter(o -> name.equals(((JSONObject) o).getString("name"))).findFirst().orElse(null);
	}

	@Test
	void overviewStatistics() {
		// Seeds one type-2 device, two type-3 devices and two disks with a status used nowhere
		// else. The disk cell for that status can then be asserted as exactly 2, while the device
		// cells are compared against whatever the table holds.
		jdbc.update("INSERT INTO device (deviceID, deviceType, ip) VALUES ('w10s1', '2', '192.0.2.1'), ('w10s2', '3', '192.0.2.2'),"
				+ " ('w10s3', '3', '192.0.2.3')");
		jdbc.update("INSERT INTO disk (id, server_ip, status) VALUES ('w10d1', '192.0.2.1', 'w10st'), ('w10d2', '192.0.2.1', 'w10st')");
		// The rows are removed in finally even when an assertion fails, because the device and
		// disk tables are shared with the other tests.
		try {
			JSONArray devices = get(OVERVIEW + "device").getJSONArray("data");
			// rows "2" and "3" trade names
			assertEquals(jdbc.queryForObject("SELECT COUNT(*) FROM device WHERE deviceType = '3'", Integer.class),
					cell(devices, "2").getInteger("value"));
			assertEquals(jdbc.queryForObject("SELECT COUNT(*) FROM device WHERE deviceType = '2'", Integer.class),
					cell(devices, "3").getInteger("value"));
			assertEquals(2, cell(get(OVERVIEW + "disk").getJSONArray("data"), "w10st").getIntValue("value"));
			// Only a lower bound is checked here, since the table may hold type-3 rows besides the
			// two seeded above.
			assertTrue(cell(get(OVERVIEW + "capacity").getJSONArray("data"), "3").getIntValue("value") >= 2);
		} finally {
			jdbc.update("DELETE FROM device WHERE deviceID LIKE 'w10s%'");
			jdbc.update("DELETE FROM disk WHERE id LIKE 'w10d%'");
		}
		JSONObject access = get(OVERVIEW + "access").getJSONObject("data");
		assertEquals(platform.list("recordPlan").size() + platform.list("hisRecordPlan").size(), access.getIntValue("total"));
	}

	@Test
	void poolUsageRanksTopFive() {
		// Six pools of size 1000 with free space 0, 10, …, 50, plus a pool of size 0. w10pool0 has
		// no free space, so it must rank first with 1.00, written with String.format in the
		// default locale. The rest of the top five only has to be in non-increasing order, and the
		// zero-size pool must not appear at all.
		for (int i = 0; i < 6; i++) {
			platform.put("pool", rec("poolName", "w10pool" + i, "domainID", "w10dom", "poolSize", 1000, "freeSize", i * 10));
		}
		platform.put("pool", rec("poolName", "w10zero", "domainID", "w10dom", "poolSize", 0, "freeSize", 0));
		// The overview route (GET) and the census route (POST with an empty body) must give the
		// same ranking.
		for (JSONObject answer : new JSONObject[] { get(OVERVIEW + "poolUsage"), post("/store/census/poolUsage", "") }) {
			JSONArray top = answer.getJSONArray("data");
			assertEquals(5, top.size());
			assertEquals("w10pool0", top.getJSONObject(0).getString("poolName"));
			assertEquals(String.format("%.2f", 1.0), top.getJSONObject(0).getString("useage"));
			for (int i = 1; i < 5; i++) {
				assertTrue(top.getJSONObject(i - 1).getDouble("useage") >= top.getJSONObject(i).getDouble("useage"));
			}
			assertFalse(top.toJSONString().contains("w10zero"));
		}
	}

	@Test
	void dashboardStatistics() {
		// Each census route must return the same data as its overview counterpart. Capacity and
		// access are read by GET, disk and device by POST.
		assertEquals(get(OVERVIEW + "capacity").get("data"), get("/store/census/capacity").get("data"));
		assertEquals(get(OVERVIEW + "disk").get("data"), post("/store/census/disk", "").get("data"));
		assertEquals(get(OVERVIEW + "device").get("data"), post("/store/census/device", "").get("data"));
		assertEquals(get(OVERVIEW + "access").get("data"), get("/store/census/access").get("data"));
	}

	/**
	 * Puts a plan into recordPlan or hisRecordPlan in pool w10p31. The same status value goes into
	 * recordStatus, accessStatus and streamStatus, so one argument decides which status filters
	 * match. The Chinese name prefix exercises the GBK export.
	 */
	JSONObject plan(String table, String id, int status) {
		return platform.put(table, rec("cameraID", id, "cameraName", "摄像机" + id, "poolID", "w10p31", "streamMode", 0, "planFrom", 1,
				"recordStatus", status, "accessStatus", status, "streamStatus", status, "streamType", 0, "preRecord", 5,
				"beginTime", "2024-5-1", "planSetup", 1, "isDirect", 1));
	}

	@Test
	void exportRecordPlans() {
		plan("recordPlan", "w10c1", 1);
		plan("recordPlan", "w10c2", 1);
		plan("recordPlan", "w10c3", 0);
		// The empty planFrom, planSetup and isDirect parameters must not filter anything out. Only
		// the two status-1 plans come back, in insertion order, after a 13-column header: 1 + 2 =
		// 3 lines.
		String[] lines = csv("/store/export/recordPlan?recordStatus=1&poolID=w10p31&planFrom=&planSetup=&isDirect=");
		assertEquals(3, lines.length);
		assertEquals(13, lines[0].split(",").length);
		assertTrue(lines[1].startsWith("摄像机w10c1,w10c1,") && lines[2].startsWith("摄像机w10c2,"));
		// The status-0 plan must show the abnormal text from the message bundle, read through
		// text(...), rather than the raw number.
		lines = csv("/store/export/recordPlan?recordStatus=0&poolID=w10p31");
		assertEquals(2, lines.length);
		assertTrue(lines[1].contains(text("store.export.field_abnormal")));
	}

	@Test
	void exportHistoryPlansReadsEveryPage() {
		// With 101 history plans the last one, w10h100, must sit on the final line. Header plus
		// 101 rows gives 102 lines, so every page of the platform list has to be read.
		for (int i = 0; i < 101; i++) {
			plan("hisRecordPlan", "w10h" + i, 1);
		}
		String[] lines = csv("/store/export/hisRecordPlan?poolID=w10p31&accessStatus=1");
		assertEquals(102, lines.length);
		assertTrue(lines[101].startsWith("摄像机w10h100,"));
	}

	@Test
	void exportDeviceList() {
		// Two devices whose names contain w10exp. The online type-6 one has space 20 of 100 and
		// must show CVR and 20/100, with the yes text last. The offline type-9 one has NULL space
		// and must show --, -/- and -- in those columns. Blank columns appear as nothing between
		// commas.
		jdbc.update("INSERT INTO device (deviceID, deviceName, deviceType, ip, onlineState, standby, freeSpace, totalSpace) VALUES"
				+ " ('w10e1', 'w10exp-cvr', '6', '192.0.2.31', '1', '2', '20', '100'), ('w10e2', 'w10exp-odd', '9', '192.0.2.32', '0', '1', NULL, NULL)");
		try {
			// The query matches both rows by name, so the export is the header plus 2 lines, with
			// 10 columns each.
			String[] lines = csv("/store/export/deviceList?query=w10exp");
			assertEquals(3, lines.length);
			assertEquals(10, lines[0].split(",").length);
			String all = String.join("\n", lines);
			assertTrue(all.contains("192.0.2.31," + text("store.export.field_onlineState") + ",CVR,,20/100,-/-,,,-/-,"
					+ text("store.export.field_yes")));
			assertTrue(all.contains("192.0.2.32," + text("store.export.field_offlineState") + ",--,,-/-,-/-,,,-/-,--"));
		} finally {
			jdbc.update("DELETE FROM device WHERE deviceID LIKE 'w10e%'");
		}
	}

	@Test
	void clusterNodesAndNodeInfo() {
		// Both node addresses are matched with their quotes, because N1 is a prefix of N11 and an
		// unquoted check would pass on N11 alone.
		String nodes = post("/store/cluster/clusterList", "").getJSONObject("data").toJSONString();
		assertTrue(nodes.contains("\"" + N1 + "\"") && nodes.contains("\"" + N11 + "\""));
		assertEquals(N1, post("/store/cluster/nodeinfo", "{}").getJSONObject("data").getString("ip"));
		assertEquals(N11, post("/store/cluster/nodeinfo", Map.of("ip", N11)).getJSONObject("data").getString("ip"));
		JSONObject self = node.get("clusterNode", N11);
		self.put("fault", true);
		try {
			assertEquals(text("store.cluster.node_err"), post("/store/cluster/nodeinfo", Map.of("ip", N11)).getString("msg"));
		} finally {
			self.remove("fault");
		}
	}

	@Test
	void prepareNodes() throws Exception {
		// ip takes a comma-separated list of nodes. The yyyyMMddHHmmss time must reach each node
		// as epoch seconds, which the test computes with SimpleDateFormat in the JVM default time
		// zone, so the expected value depends on that zone.
		assertTrue(post("/store/cluster/nodetime", Map.of("ip", N1 + "," + N11, "time", "20240501120000")).getBooleanValue("status"));
		String sec = String.valueOf(new SimpleDateFormat("yyyyMMddHHmmss").parse("20240501120000").getTime() / 1000);
		assertEquals(sec, platform.get("clusterNode", N1).getString("time"));
		assertEquals(sec, node.get("clusterNode", N11).getString("time"));
		// With one node that answers and DOWN, the answer names DOWN in msg. A time not in the
		// 14-digit form is rejected with param_error.
		JSONObject partly = post("/store/cluster/nodetime", Map.of("ip", N11 + "," + DOWN, "time", "20240501120000"));
		assertEquals(DOWN, partly.getString("msg"));
		assertEquals(text("store.valid.param_error"), post("/store/cluster/nodetime", Map.of("ip", N11, "time", "2024-05-01")).getString("msg"));

		// The new name must land in the hostName field of the N11 record; a request without name
		// gets param_error.
		assertTrue(post("/store/cluster/hostname", Map.of("ip", N11, "name", "w10-node")).getBooleanValue("status"));
		assertEquals("w10-node", node.get("clusterNode", N11).getString("hostName"));
		assertEquals(text("store.valid.param_error"), post("/store/cluster/hostname", Map.of("ip", N11)).getString("msg"));

		assertEquals(0, post("/store/cluster/virtualIPAvaliable", Map.of("ip", N11)).getJSONObject("data").getIntValue("state"));
		assertEquals(1, post("/store/cluster/virtualIPAvaliable", Map.of("ip", DOWN)).getJSONObject("data").getIntValue("state"));
	}

	@Test
	void buildHaCluster() {
		// Without backupDevId the request is refused. Once it is added, the master's record must
		// get the virtual IP and an ipList of ip;name;devId entries joined by a comma, master
		// first.
		JSONObject body = rec("virtualIP", StubMain.NET + ".9", "networkMask", "255.255.255.0", "masterIP", N1, "masterName", "m",
				"backupIP", N11, "backupName", "b", "masterDevId", "m1");
		assertEquals(text("store.valid.param_error"), post("/store/cluster/createHA", body).getString("msg"));
		body.put("backupDevId", "b1");
		assertTrue(post("/store/cluster/createHA", body).getBooleanValue("status"));
		JSONObject self = platform.get("clusterNode", N1);
		assertEquals(StubMain.NET + ".9", self.getString("virtualIP"));
		assertEquals(N1 + ";m;m1," + N11 + ";b;b1", self.getJSONObject("ha").getString("ipList"));
		// Reusing N11, a node's own address, as the virtual IP must be refused with cfgVirIp.
		body.put("virtualIP", N11);
		assertEquals(text("store.cluster.cfgVirIp"), post("/store/cluster/createHA", body).getString("msg"));
	}

	@Test
	void databaseBackupPath() {
		// A Unix path, a UNC share and a Windows drive path (backslashes doubled in Java source)
		// must each survive set then get. Each must also reach the N11 record, so the setting is
		// spread to the other node.
		for (String path : new String[] { "/data/w10", "\\\\srv\\w10", "d:\\w10\\db" }) {
			assertTrue(post("/store/cluster/setBackupPath", Map.of("backup_path", path)).getBooleanValue("status"));
			assertEquals(path, post("/store/cluster/getBackupPath", "{}").getJSONObject("data").getString("backup_path"));
			assertEquals(path, node.get("clusterNode", N11).getString("backup_path"));
		}
		// A body without backup_path is rejected with param_error.
		assertEquals(text("store.valid.param_error"), post("/store/cluster/setBackupPath", "{}").getString("msg"));
	}
}
