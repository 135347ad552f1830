/*
 * Integration tests for domains: creating, listing, viewing, renaming and deleting them, moving
 * devices in and out, CVR data-back settings, and the domain list of an interconnected cloud. Most
 * tests build their data by hand on both sides: a domain through /store/domain/create, then
 * devices written into PlatformStub at .1 and into the local device table by device(), so results
 * can be checked against both. Names and ids carry a w9-prefixed random value so runs do not
 * collide. Two tests start their own PStorStub or HcsStub to create a domain with a device behind
 * it and wait for its capacity to be synced.
 */
package com.belsatia.collection;

import static com.belsatia.stubs.PlatformStub.rec;
import static com.belsatia.stubs.StubMain.NET;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.common.tool.ToolRsaUtils;
import com.belsatia.platform.api.AESSO;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.stubs.HcsStub;
import com.belsatia.stubs.PStorStub;
import com.belsatia.stubs.PlatformStub;

import java.text.MessageFormat;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** Domains and their devices, and the domain list of an interconnected cloud. */
class DomainJobsTest extends JobTest {

	private final PlatformStub platform = PlatformStub.at(NET + ".1");

	@Autowired
	private JdbcTemplate jdbc;
	@Autowired
	private SacHttpClient sac;


	/**
	 * "w9" plus eight random hex characters, e.g. "w93f2a9c1b".
	 */
	private static String uid() {
		return "w9" + UUID.randomUUID().toString().substring(0, 8);
	}

	/**
	 * Creates a domain of the given device type with switchPlan 0 under a fresh name and returns
	 * its id.
	 */
	private String domain(int type) {
		String name = uid();
		JSONObject rb = post("/store/domain/create", rec("domainName", name, "type", type, "switchPlan", 0));
		return rb.getJSONObject("data").getString("domainID");
	}

	/**
	 * Next last octet for device(); class-wide, so addresses keep rising from .180 across tests.
	 */
	private static int next = 180;

	/** A device known to the platform and to the local table (addresses .180-.199, nothing listens there). */
	private String device(int type, String domainID, String standby, Object total) {
		String id = uid();
		String ip = NET + "." + next++;
		// The platform record and the local row share id, ip and domain; the type is a number on
		// the platform and a string locally.
		platform.put("device", rec("deviceID", id, "deviceType", type, "ip", ip, "port", 8000, "onlineState", 1, "deviceName", id,
				"domainID", domainID, "standby", standby));
		// freeSpace is "100" whenever a total is given and null otherwise, so each device's used
		// space is its total minus 100.
		jdbc.update("INSERT INTO device (deviceID, deviceName, deviceType, ip, port, domainID, standby, totalSpace, freeSpace) VALUES (?,?,?,?,?,?,?,?,?)",
				id, id, String.valueOf(type), ip, "8000", domainID, standby, total, total == null ? null : "100");
		return id;
	}

	private Map<String, Object> row(String table, String key, String id) {
		// Reads the one row of table whose key column equals id.
		return jdbc.queryForMap("SELECT * FROM " + table + " WHERE " + key + " = ?", id);
	}

	/**
	 * Finds the entry of data's listKey array whose key equals id, or null, so assertions do not
	 * depend on list order.
	 */
	private static JSONObject item(JSONObject rb, String listKey, String key, String id) {
		JSONArray list = rb.getJSONObject("data").getJSONArray(listKey);
		return (JSONObject) list.stream().filter(o -> id.equals(((JSONObject) o).getString(key))).findFirst().orElse(null);
	}

	@Test
	void listAndViewDomains() {
		String d = domain(6);
		// Devices of 300 and 500 give the domain storageCount 2 and totalSpace 800.
		device(6, d, null, "300");
		device(6, d, null, "500");
		String empty = domain(5);
		// A domain with a backup id but no devices; view clears that id to "", as checked below.
		jdbc.update("UPDATE domain SET backupdeviceID = 'x' WHERE domainID = ?", empty);
		JSONObject rb = post("/store/domain/list", rec("maxKeys", 1000, "marker", ""));
		assertEquals(2, item(rb, "Domain", "domainID", d).getIntValue("storageCount"));
		assertEquals(800, item(rb, "Domain", "domainID", d).getIntValue("totalSpace"));
		assertEquals(0, item(rb, "Domain", "domainID", empty).getIntValue("totalSpace"));

		JSONObject view = post("/store/domain/view", rec("domainID", d)).getJSONObject("data");
		assertEquals(2, view.getIntValue("storageCount"));
		// Used is total minus free over both devices: (300-100)+(500-100) = 600.
		assertEquals(600, view.getIntValue("used"));
		assertEquals(0, post("/store/domain/view", rec("domainID", empty)).getJSONObject("data").getIntValue("storageCount"));
		assertEquals("", row("domain", "domainID", empty).get("backupdeviceID"));
		// An unknown domain gives no data, and a list without maxKeys is a parameter error.
		assertNull(post("/store/domain/view", rec("domainID", "w9none")).get("data"));
		assertEquals(text("store.valid.param_error"), post("/store/domain/list", "{}").getString("msg"));
	}

	@Test
	void createDomainWithoutDevice() {
		String name = uid();
		// type "6" as a string is stored as devType CVR locally and as the number 6 on the
		// platform.
		JSONObject rb = post("/store/domain/create", rec("domainName", name, "type", "6", "switchPlan", 1));
		String id = rb.getJSONObject("data").getString("domainID");
		assertEquals(name, platform.get("domain", id).getString("domainName"));
		assertEquals(6, platform.get("domain", id).getIntValue("devType"));
		assertEquals("CVR", row("domain", "domainID", id).get("devType"));

		String msg = text("store.valid.param_error");
		// type "x" is refused, and so is type "2" without device fields.
		assertEquals(msg, post("/store/domain/create", rec("domainName", uid(), "type", "x")).getString("msg"));
		assertEquals(msg, post("/store/domain/create", rec("domainName", uid(), "type", "2")).getString("msg"));
		// a JSON-number type of a cloud needs the device's keys too
		String unchecked = uid();
		assertEquals(msg, post("/store/domain/create", rec("domainName", unchecked, "type", 2)).getString("msg"));
		// Nothing reaches the platform for the refused request.
		assertTrue(platform.list("domain").stream().noneMatch(o -> unchecked.equals(o.getString("domainName"))));
	}

	@Test
	void createDomainWithPStorDevice() throws Exception {
		// Clears earlier rows at .43 so the add is not refused as a duplicate.
		jdbc.update("DELETE FROM device WHERE ip = ?", NET + ".43");
		new PStorStub(NET + ".43", "w9AK43", "w9SK43", "Admin12345", false).startAll();
		// With isCvs and device fields, one call creates the domain and adds the device into it.
		JSONObject rb = post("/store/domain/create", rec("domainName", uid(), "type", "4", "isCvs", true, "deviceName", uid(), "ip", NET + ".43",
				"port", "8200", "userName", "admin", "password", ToolRsaUtils.encrypt("Admin12345"), "ak", "w9AK43",
				"sk", ToolRsaUtils.encrypt("w9SK43"), "netZoneID", "0"));
		assertEquals(text("store.domain.rs_AddOk"), rb.getString("msg"));
		String id = jdbc.queryForObject("SELECT deviceID FROM device WHERE ip = ?", String.class, NET + ".43");
		// The device row's domainID names an existing domain row.
		assertNotNull(row("domain", "domainID", (String) row("device", "deviceID", id).get("domainID")));
		// the pStor sync reads the device with its secret key as stored
		for (int i = 0; i < 50 && row("device", "deviceID", id).get("totalSpace") == null; i++) {
			Thread.sleep(100);
		}
		// The capacity from the stub, synced after create returns and polled for up to 5 s.
		assertEquals("4194304", row("device", "deviceID", id).get("totalSpace"));
		// the platform refuses a second device at the address: the new domain goes from both sides
		String again = uid();
		rb = post("/store/domain/create", rec("domainName", again, "type", "4", "isCvs", true, "deviceName", uid(), "ip", NET + ".43",
				"port", "8200", "userName", "admin", "password", ToolRsaUtils.encrypt("Admin12345"), "netZoneID", "0"));
		assertFalse(rb.getBooleanValue("status"));
		assertTrue(platform.list("domain").stream().noneMatch(o -> again.equals(o.getString("domainName"))));
		// No domain of that name is left in the local table either.
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM domain WHERE domainName = ?", Integer.class, again));
	}

	@Test
	void createDomainWithHcsCloud() throws Exception {
		jdbc.update("DELETE FROM device WHERE ip = ?", NET + ".101");
		// An HcsStub of type 3 at .101 with two nodes, at .102 and .103.
		new HcsStub(3, NET + ".101", "w9AK101", "w9SK101", "admin").node("301", NET + ".102").node("300", NET + ".103").start();
		JSONObject rb = post("/store/domain/create", rec("domainName", uid(), "type", "3", "isCvs", true, "deviceName", uid(), "ip", NET + ".101",
				"port", "5120", "userName", "admin", "password", ToolRsaUtils.encrypt("Admin12345"), "ak", "w9AK101",
				"sk", ToolRsaUtils.encrypt("w9SK101"), "netZoneID", "0"));
		assertEquals(text("store.domain.rs_AddOk"), rb.getString("msg"));
		Map<String, Object> dev = jdbc.queryForMap("SELECT * FROM device WHERE ip = ?", NET + ".101");
		// Type 3 appears as devType HCS3.0 on both the domain and the device.
		assertEquals("HCS3.0", row("domain", "domainID", (String) dev.get("domainID")).get("devType"));
		// The stored sk decrypts with the SAC key back to the value sent, once trimmed; totalSpace
		// comes from the stub.
		assertEquals("HCS3.0/w9SK101/104857600", dev.get("devType") + "/"
				+ AESSO.decryptBase64((String) dev.get("sk"), sac.getAKSKOrNull().getSK()).trim() + "/" + dev.get("totalSpace"));
		// The platform's device carries the same domainID as the local row.
		assertEquals(dev.get("domainID"), platform.get("device", (String) dev.get("deviceID")).getString("domainID"));
	}

	@Test
	void changeDomain() {
		String d = domain(5);
		// The rename and switchPlan 1 apply on both sides; switchPlan is stored as the string "1".
		JSONObject rb = post("/store/domain/update", rec("domainID", d, "domainName", "w9renamed", "switchPlan", 1));
		assertTrue(rb.getBoolean("status"));
		assertEquals("w9renamed", platform.get("domain", d).getString("domainName"));
		assertEquals("w9renamed", row("domain", "domainID", d).get("domainName"));
		assertEquals("1", row("domain", "domainID", d).get("switchPlan"));
		// An update without domainID is a parameter error.
		assertEquals(text("store.valid.param_error"), post("/store/domain/update", rec("domainName", "x")).getString("msg"));
	}

	@Test
	void deleteDomains() {
		String a = domain(5), b = domain(6), c = domain(6);
		// Two comma-joined ids are deleted from the platform and the table.
		assertEquals(text("store.domain.rs_DelOk"), post("/store/domain/delete", rec("domainID", a + "," + b)).getString("msg"));
		assertNull(platform.get("domain", a));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM domain WHERE domainID IN (?,?)", Integer.class, a, b));
		JSONObject rb = post("/store/domain/delete", rec("domainID", c + ",w9none"));
		// One known and one unknown id: the DelFail text is formatted with the counts 1 and 1.
		assertEquals(MessageFormat.format(text("store.domain.rs_DelFail"), 1, 1), rb.getString("msg"));
		// Only unknown ids give status false.
		assertFalse(post("/store/domain/delete", rec("domainID", "w9none")).getBoolean("status"));
		assertEquals(text("store.valid.param_error"), post("/store/domain/delete", "{}").getString("msg"));
	}

	@Test
	void domainMembershipLists() {
		String d = domain(6);
		// Standby "2" marks this device, which is then set as the domain's backupdeviceID.
		String backup = device(6, d, "2", "100");
		String cvr = device(6, d, null, "200");
		String nvr = device(5, d, null, "300");
		jdbc.update("UPDATE domain SET backupdeviceID = ? WHERE domainID = ?", backup, d);
		JSONObject rb = post("/store/domain/device/list", rec("domainID", d, "maxKeys", 20));
		assertEquals(3, rb.getJSONObject("data").getJSONArray("Device").size());
		// cfgStatus is "1" for the backup device and "0" for the others.
		assertEquals("0", item(rb, "Device", "deviceID", cvr).getString("cfgStatus"));
		assertEquals("1", item(rb, "Device", "deviceID", backup).getString("cfgStatus"));
		assertEquals(1, item(rb, "Device", "deviceID", cvr).getIntValue("storageCount"));
		assertEquals("200", item(rb, "Device", "deviceID", cvr).getString("totalSpace"));

		rb = post("/store/domain/nvr/list", rec("domainID", d, "maxKeys", 20));
		assertEquals("300", item(rb, "Device", "deviceID", nvr).getString("totalSpace"));
		// A pool planted on the platform in domain d; poolUptlist by its poolID lists the domain's
		// three devices.
		String pool = platform.put("pool", rec("poolName", uid(), "domainID", d)).getString("poolID");
		rb = post("/store/domain/nvr/poolUptlist", rec("poolID", pool, "maxKeys", 20));
		assertEquals(3, rb.getJSONObject("data").getJSONArray("Device").size());

		String free1 = device(6, "", null, "400");
		// free2 has no capacity yet still counts storageCount 1.
		String free2 = device(6, "", null, null);
		rb = post("/store/domain/device/notinDomain", rec("maxKeys", 1000, "deviceType", 6));
		assertEquals("400", item(rb, "Device", "deviceID", free1).getString("totalSpace"));
		assertEquals(1, item(rb, "Device", "deviceID", free2).getIntValue("storageCount"));
		// cvr belongs to a domain, so it is left out of notinDomain.
		assertNull(item(rb, "Device", "deviceID", cvr));

		String msg = text("store.valid.param_error");
		// Each list endpoint needs its id and maxKeys; a missing one gives the parameter error.
		assertEquals(msg, post("/store/domain/device/list", rec("domainID", d)).getString("msg"));
		assertEquals(msg, post("/store/domain/nvr/list", rec("maxKeys", 20)).getString("msg"));
		assertEquals(msg, post("/store/domain/nvr/poolUptlist", rec("maxKeys", 20)).getString("msg"));
		assertEquals(msg, post("/store/domain/device/notinDomain", "{}").getString("msg"));
	}

	@Test
	void putDevicesIntoDomain() {
		String d = domain(6);
		// a has standby "2", so adding it makes it the domain's backupdeviceID.
		String a = device(6, "", "2", null), b = device(6, "", null, null), c = device(6, "", null, null);
		// Two devices in one call; both the platform record and the local row get the domain.
		assertEquals(text("store.domain.rs_AddDvcEnd"), post("/store/domain/device/add", rec("domainID", d, "deviceID", a + "," + b)).getString("msg"));
		assertEquals(d, platform.get("device", b).getString("domainID"));
		assertEquals(d, row("device", "deviceID", b).get("domainID"));
		assertEquals(a, row("domain", "domainID", d).get("backupdeviceID"));
		assertTrue(post("/store/domain/device/add", rec("domainID", d, "deviceID", c)).getBoolean("status"));
		assertEquals(d, row("device", "deviceID", c).get("domainID"));
		// An unknown domain gives status false.
		assertFalse(post("/store/domain/device/add", rec("domainID", "w9none", "deviceID", c)).getBoolean("status"));
		assertEquals(text("store.valid.param_error"), post("/store/domain/device/add", rec("domainID", d)).getString("msg"));
	}

	@Test
	void takeDevicesOutOfDomain() {
		String d = domain(6);
		String a = device(6, d, "2", null), b = device(6, d, null, null), c = device(6, d, null, null), e = device(6, d, null, null);
		// a is made the backup first, so removing it must also clear backupdeviceID.
		jdbc.update("UPDATE domain SET backupdeviceID = ? WHERE domainID = ?", a, d);
		assertTrue(post("/store/domain/device/delete", rec("domainID", d, "deviceID", a)).getBoolean("status"));
		assertEquals("", row("device", "deviceID", a).get("domainID"));
		assertEquals("", row("domain", "domainID", d).get("backupdeviceID"));
		// b leaves while a is already out, so one success and one failure fill the delFail text.
		JSONObject rb = post("/store/domain/device/delete", rec("domainID", d, "deviceID", b + "," + a));
		assertEquals(MessageFormat.format(text("store.domain.rs_delFail"), 1, 1), rb.getString("msg"));
		// b's domain on the platform is now "".
		assertEquals("", platform.get("device", b).getString("domainID"));
		assertEquals(text("store.domain.rs_delOk"), post("/store/domain/device/delete", rec("domainID", d, "deviceID", c + "," + e)).getString("msg"));
		assertEquals(text("store.valid.param_error"), post("/store/domain/device/delete", rec("domainID", d)).getString("msg"));
	}

	@Test
	void cvrDataBackSetting() {
		String cvr = device(6, "", null, null);
		// byEnable as the string "1" is accepted and read back as the number 1.
		assertTrue(post("/store/domain/setCVRDataBack", rec("deviceID", cvr, "byEnable", "1", "byDelData", 0)).getBoolean("status"));
		JSONObject got = post("/store/domain/getCVRDataBack", rec("deviceID", cvr)).getJSONObject("data");
		assertEquals(1, got.get("byEnable"));
		assertEquals(0, got.get("byDelData"));
		String msg = text("store.valid.param_error");
		// A non-numeric byEnable or a missing byDelData is refused, and a get without deviceID
		// too.
		assertEquals(msg, post("/store/domain/setCVRDataBack", rec("deviceID", cvr, "byEnable", "yes", "byDelData", 0)).getString("msg"));
		assertEquals(msg, post("/store/domain/setCVRDataBack", rec("deviceID", cvr, "byEnable", 1)).getString("msg"));
		assertEquals(msg, post("/store/domain/getCVRDataBack", "{}").getString("msg"));
	}

	@Test
	void domainListOfInterconnectedCloud() {
		String name = uid();
		// Two domains planted on the PlatformStub at .31, the address the cmc entry below points
		// to.
		PlatformStub.at(NET + ".31").put("domain", rec("domainName", name + "a", "type", 6));
		PlatformStub.at(NET + ".31").put("domain", rec("domainName", name + "b", "type", 6));
		String ip = NET + ".31";
		// Removes any earlier cmc at .31 so save is not refused because the ip is taken.
		jdbc.update("DELETE FROM cmc WHERE ip = ?", ip);
		post("/store/cmc/save", rec("name", uid(), "ip", ip, "port", "9100"));
		String id = jdbc.queryForObject("SELECT id FROM cmc WHERE ip = ?", String.class, ip);
		// Names are searched in the returned JSON text, since earlier runs may have left more
		// domains there.
		String names = post("/store/cmc/domainList", rec("id", id, "maxKeys", 1000)).getJSONObject("data").getJSONArray("Domain").toString();
		assertTrue(names.contains(name + "a") && names.contains(name + "b"), names);
		assertEquals(text("store.valid.param_error"), post("/store/cmc/domainList", "{}").getString("msg"));
	}
}
