package com.belsatia.collection;

import static com.belsatia.stubs.PlatformStub.rec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.stubs.PlatformStub;
import com.belsatia.stubs.StubMain;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/** Network lines, network cards and bonds, NTP, platform users' keys. */
class NodeSettingsJobsTest extends JobTest {

	private final PlatformStub platform = PlatformStub.at(StubMain.NET + ".1");


	/**
	 * Joins each idKey value with a trailing comma, e.g. [w15s1, w15s2] gives "w15s1,w15s2,". The
	 * trailing comma keeps "w15s1," from matching "w15s10", and contains("a,b,") also checks order
	 * and adjacency.
	 */
	private static String ids(JSONObject rb, String listKey, String idKey) {
		return rb.getJSONObject("data").getJSONArray(listKey).stream().map(o -> ((JSONObject) o).getString(idKey)).reduce("", (a, b) -> a + b + ",");
	}

	@Test
	void networkLines() {
		platform.put("netZone", rec("netZoneID", "w15z1", "netZoneName", "lan"));
		platform.put("netZone", rec("netZoneID", "w15z2", "netZoneName", "wan"));
		platform.put("service", rec("serviceIndexCode", "w15s1", "networkZoneMapList", new JSONArray()));
		platform.put("service", rec("serviceIndexCode", "w15s2", "networkZoneMapList", new JSONArray()));
		// pageSize 1000 from position 0 so the seeded records are not cut off by paging.
		JSONObject rb = post("/store/multiLines/list", Map.of("pageSize", 1000, "position", 0));
		assertTrue(ids(rb, "list", "serviceIndexCode").contains("w15s1,w15s2,"));
		assertTrue(ids(rb, "maps", "netZoneID").contains("w15z1,w15z2,"));
		assertTrue(ids(post("/store/multiLines/netZoneList", "{}"), "list", "netZoneID").contains("w15z1,w15z2,"));

		// Maps w15s2 to both zones, each with its own address.
		rb = post("/store/multiLines/setLine", "{\"serviceIndexCode\":\"w15s2\",\"networkZoneMapList\":"
				+ "[{\"netZoneID\":\"w15z1\",\"ip\":\"10.1.1.10\"},{\"netZoneID\":\"w15z2\",\"ip\":\"10.2.1.10\"}]}");
		assertEquals("Network zones of w15s2 set", rb.getString("msg"));
		assertEquals(2, platform.get("service", "w15s2").getJSONArray("networkZoneMapList").size());
	}

	@Test
	void networkLineMistakes() {
		// position is left out, which the program refuses as a parameter error.
		assertEquals(text("store.valid.param_error"), post("/store/multiLines/list", Map.of("pageSize", 20)).getString("msg"));
		assertEquals(text("store.valid.param_error"), post("/store/multiLines/setLine", Map.of("serviceIndexCode", "w15s1")).getString("msg"));
		JSONObject rb = post("/store/multiLines/setLine", "{\"serviceIndexCode\":\"w15none\",\"networkZoneMapList\":[{\"netZoneID\":1}]}");
		assertFalse(rb.getBoolean("status"));
		assertEquals("Failed to set the network zones of w15none", rb.getString("msg"));
	}

	@Test
	void networkCardsAndBonds() throws Exception {
		assertEquals("{}", get("/store/netcard/os").getString("data"));
		// Bonding eth0 and eth1 returns the new bond's name, used for every step below.
		String bond = post("/store/netcard/bond", Map.of("name", "eth0,eth1", "type", "1")).getJSONObject("data").getString("bondName");
		assertEquals("eth0,eth1", platform.get("bond", bond).getString("networkAdapter"));
		assertTrue(ids(post("/store/netcard/bondinfo", "{}"), "list", "bondName").contains(bond + ","));
		// Cards already in a bond must drop out of the unbonded list.
		String free = ids(post("/store/netcard/nobondinfo", "{}"), "list", "networkAdapter");
		assertFalse(free.contains("eth0,") || free.contains("eth1,"));

		String ip = StubMain.NET + ".215";
		Map<String, Object> node = Map.of("ip", ip, "gateway", StubMain.NET + ".254", "networkMask", "255.255.255.0", "networkAdapter", bond);
		assertEquals(1, post("/store/netcard/nodeIP", node).getJSONObject("data").getIntValue("state"));
		for (int i = 0; i < 50 && !ip.equals(platform.get("bond", bond).getString("ip")); i++) {
			Thread.sleep(100);
		}
		assertEquals(ip, platform.get("bond", bond).getString("ip"));
		// the address now in use is refused
		assertEquals(text("config.netcard.ipExists"), post("/store/netcard/nodeIP", node).getString("msg"));

		assertTrue(post("/store/netcard/unbond", Map.of("bondName", bond)).getBoolean("status"));
		assertFalse(ids(post("/store/netcard/bondinfo", "{}"), "list", "bondName").contains(bond + ","));
		// A second unbond of the same name fails, as the bond is gone.
		assertFalse(post("/store/netcard/unbond", Map.of("bondName", bond)).getBoolean("status"));
	}

	@Test
	void ntp() {
		JSONObject rb = post("/store/config/ntp", Map.of("enable", "1", "ip", "10.1.1.2", "circle", "60", "adjustDeviceTime", "1"));
		assertTrue(rb.getBoolean("status"));
		JSONObject ntp = get("/store/config/ntp").getJSONObject("data");
		// circle was sent as the string "60" and comes back as the number 60.
		assertEquals(60, ntp.get("circle"));
		assertEquals("10.1.1.2", ntp.getString("ip"));
		assertTrue(post("/store/config/ntp", Map.of("enable", "0")).getBoolean("status"));
		assertEquals("0", get("/store/config/ntp").getJSONObject("data").getString("enable"));
		// the platform refuses enabling without a server
		assertFalse(post("/store/config/ntp", Map.of("enable", "1", "circle", "60")).getBoolean("status"));
	}

	/**
	 * Returns the raw body, not JSON: the key file is plain text, and errors come back as the
	 * message text alone.
	 */
	private String download(String query, Object body) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		return rest.postForObject("/store/sacuser/download" + query, new HttpEntity<>(JSON.toJSONString(body), headers), String.class);
	}

	@Test
	void platformUsersKeys() {
		// Only admin is listed, with "-" as its description.
		assertEquals("[{\"description\":\"-\",\"userName\":\"admin\"}]", post("/store/sacuser/list", "{}").getString("data"));
		assertTrue(post("/store/sacuser/checkKey", Map.of("userName", "admin", "password", "Admin12345")).getBoolean("status"));

		// a second platform login (logins are shared by every stand-in), so that admin's SK stays as stored secrets need it
		new PlatformStub("w15user", "W15pass");
		String before = download("?userName=w15user", Map.of("password", "W15pass"));
		// The key file reads AK, tab, key, CRLF, SK, tab, key. Here userName goes in the query
		// string, below in the body; both are accepted.
		assertTrue(before.matches("AK:\t\\w+\r\nSK:\t\\w+"));
		JSONObject keys = post("/store/sacuser/resetKey", Map.of("userName", "w15user", "password", "W15pass")).getJSONObject("data");
		String after = download("", Map.of("userName", "w15user", "password", "W15pass"));
		assertNotEquals(before, after);
		// After the reset, the downloaded file holds exactly the keys resetKey returned.
		assertEquals("AK:\t" + keys.getString("accessKey") + "\r\nSK:\t" + keys.getString("secretKey"), after);
	}

	@Test
	void platformUsersKeyMistakes() {
		// password missing gives a parameter error.
		assertEquals(text("store.valid.param_error"), post("/store/sacuser/checkKey", Map.of("userName", "admin")).getString("msg"));
		assertEquals(text("store.valid.param_error"), download("", Map.of("userName", "admin")));
		JSONObject rb = post("/store/sacuser/checkKey", Map.of("userName", "admin", "password", "wrong"));
		assertFalse(rb.getBoolean("status"));
		// The program passes on the platform's refusal text.
		assertEquals(text(PlatformStub.NO_AUTH), rb.getString("msg"));
		assertEquals(text(PlatformStub.NO_AUTH), download("", Map.of("userName", "admin", "password", "wrong")));
		assertFalse(post("/store/sacuser/resetKey", Map.of("userName", "admin", "password", "wrong")).getBoolean("status"));
		// userName missing is checked, as a parameter error, even with a password given.
		assertEquals(text("store.valid.param_error"), post("/store/sacuser/resetKey", Map.of("password", "wrong")).getString("msg"));
	}
}
