package com.belsatia.collection;

import static com.belsatia.stubs.PlatformStub.rec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.collection.api.HcsHp;
import com.belsatia.collection.service.DeviceCacheService;
import com.belsatia.collection.service.DeviceCacheService.CacheKey;
import com.belsatia.common.tool.ToolRsaUtils;
import com.belsatia.stubs.HcsStub;
import com.belsatia.stubs.StubMain;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Browsing HCS clouds and their nodes, and refreshing device details, against the HCS stand-ins of
 * StubMain (HCS2 on NET.21, HCS3 on NET.24, HCS1 on NET.27) and snmpd on NET.31/.32 (stubs/snmpd.conf).
 */
class HcsJobsTest extends JobTest {

	static final String NET = StubMain.NET;
	/**
	 * Order matters: awaitDetails binds NODES[1] (.23), NODES[5] (.32) and NODES[3] (.26) by
	 * index. Pairs belong to HCS2 (.22/.23), HCS3 (.25/.26) and HCS1 over snmpd (.31/.32).
	 */
	static final String[] NODES = { NET + ".22", NET + ".23", NET + ".25", NET + ".26", NET + ".31", NET + ".32" };
	/**
	 * Static because JUnit makes a new instance per test, so the IDs outlive the test that
	 * registered them; hcs1 being non-null is what marks the clouds as added.
	 */
	static String hcs1, hcs2, hcs3, offline;

	@Autowired
	JdbcTemplate jdbc;
	@Autowired
	DeviceCacheService cache;

	/**
	 * Registers one device and returns its new deviceID, failing the test if status is false. The
	 * random name suffix lets repeated runs add new rows. An empty ak leaves out both ak and sk,
	 * as for the HCS1 cloud.
	 */
	String add(String type, String ip, String ak, String sk) {
		JSONObject d = rec("deviceName", "h6" + UUID.randomUUID().toString().substring(0, 6), "deviceType", type, "ip", ip,
				"port", "5120", "netZoneID", "0", "userName", "admin", "password", ToolRsaUtils.encrypt("Admin12345"));
		if (!ak.isEmpty()) {
			d.putAll(rec("ak", ak, "sk", ToolRsaUtils.encrypt(sk)));
		}
		JSONObject r = post("/store/device/add", d);
		assertTrue(r.getBooleanValue("status"), r.toString());
		return r.getJSONObject("data").getString("deviceID");
	}

	/** The three clouds and an offline one, added once by /add; their node details collected. */
	synchronized void added() throws Exception {
		if (hcs1 != null) {
			return;
		}
		// Removes devices left at these four addresses by earlier runs, so each run works with
		// exactly the four it adds.
		for (String ip : new String[] { ".21", ".24", ".27", ".29" }) {
			jdbc.update("DELETE FROM device WHERE ip = ?", NET + ip);
		}
		// Stale detail rows would satisfy awaitDetails before the new clouds are collected, so
		// they go first.
		clearDetails();
		hcs2 = add("2", NET + ".21", "hcsAK21", "hcsSK21");
		hcs3 = add("3", NET + ".24", "hcsAK24", "hcsSK24");
		hcs1 = add("1", NET + ".27", "", "");
		// Nothing answers on .29, so this cloud stays offline.
		offline = add("2", NET + ".29", "hcsAK29", "hcsSK29");
		awaitDetails();
	}

	void clearDetails() {
		for (String t : new String[] { "disk", "sys_partition", "volume1", "volume2", "volume3", "netcard", "sysinfo", "deviceinfo" }) {
			// The cast hands the six addresses over as six bind values for the six placeholders.
			jdbc.update("DELETE FROM " + t + " WHERE server_ip IN (?, ?, ?, ?, ?, ?)", (Object[]) NODES);
		}
	}

	/** Refresh with the nodes' stored details removed first; returns when they are all back. */
	void refresh() throws Exception {
		clearDetails();
		assertTrue(post("/store/device/refresh", "{}").getBooleanValue("status"));
		awaitDetails();
	}

	int count(String sql, Object... args) {
		return jdbc.queryForObject(sql, Integer.class, args);
	}

	/** Waits until the last step of each node's detail task is stored. */
	void awaitDetails() throws Exception {
		// Counts a deviceinfo row for each of the six nodes, but for .23 and .32 only once
		// devicemodel is filled, plus 1 when volume3 holds .26. All collected gives 6 + 1 = 7.
		String sql = "SELECT (SELECT COUNT(*) FROM deviceinfo WHERE server_ip IN (?, ?, ?, ?, ?, ?) AND (devicemodel IS NOT NULL"
				+ " OR server_ip NOT IN (?, ?))) + (SELECT COUNT(DISTINCT server_ip) FROM volume3 WHERE server_ip = ?)";
		// Polls at most 200 times, 100 ms apart (about 20 s), then returns anyway; a node still
		// missing shows up in the later assertions.
		for (int i = 0; i < 200 && count(sql, NODES[0], NODES[1], NODES[2], NODES[3], NODES[4], NODES[5], NODES[1], NODES[5], NODES[3]) < 7; i++) {
			Thread.sleep(100);
		}
	}

	JSONObject cloud(JSONArray list, String id) {
		// Linear search by deviceID; null when the cloud is not in the list.
		return (JSONObject) list.stream().filter(o -> id.equals(((JSONObject) o).getString("deviceID"))).findFirst().orElse(null);
	}

	@Test
	void listsCloudsWithTheirManagementNodes() throws Exception {
		added();
		JSONArray clouds = post("/store/device/cloudList?pageNum=1&pageSize=100", "{}").getJSONObject("data").getJSONArray("list");
		for (String id : new String[] { hcs1, hcs2, hcs3, offline }) {
			assertTrue(cloud(clouds, id) != null, id);
		}
		// With type and mode blanked, the values checked below and the row at 115 can only come
		// from the detail listing asking the clouds again.
		jdbc.update("UPDATE device SET deployMode = NULL, cloudType = NULL WHERE deviceID IN (?, ?, ?, ?)", hcs1, hcs2, hcs3, offline);
		clouds = post("/store/device/cloudDetailList?pageNum=1&pageSize=100", "{}").getJSONObject("data").getJSONArray("list");
		// Each entry: cloud ID, expected cloudType, expected deployMode and the IP of its single
		// management node.
		String[][] expect = { { hcs2, "2", "2", NET + ".22" }, { hcs3, "3", "2", NET + ".25" }, { hcs1, "1", "1", NET + ".31" } };
		for (String[] x : expect) {
			JSONObject c = cloud(clouds, x[0]);
			assertEquals(x[1] + "/" + x[2], c.getString("cloudType") + "/" + c.getString("deployMode"), c.toString());
			JSONArray nodes = c.getJSONArray("mNode");
			assertEquals(1, nodes.size(), c.toString());
			assertEquals(x[3], nodes.getJSONObject(0).getString("ip"));
			assertEquals("1", nodes.getJSONObject(0).getString("onlineState"));
			// the role is shown only in deploy mode 2
			assertEquals("2".equals(x[2]), nodes.getJSONObject(0).containsKey("cs_role"), nodes.toString());
		}
		assertEquals(e("2", "2"), row(hcs2, "cloudType", "deployMode"));
		// an offline cloud is not asked and shows no type, nor nodes
		JSONObject off = cloud(clouds, offline);
		// Both fields must be present as empty strings: missing keys would concatenate as
		// "null/null".
		assertEquals("/", off.getString("cloudType") + "/" + off.getString("deployMode"));
		assertEquals(0, off.getJSONArray("mNode").size());
	}

	String e(String... v) {
		return String.join("/", v);
	}

	String row(String id, String... cols) {
		// Joins the values in the order the columns are named, so row(id, "a", "b") compares as
		// "a/b"; a NULL column reads as "null".
		return e(jdbc.queryForList("SELECT " + String.join(", ", cols) + " FROM device WHERE deviceID = ?", id).get(0).values()
				.stream().map(String::valueOf).toArray(String[]::new));
	}

	@Test
	void refreshCollectsNodeDetails() throws Exception {
		added();
		JSONObject s23 = HcsStub.at(NET + ".23").state(NET + ".23");
		String serial = "SN" + UUID.randomUUID().toString().substring(0, 8);
		s23.getJSONArray("disk").getJSONObject(0).put("serial_num", serial);
		refresh();

		JSONObject d = post("/store/device/detail", rec("deviceID", hcs2, "ip", NET + ".23", "deviceType", "200")).getJSONObject("data");
		assertEquals(serial, d.getJSONArray("disk").getJSONObject(0).getString("serial_num"));
		assertEquals(e("2", "2", "2", "MODEL-200-23", "8"), e(size(d, "disk"), size(d, "partition"), size(d, "volume"),
				d.getString("devicemodel"), d.getString("cpu_num")));
		// The bond is the netcard entry carrying a "list" of member cards; get() throws if no such
		// entry exists.
		JSONObject bond = (JSONObject) d.getJSONArray("netcard").stream().filter(o -> ((JSONObject) o).containsKey("list")).findFirst().get();
		assertEquals("bond0:2", bond.getString("name") + ":" + bond.getJSONArray("list").size(), d.toString());
		// HCS3 storage node on 5119 (https), its volumes from the OSD list
		d = post("/store/device/detail", rec("deviceID", hcs3, "ip", NET + ".26", "deviceType", "300")).getJSONObject("data");
		assertEquals(e("2", "2", "2", "8"), e(size(d, "disk"), size(d, "partition"), size(d, "volume"), d.getString("cpu_num")));
		// The volume is attributed to the HCS3 cloud at .24.
		assertEquals("cloud-" + NET + ".24", d.getJSONArray("volume").getJSONObject(0).getString("belong_cloud"));
		// HCS1: management node over SNMP alone, storage node over SNMP plus its cards (5119, http_a) and model page
		d = post("/store/device/detail", rec("deviceID", hcs1, "ip", NET + ".31", "deviceType", "101")).getJSONObject("data");
		assertEquals(e("2", "2", "2", "8", "Vendor"), e(size(d, "disk"), size(d, "partition"), size(d, "volume"), d.getString("cpu_num"),
				jdbc.queryForObject("SELECT dev_vendor FROM deviceinfo WHERE server_ip = ?", String.class, NET + ".31")));
		assertEquals("SN0001", d.getJSONArray("disk").getJSONObject(0).getString("serial_num"));
		d = post("/store/device/detail", rec("deviceID", hcs1, "ip", NET + ".32", "deviceType", "100")).getJSONObject("data");
		assertEquals(e("2", "MODEL-100-32"), e(size(d, "disk"), d.getString("devicemodel")));
		bond = (JSONObject) d.getJSONArray("netcard").stream().filter(o -> ((JSONObject) o).containsKey("list")).findFirst().get();
		assertEquals("bond0:2", bond.getString("name") + ":" + bond.getJSONArray("list").size(), d.toString());
		// the cloud rows: capacity from the cluster answer (HCS1's scaled by 1024²)
		assertEquals(e("104857600", "41943040"), row(hcs2, "totalSpace", "freeSpace"));
		assertEquals(e("104857600", "41943040"), row(hcs1, "totalSpace", "freeSpace"));
	}

	/**
	 * Returned as text so counts can be joined with e() into one comparison.
	 */
	String size(JSONObject d, String key) {
		return String.valueOf(d.getJSONArray(key).size());
	}

	@Test
	void probesEachCloudsModeAndFallsBackFromAStaleOne() throws Exception {
		added();
		// The probed access mode is cached per cloud: HCS2 answers http_a_en, HCS3 https_a_en and
		// HCS1 plain http.
		assertEquals(HcsHp.http_a_en, cache.get(CacheKey.build(hcs2)));
		assertEquals(HcsHp.https_a_en, cache.get(CacheKey.build(hcs3)));
		assertEquals(HcsHp.http, cache.get(CacheKey.build(hcs1)));
		// The probe also writes the protocol into the device row.
		assertEquals("http", row(hcs2, "protocol"));
		// a cached mode the cloud no longer answers: the probe order runs again
		cache.put(CacheKey.build(hcs2), HcsHp.https);
		cache.put(CacheKey.build(hcs3), HcsHp.http);
		refresh();
		assertEquals(HcsHp.http_a_en, cache.get(CacheKey.build(hcs2)));
		assertEquals(HcsHp.https_a_en, cache.get(CacheKey.build(hcs3)));
	}
}
