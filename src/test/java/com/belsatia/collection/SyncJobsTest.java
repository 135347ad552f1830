package com.belsatia.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSON;
import com.belsatia.collection.service.SyncDevice;
import com.belsatia.platform.api.AESSO;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.stubs.PlatformStub;
import com.belsatia.stubs.StubMain;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

/** Issue 8: the background jobs of SyncDevice, J78 (platform lists into the tables) and J79 (device details). */
class SyncJobsTest extends JobTest {

	static final String NET = StubMain.NET;

	@Autowired
	SyncDevice syncDevice;
	@Autowired
	SacHttpClient sac;
	@Autowired
	JdbcTemplate jdbc;

	PlatformStub platform = PlatformStub.at(NET + ".1");
	String t = "s8" + UUID.randomUUID().toString().substring(0, 8);
	int n;

	/** Runs a scheduled task as it runs with sac.casWeb false. */
	void run(Runnable task) {
		ReflectionTestUtils.setField(syncDevice, "casWebEnabled", false);
		try {
			task.run();
		} finally {
			ReflectionTestUtils.setField(syncDevice, "casWebEnabled", true);
		}
	}

	Map<String, Object> row(String id) {
		return jdbc.queryForMap("SELECT * FROM device WHERE deviceID = ?", id);
	}

	int count(String sql, Object... args) {
		return jdbc.queryForObject(sql, Integer.class, args);
	}

	String aes(String plain) {
		return AESSO.encryptBase64(plain, sac.getAKSKOrNull().getSK());
	}

	/** An online local row as the program stores it. */
	String device(String type, String ip, String ak, String sk, String password) {
		String id = t + "-" + (++n);
		jdbc.update("INSERT INTO device (deviceID, deviceName, deviceType, ip, port, onlineState, userName, ak, sk, password)"
				+ " VALUES (?, ?, ?, ?, '8000', '1', 'admin', ?, ?, ?)", id, id, type, ip, ak, sk, password);
		return id;
	}

	@Test
	void syncsDomainsAndDevicesFromThePlatform() {
		String d1 = platform.put("domain", PlatformStub.rec("domainName", t + "-a", "type", 4, "switchPlan", 0)).getString("domainID");
		String d2 = platform.put("domain", PlatformStub.rec("domainName", t + "-b", "type", 2, "switchPlan", 1)).getString("domainID");
		String p = platform.put("device", PlatformStub.rec("deviceType", 4, "ip", NET + ".61", "port", 8200, "deviceName", t + "-p",
				"domainID", d1, "onlineState", 1, "ak", "ak61", "sk", "sk61", "AccessInfo", JSON.parseArray(
						"[{\"type\":1,\"maxAccess\":64,\"currentAccess\":3},{\"type\":2,\"maxAccess\":32,\"currentAccess\":1}]")))
				.getString("deviceID");
		String h = platform.put("device", PlatformStub.rec("deviceType", 2, "ip", NET + ".62", "port", 6021, "deviceName", t + "-h",
				"domainID", d2, "onlineState", 0)).getString("deviceID");
		jdbc.update("INSERT INTO device (deviceID, deviceName) VALUES (?, 'old'), (?, 'gone')", p, t + "-gone");
		jdbc.update("INSERT INTO cvs (cloud_id, vs_ip, online) VALUES (?, ?, '1'), (?, ?, '1')", h, NET + ".63", t + "-gone", NET + ".64");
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
		assertEquals(0, count("SELECT COUNT(*) FROM cvs WHERE cloud_id = ?", t + "-gone"));
		assertEquals(0, count("SELECT COUNT(*) FROM domain WHERE domainID = ?", t + "-gone"));
	}

	/** pStor spaces and capacity, NVR disks and network disks; a pStor without SK, an NVR without password are skipped. */
	@Test
	void collectsPStorAndNvrDetails() throws Exception {
		sac.initAKSK();
		String p1 = device("4", NET + ".41", "pstorAK41", aes("pstorSK41"), null);
		String p2 = device("4", NET + ".42", "pstorAK42", aes("pstorSK42"), null);
		String p3 = device("4", NET + ".42", "pstorAK42", null, null);
		String n1 = device("5", NET + ".51", null, null, aes("Admin12345"));
		String n2 = device("5", NET + ".52", null, null, aes("Admin12345"));
		String n3 = device("5", NET + ".52", null, null, null);

		run(syncDevice::syncDeviceInfo);
		for (int i = 0; i < 100 && (row(p1).get("totalSpace") == null || row(p2).get("totalSpace") == null); i++) {
			Thread.sleep(100);
		}

		for (String p : new String[] { p1, p2 }) {
			assertEquals("4194304", row(p).get("totalSpace"));
			assertEquals(2, count("SELECT COUNT(*) FROM storagespace WHERE cloud_id = ?", p));
		}
		assertNull(row(p3).get("totalSpace"));
		assertEquals(0, count("SELECT COUNT(*) FROM storagespace WHERE cloud_id = ?", p3));
		for (String n : new String[] { n1, n2 }) {
			assertEquals(2, count("SELECT COUNT(*) FROM nvr_hdd WHERE deviceID = ?", n));
			assertEquals(1, count("SELECT COUNT(*) FROM nvr_nas WHERE deviceID = ?", n));
		}
		assertEquals(0, count("SELECT COUNT(*) FROM nvr_hdd WHERE deviceID = ?", n3));
		jdbc.update("DELETE FROM device WHERE deviceID LIKE ?", t + "%");
	}
}
