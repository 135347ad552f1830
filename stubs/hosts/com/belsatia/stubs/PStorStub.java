// Stand-in for a pStor device, not product code.
package com.belsatia.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.platform.pStor.ASWHttp;
import com.belsatia.platform.pStor.PStor;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a pStor device on one loopback address: login and management operations on 8200,
 * storage spaces and cluster resource on 8201, net cards on 8202, buckets on 8203. Requests are JSON
 * POSTs signed as ASWHttp signs them (AK, timestamp, HMAC-SHA256 with the SK). Sizes: spaces in MB,
 * pools in GB, buckets in units of 1024 GB; pools and buckets take from the cluster's free space.
 */
public class PStorStub extends StubServer {

	public static final int PORT = 8200;
	public static final int SPACE_PORT = 8201;
	public static final int COM_PORT = 8202;
	public static final int OBJ_PORT = 8203;

	private static final EnumSet<PStor> SPACE_OPS = EnumSet.of(PStor.STORAGESPACELIST, PStor.CLUSTERRESOURCE);
	private static final EnumSet<PStor> OBJ_OPS = EnumSet.of(PStor.CREATEBBUCKET, PStor.BUCKETMODIFY, PStor.DELETEBUCKET);

	private final String host;
	private final String accessKey;
	private final String secretKey;
	private final String password;
	private final boolean transcodingByRate;
	private final JSONArray spaces = new JSONArray();
	private final JSONArray netcards = new JSONArray();
	private final JSONArray domains = new JSONArray();
	private final Map<String, JSONObject> pools = new LinkedHashMap<>();
	private final Map<String, JSONObject> buckets = new LinkedHashMap<>();
	private int nextPoolID = 1;
	private static final Map<String, PStorStub> STARTED = new java.util.concurrent.ConcurrentHashMap<>();

	public PStorStub(String host, String accessKey, String secretKey, String password, boolean transcodingByRate) {
		this.host = host;
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		this.password = password;
		this.transcodingByRate = transcodingByRate;
		int last = Integer.parseInt(host.substring(host.lastIndexOf('.') + 1));
		for (int i = 1; i <= 2; i++) {
			spaces.add(new JSONObject().fluentPut("spaceID", String.valueOf(i)).fluentPut("spaceName", "space" + i)
					.fluentPut("totalSpace", 2097152L).fluentPut("freeSpace", 2097152L - 524288L * (2 - i))
					.fluentPut("status", "1"));
			netcards.add(new JSONObject().fluentPut("name", "eth" + (i - 1)).fluentPut("ip", host)
					.fluentPut("mac", String.format("02:00:7f:00:%02x:%02x", last, i)));
		}
		domains.add(new JSONObject().fluentPut("domainID", "1").fluentPut("domainName", "domain1"));
	}

	public PStorStub startAll() throws IOException {
		STARTED.put(host, this);
		for (int port : new int[] { PORT, SPACE_PORT, COM_PORT, OBJ_PORT }) {
			listen(host, port, null);
		}
		return this;
	}

	@Override
	protected synchronized void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		int port = exchange.getLocalAddress().getPort();
		String text = body(exchange);
		JSONObject in = text.trim().isEmpty() ? new JSONObject() : JSON.parseObject(text);
		if (ASWHttp.LOGIN_PATH.equals(path) && port == PORT) {
			boolean ok = "admin".equals(in.getString("user")) && password.equals(in.getString("password"));
			send(exchange, ok ? new JSONObject().fluentPut("accessKey", accessKey).fluentPut("secretKey", secretKey)
					: error("1001"));
			return;
		}
		PStor op = null;
		for (PStor p : PStor.values()) {
			if (p.getPath().equals(path)) {
				op = p;
			}
		}
		int opPort = op == null ? -1 : SPACE_OPS.contains(op) ? SPACE_PORT : OBJ_OPS.contains(op) ? OBJ_PORT
				: op == PStor.NETCARDLIST ? COM_PORT : PORT;
		if (opPort != port) {
			reply(exchange, 404, "application/json", error("404").toJSONString());
		} else if (!signed(exchange, path)) {
			reply(exchange, 401, "application/json", error("1001").toJSONString());
		} else {
			send(exchange, answer(op, in));
		}
	}

	private boolean signed(HttpExchange exchange, String path) {
		String ak = exchange.getRequestHeaders().getFirst("X-AK");
		String ts = exchange.getRequestHeaders().getFirst("X-Timestamp");
		String sig = exchange.getRequestHeaders().getFirst("X-Signature");
		if (!accessKey.equals(ak) || ts == null || sig == null || !ts.matches("\\d+")
				|| Math.abs(System.currentTimeMillis() - Long.parseLong(ts)) > 300000) {
			return false;
		}
		return sig.equals(ASWHttp.sign(secretKey, "POST", path, ts));
	}

	private JSONObject answer(PStor op, JSONObject in) {
		switch (op) {
		case STORAGESPACELIST:
			return new JSONObject().fluentPut("StorageSpaceList", spaces);
		case CLUSTERRESOURCE:
			return new JSONObject().fluentPut("totalSpace", spaceSum("totalSpace")).fluentPut("freeSpace", freeMB());
		case NETCARDLIST:
			return new JSONObject().fluentPut("NetcardList", netcards);
		case CLOUD_ABILITY:
			return new JSONObject().fluentPut("Ability", new JSONObject().fluentPut("CloudAbility",
					new JSONObject().fluentPut("TranscodingByRateSupport", transcodingByRate ? "1" : "0")));
		case DOMAINLIST:
			return new JSONObject().fluentPut("DomainInfo", domains);
		case MAXPOOLSIZEINDOMAIN:
			return domain(in.getString("domainID")) ? new JSONObject().fluentPut("maxPoolSize", freeMB() / 1024)
					: error("1003");
		case CREATEPOOL:
			return createPool(in);
		case POOLINFO:
			return pools.containsKey(in.getString("poolID")) ? pools.get(in.getString("poolID"))
					: buckets.containsKey(in.getString("poolID")) ? buckets.get(in.getString("poolID")) : error("1003");
		case POOLMODIFY:
			return modifyPool(in);
		case POOL:
			return pools.remove(in.getString("poolID")) != null ? new JSONObject() : error("1003");
		case CREATEBBUCKET:
			return createBucket(in);
		case BUCKETMODIFY:
			return modifyBucket(in);
		case DELETEBUCKET:
			return buckets.remove(in.getString("bucketName")) != null ? new JSONObject() : error("1003");
		default:
			return error("404");
		}
	}

	private JSONObject createPool(JSONObject in) {
		String name = in.getString("poolName");
		long size = in.getLongValue("size");
		if (name == null || name.isEmpty() || size <= 0 || !domain(in.getString("domainID"))) {
			return error("1002");
		}
		for (JSONObject pool : pools.values()) {
			if (name.equals(pool.getString("poolName"))) {
				return error("1005");
			}
		}
		if (size * 1024 > freeMB()) {
			return error("1004");
		}
		String poolID = String.valueOf(nextPoolID++);
		JSONObject pool = new JSONObject(new LinkedHashMap<>(in));
		pool.fluentPut("poolID", poolID).fluentPut("freeSize", size).fluentPut("poolStatus", 1)
				.fluentPut("beginTime", System.currentTimeMillis() / 1000).fluentPut("coverTime", 0L);
		pools.put(poolID, pool);
		return new JSONObject().fluentPut("poolID", poolID);
	}

	private JSONObject modifyPool(JSONObject in) {
		JSONObject pool = pools.get(in.getString("poolID"));
		if (pool == null) {
			return error("1003");
		}
		long size = in.getLongValue("size");
		if (size <= 0) {
			return error("1002");
		}
		if ((size - pool.getLongValue("size")) * 1024 > freeMB()) {
			return error("1004");
		}
		pool.putAll(in);
		pool.put("freeSize", size);
		return new JSONObject();
	}

	private JSONObject createBucket(JSONObject in) {
		String name = in.getString("bucketName");
		long size = in.getLongValue("bucketSize");
		if (name == null || name.isEmpty() || size <= 0 || !domain(in.getString("domainId"))) {
			return error("1002");
		}
		if (buckets.containsKey(name)) {
			return error("1005");
		}
		if (size * 1024 * 1024 > freeMB()) {
			return error("1004");
		}
		buckets.put(name, new JSONObject(new LinkedHashMap<>(in)).fluentPut("poolID", name).fluentPut("freeSize", size * 1024)
				.fluentPut("poolCycle", in.get("bucketCycle")).fluentPut("poolStatus", 1)
				.fluentPut("beginTime", System.currentTimeMillis() / 1000).fluentPut("coverTime", 0L));
		return new JSONObject().fluentPut("poolID", name);
	}

	private JSONObject modifyBucket(JSONObject in) {
		JSONObject bucket = buckets.get(in.getString("bucketName"));
		if (bucket == null) {
			return error("1003");
		}
		long size = in.getLongValue("bucketSize");
		if (size <= 0) {
			return error("1002");
		}
		if ((size - bucket.getLongValue("bucketSize")) * 1024 * 1024 > freeMB()) {
			return error("1004");
		}
		bucket.putAll(in);
		bucket.put("freeSize", size * 1024);
		bucket.put("poolCycle", in.get("bucketCycle"));
		return new JSONObject();
	}

	/** Seeds a pool of sizeGB in domain 1, as CREATEPOOL makes it. */
	public synchronized PStorStub pool(String name, long sizeGB) {
		createPool(new JSONObject().fluentPut("poolName", name).fluentPut("size", sizeGB).fluentPut("domainID", "1"));
		return this;
	}

	/** The ids of the pools and buckets of the stand-in at host; empty when there is none. */
	public static List<String> poolIDs(String host) {
		PStorStub s = STARTED.get(host);
		List<String> ids = new ArrayList<>();
		if (s != null) {
			synchronized (s) {
				ids.addAll(s.pools.keySet());
				ids.addAll(s.buckets.keySet());
			}
		}
		return ids;
	}

	/** Total and free space (MB) of the stand-in at host, as CLUSTERRESOURCE answers it, or null. */
	public static long[] space(String host) {
		PStorStub s = STARTED.get(host);
		if (s == null) {
			return null;
		}
		synchronized (s) {
			return new long[] { s.spaceSum("totalSpace"), s.freeMB() };
		}
	}

	/** Size in MB of the pool or bucket poolID on the stand-in at host; 0 when it has none. */
	public static long sizeMB(String host, String poolID) {
		PStorStub s = STARTED.get(host);
		if (s == null) {
			return 0;
		}
		synchronized (s) {
			return s.pools.containsKey(poolID) ? s.pools.get(poolID).getLongValue("size") * 1024
					: s.buckets.containsKey(poolID) ? s.buckets.get(poolID).getLongValue("bucketSize") * 1024 * 1024 : 0;
		}
	}

	private boolean domain(String domainID) {
		for (int i = 0; i < domains.size(); i++) {
			if (domains.getJSONObject(i).getString("domainID").equals(domainID)) {
				return true;
			}
		}
		return false;
	}

	private long spaceSum(String key) {
		long sum = 0;
		for (int i = 0; i < spaces.size(); i++) {
			sum += spaces.getJSONObject(i).getLongValue(key);
		}
		return sum;
	}

	/** Free space of the spaces in MB, less what the pools and buckets take. */
	private long freeMB() {
		long free = spaceSum("freeSpace");
		for (JSONObject pool : pools.values()) {
			free -= pool.getLongValue("size") * 1024;
		}
		for (JSONObject bucket : buckets.values()) {
			free -= bucket.getLongValue("bucketSize") * 1024 * 1024;
		}
		return free;
	}

	private static JSONObject error(String code) {
		return new JSONObject().fluentPut("errorCode", code).fluentPut("code", code);
	}

	private static void send(HttpExchange exchange, JSONObject out) throws IOException {
		reply(exchange, out.containsKey("errorCode") ? 400 : 200, "application/json", out.toJSONString());
	}
}
