/*
 * Drives the /store/onekey endpoints over HTTP through JobTest's post and rest helpers, then
 * checks each answer against the records held by the PlatformStub at NET.1 and the local device
 * table read through JdbcTemplate. Each test seeds devices, domains or pools straight into the
 * platform stub, calls one endpoint, and reads the stub or database back. A static initializer
 * starts an HcsStub cloud with two nodes before any test runs. Addresses come from one shared
 * counter so that tests in a run do not collide, and the sync-add tests delete the local rows they
 * cause.
 */
package com.belsatia.collection;

import static com.belsatia.stubs.PlatformStub.rec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.common.tool.ToolRsaUtils;
import com.belsatia.platform.api.AESSO;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.stubs.HcsStub;
import com.belsatia.stubs.PlatformStub;
import com.belsatia.stubs.StubMain;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;

/** The one-key deployment jobs under /store/onekey. */
class OneKeyJobsTest extends JobTest {

	/**
	 * Every address in these tests is NET plus "." plus a last octet, e.g. NET + ".104" for the
	 * HCS cloud.
	 */
	private static final String NET = StubMain.NET;
	/**
	 * The value the endpoints return in place of a stored password or secret key; deviceEx also
	 * treats an encrypted MASK as "keep the stored password".
	 */
	private static final String MASK = "************";
	/** Last octets of addresses nothing listens on, for devices the platform only records. */
	private static final AtomicInteger OCTET = new AtomicInteger(210 + (int) (System.nanoTime() % 30));
	/** An HCS3.0 cloud of these tests alone. */
	private static final String HCS = NET + ".104";

	static {
		// Runs once when the class loads. The two key strings passed here are the AK and SK that
		// syncAddLooksUpAnHcsCloudFirst must send for the cloud lookup to pass. Nodes 301 and 300
		// sit at .105 and .106.
		try {
			new HcsStub(3, HCS, "w14AK104", "w14SK104", "admin").node("301", NET + ".105").node("300", NET + ".106").start();
		} catch (Exception e) {
			// A static initializer cannot throw checked exceptions, so a failed start is rethrown
			// unchecked and the class fails to load.
			throw new IllegalStateException(e);
		}
	}

	@Autowired
	private JdbcTemplate jdbc;
	@Autowired
	private SacHttpClient sacHttpClient;

	/**
	 * The same platform address is used by the other job tests, so devices seeded here are visible
	 * to every endpoint that asks the platform.
	 */
	private static PlatformStub platform() {
		return PlatformStub.at(NET + ".1");
	}

	/**
	 * Each call takes the next octet, e.g. 215 then 216. The nanoTime offset makes the first octet
	 * differ from run to run, so records the stub kept from earlier runs are not hit.
	 */
	private static String freeIp() {
		return NET + "." + OCTET.getAndIncrement();
	}

	/**
	 * Reads the device back from the stub after an endpoint has changed it, e.g. to see which
	 * domainID it was given.
	 */
	private JSONObject device(String id) {
		return platform().get("device", id);
	}

	private JSONObject onekey(String op, Object body) {
		return post("/store/onekey/" + op, body);
	}

	@Test
	void deviceListMasksStoredCredentials() {
		// Password, ak and sk are seeded so that the list has stored credentials to mask.
		String id = platform().put("device", rec("ip", freeIp(), "port", 8000, "deviceType", 5, "password", "pw",
				"ak", "ak1", "sk", "sk1")).getString("deviceID");

		// maxKeys 10000 from marker 0 asks for everything in one page, so the seeded device is
		// found however many devices earlier tests created.
		JSONObject r = onekey("deviceList", rec("maxKeys", 10000, "marker", 0));
		// get() throws if the seeded device is missing from the page, which fails the test.
		JSONObject mine = r.getJSONObject("data").getJSONArray("Device").stream().map(o -> (JSONObject) o)
				.filter(o -> id.equals(o.getString("deviceID"))).findFirst().get();
		assertEquals(MASK, mine.getString("password"));
		// The stored sk comes back under the name secretKey, masked like the password.
		assertEquals(MASK, mine.getString("secretKey"));
	}

	@Test
	void nextAttachesOnlineDevicesAndReportsOfflineOnes() {
		// The NVR and the pStor share one IP and differ only in port and type. A third device on
		// another IP is recorded offline.
		String ip = freeIp();
		String nvr = platform().put("device", rec("ip", ip, "port", 8300, "deviceType", 5, "onlineState", 1)).getString("deviceID");
		String pStor = platform().put("device", rec("ip", ip, "port", 8200, "deviceType", 4, "onlineState", 1)).getString("deviceID");
		String off = platform().put("device", rec("ip", freeIp(), "port", 8300, "deviceType", 5, "onlineState", 0)).getString("deviceID");

		// The answer is a refusal, yet the asserts below show the two online devices already
		// joined to domains: the endpoint attaches what it can before it reports the offline
		// device.
		JSONObject r = post("/store/onekey/deviceListNext", "");
		assertFalse(r.getBooleanValue("status"));
		assertEquals("Offline devices exist; repair them first", r.getString("msg"));
		JSONObject nvrDomain = platform().get("domain", device(nvr).getString("domainID"));
		// The NVR's domain takes type 5, the same as the device's deviceType.
		assertEquals(5, nvrDomain.getIntValue("type"));
		String pStorDomain = platform().get("domain", device(pStor).getString("domainID")).getString("domainName");
		// The pStor domain is named pStor_ plus the IP plus "_" and a suffix; the name is passed
		// as the message so a mismatch shows it.
		assertTrue(pStorDomain.startsWith("pStor_" + ip + "_"), pStorDomain);
		// The offline device is left with an empty domainID, not a missing one.
		assertEquals("", device(off).getString("domainID"));
	}

	@Test
	void syncAddRegistersOneDeviceAndJoinsItToADomain() {
		// initAKSK must run first so that getAKSKOrNull below returns the key pair whose SK
		// decrypts the returned secretKey.
		sacHttpClient.initAKSK();
		// a JSON-number type, as the page may send it
		JSONObject r = onekey("deviceSyncAdd", rec("type", 4, "port", 8200, "userName", "admin",
				"password", ToolRsaUtils.encrypt("Admin12345"), "deviceIP", NET + ".42", "ak", "pstorAK42",
				"sk", ToolRsaUtils.encrypt("pstorSK42")));

		assertTrue(r.getBooleanValue("status"), r.toJSONString());
		JSONObject data = r.getJSONObject("data");
		assertEquals(1, data.getIntValue("onlineState"));
		// The answer carries the SK re-encrypted with the client's SK as Base64. Decrypting it and
		// trimming it gives the plain text pstorSK42 that was sent RSA-encrypted.
		assertEquals("pstorSK42", AESSO.decryptBase64(data.getString("secretKey"), sacHttpClient.getAKSKOrNull().getSK()).trim());
		assertFalse(device(data.getString("deviceID")).getString("domainID").isEmpty());
		// The local device row is named pStor_ plus the device IP.
		assertEquals("pStor_" + NET + ".42", jdbc.queryForObject("SELECT deviceName FROM device WHERE deviceID = ?",
				String.class, data.getString("deviceID")));
		// the platform stand-in numbers devices anew in each run: leave no local row behind
		jdbc.update("DELETE FROM device WHERE deviceID = ?", data.getString("deviceID"));
	}

	@Test
	void syncAddLooksUpAnHcsCloudFirst() {
		// Type and port are sent as strings here, unlike the previous test. The sk is deliberately
		// not the one the HCS cloud was started with.
		JSONObject body = rec("type", "3", "port", "5120", "userName", "admin", "password", ToolRsaUtils.encrypt("Admin12345"),
				"deviceIP", HCS, "ak", "w14AK104", "sk", ToolRsaUtils.encrypt("other"));
		// The number of platform devices at HCS is counted before and after the call; equal counts
		// show that the failed cloud lookup happened before any registration.
		long known = platform().list("device").stream().filter(d -> HCS.equals(d.getString("ip"))).count();
		assertEquals("Failed to get the cloud information", onekey("deviceSyncAdd", body).getString("msg"));
		assertEquals(known, platform().list("device").stream().filter(d -> HCS.equals(d.getString("ip"))).count());

		// With the SK the cloud was started with, the lookup passes and the device is registered
		// with cloudID "cloud-" plus its IP.
		body.put("sk", ToolRsaUtils.encrypt("w14SK104"));
		String id = onekey("deviceSyncAdd", body).getJSONObject("data").getString("deviceID");
		assertEquals("cloud-" + HCS, device(id).getString("cloudID"));
		assertFalse(device(id).getString("domainID").isEmpty());
		Map<String, Object> row = jdbc.queryForMap("SELECT deviceName, cloudType, deployMode FROM device WHERE deviceID = ?", id);
		// The three columns are joined with slashes so one assertion checks them all: name
		// HCS3.0_<ip>, cloudType 3, deployMode 2.
		assertEquals("HCS3.0_" + HCS + "/3/2", row.get("deviceName") + "/" + row.get("cloudType") + "/" + row.get("deployMode"));
		jdbc.update("DELETE FROM device WHERE deviceID = ?", id);
	}

	@Test
	void syncAddOfARangeAnswersEachAddress() {
		// startIP .51 to endIP .52 is a two-address range. The data is one result per address, in
		// address order, each with its own status.
		JSONObject r = onekey("deviceSyncAdd", rec("type", "5", "port", "8300", "userName", "admin",
				"password", ToolRsaUtils.encrypt("Admin12345"), "startIP", NET + ".51", "endIP", NET + ".52"));

		JSONArray list = r.getJSONArray("data");
		assertEquals(2, list.size());
		for (int i = 0; i < 2; i++) {
			assertEquals(NET + ".5" + (i + 1), list.getJSONObject(i).getString("ip"));
			assertTrue(list.getJSONObject(i).getBooleanValue("status"));
		}
		// The backslash escapes the LIKE wildcard "_", so only names that start with the literal
		// text NVR_ are deleted.
		jdbc.update("DELETE FROM device WHERE ip IN (?, ?) AND deviceName LIKE 'NVR\\_%'", NET + ".51", NET + ".52");
	}

	private JSONObject importCsv(String rows) {
		String csv = "name,type,ip,port,objPort,user,password,ak,sk,standby,manager,manufacture,location,description,"
				+ "picUp,picDown,kms,picUpHttps,picDownHttps,netZone\n" + rows;
		LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		// A ByteArrayResource has no filename by default. Overriding getFilename makes Spring send
		// the part as a file upload named devices.csv.
		form.add("file", new ByteArrayResource(csv.getBytes(Charset.forName("GBK"))) {
			@Override
			public String getFilename() {
				return "devices.csv";
			}
		});
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		ResponseEntity<String> answer = rest.postForEntity("/store/onekey/deviceImport", new HttpEntity<>(form, headers), String.class);
		assertTrue(answer.getHeaders().getContentType().includes(MediaType.TEXT_HTML));
		return JSON.parseObject(answer.getBody());
	}

	@Test
	void importSendsEveryRowToThePlatform() {
		String a = "nvr-" + UUID.randomUUID(), b = "cvr-" + UUID.randomUUID();
		// The second row is type 6 with an empty port, standby 1, manager, manufacturer, location
		// and netZone 0; the remaining columns stay empty.
		JSONObject r = importCsv(a + ",5," + freeIp() + ",8300,,admin,Pw0rd,,,,,,,,,,,,,\n"
				+ b + ",6," + freeIp() + ",,,admin,Pw0rd,,,1,ops,vendor,room 1,,,,,,,0\n");

		assertTrue(r.getBooleanValue("status"), r.toJSONString());
		assertEquals(2, r.getJSONArray("data").size());
		JSONObject cvr = platform().list("device").stream().filter(d -> b.equals(d.getString("deviceName"))).findFirst().get();
		// The empty port was filled with 8000, and standby 1 in the file arrived on the platform
		// as 2.
		assertEquals(8000, cvr.getIntValue("port"));
		assertEquals(2, cvr.getIntValue("standby"));
		// The password reached the platform encrypted with the client SK, not as the plain Pw0rd
		// from the file.
		assertEquals("Pw0rd", AESSO.decryptBase64(cvr.getString("password"), sacHttpClient.getAKSKOrNull().getSK()).trim());
	}

	@Test
	void importNamesTheBadLinesAndSendsNothing() {
		String a = "nvr-" + UUID.randomUUID();
		JSONObject r = importCsv(a + ",5," + freeIp() + ",8300,,admin,Pw0rd,,,,,,,,,,,,,\n"
				+ "nvr-x,5," + freeIp() + ",99999999999,,admin,Pw0rd,,,,,,,,,,,,,\n"
				+ "nvr-y,7," + freeIp() + ",8300,,admin,Pw0rd,,,,,,,,,,,,,\n");

		assertFalse(r.getBooleanValue("status"));
		// The bad lines are listed in file order, joined by commas.
		assertEquals("Line 3: a required field is empty or invalid,Line 4: a required field is empty or invalid", r.getString("msg"));
		assertTrue(platform().list("device").stream().noneMatch(d -> a.equals(d.getString("deviceName"))));
	}

	@Test
	void conditionMasksAndEditKeepsAMaskedPassword() {
		sacHttpClient.initAKSK();
		String ip = freeIp();
		// Only the first device has an ak and sk; the second has a password alone.
		String withKey = platform().put("device", rec("ip", ip, "port", 8000, "deviceType", 6, "password", "old", "ak", "a", "sk", "s")).getString("deviceID");
		String noKey = platform().put("device", rec("ip", freeIp(), "port", 8000, "deviceType", 5, "password", "old")).getString("deviceID");

		// Found by IP, port and type, both credentials come back masked.
		JSONObject found = onekey("deviceCondition", rec("deviceIP", ip, "port", "8000", "type", "6")).getJSONObject("data");
		assertEquals(withKey, found.getString("deviceID"));
		assertEquals(MASK, found.getString("password"));
		assertEquals(MASK, found.getString("secretKey"));
		// With a deviceID given, the IP "x" does not stop the lookup. A device without a stored sk
		// gets an empty secretKey, not the mask.
		assertEquals("", onekey("deviceCondition", rec("deviceIP", "x", "port", 8000, "type", 5, "deviceID", noKey))
				.getJSONObject("data").getString("secretKey"));

		// Sending the mask back encrypted means "unchanged": userName is updated while the stored
		// password stays as seeded.
		assertTrue(onekey("deviceEx", rec("deviceIP", ip, "port", "8000", "type", "6", "deviceID", withKey, "userName", "u2",
				"password", ToolRsaUtils.encrypt(MASK), "centerPort", "0")).getBooleanValue("status"));
		assertEquals("u2", device(withKey).getString("userName"));
		assertEquals("old", device(withKey).getString("password"));
		// A real new password replaces the old one and is stored encrypted with the client SK.
		onekey("deviceEx", rec("deviceIP", ip, "port", "8000", "type", "6", "deviceID", withKey, "password", ToolRsaUtils.encrypt("new")));
		assertEquals("new", AESSO.decryptBase64(device(withKey).getString("password"), sacHttpClient.getAKSKOrNull().getSK()).trim());
	}

	@Test
	void poolsProposedByTypeAreCreatedInOneBatch() {
		// The domain, the device in it and two device pools (one pStor type 4 with a long ID, one
		// type 5) give poolToCreate two proposals that this test can recognize.
		String domain = platform().put("domain", rec("domainName", "d-" + UUID.randomUUID(), "type", 4)).getString("domainID");
		String dev = platform().put("device", rec("ip", freeIp(), "port", 8200, "deviceType", 4, "domainID", domain)).getString("deviceID");
		String longID = "space-" + UUID.randomUUID();
		platform().put("devPool", rec("devPoolID", longID, "deviceType", 4, "DevPool", List.of(rec("deviceID", dev, "devPoolID", longID))));
		String nvrPool = "nvr-" + UUID.randomUUID();
		platform().put("devPool", rec("devPoolID", nvrPool, "deviceType", 5, "DevPool", List.of(rec("deviceID", dev, "devPoolID", nvrPool))));

		// The proposals also include pools that earlier tests created; only the two seeded here
		// are put in the batch.
		JSONArray proposed = onekey("poolToCreate", rec("marker", 0, "maxKeys", 10000)).getJSONObject("data").getJSONArray("Pool");
		JSONArray batch = new JSONArray();
		for (Object o : proposed) {
			JSONObject p = (JSONObject) o;
			if (p.getString("devPoolID").equals(longID) || p.getString("devPoolID").equals(nvrPool)) {
				// A pStor proposal is named pStor_ plus the first 19 characters of its devPoolID
				// plus "_" and four digits; an NVR proposal is NVR_ plus four digits.
				String expected = p.getString("devPoolID").equals(longID) ? "pStor_" + longID.substring(0, 19) + "_\\d{4}" : "NVR_\\d{4}";
				assertTrue(p.getString("poolName").matches(expected), p.getString("poolName"));
				batch.add(rec("deviceType", p.get("deviceType"), "domainID", domain, "poolName", p.get("poolName"), "poolType", 1,
						"poolClassifications", 1, "securityStrategy", 0, "DevPool", p.get("DevPool")));
			}
		}
		assertEquals(2, batch.size());

		assertTrue(onekey("createPoolBatch", rec("Pool", batch)).getBooleanValue("status"));
		String names = batch.getJSONObject(0).getString("poolName") + "," + batch.getJSONObject(1).getString("poolName");
		// Substring matching against the joined names finds the created pools. mapPool is 3 for
		// the NVR pool and 1 for the pStor pool.
		assertTrue(platform().list("pool").stream().filter(p -> names.contains(p.getString("poolName")))
				.allMatch(p -> p.getIntValue("mapPool") == (p.getString("poolName").startsWith("NVR") ? 3 : 1)));
		// Sending the same batch again creates nothing: both names fail. The message begins with
		// an empty entry and then lists the names, comma-joined.
		assertEquals("0 pools created, 2 failed: ," + names, onekey("createPoolBatch", rec("Pool", batch)).getString("msg"));
	}

	@Test
	void hcs3PoolsTakeTheirBucketsSecurityParam() {
		String bucket = "b" + UUID.randomUUID().toString().substring(0, 8), name = "HCS3.0_" + bucket;
		// The bucket's EC values 4, 2 and 1 become the pool's securityParam "4+2:1". The bucket
		// name also serves as the devPoolID.
		HcsStub.at(HCS).pools().add(rec("bucket_name", bucket, "ec_n", "4", "ec_m", "2", "ec_k", "1"));
		String domain = platform().put("domain", rec("domainName", "d-" + bucket, "type", 3)).getString("domainID");
		String dev = platform().put("device", rec("ip", HCS, "port", 5120, "deviceType", 3, "domainID", domain, "ak", "w14AK104"))
				.getString("deviceID");
		assertTrue(onekey("createPoolBatch", rec("Pool", List.of(rec("deviceType", 3, "domainID", domain, "poolName", name, "poolType", 1,
				"poolClassifications", 1, "securityStrategy", 1, "DevPool", List.of(rec("deviceID", dev, "devPoolID", bucket)))))).getBooleanValue("status"));
		assertEquals("4+2:1", platform().list("pool").stream().filter(p -> name.equals(p.getString("poolName"))).findFirst().get()
				.getString("securityParam"));
	}

	@Test
	void refusalsOfTheOneKeyJobs() {
		String bad = "Invalid parameters";
		assertEquals(bad, onekey("deviceList", rec("marker", 0)).getString("msg"));
		String pw = ToolRsaUtils.encrypt("Admin12345");
		assertEquals(bad, onekey("deviceSyncAdd", rec("type", "5", "port", "8300", "userName", "admin", "password", pw,
				"startIP", NET + ".51", "endIP", NET + ".256")).getString("msg"));
		// A startIP without an endIP passes the parameter check and fails later, so it gets the
		// add failure rather than "Invalid parameters".
		assertEquals("Failed to add the device", onekey("deviceSyncAdd", rec("type", "5", "port", "8300", "userName", "admin",
				"password", pw, "startIP", NET + ".51")).getString("msg"));
		assertEquals(bad, onekey("deviceCondition", rec("deviceIP", NET + ".51", "port", "8300")).getString("msg"));
		assertEquals(bad, onekey("deviceEx", rec("deviceIP", NET + ".60", "port", "8000", "type", "6", "centerPort", "7000")).getString("msg"));
		// NVR_ plus a 36-character UUID is 40 characters, above the 32 allowed. The refusal names
		// the pool and is prefixed with a comma.
		String longName = "NVR_" + UUID.randomUUID();
		JSONObject r = onekey("createPoolBatch", rec("Pool", List.of(rec("deviceType", 5, "domainID", "d", "poolName", longName,
				"poolType", 1, "poolClassifications", 1, "securityStrategy", 0, "DevPool", List.of()))));
		assertEquals("," + longName + ":The pool name is longer than 32 characters", r.getString("msg"));
	}
}
