/*
 * Tests two device paths. In the first, PStorService.syncPStorDetail fills a pStor device row's
 * space figures from the pStor stub at its IP, and /store/pStor/detail then reports them. In the
 * second, /store/device/isCertificateAble and /store/device/getCertificate produce a PEM whose IP
 * subject alternative names cover each listed device's IP and the network-zone IPs that the
 * platform stub holds for it. pStorRow inserts the device rows straight into the local table, the
 * SK encrypted the same way the program encrypts it.
 */
package com.belsatia.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.collection.service.PStorService;
import com.belsatia.platform.api.AESSO;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.stubs.PlatformStub;
import com.belsatia.stubs.StubMain;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** pStor detail after the pStor sync against its stand-in, and the device certificate export. */
class PStorCertJobsTest extends JobTest {

	private static final String NET = StubMain.NET;

	@Autowired
	private JdbcTemplate jdbc;
	@Autowired
	private PStorService pStorService;
	@Autowired
	private SacHttpClient sacHttpClient;

	/** A pStor row on the stand-in at ip, its SK stored as the program stores it. */
	private String pStorRow(String ip, String ak, String sk) {
		// A random ID per call keeps rows from different tests and runs apart.
		String id = "pstor-" + UUID.randomUUID();
		// initAKSK runs before getAKSKOrNull so that a key pair exists to encrypt the SK with.
		sacHttpClient.initAKSK();
		// Type 4, port 8200 and onlineState 1 are stored as strings; the SK is stored
		// AES-encrypted as Base64 under the client's SK.
		jdbc.update("INSERT INTO device (deviceID, deviceName, deviceType, ip, port, onlineState, ak, sk) VALUES (?, ?, '4', ?, '8200', '1', ?, ?)",
				id, "p-" + ip, ip, ak, AESSO.encryptBase64(sk, sacHttpClient.getAKSKOrNull().getSK()));
		return id;
	}

	@Test
	void pStorDetailShowsTheSyncedSpacesAndCapacity() throws Exception {
		String id = pStorRow(NET + ".41", "pstorAK41", "pstorSK41");
		pStorService.syncPStorDetail(List.of(jdbc.queryForMap("SELECT * FROM device WHERE deviceID = ?", id)));
		// The detail may be written after syncPStorDetail returns, so the test polls up to 100
		// times at 100 ms (about 10 s) until totalSpace is set. If it never is, the assertions
		// below fail.
		for (int i = 0; i < 100 && jdbc.queryForObject("SELECT COUNT(*) FROM device WHERE deviceID = ? AND totalSpace IS NOT NULL", Integer.class, id) == 0; i++) {
			Thread.sleep(100);
		}

		JSONObject detail = post("/store/pStor/detail", PlatformStub.rec("deviceID", id)).getJSONObject("data");
		assertEquals(NET + ".41", detail.getString("ip"));
		// These figures are the ones the pStor stub at .41 reports: 4194304 total, and 2097152
		// free in the second space.
		assertEquals(4194304L, detail.getLongValue("totalSpace"));
		JSONArray spaces = detail.getJSONArray("space");
		assertEquals(2, spaces.size());
		assertEquals("space1", spaces.getJSONObject(0).getString("spaceName"));
		assertEquals(2097152L, spaces.getJSONObject(1).getLongValue("freeSpace"));

		// An unknown device is not an error: status true with no data.
		JSONObject unknown = post("/store/pStor/detail", PlatformStub.rec("deviceID", "no-such-device"));
		assertTrue(unknown.getBooleanValue("status"));
		assertNull(unknown.get("data"));
	}

	@Test
	void exportsACertificateForTheDevicesIps() throws Exception {
		PlatformStub platform = PlatformStub.at(NET + ".1");
		StringBuilder ids = new StringBuilder();
		// Each entry is a last octet, an AK and an SK. Each device is put in the local table, on
		// the platform, and as a platform service keyed by the device ID that carries two network
		// zones.
		for (String[] d : new String[][] { { ".41", "pstorAK41", "pstorSK41" }, { ".42", "pstorAK42", "pstorSK42" } }) {
			String id = pStorRow(NET + d[0], d[1], d[2]);
			platform.put("device", PlatformStub.rec("deviceID", id, "deviceType", 4, "ip", NET + d[0], "port", 8200, "ak", d[1]));
			JSONArray zones = new JSONArray();
			// The zone IPs reuse the device's last octet, e.g. "10.11.0" + ".41" gives 10.11.0.41.
			zones.add(PlatformStub.rec("netZoneID", "1", "netZoneIP", "10.11.0" + d[0]));
			zones.add(PlatformStub.rec("netZoneID", "2", "netZoneIP", "10.11.1" + d[0]));
			platform.put("service", PlatformStub.rec("serviceIndexCode", id, "networkZoneMapList", zones));
			// The IDs are comma-joined, e.g. "id1,id2", as the deviceID query parameter expects.
			ids.append(ids.length() == 0 ? "" : ",").append(id);
		}

		assertTrue(get("/store/device/isCertificateAble?deviceIP=" + NET + ".41&deviceID=" + ids).getBooleanValue("status"));
		// An empty deviceID list is refused with a fixed failure message.
		JSONObject refused = get("/store/device/isCertificateAble?deviceIP=" + NET + ".41&deviceID=");
		assertFalse(refused.getBooleanValue("status"));
		assertEquals("导出证书失败", refused.getString("msg"));

		// The body holds the private key as well as the certificate. Only the certificate part is
		// parsed as X.509.
		String pem = rest.getForObject("/store/device/getCertificate?deviceIP=" + NET + ".41&deviceID=" + ids, String.class);
		assertTrue(pem.contains("PRIVATE KEY"));
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
		// Each SAN is a list of a GeneralName type and a value. Type 7 is an IP address, so only
		// the IP entries are kept.
		Set<Object> sans = cert.getSubjectAlternativeNames().stream().filter(n -> n.get(0).equals(7)).map(n -> n.get(1))
				.collect(Collectors.toSet());
		// Six IPs result: the two device IPs plus two zone IPs for each device.
		assertEquals(Set.of(NET + ".41", NET + ".42", "10.11.0.41", "10.11.1.41", "10.11.0.42", "10.11.1.42"), sans);
	}
}
