/*
 * Integration tests for the device endpoints against stub servers: the static block starts a
 * PStorStub at .143 and NvrStubs at .153 and .154 before any test runs, and PlatformStub at .1 is
 * read to see what the service sent to the platform. Passwords and secret keys go in
 * RSA-encrypted, as a client sends them, and the tests check they are stored AES-encrypted with
 * the secret key SacHttpClient returns. Tests that only read share three devices added by added(),
 * which is synchronized and returns early once pstor is set, so the devices are added once per
 * class load. Tests that change data clear their own addresses first and add their own rows.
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
import com.belsatia.stubs.NvrStub;
import com.belsatia.stubs.PStorStub;
import com.belsatia.stubs.PlatformStub;
import com.belsatia.stubs.StubMain;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;

/** Device jobs against the platform, pStor and NVR stand-ins. */
class DeviceJobsTest extends JobTest {

	/**
	 * The message the device endpoints return for invalid parameters, compared verbatim.
	 */
	static final String NET = StubMain.NET, BAD = "Invalid parameters";
	/** pStor, NVR and CVR added once by /add, read by the jobs that only look. */
	static String pstor, nvr, cvr, tag;

	static {
		// A stub that fails to start throws from the static initializer, so the class fails to
		// load and no test runs against a half-started network.
		try {
			// Listens at .143 with AK ak143, SK sk143 and admin password Admin12345, the values
			// the add and check tests send.
			new PStorStub(NET + ".143", "ak143", "sk143", "Admin12345", false).startAll();
			// NVRs at .153 and .154; nothing is started at .155, so a range ending there has one
			// failure.
			new NvrStub(NET + ".153", "admin", "Admin12345").start();
			new NvrStub(NET + ".154", "admin", "Admin12345").start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Autowired
	JdbcTemplate jdbc;
	@Autowired
	SacHttpClient sac;

	/**
	 * Read through get to see the records the service wrote to the platform.
	 */
	PlatformStub platform = PlatformStub.at(NET + ".1");

	/**
	 * RSA-encrypts a value the way the endpoints expect passwords and secret keys to arrive.
	 */
	static String rsa(String s) {
		return ToolRsaUtils.encrypt(s);
	}

	/**
	 * Builds an add or check body with admin/Admin12345 and net zone "0"; more goes through rec as
	 * key-value pairs and is merged over these defaults, so it can add ak, sk or centerPort or
	 * override a field.
	 */
	JSONObject dev(String name, Object type, String ip, String port, Object... more) {
		JSONObject d = rec("deviceName", name, "deviceType", type, "ip", ip, "port", port, "netZoneID", "0", "userName", "admin",
				"password", rsa("Admin12345"));
		d.putAll(rec(more));
		return d;
	}

	/**
	 * Adds a device and returns its new deviceID, using the whole reply as the assertion message
	 * on failure.
	 */
	String add(JSONObject d) {
		JSONObject r = post("/store/device/add", d);
		assertTrue(r.getBooleanValue("status"), r.toString());
		return r.getJSONObject("data").getString("deviceID");
	}

	Map<String, Object> row(String id) {
		return jdbc.queryForMap("SELECT * FROM device WHERE deviceID = ?", id);
	}

	/**
	 * Deletes local rows by ip, so a test can add again at the same address without the
	 * already-added refusal.
	 */
	void clear(String... ips) {
		for (String ip : ips) {
			jdbc.update("DELETE FROM device WHERE ip = ?", ip);
		}
	}

	/**
	 * Adds the shared pStor (type "4"), NVR (type 5 as a number) and CVR (type "6") under one
	 * random tag for listing. It then polls up to 10 s for the pStor row's totalSpace, which is
	 * filled in after the add returns, so the capacity assertions see it.
	 */
	synchronized void added() throws Exception {
		if (pstor != null) {
			return;
		}
		tag = "d7" + UUID.randomUUID().toString().substring(0, 6);
		// No stub listens at .163, and the CVR is stored with onlineState "0", as
		// addsPStorNvrAndCvr checks.
		clear(NET + ".143", NET + ".153", NET + ".163");
		pstor = add(dev(tag + "-pstor", "4", NET + ".143", "8200", "ak", "ak143", "sk", rsa("sk143"), "centerPort", "8200"));
		nvr = add(dev(tag + "-nvr", 5, NET + ".153", "8300"));
		cvr = add(dev(tag + "-cvr", "6", NET + ".163", "8000", "centerPort", "0"));
		for (int i = 0; i < 100 && row(pstor).get("totalSpace") == null; i++) {
			Thread.sleep(100);
		}
	}

	@Test
	void addsPStorNvrAndCvr() throws Exception {
		added();
		assertEquals("pStor", row(pstor).get("devType"));
		// The capacity the pStor stub reports, stored as a string.
		assertEquals("4194304", row(pstor).get("totalSpace"));
		// Stored secrets are AES-encrypted with the SAC secret key, so the expected values are
		// computed the same way instead of hard-coded.
		assertEquals(AESSO.encryptBase64("sk143", sac.getAKSKOrNull().getSK()), row(pstor).get("sk"));
		assertEquals(AESSO.encryptBase64("Admin12345", sac.getAKSKOrNull().getSK()), row(nvr).get("password"));
		// The NVR stub's disks become two nvr_hdd rows.
		assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM nvr_hdd WHERE deviceID = ?", Integer.class, nvr));
		assertEquals("0", row(cvr).get("onlineState"));
		// centerPort "0" reaches the platform as the number 0.
		assertEquals(0, platform.get("device", cvr).getIntValue("centerPort"));

		// Port "80a" is refused with the parameter message.
		assertEquals(BAD, post("/store/device/add", dev("x", "6", NET + ".164", "80a")).getString("msg"));
	}

	@Test
	void listsAndQueriesDevices() throws Exception {
		added();
		// The query matches the shared tag, so exactly the three added devices count, and pageSize
		// 2 cuts the page to two.
		JSONObject page = post("/store/device/list", rec("query", tag, "pageNum", 1, "pageSize", 2)).getJSONObject("data");
		assertEquals(3, page.getIntValue("total"));
		assertEquals(2, page.getJSONArray("list").size());

		// deviceList pages by maxKeys and marker; a missing maxKeys is a parameter error.
		JSONArray all = post("/store/device/deviceList", rec("maxKeys", 1000, "marker", "")).getJSONObject("data").getJSONArray("Device");
		JSONObject p = (JSONObject) all.stream().filter(o -> pstor.equals(((JSONObject) o).getString("deviceID"))).findFirst().get();
		assertEquals("3670016", p.getString("freeSpace"));
		assertEquals("4194304", p.getString("totalSpace"));
		assertEquals(BAD, post("/store/device/deviceList", rec("marker", "")).getString("msg"));
		// the platform refuses the page: its error, not a crash
		assertEquals(text("platform.error"), post("/store/device/deviceList", rec("maxKeys", "x")).getString("msg"));
	}

	@Test
	void showsOneDevicesDetails() throws Exception {
		added();
		// Volumes planted on the platform's CVR record come back unchanged as the volume array.
		JSONArray volumes = JSON.parseArray("[{\"volumeName\":\"v1\"},{\"volumeName\":\"v2\"}]");
		platform.get("device", cvr).put("Volume", volumes);
		assertEquals(volumes, post("/store/device/cvrDetail", rec("deviceID", cvr)).getJSONObject("data").getJSONArray("volume"));
		JSONArray storage = post("/store/device/nvrDetail", rec("deviceID", nvr)).getJSONObject("data").getJSONArray("storage");
		assertEquals(3, storage.size());
		JSONObject d = post("/store/device/detail", rec("deviceID", pstor)).getJSONObject("data");
		assertEquals("400", d.getString("deviceType"));
		assertEquals(NET + ".143", d.getString("ip"));

		assertEquals(BAD, post("/store/device/cvrDetail", rec()).getString("msg"));
		assertEquals(BAD, post("/store/device/nvrDetail", rec()).getString("msg"));
		// An unknown deviceID still answers with data, its fields empty, such as ip "".
		assertEquals("", post("/store/device/detail", rec("deviceID", "no-such")).getJSONObject("data").getString("ip"));
	}

	@Test
	void checksReachabilityAndCredentials() {
		JSONObject p = rec("deviceIP", NET + ".143", "port", "8200", "deviceType", "4", "userName", "admin", "password",
				rsa("Admin12345"), "centerPort", "8200", "ak", "ak143", "sk", rsa("sk143"));
		// A single check sends deviceIP and answers with a pass or an AK/SK failure text.
		assertEquals("Device check passed", post("/store/device/check", p).getString("msg"));
		p.put("sk", rsa("other"));
		assertEquals("AK/SK check failed", post("/store/device/check", p).getString("msg"));

		JSONObject n = rec("startIP", NET + ".153", "endIP", NET + ".154", "port", "8300", "deviceType", "5", "userName", "admin",
				"password", rsa("Admin12345"));
		// A range check sends startIP and endIP and answers with a summary of passes and failures.
		assertEquals("All devices passed the check", post("/store/device/check", n).getString("msg"));
		n.put("endIP", NET + ".155");
		// .155 has no stub, so the range .153 to .155 gives two passes and one failure.
		assertEquals("2 devices passed, 1 failed", post("/store/device/check", n).getString("msg"));
		n.put("deviceIP", NET + ".153");
		// deviceIP together with a range is a parameter error.
		assertEquals(BAD, post("/store/device/check", n).getString("msg"));
	}

	@Test
	void editsADevice() throws Exception {
		clear(NET + ".165");
		String id = add(dev("e7", "6", NET + ".165", "8000", "centerPort", "0"));
		JSONObject echo = post("/store/device/echo", rec("deviceID", id)).getJSONObject("data");
		// Echo masks the stored password as twelve asterisks.
		assertEquals("************", echo.getString("password"));

		// no centerPort, masked password: name changes, password kept
		JSONObject r = post("/store/device/update", rec("deviceID", id, "deviceName", "e7b", "deviceType", "6", "ip", NET + ".165",
				"port", "8000", "password", rsa("************")));
		assertTrue(r.getBooleanValue("status"), r.toString());
		assertEquals("e7b", row(id).get("deviceName"));
		assertEquals("e7b", platform.get("device", id).getString("deviceName"));
		// The stored password is still the original, so the masked value sent back was not saved
		// as a new password.
		assertEquals(AESSO.encryptBase64("Admin12345", sac.getAKSKOrNull().getSK()), row(id).get("password"));

		// An update carrying only type and centerPort, and one without deviceID, are both refused
		// with BAD.
		assertEquals(BAD, post("/store/device/update", rec("deviceID", id, "deviceType", "6", "centerPort", "7000")).getString("msg"));
		assertEquals(BAD, post("/store/device/update", rec("deviceName", "x")).getString("msg"));
	}

	@Test
	void deletesDevices() throws Exception {
		clear(NET + ".166", NET + ".167", NET + ".168");
		String a = add(dev("x7a", "6", NET + ".166", "8000")), b = add(dev("x7b", "6", NET + ".167", "8000"));
		String c = add(dev("x7c", "6", NET + ".168", "8000"));
		// Two ids comma-joined delete in one call; enforce 0 is sent on every delete here.
		assertEquals("Devices deleted", post("/store/device/delete", rec("deviceID", a + "," + b, "enforce", 0)).getString("msg"));
		post("/store/device/delete", rec("deviceID", c, "enforce", 0));
		// already gone on the platform: the local row goes too
		jdbc.update("INSERT INTO device (deviceID, ip) VALUES (?, ?)", c, NET + ".168");
		assertTrue(post("/store/device/delete", rec("deviceID", c, "enforce", 0)).getBooleanValue("status"));
		// None of the three ids is left in the local table.
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM device WHERE deviceID IN (?, ?, ?)", Integer.class, a, b, c));
		assertEquals(BAD, post("/store/device/delete", rec()).getString("msg"));
	}

	/**
	 * Uploads the CSV as the multipart field file, encoded GBK, under the name devices.csv; the
	 * override gives the part a file name, which ByteArrayResource lacks by default.
	 */
	JSONObject imp(String csv) {
		LinkedMultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
		body.add("file", new ByteArrayResource(csv.getBytes(Charset.forName("GBK"))) {
			@Override
			public String getFilename() {
				return "devices.csv";
			}
		});
		return JSON.parseObject(rest.postForObject("/store/device/imp", body, String.class));
	}

	@Test
	void importsDevicesFromCsv() {
		// The first line of the downloaded GBK template is the header; its 20 columns set the
		// shape each row below must follow.
		String header = new String(rest.getForObject("/store/device/template", byte[].class), Charset.forName("GBK")).split("\r?\n")[0];
		assertEquals(20, header.split(",").length);

		clear(NET + ".171", NET + ".172", NET + ".173");
		// A row at .173 on port 8080 already exists, yet .173 with port 80 imports, so an address
		// stored under another port does not block the import.
		jdbc.update("INSERT INTO device (deviceID, ip, port) VALUES ('d7imp', ?, '8080')", NET + ".173");
		// Each row is the name followed by this template, whose slots are ip, port, the value
		// stored as objPort, a 0/1 column and one more number; i71 fills them all, the others
		// leave the optional ones empty.
		String row = ",6,%s,%s,%s,admin,Passw0rd,,,%s,ops,vendor,room 1,,%s,,,,,0\n";
		String csv = header + "\n" + String.format("i71" + row, NET + ".171", "8000", "60009", "1", "61199")
				+ String.format("i72" + row, NET + ".172", "8000", "", "0", "") + String.format("i73" + row, NET + ".173", "80", "", "0", "");
		JSONObject r = imp(csv);
		assertTrue(r.getBooleanValue("status"), r.toString());
		Map<String, Object> stored = jdbc.queryForMap("SELECT * FROM device WHERE ip = ?", NET + ".171");
		assertEquals("60009", stored.get("objPort"));
		// The "1" given for i71 is stored as standby "2".
		assertEquals("2", stored.get("standby"));
		assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM device WHERE ip = ? AND port = '80'", Integer.class, NET + ".173"));

		// Importing the same file again fails every row and lists each ip with its reason.
		JSONObject again = imp(csv);
		assertEquals("0 devices imported, 3 failed: " + NET + ".171:Device already added," + NET + ".172:Device already added,"
				+ NET + ".173:Device already added", again.getString("msg"));
		// Type 7 in place of 6 fails with a numeric code as the reason.
		assertEquals("0 devices imported, 1 failed: " + NET + ".174:220200001", imp(header + "\n" + String.format("i74" + row, NET + ".174", "8000", "", "0", "")
				.replace(",6,", ",7,")).getString("msg"));
		jdbc.update("DELETE FROM device WHERE deviceID = 'd7imp'");
	}

	@Test
	void checksHcsCloudCredentials() {
		// Type 2 at .21 and type 3 at .24 answer on port 5120 with their own AK/SK pairs; a wrong
		// sk or ak fails the check.
		JSONObject p = rec("deviceIP", NET + ".21", "port", "5120", "deviceType", "2", "userName", "admin", "password",
				rsa("Admin12345"), "centerPort", "5120", "ak", "hcsAK21", "sk", rsa("hcsSK21"));
		assertEquals("Device check passed", post("/store/device/check", p).getString("msg"));
		p.put("sk", rsa("other"));
		assertEquals("AK/SK check failed", post("/store/device/check", p).getString("msg"));
		// putAll keeps the other fields and swaps only the address, type and keys.
		p.putAll(rec("deviceIP", NET + ".24", "deviceType", "3", "ak", "hcsAK24", "sk", rsa("hcsSK24")));
		assertEquals("Device check passed", post("/store/device/check", p).getString("msg"));
		p.put("ak", "other");
		assertEquals("AK/SK check failed", post("/store/device/check", p).getString("msg"));
		// a range: every address is checked with the keys as sent (.23 has no cloud on 5120)
		p.remove("deviceIP");
		p.putAll(rec("startIP", NET + ".23", "endIP", NET + ".24", "ak", "hcsAK24"));
		assertEquals("1 devices passed, 1 failed", post("/store/device/check", p).getString("msg"));
	}

	@Test
	void listsSupportedTypes() {
		JSONArray types = post("/store/device/getDeviceSupport", rec()).getJSONArray("data");
		assertEquals(6, types.size());
		// The whole entry is compared, so any extra field on the fourth type would break the
		// equality.
		assertEquals(rec("deviceName", "pStor", "port", 6021, "type", 4), types.getJSONObject(3));
		assertEquals("CVR", post("/store/domain/getDeviceSupport", rec()).getJSONArray("data").getJSONObject(5).getString("domainName"));
	}

	/** Cloud identification with the secrets AES-encrypted as the caller sends them. */
	JSONObject cloud(String ip, String type, String port, String ak, String sk) {
		// The SAC secret key encrypts password and sk; both are URL-encoded since Base64 output
		// may hold '+', '/' and '='.
		String key = sac.getAKSKOrNull().getSK();
		String q = "/ISAPI/Device/cloudStorage?deviceIP=" + ip + "&type=" + type + "&port=" + port + "&userName=admin&centerPort=" + port
				+ "&ak=" + ak + "&password=" + URLEncoder.encode(AESSO.encryptBase64("Admin12345", key), StandardCharsets.UTF_8)
				+ "&sk=" + URLEncoder.encode(AESSO.encryptBase64(sk, key), StandardCharsets.UTF_8);
		// Passed as a URI so RestTemplate sends the query as built instead of encoding it again.
		return JSON.parseObject(rest.getForObject(URI.create(rest.getRootUri() + q), String.class));
	}

	@Test
	void identifiesAPStorCloud() {
		JSONObject cloud = cloud(NET + ".143", "4", "8200", "ak143", "sk143");
		assertEquals("02:00:7f:00:8f:01,02:00:7f:00:8f:02", cloud.getString("cloudID"));
		assertEquals(4, cloud.getIntValue("type"));
		// A wrong sk gives an empty object, not an error reply.
		assertEquals(rec(), cloud(NET + ".143", "4", "8200", "ak143", "wrong"));
	}

	/**
	 * Joins five fields with '/' so one assertion checks type, deploy mode, id, name and creation
	 * time.
	 */
	String ident(JSONObject c) {
		return String.join("/", c.getString("cloudType"), c.getString("deployMode"), c.getString("cloudID"), c.getString("cloudName"),
				c.getString("createTime"));
	}

	@Test
	void identifiesHcsClouds() {
		// The creation time the stubs report, with the separator in front.
		String t = "/2024-01-01 08:00:00";
		assertEquals("2/2/cloud-" + NET + ".21/cloud-" + NET + ".21" + t, ident(cloud(NET + ".21", "2", "5120", "hcsAK21", "hcsSK21")));
		assertEquals("3/2/cloud-" + NET + ".24/cloud-" + NET + ".24" + t, ident(cloud(NET + ".24", "3", "5120", "hcsAK24", "hcsSK24")));
		// HCS1 from its cluster info, the comma in its time made a space
		assertEquals("1/1/cloud-" + NET + ".27/cloud-" + NET + ".27" + t, ident(cloud(NET + ".27", "1", "5120", "", "")));
		// A wrong sk yields an empty object here as well.
		assertEquals(rec(), cloud(NET + ".24", "3", "5120", "hcsAK24", "wrong"));
	}

	/** The external storage API on a live cloud: the probe marks the row online and takes the cluster's capacity. */
	@Test
	void externalStorageApiProbesALiveCloud() {
		String base = "/sac/service/v1/storage";
		String id = JSON.parseObject(rest.postForObject(base, rec("ip", NET + ".21", "port", 5120, "deviceName", "om7live", "ak", "hcsAK21"),
				String.class)).getString("deviceID");
		JSONObject got = get(base + "/" + id);
		// The row is deleted before the assertion, so it is removed even when the assertion fails.
		jdbc.update("DELETE FROM device WHERE deviceID = ?", id);
		// Online state, total space and used rate are checked in one string.
		assertEquals("1/104857600/60", got.getString("onlineState") + "/" + got.getString("totalSpace") + "/" + got.getIntValue("usedRate"));
	}

	@Test
	void externalStorageApi() {
		String base = "/sac/service/v1/storage";
		// totalSpace 1000 and freeSpace 250 give usedSpace 750 and usedRate 75, 750 of 1000 as a
		// percentage.
		String id = JSON.parseObject(rest.postForObject(base, rec("ip", NET + ".129", "port", 6021, "deviceName", "om7", "ak", "AK29",
				"totalSpace", "1000", "freeSpace", "250"), String.class)).getString("deviceID");
		// Ids from this API start with En0Ne.
		assertTrue(id.startsWith("En0Ne"));
		// A PUT carrying only deviceName renames the device.
		rest.put(base + "/" + id, rec("deviceName", "om7b"));
		JSONObject got = get(base + "/" + id);
		assertEquals("om7b", got.getString("deviceName"));
		assertEquals(750, got.getIntValue("usedSpace"));
		assertEquals(75, got.getIntValue("usedRate"));
		assertEquals(id, post("/sac/service/v1/detail", rec("deviceID", id)).getJSONObject("data").getString("deviceID"));
		// An unknown id gives status false rather than an error response.
		assertEquals(Boolean.FALSE, post("/sac/service/v1/detail", rec("deviceID", "no-such")).get("status"));

		// exchange instead of rest.put, because put returns nothing and the reply body is needed.
		JSONObject unknown = JSON.parseObject(rest.exchange(base + "/no-such", HttpMethod.PUT,
				new org.springframework.http.HttpEntity<>(rec("deviceName", "x")), String.class).getBody());
		assertFalse(unknown.getBooleanValue("status"));
		rest.delete(base + "/" + id);
		// The DELETE removes the local row.
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM device WHERE deviceID = ?", Integer.class, id));
	}
}
