// Stand-in for the management platform, not product code.
package com.belsatia.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.platform.api.API;
import com.belsatia.platform.api.SacHttpClient;
import com.sun.net.httpserver.HttpExchange;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The platform's operations (API paths, POST JSON in, JSON out) served from in-memory tables, one per resource
 * (device, domain, pool, recordPlan, hisRecordPlan, encoder, cameraNode, camera, org, template, netZone,
 * service, clusterNode, samNode, adapter, bond, vod, devPool, cvrDataBack) plus the ntp and option objects.
 * A refusal is HTTP 200 {"errorCode":code}. Tests seed a table with put(table, record).
 * Logins are shared by every instance (the nodes of one platform); the other state is per instance.
 */
public class PlatformStub extends StubServer {

	public static final String NO_AUTH = "220201218";
	public static final String NO_DEVICE = "220203280";
	public static final String MISSING = "220200001";
	public static final String UNKNOWN = "220200002";
	public static final String EXISTS = "220200003";
	public static final String IN_USE = "220200004";
	/** Node info of a node whose record is marked "fault". */
	public static final String NODE_ERR = "701";

	/** user → {password, ak, sk} */
	private static final Map<String, String[]> USERS = new ConcurrentHashMap<>();
	private static final Map<String, PlatformStub> STARTED = new ConcurrentHashMap<>();

	private final Map<String, Map<String, JSONObject>> tables = new ConcurrentHashMap<>();
	private final Map<String, Function<JSONObject, Object>> routes = new LinkedHashMap<>();
	/** Devices whose onlineState a test fixed; the others are probed (loopback only). */
	private final Set<String> fixedState = new HashSet<>();
	public final JSONObject ntp = new JSONObject();
	/** Options of pool creation answered by the option operations. */
	public final JSONObject poolOptions = JSON.parseObject(
			"{\"poolType\":[1,2],\"securityStrategy\":[0,1],\"coverStrategy\":[0,1]}");
	private String host;
	private int seq;
	/** Generated ids differ from one run to the next, as the program's database outlives a run. */
	private final String run = Long.toString(System.currentTimeMillis() % 1000000, 36);

	private static class Refusal extends RuntimeException {
		final String code;

		Refusal(String code) {
			super(code);
			this.code = code;
		}
	}

	public PlatformStub(String user, String password) {
		USERS.putIfAbsent(user, new String[] { password, newKey(), newKey() });
		devices();
		domains();
		pools();
		plans();
		cameras();
		platformPlans();
		others();
		for (API api : API.values()) {
			if (!routes.containsKey(api.getPath())) {
				throw new IllegalStateException("not served: " + api);
			}
		}
	}

	@Override
	public StubServer start(String host, int port) throws java.io.IOException {
		this.host = host;
		put("clusterNode", rec("ip", host, "hostName", "node-" + host));
		put("adapter", rec("networkAdapter", "eth0", "ip", host));
		put("adapter", rec("networkAdapter", "eth1", "ip", ""));
		super.start(host, port);
		STARTED.put(host, this);
		return this;
	}

	/** The instance started on that address (e.g. by StubMain.startAll), for a test to seed. */
	public static PlatformStub at(String host) {
		return STARTED.get(host);
	}

	// ---- seeding (tests) ----

	/** Adds or replaces a record; its id is the table's id key. Returns the record kept. */
	public synchronized JSONObject put(String table, JSONObject record) {
		String key = idKey(table);
		if (record.getString(key) == null) {
			record.put(key, table + run + "-" + (++seq));
		}
		if ("device".equals(table)) {
			normalize(record, record);
			if (record.containsKey("onlineState")) {
				fixedState.add(record.getString("deviceID"));
			}
		}
		table(table).put(record.getString(key), record);
		return record;
	}

	public synchronized JSONObject get(String table, String id) {
		return table(table).get(id);
	}

	public synchronized List<JSONObject> list(String table) {
		return new ArrayList<>(table(table).values());
	}

	// ---- transport ----

	@Override
	protected void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String text = body(exchange);
		JSONObject p = text.isBlank() ? new JSONObject() : JSON.parseObject(text);
		Object answer;
		try {
			if (SacHttpClient.LOGIN_PATH.equals(path) || SacHttpClient.RESET_KEY_PATH.equals(path)) {
				answer = login(p, SacHttpClient.RESET_KEY_PATH.equals(path));
			} else {
				Function<JSONObject, Object> route = routes.get(path);
				if (route == null) {
					reply(exchange, 404, "text/plain", "no operation " + path);
					return;
				}
				String ak = exchange.getRequestHeaders().getFirst(SacHttpClient.AK_HEADER);
				if (ak == null || USERS.values().stream().noneMatch(u -> ak.equals(u[1]))) {
					throw new Refusal(NO_AUTH);
				}
				synchronized (this) {
					answer = route.apply(p);
				}
			}
		} catch (Refusal r) {
			answer = rec("errorCode", r.code);
		}
		reply(exchange, 200, "application/json", JSON.toJSONString(answer == null ? new JSONObject() : answer));
	}

	private static JSONObject login(JSONObject p, boolean reset) {
		String[] user = USERS.get(p.getString("userName"));
		if (user == null || !user[0].equals(p.getString("password"))) {
			throw new Refusal(NO_AUTH);
		}
		if (reset) {
			user[1] = newKey();
			user[2] = newKey();
		}
		return rec("accessKey", user[1], "secretKey", user[2]);
	}

	private static String newKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	// ---- helpers ----

	private void on(API api, Function<JSONObject, Object> fn) {
		routes.put(api.getPath(), fn);
	}

	private static String idKey(String table) {
		switch (table) {
		case "device": return "deviceID";
		case "domain": return "domainID";
		case "pool": return "poolID";
		case "recordPlan": case "hisRecordPlan": return "cameraID";
		case "cameraNode": return "cameranodeID";
		case "camera": return "cameraIndexCode";
		case "org": return "orgIndexCode";
		case "netZone": return "netZoneID";
		case "service": return "serviceIndexCode";
		case "clusterNode": case "samNode": return "ip";
		case "adapter": return "networkAdapter";
		case "bond": return "bondName";
		case "devPool": return "devPoolID";
		case "cvrDataBack": return "deviceID";
		default: return "id";
		}
	}

	private Map<String, JSONObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
	}

	/** A record of key, value pairs, for seeding. */
	public static JSONObject rec(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static boolean empty(Object v) {
		return v == null || v.toString().isEmpty();
	}

	private static void need(JSONObject p, String... keys) {
		for (String k : keys) {
			if (empty(p.get(k))) {
				throw new Refusal(MISSING);
			}
		}
	}

	private JSONObject find(String table, Object id) {
		JSONObject o = id == null ? null : table(table).get(id.toString());
		if (o == null) {
			throw new Refusal("device".equals(table) ? NO_DEVICE : UNKNOWN);
		}
		return o;
	}

	private JSONObject add(String table, JSONObject p) {
		JSONObject o = new JSONObject(true);
		o.putAll(p);
		o.remove(idKey(table));
		return put(table, o);
	}

	private JSONObject delete(String table, JSONObject p) {
		String key = idKey(table);
		need(p, key);
		find(table, p.get(key));
		table(table).remove(p.getString(key));
		return new JSONObject();
	}

	private JSONObject update(String table, JSONObject p) {
		String key = idKey(table);
		need(p, key);
		find(table, p.get(key)).putAll(p);
		return new JSONObject();
	}

	/** Records whose values match the given keys of p: names contain, other keys equal. */
	private static List<JSONObject> filter(Collection<JSONObject> items, JSONObject p, String... keys) {
		return items.stream().filter(o -> {
			for (String k : keys) {
				Object want = p.get(k);
				if (empty(want)) {
					continue;
				}
				String have = o.getString(k);
				if (have == null || (k.endsWith("Name") ? !have.contains(want.toString()) : !have.equals(want.toString()))) {
					return false;
				}
			}
			return true;
		}).collect(Collectors.toList());
	}

	/** One page: marker or position = 0-based offset, maxKeys = size; also totalCount and total. */
	private static JSONObject page(List<JSONObject> items, JSONObject p, String listKey) {
		Integer from = p.getInteger(p.containsKey("position") ? "position" : "marker");
		Integer size = p.getInteger("maxKeys");
		int start = Math.min(from == null || from < 0 ? 0 : from, items.size());
		int end = size == null || size <= 0 ? items.size() : Math.min(items.size(), start + size);
		JSONObject o = rec(listKey, new JSONArray(new ArrayList<>(items.subList(start, end))),
				"isTruncated", end < items.size(), "totalCount", items.size(), "total", items.size());
		if (end < items.size()) {
			o.put("marker", String.valueOf(end));
		}
		return o;
	}

	private Function<JSONObject, Object> lister(String table, String listKey, String... keys) {
		return p -> page(filter(table(table).values(), p, keys), p, listKey);
	}

	// ---- devices ----

	/** Copies p into d with the names the answers use: ip/deviceIP, accessKey/secretKey, integer types. */
	private void normalize(JSONObject p, JSONObject d) {
		if (d != p) {
			d.putAll(p);
		}
		Object ip = !empty(p.get("deviceIP")) ? p.get("deviceIP") : p.get("ip");
		if (!empty(ip)) {
			d.put("ip", ip);
			d.put("deviceIP", ip);
		}
		if (p.containsKey("ak")) {
			d.put("accessKey", p.get("ak"));
		}
		if (p.containsKey("sk")) {
			d.put("secretKey", p.get("sk"));
		}
		for (String k : new String[] { "deviceType", "port", "onlineState" }) {
			if (!empty(d.get(k))) {
				d.put(k, d.getInteger(k));
			}
		}
		if (d.get("domainID") == null) {
			d.put("domainID", "");
		}
		if (empty(d.get("deviceName")) && !empty(ip)) {
			d.put("deviceName", d.get("deviceType") + "_" + ip);
		}
	}

	/** Online when something listens on the device's loopback address and port. */
	private static boolean reachable(Object ip, Object port) {
		try {
			InetAddress addr = InetAddress.getByName(ip.toString());
			if (!addr.isLoopbackAddress()) {
				return false;
			}
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress(addr, Integer.parseInt(port.toString())), 500);
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/** Total and free space (MB) that the device stand-in at ip reports, or null. */
	private static long[] space(Object ip) {
		String host = String.valueOf(ip);
		long[] s = HcsStub.space(host);
		s = s != null ? s : PStorStub.space(host);
		return s != null ? s : NvrStub.space(host);
	}

	/** The device with its online state probed (unless fixed) and the space its stand-in reports. */
	private JSONObject state(JSONObject d) {
		if (!fixedState.contains(d.getString("deviceID"))) {
			d.put("onlineState", reachable(d.get("ip"), d.get("port")) ? 1 : 0);
		}
		long[] space = space(d.get("ip"));
		if (space != null) {
			d.put("totalSpace", space[0]);
			d.put("freeSpace", space[1]);
		}
		return d;
	}

	private List<JSONObject> devices(Collection<JSONObject> items) {
		items.forEach(this::state);
		return new ArrayList<>(items);
	}

	private JSONObject byAddress(JSONObject p) {
		Object ip = !empty(p.get("deviceIP")) ? p.get("deviceIP") : p.get("ip");
		for (JSONObject d : table("device").values()) {
			if (d.getString("ip").equals(String.valueOf(ip)) && (empty(p.get("deviceType"))
					|| d.getString("deviceType").equals(p.getString("deviceType")))) {
				return d;
			}
		}
		return null;
	}

	private JSONObject addDevice(JSONObject p) {
		if (empty(p.get("ip")) && empty(p.get("deviceIP"))) {
			throw new Refusal(MISSING);
		}
		need(p, "deviceType");
		if (!p.getString("deviceType").matches("[1-6]")) {
			throw new Refusal(MISSING);
		}
		if (byAddress(p) != null) {
			throw new Refusal(EXISTS);
		}
		JSONObject d = new JSONObject(true);
		normalize(p, d);
		d.remove("deviceID");
		if (d.getIntValue("deviceType") == 6) {
			d.put("Volume", JSONArray.parseArray("[{\"volumeID\":\"1\",\"volumeName\":\"volume1\",\"totalSize\":1048576},"
					+ "{\"volumeID\":\"2\",\"volumeName\":\"volume2\",\"totalSize\":2097152}]"));
		}
		put("device", d);
		// each device is also a service with its network lines (DEVICE_NETWORK_ZONE_LIST)
		put("service", rec("serviceIndexCode", d.get("deviceID"), "networkZoneMapList", new JSONArray()));
		return state(d);
	}

	private JSONObject deviceOf(JSONObject p) {
		JSONObject d = !empty(p.get("deviceID")) ? table("device").get(p.getString("deviceID")) : byAddress(p);
		if (d == null) {
			throw new Refusal(NO_DEVICE);
		}
		return d;
	}

	private void devices() {
		on(API.DEVICE_ADD, p -> rec("deviceID", addDevice(p).get("deviceID")));
		on(API.DEVICE_ADD_BATCH, p -> {
			JSONArray result = new JSONArray();
			JSONArray list = p.getJSONArray("Device");
			for (int i = 0; list != null && i < list.size(); i++) {
				JSONObject item = list.getJSONObject(i);
				JSONObject r = rec("deviceIP", item.get("deviceIP"), "deviceName", item.get("deviceName"));
				try {
					r.put("deviceID", addDevice(item).get("deviceID"));
					r.put("errorCode", "0");
				} catch (Refusal e) {
					r.put("errorCode", e.code);
				}
				result.add(r);
			}
			return rec("Result", result);
		});
		on(API.DEVICE_DELETE, p -> {
			delete("device", p);
			fixedState.remove(p.getString("deviceID"));
			table("service").remove(p.getString("deviceID"));
			return new JSONObject();
		});
		on(API.DEVICE_DETAIL, p -> state(find("device", p.get("deviceID"))));
		on(API.DEVICE_UPDATE, p -> {
			need(p, "deviceID");
			normalize(p, find("device", p.get("deviceID")));
			return new JSONObject();
		});
		on(API.DEVICE_DEVICEEX, p -> {
			normalize(p, deviceOf(p));
			return new JSONObject();
		});
		on(API.DEVICE_DEVICECONDITION, p -> state(deviceOf(p)));
		on(API.DEVICE_DEVICESYNCHRONIZED, p -> {
			need(p, "deviceIP", "deviceType");
			JSONObject d = byAddress(p);
			if (d == null) {
				d = addDevice(p);
			} else {
				normalize(p, d);
			}
			return rec("deviceID", d.get("deviceID"), "deviceIP", d.get("deviceIP"), "port", d.get("port"),
					"deviceType", d.get("deviceType"));
		});
		on(API.DEVICE_LIST, p -> page(devices(filter(table("device").values(), p, "deviceType", "domainID")), p, "Device"));
		on(API.DEVICE_ONLINE_DETECTION, p -> {
			need(p, "deviceIP", "port");
			boolean up = reachable(p.get("deviceIP"), p.get("port"));
			boolean withKey = !empty(p.get("ak"));
			return rec("userState", !up ? 3 : empty(p.get("password")) ? 2 : 1,
					"akskState", !withKey ? 0 : !up ? 3 : empty(p.get("sk")) ? 2 : 1);
		});
		// the other CVRs, spares of the given one
		on(API.CVR_NPLUSONE, p -> {
			List<JSONObject> cvrs = table("device").values().stream()
					.filter(d -> Integer.valueOf(6).equals(d.getInteger("deviceType")) && !d.getString("deviceID").equals(p.getString("deviceID")))
					.collect(Collectors.toList());
			return page(cvrs, p, "DeviceList");
		});
	}

	// ---- domains and their devices ----

	private List<JSONObject> inDomain(Object domainID, int... types) {
		return devices(table("device").values().stream().filter(d -> d.getString("domainID").equals(String.valueOf(domainID))
				&& (types.length == 0 || d.getIntValue("deviceType") == types[0] || d.getIntValue("deviceType") == types[types.length - 1]))
				.collect(Collectors.toList()));
	}

	private JSONObject distinct(List<JSONObject> items, String key) {
		return rec("list", new JSONArray(items.stream().map(o -> o.get(key)).filter(v -> v != null).distinct().collect(Collectors.toList())));
	}

	private void domains() {
		on(API.DOMAIN_CREATE, p -> {
			need(p, "domainName");
			if (table("domain").values().stream().anyMatch(d -> d.getString("domainName").equals(p.getString("domainName")))) {
				throw new Refusal(EXISTS);
			}
			JSONObject d = add("domain", p);
			d.put("type", p.getInteger("devType"));
			return rec("domainID", d.get("domainID"));
		});
		on(API.DOMAIN_UPDATE, p -> update("domain", p));
		on(API.DOMAIN_DELETE, p -> {
			delete("domain", p);
			inDomain(p.get("domainID")).forEach(d -> d.put("domainID", ""));
			return new JSONObject();
		});
		on(API.DOMAIN_LIST, lister("domain", "Domain", "type"));
		on(API.DOMAIN_DEVICE_ADD, p -> {
			need(p, "domainID", "deviceID");
			find("domain", p.get("domainID"));
			find("device", p.get("deviceID")).put("domainID", p.getString("domainID"));
			return new JSONObject();
		});
		on(API.DOMAIN_DEVICE_DELETE, p -> {
			need(p, "domainID", "deviceID");
			JSONObject d = find("device", p.get("deviceID"));
			if (!p.getString("domainID").equals(d.getString("domainID"))) {
				throw new Refusal(UNKNOWN);
			}
			d.put("domainID", "");
			return new JSONObject();
		});
		on(API.DOMAIN_DEVICE_LIST, p -> {
			need(p, "domainID");
			return page(inDomain(p.get("domainID")), p, "Device");
		});
		on(API.DOMAIN_DEVICE_NOTINDOMAIN, p -> page(filter(inDomain(""), p, "deviceType", "ip"), p, "Device"));
		on(API.DOMAIN_NVR_LIST, p -> page(inDomain(p.get("domainID"), 5, 6), p, "Device"));
		on(API.DOMAIN_NVR_UPDATE_LIST, p -> page(inDomain(find("pool", p.get("poolID")).get("domainID"), 5, 6), p, "Device"));
		on(API.DOMAIN_CVRVOLUMELIST, p -> {
			List<JSONObject> volumes = new ArrayList<>();
			for (JSONObject d : inDomain(p.get("domainID"), 6)) {
				JSONArray v = d.getJSONArray("Volume");
				for (int i = 0; v != null && i < v.size(); i++) {
					JSONObject vol = rec("deviceID", d.get("deviceID"), "deviceIP", d.get("ip"));
					vol.putAll(v.getJSONObject(i));
					volumes.add(vol);
				}
			}
			return page(volumes, p, "Volume");
		});
		on(API.DOMAIN_CVR_DATA_BACK, p -> {
			find("device", p.get("deviceID"));
			put("cvrDataBack", rec("deviceID", p.get("deviceID"), "byEnable", p.get("byEnable"), "byDelData", p.get("byDelData")));
			return new JSONObject();
		});
		on(API.DOMAIN_GET_CVR_DATA_BACK, p -> {
			find("device", p.get("deviceID"));
			JSONObject o = table("cvrDataBack").get(p.getString("deviceID"));
			return o != null ? o : rec("deviceID", p.get("deviceID"), "byEnable", 0, "byDelData", 0);
		});
		// pool options of a domain: the classes are the types of its devices
		on(API.DOMAIN_POOLCLASS, p -> distinct(inDomain(find("domain", p.get("domainID")).get("domainID")), "deviceType"));
		on(API.DOMAIN_POOLTYPE, p -> rec("list", poolOptions.get("poolType")));
		on(API.DOMAIN_POOLCOVER, p -> rec("securityStrategy", poolOptions.get("securityStrategy"), "coverStrategy", poolOptions.get("coverStrategy")));
		on(API.DOMAIN_POOLMAP_LIST, p -> page(filter(table("pool").values(), p, "domainID").stream()
				.filter(o -> !empty(o.get("mapPool"))).collect(Collectors.toList()), p, "Pool"));
	}

	// ---- pools ----

	/**
	 * DevInfo of a pool from the device pools it is made of (DevPool or devPoolInfo items). Sizes in MB: a pStor
	 * devPoolInfo size comes in GB; a pStor item without size is asked of the device.
	 */
	private JSONArray devInfo(JSONArray devPools, Object poolName) {
		JSONArray out = new JSONArray();
		for (int i = 0; devPools != null && i < devPools.size(); i++) {
			JSONObject dp = devPools.getJSONObject(i);
			Object deviceID = dp.containsKey("deviceID") ? dp.get("deviceID") : dp.get("devID");
			JSONObject d = find("device", deviceID);
			Object size = dp.containsKey("totalSize") ? dp.get("totalSize") : dp.get("poolSize");
			boolean pstor = d.getIntValue("deviceType") == 4;
			Object devPoolID = dp.containsKey("devPoolID") ? dp.get("devPoolID") : dp.containsKey("hcsPoolID") ? dp.get("hcsPoolID") : dp.get("poolID");
			long mb = size != null ? Long.parseLong(size.toString()) * (pstor && dp.containsKey("devID") ? 1024 : 1)
					: pstor ? PStorStub.sizeMB(d.getString("ip"), String.valueOf(devPoolID)) : 0;
			out.add(rec("deviceID", deviceID, "deviceIP", d.get("ip"),
					"devPoolID", devPoolID, "devPoolName", dp.containsKey("devPoolName") ? dp.get("devPoolName") : poolName, "totalSize", mb));
		}
		return out;
	}

	private JSONObject createPool(JSONObject p, String devPoolKey) {
		need(p, "poolName", "domainID");
		find("domain", p.get("domainID"));
		if (table("pool").values().stream().anyMatch(o -> o.getString("poolName").equals(p.getString("poolName")))) {
			throw new Refusal(EXISTS);
		}
		JSONArray info = devInfo(p.getJSONArray(devPoolKey), p.get("poolName"));
		JSONObject pool = add("pool", p);
		pool.put("DevInfo", info);
		int size = p.getInteger("poolSize") != null ? p.getInteger("poolSize")
				: info.stream().mapToInt(o -> ((JSONObject) o).getIntValue("totalSize")).sum();
		pool.put("poolSize", size);
		pool.put("freeSize", size);
		pool.putIfAbsent("status", 1);
		return pool;
	}

	private void pools() {
		on(API.POOL_CREATE, p -> rec("poolID", createPool(p, "DevPool").get("poolID")));
		on(API.POOL_FROMNEWHCSPOOL, p -> rec("poolID", createPool(p, "devPoolInfo").get("poolID")));
		on(API.POOL_CREATEPOOLBATCH, p -> {
			JSONArray result = new JSONArray();
			JSONArray list = p.getJSONArray("Pool");
			for (int i = 0; list != null && i < list.size(); i++) {
				JSONObject item = list.getJSONObject(i);
				JSONObject r = rec("poolName", item.get("poolName"));
				try {
					r.put("poolID", createPool(item, "DevPool").get("poolID"));
					r.put("errorCode", "0");
				} catch (Refusal e) {
					r.put("errorCode", e.code);
				}
				result.add(r);
			}
			return rec("Result", result);
		});
		on(API.POOL_UPDATE, p -> {
			need(p, "poolID");
			JSONObject pool = find("pool", p.get("poolID"));
			JSONArray info = p.containsKey("DevPool") ? devInfo(p.getJSONArray("DevPool"), pool.get("poolName")) : null;
			pool.putAll(p);
			if (info != null) {
				pool.put("DevInfo", info);
			}
			return new JSONObject();
		});
		on(API.POOL_DELETE, p -> delete("pool", p));
		on(API.POOL_DETAIL, p -> find("pool", p.get("poolID")));
		on(API.POOL_LIST, p -> {
			JSONObject q = new JSONObject(p);
			q.put("poolClassifications", p.get("poolClass"));
			List<JSONObject> pools = filter(table("pool").values(), q, "domainID", "status", "poolClassifications", "poolType").stream()
					.filter(o -> empty(p.get("notDeviceID")) || !String.valueOf(o.get("DevInfo")).contains("\"" + p.get("notDeviceID") + "\""))
					.collect(Collectors.toList());
			return page(pools, p, "Pool");
		});
		// device pools (seeded as "devPool", or kept by the HCS and pStor stand-ins of its devices) that no platform pool is made of yet
		on(API.POOL_POOLTOCREATELIST, p -> {
			List<JSONObject> devPools = new ArrayList<>(table("devPool").values());
			for (JSONObject d : table("device").values()) {
				List<String> ids = HcsStub.poolIDs(d.getString("ip"));
				ids.addAll(PStorStub.poolIDs(d.getString("ip")));
				ids.forEach(id -> devPools.add(rec("devPoolID", id, "deviceType", d.get("deviceType"),
						"DevPool", new JSONArray(List.of(rec("deviceID", d.get("deviceID"), "devPoolID", id))))));
			}
			Set<String> used = new HashSet<>();
			for (JSONObject pool : table("pool").values()) {
				JSONArray info = pool.getJSONArray("DevInfo");
				for (int i = 0; info != null && i < info.size(); i++) {
					used.add(info.getJSONObject(i).get("deviceID") + "/" + info.getJSONObject(i).get("devPoolID"));
				}
			}
			return page(devPools.stream().filter(o -> {
				JSONObject dp = o.getJSONArray("DevPool").getJSONObject(0);
				return !used.contains(dp.get("deviceID") + "/" + dp.get("devPoolID"));
			}).collect(Collectors.toList()), p, "Pool");
		});
		on(API.POOL_POOLNAMEVALIDITY, p -> {
			need(p, "poolName");
			if (table("pool").values().stream().anyMatch(o -> o.getString("poolName").equals(p.getString("poolName")))) {
				throw new Refusal(EXISTS);
			}
			return new JSONObject();
		});
		on(API.POOL_OPTIONS_POOLCLASS, routes.get(API.DOMAIN_POOLCLASS.getPath()));
		on(API.POOL_OPTIONS_SECURITYANDCOVER, routes.get(API.DOMAIN_POOLCOVER.getPath()));
		// capacity of a domain: the free space (MB) of its devices
		on(API.POOL_OPTIONS_CAPACITY, p -> rec("capacity", inDomain(find("domain", p.get("domainID")).get("domainID")).stream()
				.mapToLong(d -> d.getLongValue("freeSpace")).sum()));
	}

	// ---- recording plans (live and history), by cameraID ----

	private static final List<String> DAYS = java.util.Arrays.asList("Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
			"Saturday", "Sunday");

	/** Time ranges [{day,startTime,endTime,recordType}] as the detail's schedule: X<day> then 8 slots T<hh_mm_hh_mm_type>. */
	private static String scheduleText(Object ranges) {
		StringBuilder sb = new StringBuilder();
		for (int d = 1; d <= 7; d++) {
			sb.append('X').append(d);
			int used = 0;
			for (Object r : ranges instanceof JSONArray ? (JSONArray) ranges : new JSONArray()) {
				JSONObject t = (JSONObject) r;
				if (DAYS.indexOf(t.getString("day")) + 1 == d) {
					Object type = empty(t.get("recordType")) ? 0 : t.get("recordType");
					sb.append('T').append(t.getString("startTime").substring(0, 5).replace(':', '_')).append('_')
							.append(t.getString("endTime").substring(0, 5).replace(':', '_')).append('_').append(type);
					used++;
				}
			}
			for (; used < 8; used++) {
				sb.append("T00_00_00_00_0");
			}
		}
		return sb.toString();
	}

	private JSONObject createPlan(String table, JSONObject p) {
		need(p, "serialID", "poolID");
		JSONObject o = new JSONObject(true);
		o.putAll(p);
		String[][] names = { { "serialID", "cameraID" }, { "serialName", "cameraName" }, { "directToCamera", "isDirect" },
				{ "repoolID", "replicationPoolID" }, { "record", "isRecord" }, { "beginDate", "beginTime" } };
		for (String[] n : names) {
			if (p.containsKey(n[0])) {
				o.put(n[1], p.get(n[0]));
			}
		}
		o.put("schedule", scheduleText(p.get("TimeRange")));
		if (p.containsKey("ExexTimeRange")) {
			o.put("executeSchedule", scheduleText(p.get("ExexTimeRange")));
		}
		o.put("planSetup", 1);
		JSONObject old = table(table).get(p.getString("serialID"));
		if (old != null) {
			old.putAll(o);
		} else {
			// a new plan records normally; unset numbers read 0
			JSONObject fresh = rec("streamType", 0, "replication", 0, "isRecord", 0, "defence", 0, "preRecord", 0, "delayRecord", 0,
					"recordStatus", 1, "streamStatus", 1, "accessStatus", 1);
			fresh.putAll(o);
			put(table, fresh);
		}
		return new JSONObject();
	}

	private void plans() {
		String[] keys = { "streamStatus", "accessStatus", "cameraName", "recordStatus", "poolID", "deviceIP", "cameraIP", "cameraID",
				"planSetup", "planFrom", "isDirect" };
		on(API.PLAN_RECORD_CREATE, p -> createPlan("recordPlan", p));
		on(API.PLAN_RECORD_CREATE_HIS, p -> createPlan("hisRecordPlan", p));
		on(API.PLAN_RECORD_DEL, p -> delete("recordPlan", rec("cameraID", p.get("serialID"))));
		on(API.PLAN_RECORD_DEL_HIS, p -> delete("hisRecordPlan", rec("cameraID", p.get("serialID"))));
		on(API.PLAN_DETAIL, p -> find("recordPlan", p.get("cameraID")));
		on(API.PLAN_DETAIL_HIS, p -> find("hisRecordPlan", p.get("cameraID")));
		on(API.PLAN_LIST, lister("recordPlan", "RecordPlan", keys));
		on(API.PLAN_EX_LIST, lister("recordPlan", "RecordPlan", keys));
		on(API.PLAN_LIST_HIS, lister("hisRecordPlan", "HisRecordPlan", keys));
		on(API.PLAN_EX_LIST_HIS, lister("hisRecordPlan", "HisRecordPlan", keys));
		on(API.ACCESS_TOTAL, p -> rec("recordPlan", table("recordPlan").size(), "hisRecordPlan", table("hisRecordPlan").size(),
				"total", table("recordPlan").size() + table("hisRecordPlan").size()));
	}

	// ---- encoders and their camera nodes (one per channel; cameranodeAdded 2 = added to plans, 1 = not) ----

	private void channels(JSONObject enc) {
		int n = enc.getIntValue("channelNum");
		table("cameraNode").values().removeIf(c -> enc.get("id").equals(c.get("id")) && c.getIntValue("cameranodeChannel") > n);
		for (int ch = 1; ch <= n; ch++) {
			JSONObject node = table("cameraNode").get(enc.get("id") + "_" + ch);
			if (node == null) {
				node = put("cameraNode", rec("cameranodeID", enc.get("id") + "_" + ch, "id", enc.get("id"), "cameranodeChannel", ch,
						"cameranodeName", enc.get("cameraName") + "_" + ch, "cameranodeAdded", 1, "cameranodePlanned", 0));
			}
			node.put("cameraIP", enc.get("cameraIP"));
			node.put("cameraPort", enc.get("cameraPort"));
		}
	}

	private void cameras() {
		on(API.PLAN_DEVICE_ADD, p -> {
			need(p, "cameraIP", "cameraPort", "channelNum");
			JSONObject enc = new JSONObject(true);
			enc.putAll(p);
			if (empty(p.get("id"))) {
				enc.remove("id");
			} else if (table("encoder").containsKey(p.getString("id"))) {
				throw new Refusal(EXISTS);
			}
			channels(put("encoder", enc));
			return rec("id", enc.get("id"));
		});
		on(API.PLAN_DEVICE_EDIT, p -> {
			update("encoder", p);
			channels(find("encoder", p.get("id")));
			return new JSONObject();
		});
		on(API.PLAN_DEVICE_ELETE, p -> {
			delete("encoder", p);
			table("cameraNode").values().removeIf(c -> p.getString("id").equals(c.get("id")));
			return new JSONObject();
		});
		on(API.PLAN_DEVICE_LIST, lister("encoder", "Camera", "id", "cameraIP", "cameraPort", "cameraProtocol", "cameraName"));
		on(API.PLAN_CAMERA_ADD, p -> {
			need(p, "cameranodeID");
			JSONObject node = find("cameraNode", p.get("cameranodeID"));
			node.putAll(p);
			node.put("cameranodeAdded", 2);
			return new JSONObject();
		});
		on(API.PLAN_CAMERA_UPDATE, p -> update("cameraNode", p));
		on(API.PLAN_CAMERA_DELETE, p -> {
			need(p, "cameranodeID");
			find("cameraNode", p.get("cameranodeID")).put("cameranodeAdded", 1);
			return new JSONObject();
		});
		on(API.PLAN_CAMERA_LIST, lister("cameraNode", "CameraNode", "id", "cameranodeID", "cameranodeName", "cameraIP", "cameraPort",
				"cameranodeChannel", "cameranodeZone", "cameranodeAdded"));
	}

	// ---- plans the platform keeps per camera (seeded "camera" and "org" records) and plan templates ----

	/** A camera's plans of each type: the stored ones, else an empty one (status "0"). */
	private JSONArray vos(JSONObject cam, String key, String... types) {
		JSONArray stored = cam.getJSONArray(key);
		JSONArray out = new JSONArray();
		for (String t : types) {
			JSONObject vo = stored == null ? null : (JSONObject) stored.stream()
					.filter(o -> t.equals(((JSONObject) o).getString("type"))).findFirst().orElse(null);
			out.add(vo != null ? vo : rec("type", t, "status", "0", "enable", false));
		}
		return out;
	}

	private JSONObject planView(JSONObject cam, boolean his, boolean flat) {
		JSONObject o = rec("cameraIndexCode", cam.get("cameraIndexCode"), "cameraName", cam.get("cameraName"));
		String key = his ? "hisStorageVOList" : "storageVOList";
		JSONArray list = his ? vos(cam, key, "0") : vos(cam, key, "0", "1");
		o.put(key, list);
		// the worst of its plans: 2 (one failed), 1 (configured), 0 (none)
		o.put("status", list.stream().map(v -> ((JSONObject) v).getString("status")).reduce("0", (a, b) -> a.compareTo(b) >= 0 ? a : b));
		if (flat) {
			list.stream().map(v -> (JSONObject) v).filter(v -> !"0".equals(v.getString("status"))).findFirst().ifPresent(o::putAll);
			o.putIfAbsent("type", his ? "0" : "1");
		}
		return o;
	}

	/** Copies the names and schedules of the plan's templates into it (empty when unknown); false when its template is unknown. */
	private boolean schedule(JSONObject vo) {
		JSONObject t = table("template").get(vo.getString("templateId"));
		JSONObject e = table("template").get(String.valueOf(vo.get("execTemplateId")));
		vo.put("templateName", t == null ? "" : t.get("name"));
		vo.put("timeRange", t == null ? new JSONArray() : t.get("timeRange"));
		if (vo.containsKey("execTemplateId")) {
			vo.put("execTemplateName", e == null ? "" : e.get("name"));
			vo.put("execTimeRange", e == null ? new JSONArray() : e.get("timeRange"));
		}
		return t != null;
	}

	/**
	 * Keeps the plan of that type: status 1 with its template's schedule, or 2 (failed, answered as such) when
	 * the template is unknown; retention (planLastTime) 30 days unless given. A plan sent as unconfigured
	 * (status "0", e.g. copied) leaves none.
	 */
	private JSONObject send(JSONObject p, String key, String defType) {
		need(p, "cameraIndexCode");
		JSONObject cam = find("camera", p.get("cameraIndexCode"));
		JSONObject vo = new JSONObject(true);
		vo.putAll(p);
		vo.remove("cameraIndexCode");
		vo.putIfAbsent("type", defType);
		vo.put("type", vo.getString("type"));
		if (!"0".equals(vo.getString("status"))) {
			need(p, "templateId");
		}
		JSONArray list = cam.getJSONArray(key) == null ? new JSONArray() : cam.getJSONArray(key);
		list.removeIf(o -> vo.getString("type").equals(((JSONObject) o).getString("type")));
		cam.put(key, list);
		if ("0".equals(vo.getString("status"))) {
			return rec("result", "0");
		}
		if (key.startsWith("his")) {
			vo.putIfAbsent("execTemplateId", vo.get("templateId"));
		}
		vo.put("status", schedule(vo) ? "1" : "2");
		vo.putIfAbsent("enable", true);
		vo.putIfAbsent("planLastTime", 30);
		list.add(vo);
		return rec("result", "1".equals(vo.getString("status")) ? "0" : UNKNOWN);
	}

	/** The cameras' plans on template id (as schedule or execution schedule); drop = remove them. */
	private List<JSONObject> plansUsing(String id, boolean drop) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : table("camera").values()) {
			for (String key : new String[] { "storageVOList", "hisStorageVOList" }) {
				JSONArray list = c.getJSONArray(key);
				if (list != null) {
					List<JSONObject> using = list.stream().map(o -> (JSONObject) o)
							.filter(vo -> id.equals(vo.getString("templateId")) || id.equals(vo.getString("execTemplateId"))).collect(Collectors.toList());
					out.addAll(using);
					if (drop) {
						list.removeAll(using);
					}
				}
			}
		}
		return out;
	}

	private JSONObject clear(JSONObject p, String key) {
		need(p, "cameraIndexCode");
		JSONObject cam = find("camera", p.get("cameraIndexCode"));
		JSONArray list = cam.getJSONArray(key);
		if (list != null) {
			list.removeIf(o -> empty(p.get("type")) || p.getString("type").equals(((JSONObject) o).getString("type")));
		}
		return rec("list", new JSONArray(List.of(rec("cameraIndexCode", p.get("cameraIndexCode"), "type", p.get("type"), "result", 0))));
	}

	private List<JSONObject> camerasOf(JSONObject p) {
		String org = p.getString("orgIndexCode");
		List<JSONObject> cams = table("camera").values().stream()
				.filter(c -> empty(org) || "1".equals(p.getString("isAllSearch")) || Boolean.TRUE.equals(p.get("isAllSearch"))
						|| org.equals(c.getString("orgIndexCode")) || !table("org").containsKey(org))
				.filter(c -> empty(p.get("condition")) || String.valueOf(c.get("cameraName")).contains(p.getString("condition")))
				.collect(Collectors.toList());
		return cams.stream().filter(c -> empty(p.get("status")) || p.getString("status").equals(planView(c, false, false).getString("status")))
				.collect(Collectors.toList());
	}

	private void platformPlans() {
		on(API.SEND_PLATFORM_PLAN, p -> send(p, "storageVOList", "1"));
		on(API.SEND_PLATFORM_HISPLAN, p -> send(p, "hisStorageVOList", "0"));
		on(API.CLEAR_PLATFORM_PLAN, p -> clear(p, "storageVOList"));
		on(API.CLEAR_PLATFORM_HISPLAN, p -> clear(p, "hisStorageVOList"));
		on(API.DETAIL_PLATFORM_PLAN, p -> planView(find("camera", p.get("cameraIndexCode")), false, false));
		on(API.DETAIL_PLATFORM_HISPLAN, p -> planView(find("camera", p.get("cameraIndexCode")), true, false));
		on(API.SIMPLE_PLATFORM_PLAN, p -> planView(find("camera", p.get("cameraIndexCode")), false, true));
		on(API.SIMPLE_PLATFORM_HISPLAN, p -> planView(find("camera", p.get("cameraIndexCode")), true, true));
		// result 0: the plan of that type is now enabled; 1: the camera has none
		on(API.PLAN_ENABLE, p -> {
			JSONArray out = new JSONArray();
			JSONArray list = p.getJSONArray("list");
			for (int i = 0; list != null && i < list.size(); i++) {
				JSONObject c = list.getJSONObject(i);
				JSONObject cam = table("camera").get(c.getString("cameraIndexCode"));
				String type = c.getString("type");
				JSONObject vo = cam == null ? null : (JSONObject) vos(cam, "storageVOList", type == null ? "1" : type).get(0);
				boolean has = vo != null && !"0".equals(vo.getString("status"));
				if (has) {
					vo.put("enable", c.containsKey("enable") ? c.get("enable") : true);
				}
				out.add(rec("cameraIndexCode", c.get("cameraIndexCode"), "type", type, "result", has ? 0 : 1));
			}
			return rec("list", out);
		});
		on(API.RECORDPLANLIST, p -> page(camerasOf(p).stream().map(c -> planView(c, false, false)).collect(Collectors.toList()), p, "list"));
		on(API.RECORDPLANDETAILLIST, p -> page(table("camera").values().stream().map(c -> planView(c, false, false)).collect(Collectors.toList()), p, "list"));
		on(API.HISRECORDPLANDETAILLIST, p -> page(table("camera").values().stream().map(c -> planView(c, true, false)).collect(Collectors.toList()), p, "list"));
		on(API.CAMERABILITY, p -> find("camera", p.get("cameraIndexCode")));
		// the camera's own schedule (seeded as its "deviceTemplate"), else unknown
		on(API.GET_TEMPLATE_DEVICE, p -> {
			JSONObject t = find("camera", p.get("cameraIndexCode")).getJSONObject("deviceTemplate");
			if (t == null) {
				throw new Refusal(UNKNOWN);
			}
			return t;
		});
		on(API.GET_ORGTREE, p -> rec("list", new JSONArray(new ArrayList<>(filter(table("org").values(), p, "pId")))));
		on(API.SEARCH_ORGTREE, p -> {
			need(p, "condition");
			return rec("list", new JSONArray(table("org").values().stream()
					.filter(o -> String.valueOf(o.get("orgName")).contains(p.getString("condition"))).collect(Collectors.toList())),
					"cameraList", new JSONArray(new ArrayList<>(camerasOf(rec("condition", p.get("condition"))))));
		});
		on(API.GET_STATISTICS, p -> {
			need(p, "orgIndexCode");
			List<JSONObject> cams = camerasOf(rec("orgIndexCode", p.get("orgIndexCode")));
			long configured = cams.stream().filter(c -> "1".equals(planView(c, false, false).getString("status"))).count();
			return rec("total", cams.size(), "configured", configured, "unconfigured", cams.size() - configured);
		});

		on(API.SAVE_PLAN_TEMPLATE, p -> {
			need(p, "name", "timeRange");
			if (table("template").values().stream().anyMatch(t -> t.getString("name").equals(p.getString("name")))) {
				throw new Refusal(EXISTS);
			}
			// numeric ids after the built-in ones (1-4)
			JSONObject t = new JSONObject(true);
			t.putAll(p);
			t.put("id", Math.max(4, table("template").keySet().stream().filter(k -> k.matches("\\d+")).mapToInt(Integer::parseInt).max().orElse(0)) + 1);
			return rec("templateId", put("template", t).get("id"));
		});
		// the plans on the template take its new schedule
		on(API.UPDATE_PLAN_TEMPLATE, p -> {
			need(p, "templateId");
			JSONObject t = find("template", p.get("templateId"));
			if (table("template").values().stream().anyMatch(o -> o != t && o.getString("name").equals(p.getString("name")))) {
				throw new Refusal(EXISTS);
			}
			t.putAll(p);
			t.remove("templateId");
			plansUsing(t.getString("id"), false).forEach(this::schedule);
			return new JSONObject();
		});
		// the plans on the template go with it
		on(API.DEL_PLAN_TEMPLATE, p -> {
			delete("template", rec("id", p.get("templateId")));
			plansUsing(p.getString("templateId"), true);
			return new JSONObject();
		});
		on(API.LIST_PLAN_TEMPLATE, lister("template", "list", "name"));
		on(API.ONE_PLAN_TEMPLATE, p -> find("template", p.get("templateId")));
		on(API.GET_TEMPLATE_USAGE, p -> {
			String id = find("template", p.get("templateId")).getString("id");
			return rec("hasUsed", plansUsing(id, false).isEmpty() ? "0" : "1");
		});
	}

	// ---- network zones, cluster nodes, network adapters and bonds, NTP, VOD servers ----

	private boolean ipInUse(String ip) {
		return table("clusterNode").containsKey(ip) || table("adapter").values().stream().anyMatch(a -> ip.equals(a.getString("ip")))
				|| table("bond").values().stream().anyMatch(b -> ip.equals(b.getString("ip")))
				|| table("clusterNode").values().stream().anyMatch(n -> String.valueOf(n.get("virtualIP")).equals(ip));
	}

	private JSONObject self() {
		return table("clusterNode").computeIfAbsent(host, h -> rec("ip", h));
	}

	private void others() {
		on(API.NETWORK_ZONE_LIST, lister("netZone", "list", "netZoneName"));
		on(API.DEVICE_NETWORK_ZONE_LIST, lister("service", "list", "serviceIndexCode"));
		on(API.EDIT_NETWORK_ZONE_LIST, p -> {
			need(p, "serviceIndexCode");
			find("service", p.get("serviceIndexCode")).put("networkZoneMapList", p.get("networkZoneMapList"));
			return new JSONObject();
		});

		on(API.CLUSTER_LIST, p -> rec("list", new JSONArray(new ArrayList<>(list("clusterNode")))));
		on(API.CLUSTER_NODEINFO, p -> {
			if (self().getBooleanValue("fault")) {
				throw new Refusal(NODE_ERR);
			}
			return self();
		});
		on(API.CLUSTER_NODETIME, p -> {
			need(p, "time");
			self().put("time", p.get("time"));
			return new JSONObject();
		});
		on(API.CLUSTER_HOSTNAME, p -> {
			need(p, "name");
			self().put("hostName", p.get("name"));
			return new JSONObject();
		});
		on(API.CLUSTER_SETBACKUPPATH, p -> {
			need(p, "backup_path");
			// the path comes with its backslashes doubled
			self().put("backup_path", p.getString("backup_path").replace("\\\\", "\\"));
			return new JSONObject();
		});
		on(API.CLUSTER_GETBACKUPPATH, p -> rec("backup_path", self().get("backup_path")));
		on(API.CLUSTER_HA, p -> {
			need(p, "masterIP", "masterName", "backupIP", "backupName", "ipList");
			self().put("ha", p);
			return new JSONObject();
		});
		on(API.CLUSTER_VIRTUALIP, p -> {
			need(p, "virtualIP");
			if (!p.getString("virtualIP").equals(self().get("virtualIP")) && ipInUse(p.getString("virtualIP"))) {
				throw new Refusal(IN_USE);
			}
			self().put("virtualIP", p.get("virtualIP"));
			self().put("networkMask", p.get("networkMask"));
			return new JSONObject();
		});
		on(API.CLUSTER_VIRTUALIPAVAILABLE, p -> {
			need(p, "ip");
			return rec("state", ipInUse(p.getString("ip")) ? 0 : 1);
		});
		on(API.SAM_NODELIST, lister("samNode", "list"));

		on(API.NET_BOND, p -> rec("list", new JSONArray(new ArrayList<>(list("bond")))));
		on(API.NET_NOBOND, p -> rec("list", new JSONArray(table("adapter").values().stream()
				.filter(a -> table("bond").values().stream().noneMatch(b -> ("," + b.get("networkAdapter") + ",").contains("," + a.get("networkAdapter") + ",")))
				.collect(Collectors.toList()))));
		on(API.BOND_CREATE, p -> {
			need(p, "mode", "networkAdapter");
			for (String a : p.getString("networkAdapter").split(",")) {
				find("adapter", a.trim());
			}
			JSONObject b = new JSONObject(true);
			b.putAll(p);
			b.put("bondName", "bond" + table("bond").size());
			while (table("bond").containsKey(b.getString("bondName"))) {
				b.put("bondName", b.getString("bondName") + "_");
			}
			return rec("bondName", put("bond", b).get("bondName"));
		});
		on(API.BOND_DELETE, p -> delete("bond", p));
		on(API.NET_NODEIP, p -> {
			need(p, "ip", "networkAdapter");
			JSONObject a = table("adapter").containsKey(p.getString("networkAdapter")) ? table("adapter").get(p.getString("networkAdapter"))
					: find("bond", p.get("networkAdapter"));
			p.remove("networkAdapter");
			a.putAll(p);
			return new JSONObject();
		});
		on(API.IP_AVAILABLE, p -> {
			need(p, "ip");
			return rec("state", ipInUse(p.getString("ip")) ? 0 : 1);
		});

		on(API.CONFIG_NTP_GET, p -> ntp);
		on(API.CONFIG_NTP_SET, p -> {
			if ("1".equals(p.getString("enable")) || Boolean.TRUE.equals(p.get("enable"))) {
				need(p, "ip");
			}
			ntp.putAll(p);
			return new JSONObject();
		});

		on(API.VOD_ADD, p -> {
			need(p, "ip", "port");
			return rec("id", add("vod", p).get("id"));
		});
		on(API.VOD_UPDATE, p -> update("vod", p));
		on(API.VOD_DELETE, p -> delete("vod", p));
		on(API.VOD_VIEW, p -> find("vod", p.get("id")));
		on(API.VOD_LIST, lister("vod", "list"));
	}
}
