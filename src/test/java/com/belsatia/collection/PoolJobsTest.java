/*
 * Exercises the /store/pool endpoints against pStor devices at .41 and .42 and against HCS clouds
 * of three types. pstorDomain and hcsDomain seed a fresh platform domain with its devices through
 * PlatformStub. Tests then create or map pools through fromNewHcsPool or create, and check the
 * platform's detail as well as what PStorStub and HcsStub hold on each device. Sizes go to the
 * endpoints in MB, with needCreatePoolSizeList in GB, and the checks trace the conversions between
 * the two, e.g. poolSize 102400 MB is 100 GB. The static seq together with u keeps every domain
 * name unique.
 */
package com.belsatia.collection;

import static com.belsatia.stubs.PlatformStub.rec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.platform.api.AESSO;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.stubs.HcsStub;
import com.belsatia.stubs.PStorStub;
import com.belsatia.stubs.PlatformStub;
import com.belsatia.stubs.StubMain;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Resource pool jobs of /store/pool. */
class PoolJobsTest extends JobTest {

	private static final String NET = StubMain.NET;
	/**
	 * The tests tell the two refusals apart: BAD for a value that is wrong or absent, MISSING for
	 * required fields the endpoint names as missing.
	 */
	private static final String BAD = "Invalid parameters";
	private static final String MISSING = "Missing parameters";
	/**
	 * A static counter bumped on each domain made, so several domains in one test instance still
	 * get distinct names.
	 */
	private static int seq;
	private final String u = Long.toString(System.nanoTime(), 36);

	@Autowired
	private SacHttpClient sacHttpClient;

	private static PlatformStub platform() {
		return PlatformStub.at(NET + ".1");
	}

	private JSONObject pool(String path, Object body) {
		return post("/store/pool/" + path, body);
	}

	private static JSONObject ok(JSONObject r) {
		assertTrue(r.getBooleanValue("status"), r.toJSONString());
		return r;
	}

	private static void refused(JSONObject r, String msg) {
		assertFalse(r.getBooleanValue("status"), r.toJSONString());
		assertEquals(msg, r.getString("msg"));
	}

	/** A platform domain holding the pStor stand-ins .41 (new) and .42 (old), their SKs stored as the program stores them. */
	private String pstorDomain() {
		// Loads the key pair before its SK is read. That SK is the key AESSO.encryptBase64 uses
		// for each device's pstorSK value.
		sacHttpClient.initAKSK();
		String sk = sacHttpClient.getAKSKOrNull().getSK();
		String d = platform().put("domain", rec("domainName", "pd" + u + (++seq))).getString("domainID");
		for (String h : new String[] { "41", "42" }) {
			// Each device is stored with deviceType 4, port 8200 and objPort 8203, under the
			// domain just made.
			platform().put("device", rec("deviceID", dev(d, h), "deviceType", 4, "ip", NET + "." + h, "port", 8200, "objPort", "8203",
					"ak", "pstorAK" + h, "sk", AESSO.encryptBase64("pstorSK" + h, sk), "domainID", d));
		}
		return d;
	}

	private static String dev(String domain, String host) {
		// Example: dev("7", "41") gives "ps41-7".
		return "ps" + host + "-" + domain;
	}

	/** Sizes (GB) per device, .41 first; 0 leaves a device out. */
	private static JSONArray sizes(String d, int... gb) {
		JSONArray list = new JSONArray();
		for (int i = 0; i < gb.length; i++) {
			// Index 0 maps to .41 and every later index to .42; a size of 0 is still sent as a
			// row.
			list.add(rec("deviceID", dev(d, i == 0 ? "41" : "42"), "needCreatePoolSize", gb[i], "psotrDomainID", "1"));
		}
		return list;
	}

	/** Creates a pool (class 1) or bucket (class 2) on the domain's pStor devices; returns the platform pool id. */
	private String createPstor(String d, String name, int cls, int... gb) {
		// Class 2 is sent with poolType 3 and class 1 with poolType 1; the remaining fields are
		// the same for every pool made here.
		JSONObject r = pool("fromNewHcsPool", rec("domainID", d, "poolName", name, "poolType", cls == 2 ? 3 : 1, "poolClassifications", cls,
				"securityParam", "raid5", "coverStrategy", 2, "securityStrategy", 0, "private", 0, "poolSize", 1024, "cycle", 30,
				"lock_limit", 0, "needCreatePoolSizeList", sizes(d, gb)));
		assertEquals("Pool created", ok(r).getJSONObject("data").getString("msg"));
		return r.getJSONObject("data").getString("poolID");
	}

	private JSONObject detail(String poolID) {
		return ok(pool("detail", rec("poolID", poolID))).getJSONObject("data");
	}

	private static List<Object> devPools(JSONObject detail, String key) {
		// One entry per DevInfo row, in the order the detail lists the devices.
		return detail.getJSONArray("DevInfo").stream().map(o -> ((JSONObject) o).get(key)).collect(Collectors.toList());
	}

	@Test
	void browsePools() {
		String d = pstorDomain();
		String id = createPstor(d, "a" + u, 1, 10, 10);
		// A class-2 pool seeded directly with no devices: the domain list counts both pools, while
		// poolClass 2 returns only this one.
		platform().put("pool", rec("poolName", "b" + u, "domainID", d, "poolClassifications", 2, "DevInfo", new JSONArray()));
		assertEquals(2, ok(pool("list", rec("maxKeys", 20, "domainID", d))).getJSONObject("data").getJSONArray("Pool").size());
		assertEquals("b" + u, ok(pool("list", rec("maxKeys", 20, "domainID", d, "poolClass", 2))).getJSONObject("data").getJSONArray("Pool")
				.getJSONObject(0).getString("poolName"));
		refused(pool("list", rec("domainID", d)), BAD);
		// The pool made above has a row for each device, .41 first.
		assertEquals(List.of(dev(d, "41"), dev(d, "42")), devPools(detail(id), "deviceID"));
		ok(pool("poolNameValidity", rec("poolName", "c" + u)));
		// A taken name gives a false status; only the status is checked.
		assertFalse(pool("poolNameValidity", rec("poolName", "a" + u)).getBooleanValue("status"));

		// the device pool as the first pStor answers it; isNew 2: one device new, one old
		JSONObject info = ok(pool("getHscPoolInfo", rec("poolID", id, "domainID", d))).getJSONObject("data");
		// freeSize 10 is the 10 GB given to .41.
		assertEquals(List.of(10, 2), List.of(info.getIntValue("freeSize"), info.getIntValue("isNew")));
		// a domain without devices
		String empty = platform().put("domain", rec("domainName", "e" + u)).getString("domainID");
		refused(pool("getHscPoolInfo", rec("poolID", id, "domainID", empty)), "Failed to get the cloud storage pool");
		// getHscPoolInfo needs domainID besides poolID.
		refused(pool("getHscPoolInfo", rec("poolID", id)), BAD);
	}

	@Test
	void poolOptions() {
		String d = pstorDomain();
		JSONObject q = rec("domainID", d, "poolClassifications", 1, "poolType", 1, "securityStrategy", 0, "coverStrategy", 1);
		// Class 1 with poolType 1 yields the single class option 4.
		assertEquals(List.of(4), ok(pool("poolClassOptions", q)).getJSONObject("data").getJSONArray("list"));
		assertTrue(ok(pool("securityAndCoverOptions", q)).getJSONObject("data").containsKey("coverStrategy"));
		assertTrue(ok(pool("capacityOptions", q)).getJSONObject("data").containsKey("capacity"));
		for (String path : new String[] { "getPstorPoolClass", "getPstorPoolType", "getPstorPoolCover" }) {
			ok(pool(path, q));
		}
		refused(pool("poolClassOptions", rec()), BAD);
		// capacityOptions needs coverStrategy, so dropping it is refused.
		q.remove("coverStrategy");
		refused(pool("capacityOptions", q), BAD);
	}

	/**
	 * Sums as long so that large GB totals cannot overflow an int.
	 */
	private static long sum(JSONArray rows, String key) {
		return rows.stream().mapToLong(o -> ((JSONObject) o).getLongValue(key)).sum();
	}

	@Test
	void sizeAgainstDomainCapacity() {
		String d = pstorDomain();
		// 10 GB on .41 plus 20 GB on .42 gives the 30 GB used in the checks below.
		String id = createPstor(d, "a" + u, 1, 10, 20);
		JSONObject free = ok(pool("cloudDomainCapacity", rec("domainID", d))).getJSONArray("data").getJSONObject(0);
		assertEquals("1,1,", free.getString("domain_id"));
		// resizing may reuse the pool's own 30 GB; each online device keeps at least 1 GB
		JSONObject own = ok(pool("cloudDomainCapacity", rec("domainID", d, "poolID", id))).getJSONArray("data").getJSONObject(0);
		assertEquals(free.getIntValue("maxPoolSize") + 30, own.getIntValue("maxPoolSize"));
		// Two online devices at 1 GB each give a minimum of 2.
		assertEquals(2, own.getIntValue("minPoolSize"));

		// a new 100 GB pool shared by both devices; growing 30 to 60 GB adds to what each holds
		JSONArray rows = ok(pool("getPstorPoolConfigInfo", rec("domainID", d, "poolSize", 102400))).getJSONArray("data");
		assertEquals(100, sum(rows, "needCreatePoolSize"));
		// Growing from oPoolSize 30720 MB (30 GB) to 61440 MB (60 GB): the shares sum to 60, and
		// devicePoolSize, what the devices already hold, sums to 30.
		rows = ok(pool("getPstorPoolConfigInfo", rec("domainID", d, "poolID", id, "poolSize", 61440, "oPoolSize", 30720))).getJSONArray("data");
		assertEquals(60, sum(rows, "needCreatePoolSize"));
		assertEquals(30, sum(rows, "devicePoolSize"));
		// Shrinking to 10240 MB (10 GB) gives shares that sum to 10.
		rows = ok(pool("getPstorPoolConfigInfo", rec("domainID", d, "poolID", id, "poolSize", 10240, "oPoolSize", 30720))).getJSONArray("data");
		assertEquals(10, sum(rows, "needCreatePoolSize"));
		// 1 << 30 MB is far above what the devices have free.
		refused(pool("getPstorPoolConfigInfo", rec("domainID", d, "poolID", id, "poolSize", 1 << 30, "oPoolSize", 30720)),
				"Not enough free space on the device");
		// Without poolSize this endpoint answers MISSING, not BAD.
		refused(pool("getPstorPoolConfigInfo", rec("domainID", d)), MISSING);

		assertEquals(2, ok(pool("isPstorTranscodingByRateSupport", rec("domainID", d))).getIntValue("data"));
		refused(pool("isPstorTranscodingByRateSupport", rec()), BAD);
		String empty = platform().put("domain", rec("domainName", "e" + u)).getString("domainID");
		refused(pool("cloudDomainCapacity", rec("domainID", empty)), "The domain has no device");

		// an offline device of the domain takes no share
		platform().put("device", rec("deviceID", dev(d, "44"), "deviceType", 4, "ip", NET + ".44", "port", 8200, "domainID", d, "onlineState", 0));
		// The share total is still 100 GB after .44 joins with onlineState 0.
		assertEquals(100, sum(ok(pool("getPstorPoolConfigInfo", rec("domainID", d, "poolSize", 102400))).getJSONArray("data"), "needCreatePoolSize"));
	}

	@Test
	void mapExistingPoolsAndCvrVolumes() {
		String d = pstorDomain();
		// Existing device pools 7 on .41 and 8 on .42, which mapPool 1 takes over instead of
		// creating new ones.
		JSONArray devPool = JSONArray.parseArray("[{deviceID:'" + dev(d, "41") + "',devPoolID:'7'},{deviceID:'" + dev(d, "42") + "',devPoolID:'8'}]");
		JSONObject body = rec("domainID", d, "mapPool", 1, "poolName", "m" + u, "poolType", 1, "poolClassifications", 1, "poolSize", 3072,
				"coverStrategy", 1, "securityStrategy", 0, "DevPool", devPool);
		String id = ok(pool("create", body)).getJSONObject("data").getString("poolID");
		assertEquals(List.of("7", "8"), devPools(detail(id), "devPoolID"));
		// poolMap lists only the mapped pool of this fresh domain.
		JSONArray mapped = ok(pool("poolMap", rec("domainID", d, "maxKeys", 10))).getJSONObject("data").getJSONArray("Pool");
		assertEquals(List.of(id), mapped.stream().map(o -> ((JSONObject) o).get("poolID")).collect(Collectors.toList()));
		// Without securityStrategy, create refuses with BAD.
		body.remove("securityStrategy");
		refused(pool("create", body), BAD);

		// A deviceType 6 device holding two volumes, which cvrVolumeList reads back.
		platform().put("device", rec("deviceID", "cvr-" + d, "deviceType", 6, "ip", NET + ".61", "port", 8000, "domainID", d,
				"Volume", JSONArray.parseArray("[{volumeID:'v1'},{volumeID:'v2'}]")));
		JSONArray volumes = ok(pool("cvrVolumeList", rec("domainID", d, "maxKeys", 10, "poolClassifications", 1, "poolType", 1,
				"securityStrategy", 0, "coverStrategy", 1))).getJSONObject("data").getJSONArray("Volume");
		assertEquals(2, volumes.size());
		// Without the class, type and strategy fields the volume list is refused.
		refused(pool("cvrVolumeList", rec("domainID", d, "maxKeys", 10)), BAD);
	}

	@Test
	void createPoolsAndBucketsOnPStor() {
		String d = pstorDomain();
		String id = createPstor(d, "a" + u, 1, 10, 20);
		JSONObject p = detail(id);
		// totalSize is in MB: 10 GB becomes 10240 and 20 GB becomes 20480.
		assertEquals(List.of(10240, 20480), devPools(p, "totalSize"));
		// The pool on .42 itself holds 20480 MB, under the devPoolID the platform recorded.
		assertEquals(20480L, PStorStub.sizeMB(NET + ".42", p.getJSONArray("DevInfo").getJSONObject(1).getString("devPoolID")));
		// a numeric class 2 makes a bucket, on the device's object port
		String bucket = createPstor(d, "b" + u, 2, 1024, 1024);
		// For a bucket, devPoolID is the bucket name on both devices.
		assertEquals(List.of("b" + u, "b" + u), devPools(detail(bucket), "devPoolID"));
		// 1024 GB on .41 is 1024 * 1024 = 1048576 MB.
		assertEquals(1048576L, PStorStub.sizeMB(NET + ".41", "b" + u));

		JSONObject body = rec("domainID", d, "poolName", "c" + u, "poolType", 1, "poolClassifications", 1, "securityParam", "raid5",
				"coverStrategy", 2, "securityStrategy", 0, "private", 0, "poolSize", 1024, "cycle", 30, "needCreatePoolSizeList", sizes(d, 1, 1));
		// Without lock_limit the endpoint answers MISSING; with it back but private removed, the
		// answer is BAD.
		refused(pool("fromNewHcsPool", body), MISSING);
		body.put("lock_limit", 0);
		body.remove("private");
		refused(pool("fromNewHcsPool", body), BAD);
		// both devices refuse: the name is taken on them
		body.put("private", 0);
		body.put("poolName", "a" + u);
		// a + u already exists on both devices, so both IPs come back in failDevIP.
		JSONObject failed = pool("fromNewHcsPool", body);
		assertFalse(failed.getBooleanValue("status"));
		assertEquals(2, failed.getJSONObject("data").getJSONArray("failDevIP").size());

	}

	@Test
	void resizePStorPoolsAndBuckets() {
		String d = pstorDomain();
		// .42 gets a size of 0 here, so the pool starts on .41 alone.
		String id = createPstor(d, "a" + u, 1, 10, 0);
		// poolSize 40960 MB is 40 GB, split 20 and 20 over the two devices.
		JSONObject body = rec("poolID", id, "deviceType", 4, "domainID", d, "poolName", "a" + u, "poolSize", 40960, "poolType", 1,
				"poolClassifications", 1, "coverStrategy", 2, "cycle", 30, "lockLimit", 0, "lock_limit", 0, "needCreatePoolSizeList", sizes(d, 20, 20));
		ok(pool("update", body));
		// .41 grown, .42 given a pool of its own
		JSONObject p = detail(id);
		assertEquals(40960, p.getIntValue("poolSize"));
		// .41 grew from 10 to 20 GB, and .42 now has a 20 GB pool of its own.
		assertEquals(List.of(20480, 20480), devPools(p, "totalSize"));
		// a device holding part of the pool may not go to 0
		body.put("needCreatePoolSizeList", sizes(d, 20, 0));
		refused(pool("update", body), "The pool size on the device cannot be reduced to 0");
		body.remove("needCreatePoolSizeList");
		// Without needCreatePoolSizeList the update answers MISSING.
		refused(pool("update", body), MISSING);

		String bucket = createPstor(d, "b" + u, 2, 1024, 1024);
		// 2097152 MB is 2048 GB, 1024 on each device; cycle 7 is read back below as poolCycle.
		ok(pool("update", rec("poolID", bucket, "deviceType", 4, "domainID", d, "poolName", "b" + u, "poolSize", 2097152, "poolType", 3,
				"poolClassifications", 2, "coverStrategy", 2, "cycle", 7, "lockLimit", 0, "lock_limit", 0, "needCreatePoolSizeList", sizes(d, 1024, 1024))));
		assertEquals(7, ok(pool("getHscPoolInfo", rec("poolID", bucket, "domainID", d))).getJSONObject("data").getIntValue("poolCycle"));

		String empty = platform().put("domain", rec("domainName", "e" + u)).getString("domainID");
		// The domain has no devices, so the device lookup fails.
		refused(pool("update", rec("poolID", id, "deviceType", 4, "domainID", empty)), "Failed to get the device information");
		// Without poolID the update is refused as BAD.
		refused(pool("update", rec("domainID", d)), BAD);
	}

	@Test
	void deletePools() {
		// Pools are seeded directly with no devices, so deletion only touches platform records.
		String d = platform().put("domain", rec("domainName", "d" + u)).getString("domainID");
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			ids.add(platform().put("pool", rec("poolName", "p" + i + u, "domainID", d)).getString("poolID"));
		}
		assertEquals("Pools deleted", ok(pool("delete", rec("poolID", ids.get(0) + "," + ids.get(1)))).getString("msg"));
		// ids.get(1) is already gone, so one of the two ids fails.
		refused(pool("delete", rec("poolID", ids.get(1) + "," + ids.get(2))), "1 pools deleted, 1 failed");
		assertEquals(0, ok(pool("list", rec("maxKeys", 10, "domainID", d))).getJSONObject("data").getJSONArray("Pool").size());
		// A pool already deleted cannot be deleted again.
		assertFalse(pool("delete", rec("poolID", ids.get(0))).getBooleanValue("status"));
		refused(pool("delete", rec()), BAD);
	}

	// ---- HCS clouds: stand-ins .27 (type 1), .21 (type 2), .24 (type 3) ----

	private static String hcsHost(int type) {
		// Type 1 maps to .27, type 2 to .21, and any other value to .24.
		return NET + (type == 1 ? ".27" : type == 2 ? ".21" : ".24");
	}

	/** A platform domain holding the online HCS cloud of that type. */
	private String hcsDomain(int type) {
		String d = platform().put("domain", rec("domainName", "hd" + u + (++seq))).getString("domainID");
		String h = hcsHost(type);
		// One device per domain, id "hcs-" + domain, with deviceType equal to the cloud type and
		// an ak ending in the host's last octet.
		platform().put("device", rec("deviceID", "hcs-" + d, "deviceType", type, "ip", h, "port", 5120,
				"ak", "hcsAK" + h.substring(h.lastIndexOf('.') + 1), "onlineState", 1, "domainID", d));
		return d;
	}

	/** The device's pool or bucket of that name. */
	private static JSONObject onDevice(int type, String name) {
		// Type 3 devices hold buckets keyed by bucket_name; the other types key pools by
		// pool_name. The result is null when nothing matches.
		return (JSONObject) HcsStub.at(hcsHost(type)).pools().stream()
				.filter(o -> name.equals(((JSONObject) o).getString(type == 3 ? "bucket_name" : "pool_name"))).findFirst().orElse(null);
	}

	private String createHcs(JSONObject body) {
		JSONObject r = ok(pool("fromNewHcsPool", body));
		assertEquals("Pool created", r.getJSONObject("data").getString("msg"));
		return r.getJSONObject("data").getString("poolID");
	}

	/**
	 * poolSize 102400 MB is 100 GB; lock_limit is sent as the string "0", lockLimit as a number.
	 */
	private JSONObject hcsBody(String d, String name, int poolType, int cls, int cover) {
		return rec("domainID", d, "poolName", name, "poolType", poolType, "poolClassifications", cls, "securityParam", "4+1:1",
				"coverStrategy", cover, "cycle", 30, "securityStrategy", 0, "private", 0, "poolSize", 102400, "bucketDomainID", "domain1",
				"lock_limit", "0", "lockLimit", 0);
	}

	@Test
	void cloud1PoolsOnTheDevice() {
		String d = hcsDomain(1);
		String id = createHcs(hcsBody(d, "h" + u, 3, 1, 0));
		JSONObject dev = onDevice(1, "h" + u);
		// type 3 is the device's 0; cover 0 keeps no cycle; GB on the device
		assertEquals(List.of("0", "9999", "100"), List.of(dev.get("pool_type"), dev.get("pool_cycle"), dev.get("pool_size")));
		// The platform's devPoolID is the pool_id the device assigned.
		assertEquals(List.of(dev.get("pool_id")), devPools(detail(id), "devPoolID"));
		assertEquals("0", ok(pool("getHscPoolInfo", rec("poolID", id, "domainID", d))).getJSONObject("data").getString("transcoding_type"));
		// For a type-1 domain the call succeeds but returns no data.
		assertTrue(ok(pool("cloudDomainCapacity", rec("domainID", d))).get("data") == null);

		// the device's types 3 and 0 switch image modelling on
		JSONObject body = hcsBody(d, "h" + u, 0, 1, 2);
		// poolSize 204800 MB is 200 GB on the device.
		body.putAll(rec("poolID", id, "deviceType", 1, "poolSize", 204800, "cycle", 7));
		ok(pool("update", body));
		dev = onDevice(1, "h" + u);
		assertEquals(List.of("1", "7"), List.of(dev.get("img_modeling_type"), dev.get("pool_cycle")));
		// pool_size is read as a double, since the test does not fix its type.
		assertEquals(200, dev.getDoubleValue("pool_size"));
		assertEquals(204800, detail(id).getIntValue("poolSize"));
	}

	@Test
	void cloud2PoolsOnTheDevice() {
		String d = hcsDomain(2);
		String id = createHcs(hcsBody(d, "h" + u, 2, 1, 2));
		JSONObject dev = onDevice(2, "h" + u);
		// Unlike type 1, pool_size stays 102400 here, and domain_id is the bucketDomainID sent in
		// the body.
		assertEquals(List.of("3", "1", "102400", "domain1"), List.of(dev.get("pool_type"), dev.get("disperse_type"), dev.get("pool_size"),
				dev.get("domain_id")));
		assertEquals("h" + u, ok(pool("getHscPoolInfo", rec("poolID", id, "domainID", d))).getJSONObject("data").getString("pool_name"));
		// A type-2 domain reports two capacity rows.
		assertEquals(2, ok(pool("cloudDomainCapacity", rec("domainID", d))).getJSONArray("data").size());

		JSONObject body = hcsBody(d, "h" + u, 2, 1, 2);
		body.putAll(rec("poolID", id, "deviceType", 2, "cycle", 15));
		ok(pool("update", body));
		assertEquals("15", onDevice(2, "h" + u).get("pool_cycle"));

		body = hcsBody(d, "h" + u, 2, 1, 2);
		body.remove("bucketDomainID");
		// Without bucketDomainID a type-2 pool is refused as MISSING.
		refused(pool("fromNewHcsPool", body), MISSING);
		// The same device record is switched offline in place.
		platform().get("device", "hcs-" + d).put("onlineState", 0);
		// The same body still lacks bucketDomainID, yet the answer is now the offline message, so
		// the online check runs before the field check.
		refused(pool("fromNewHcsPool", body), "The device is offline");
	}

	@Test
	void cloud3BucketsOnTheDevice() {
		String d = hcsDomain(3);
		String id = createHcs(hcsBody(d, "h" + u, 3, 2, 2));
		JSONObject dev = onDevice(3, "h" + u);
		// securityParam "4+1:1" lands as ec_n 4, ec_m 1 and ec_k 1; the bucket holds 100 GB with
		// cycle 30.
		assertEquals(List.of("4", "1", "1", "100", "30"), List.of(dev.get("ec_n"), dev.get("ec_m"), dev.get("ec_k"), dev.get("bucket_size"),
				dev.get("bucket_cycle")));
		// The platform detail reports the bucket's 100 GB as freeSize.
		assertEquals(100, detail(id).getJSONArray("devPoolInfo").getJSONObject(0).getIntValue("freeSize"));
		assertEquals("domain1", ok(pool("getHscPoolInfo", rec("poolID", id, "domainID", d))).getJSONObject("data").getString("domain_id"));
		JSONObject domain = ok(pool("cloudDomainCapacity", rec("domainID", d))).getJSONArray("data").getJSONObject(0);
		// The capacity row carries isSafe true and the cap "1000" as a string.
		assertEquals(List.of(true, "1000"), List.of(domain.get("isSafe"), domain.get("max_size_to_create_bucket")));

		// only cover strategy 2 keeps a cycle
		JSONObject body = hcsBody(d, "h" + u, 3, 2, 1);
		body.putAll(rec("poolID", id, "deviceType", 3, "poolSize", 204800));
		ok(pool("update", body));
		dev = onDevice(3, "h" + u);
		// 204800 MB became 200 GB, and cover 1 turned the cycle into -1.
		assertEquals(List.of("200", "-1"), List.of(dev.get("bucket_size"), dev.get("bucket_cycle")));
		body.remove("lock_limit");
		// lockLimit is still present, but without lock_limit the update is refused as MISSING.
		refused(pool("update", body), MISSING);
	}
}
