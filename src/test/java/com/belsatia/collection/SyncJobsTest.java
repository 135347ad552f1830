package com.belsatia.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSON;
import com.belsatia.collection.api.HcsHp;
import com.belsatia.collection.service.DeviceCacheService;
import com.belsatia.collection.service.DeviceCacheService.CacheKey;
import com.belsatia.collection.service.SyncDevice;
import com.belsatia.platform.api.AESSO;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.stubs.HcsStub;
import com.belsatia.stubs.PlatformStub;
import com.belsatia.stubs.StubMain;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

/** The background jobs of SyncDevice: platform lists into the tables, and device details. */
class SyncJobsTest extends JobTest {

	static final String NET = StubMain.NET;

	@Autowired
	SyncDevice syncDevice;
	@Autowired
	SacHttpClient sac;
	@Autowired
	JdbcTemplate jdbc;
	@Autowired
	DeviceCacheService cache;

	PlatformStub platform = PlatformStub.at(NET + ".1");

	/** Clouds of this test's own (HCS2 on NET.121, HCS3 on NET.124), apart from the other tests' stand-ins. */
	static {
		try {
			new HcsStub(2, NET + ".121", "hcsAK121", "hcsSK121", "admin").node("201", NET + ".122").node("200", NET + ".123").start();
			new HcsStub(3, NET + ".124", "hcsAK124", "hcsSK124", "admin").node("301", NET + ".125").node("300", NET + ".126").start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * `t` is "s8" plus 8 hex characters of a UUID. JUnit creates one instance per test method by
	 * default, so each test gets its own prefix. `n` numbers the rows that device() adds.
	 */
	String t = "s8" + UUID.randomUUID().toString().substring(0, 8);
	int n;

	/** Runs a scheduled task as it runs with sac.casWeb false. */
	void run(Runnable task) {
		// The field is set through ReflectionTestUtils, and finally always resets it to true, even
		// when the task throws.
		ReflectionTestUtils.setField(syncDevice, "casWebEnabled", false);
		try {
			task.run();
		} finally {
			ReflectionTestUtils.setField(syncDevice, "casWebEnabled", true);
		}
	}

	/**
	 * queryForMap throws when no row matches, so this is only used for ids the test itself
	 * inserted.
	 */
	Map<String, Object> row(String id) {
		return jdbc.queryForMap("SELECT * FROM device WHERE deviceID = ?", id);
	}

	int count(String sql, Object... args) {
		return jdbc.queryForObject(sql, Integer.class, args);
	}

	/**
	 * Encrypts with the SK of the client's AK/SK pair and Base64-encodes the result, which is the
	 * form the sk and password columns are seeded in here.
	 */
	String aes(String plain) {
		return AESSO.encryptBase64(plain, sac.getAKSKOrNull().getSK());
	}

	/** An online local row as the program stores it. */
	String device(String type, String ip, String ak, String sk, String password) {
		// Ids run t-1, t-2, … within one test. Port and user are fixed, and onlineState is '1'.
		String id = t + "-" + (++n);
		jdbc.update("INSERT INTO device (deviceID, deviceName, deviceType, ip, port, onlineState, userName, ak, sk, password)"
				+ " VALUES (?, ?, ?, ?, '8000', '1', 'admin', ?, ?, ?)", id, id, type, ip, ak, sk, password);
		return id;
	}

	@Test
	void syncsDomainsAndDevicesFromThePlatform() {
		// A type-4 device in d1 whose AccessInfo has entries of type 1 and type 2; their maxAccess
		// and currentAccess must land as 64/3 in maxPlan/currentPlan and 32/1 in
		// maxPlanHis/currentPlanHis. Alongside it is an offline type-2 device in d2.
		String d1 = platform.put("domain", PlatformStub.rec("domainName", t + "-a", "type", 4, "switchPlan", 0)).getString("domainID");
		String d2 = platform.put("domain", PlatformStub.rec("domainName", t + "-b", "type", 2, "switchPlan", 1)).getString("domainID");
		String p = platform.put("device", PlatformStub.rec("deviceType", 4, "ip", NET + ".135", "port", 8200, "deviceName", t + "-p",
				"domainID", d1, "onlineState", 1, "ak", "ak61", "sk", "sk61", "AccessInfo", JSON.parseArray(
						"[{\"type\":1,\"maxAccess\":64,\"currentAccess\":3},{\"type\":2,\"maxAccess\":32,\"currentAccess\":1}]")))
				.getString("deviceID");
		String h = platform.put("device", PlatformStub.rec("deviceType", 2, "ip", NET + ".136", "port", 6021, "deviceName", t + "-h",
				"domainID", d2, "onlineState", 0)).getString("deviceID");
		// Local rows before the sync. p has a stale name that must be replaced. t-gone exists only
		// locally in device, cvs and domain, so all three rows must be deleted. The En0Ne row must
		// survive although the platform does not list it. h's cvs row must go offline because h is
		// offline.
		jdbc.update("INSERT INTO device (deviceID, deviceName) VALUES (?, 'old'), (?, 'gone'), (?, 'external')", p, t + "-gone", "En0Ne" + t);
		jdbc.update("INSERT INTO cvs (cloud_id, vs_ip, online) VALUES (?, ?, '1'), (?, ?, '1')", h, NET + ".137", t + "-gone", NET + ".138");
		jdbc.update("INSERT INTO domain (domainID, domainName) VALUES (?, 'gone')", t + "-gone");

		run(syncDevice::syncDevice);

		Map<String, Object> pr = row(p);
		assertEquals(t + "-p", pr.get("deviceName"));
		assertEquals(d1, pr.get("domainID"));
		assertEquals("ak61", pr.get("ak"));
		assertEquals("sk61", pr.get("sk"));
		assertEquals("64/3/32/1", pr.get("maxPlan") + "/" + pr.get("currentPlan") + "/" + pr.get("maxPlanHis") + "/" + pr.get("currentPlanHis"));
		assertEquals(d2 + " 0", row(h).get("domainID") + " " + row(h).get("onlineState"));
		assertEquals("0", jdbc.queryForObject("SELECT online FROM cvs WHERE cloud_id = ?", String.class, h));
		assertEquals(t + "-a", jdbc.queryForObject("SELECT domainName FROM domain WHERE domainID = ?", String.class, d1));
		assertEquals("1", jdbc.queryForObject("SELECT switchPlan FROM domain WHERE domainID = ?", String.class, d2));
		assertEquals(0, count("SELECT COUNT(*) FROM device WHERE deviceID = ?", t + "-gone"));
		assertEquals(1, count("SELECT COUNT(*) FROM device WHERE deviceID = ?", "En0Ne" + t));
		assertEquals(0, count("SELECT COUNT(*) FROM cvs WHERE cloud_id = ?", t + "-gone"));
		assertEquals(0, count("SELECT COUNT(*) FROM domain WHERE domainID = ?", t + "-gone"));
	}

	@Test
	void collectsHcsPStorAndNvrDetails() throws Exception {
		sac.initAKSK();
		String h2 = device("2", NET + ".121", "hcsAK121", aes("hcsSK121"), null);
		String h3 = device("3", NET + ".124", "hcsAK124", aes("hcsSK124"), null);
		String p1 = device("4", NET + ".41", "pstorAK41", aes("pstorSK41"), null);
		String p2 = device("4", NET + ".42", "pstorAK42", aes("pstorSK42"), null);
		String n1 = device("5", NET + ".51", null, null, aes("Admin12345"));
		String n2 = device("5", NET + ".52", null, null, aes("Admin12345"));
		// Disk rows of the four cloud node addresses are cleared first, so the 8 counted below (2
		// disks on each of the 4 nodes) come only from this run.
		jdbc.update("DELETE FROM disk WHERE server_ip IN (?, ?, ?, ?)", NET + ".122", NET + ".123", NET + ".125", NET + ".126");

		run(syncDevice::syncDeviceInfo);
		// Allows for detail work that finishes after syncDeviceInfo returns. It polls up to 100 ×
		// 100 ms = 10 s and does not fail on timeout; the assertions below decide.
		for (int i = 0; i < 100 && (row(p1).get("totalSpace") == null || row(p2).get("totalSpace") == null
				|| count("SELECT COUNT(*) FROM disk WHERE server_ip IN (?, ?, ?, ?)", NET + ".122", NET + ".123", NET + ".125", NET + ".126") < 8); i++) {
			Thread.sleep(100);
		}

		// The cache must keep the mode found for each cloud: the http one for the type-2 cloud,
		// the https one for the type-3 cloud.
		assertEquals(HcsHp.http_a_en, cache.get(CacheKey.build(h2)));
		assertEquals(HcsHp.https_a_en, cache.get(CacheKey.build(h3)));
		assertEquals("http 104857600", row(h2).get("protocol") + " " + row(h2).get("totalSpace"));
		// One node row per table and cloud: cvs and cvm for the type-2 cloud, osd and ams for the
		// type-3 cloud.
		assertEquals("1/1/1/1", count("SELECT COUNT(*) FROM cvs WHERE cloud_id = ?", h2) + "/" + count("SELECT COUNT(*) FROM cvm WHERE cloud_id = ?", h2)
				+ "/" + count("SELECT COUNT(*) FROM osd WHERE cloud_id = ?", h3) + "/" + count("SELECT COUNT(*) FROM ams WHERE cloud_id = ?", h3));
		// Disk rows are stored with the id of the cloud owning the node, two per node.
		assertEquals(2, count("SELECT COUNT(*) FROM disk WHERE server_ip = ? AND cloud_id = ?", NET + ".123", h2));
		assertEquals(2, count("SELECT COUNT(*) FROM disk WHERE server_ip = ? AND cloud_id = ?", NET + ".125", h3));
		for (String p : new String[] { p1, p2 }) {
			assertEquals("4194304", row(p).get("totalSpace"));
			assertEquals(2, count("SELECT COUNT(*) FROM storagespace WHERE cloud_id = ?", p));
		}
		for (String n : new String[] { n1, n2 }) {
			assertEquals(2, count("SELECT COUNT(*) FROM nvr_hdd WHERE deviceID = ?", n));
			assertEquals(1, count("SELECT COUNT(*) FROM nvr_nas WHERE deviceID = ?", n));
		}
		// Removes every device row carrying this instance's prefix t.
		jdbc.update("DELETE FROM device WHERE deviceID LIKE ?", t + "%");
	}

	/** A cloud that answers no mode goes offline and leaves the cache; a pStor without SK, an NVR without password are skipped. */
	@Test
	void skipsWhatItCannotAsk() {
		sac.initAKSK();
		String h = device("2", NET + ".139", "hcsAK139", aes("hcsSK139"), null);
		String p = device("4", NET + ".42", "pstorAK42", null, null);
		String n = device("5", NET + ".52", null, null, null);
		jdbc.update("INSERT INTO cvs (cloud_id, vs_ip, online) VALUES (?, ?, '1')", h, NET + ".138");
		// The cache and the cvs row start filled (https, online '1'), so the test can see the job
		// clear them.
		cache.put(CacheKey.build(h), HcsHp.https);

		run(syncDevice::syncDeviceInfo);

		assertNull(cache.get(CacheKey.build(h)));
		assertEquals("0", jdbc.queryForObject("SELECT online FROM cvs WHERE cloud_id = ?", String.class, h));
		assertNull(row(p).get("totalSpace"));
		assertEquals(0, count("SELECT COUNT(*) FROM storagespace WHERE cloud_id = ?", p));
		assertEquals(0, count("SELECT COUNT(*) FROM nvr_hdd WHERE deviceID = ?", n));
		jdbc.update("DELETE FROM device WHERE deviceID LIKE ?", t + "%");
	}
}
