// Stand-in for an HCS cloud-storage device (a cloud and its nodes), not product code.
package com.belsatia.stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Stand-in for an HCS cloud (type 1, 2 or 3) and its nodes, each on its own loopback address. GET /index.php with
 * the device command in `cmd` (URL-encoded GBK) or `apiParam` (spaces as `@=@`, Base64-URL when encrypted; apiKey is
 * not checked). The cloud and its management nodes (101/201/301) answer on 5120, storage nodes (100/200/300) on
 * 5119; HCS1 and HCS2 speak http, HCS3 https; nodes 100 and 200 also serve their model page on https port 2004.
 * Answers {"ret":"true", ...} with lists under "list" (item keys = the program's table columns), or
 * {"ret":"false","code":...}: 1 unknown command, 2 wrong AK or user, 3 unknown pool/bucket/domain.
 */
public class HcsStub extends StubServer {

	private static final Map<String, HcsStub> STARTED = new ConcurrentHashMap<>();
	/** Commands carrying the AK first (clouds 2 and 3), with their argument count when they do. */
	private static final Map<String, Integer> AK_ARGS = new LinkedHashMap<>();
	static {
		String[] p = ("--get_cvs_list 3 --get_cvm_list 3 --get_mds_list 3 --get_osd_list 3 --get_cva_list 3 --get_cluster_resource 1"
				+ " --get_domain_list 1 --get_domain_size_create_bucket 2 --get_pool_list 2 --create_pool 13 --modify_pool 11"
				+ " --get_pool_info 2 --create_bucket 13 --get_cluster_bucket_list 3 --modify_bucket_attr 11").split(" ");
		for (int i = 0; i < p.length; i += 2) {
			AK_ARGS.put(p[i], Integer.valueOf(p[i + 1]));
		}
	}
	private static final String POOL1 = "pool_name pool_type pool_cycle pool_rate disperse_type cover_type lock_limit pool_size transcoding_type transcoding_cycle img_modeling_type";
	private static final String POOL2 = "pool_name pool_type pool_cycle disperse_type cover_type lock_limit pool_size transcoding_type transcoding_cycle domain_id user_name user_level";
	private static final String BUCKET = "bucket_name user_name ec_n ec_m ec_k bucket_size bucket_cycle cover_type lock_limit description";
	/** The cluster's total and free space in MB (HCS1 answers in TB). */
	private static final long TOTAL_MB = 100L << 20, FREE_MB = 40L << 20;
	private static SSLContext ssl;

	private final int type;
	private final String ip, ak, sk, user, cloudId;
	/** Per address (the cloud's first): code, item (its row in the cloud's node list), tables and values. */
	private final Map<String, JSONObject> nodes = new LinkedHashMap<>();
	private final JSONArray pools = new JSONArray(), buckets = new JSONArray(), domains = new JSONArray();

	public HcsStub(int type, String ip, String ak, String sk, String user) {
		this.type = type;
		this.ip = ip;
		this.ak = ak;
		this.sk = sk;
		this.user = user;
		this.cloudId = "cloud-" + ip;
		node("", ip);
		for (int d = 1; d <= 2; d++) {
			domains.add(PlatformStub.rec("domain_id", "domain" + d, "domain_name", "domain " + d, "total_size", "2048",
					"free_size", "1024", "max_size_to_create_bucket", String.valueOf(1000 * d)));
		}
	}

	/** The stand-in started on this cloud or node address. */
	public static HcsStub at(String host) {
		return STARTED.get(host);
	}

	/** Adds a node (code 100/101, 200/201 or 300/301) with default disks, partitions, volumes, net cards. */
	public HcsStub node(String code, String nodeIp) {
		int n = nodes.size();
		String last = nodeIp.substring(nodeIp.lastIndexOf('.') + 1);
		JSONObject s = PlatformStub.rec("code", code, "model", "MODEL-" + code + "-" + last);
		s.put("item", item(code, nodeIp, n));
		JSONArray disk = new JSONArray(), part = new JSONArray(), vol = new JSONArray(), net = new JSONArray();
		for (int i = 1; i <= 2; i++) {
			disk.add(PlatformStub.rec("dev_name", "sd" + (char) ('a' + i), "serial_num", "SN" + last + "-" + i, "brand", "Brand",
					"location", "slot" + i, "group", "1", "is_stor_disk", "1", "capacity", "3815447", "status", "1", "rio", "3", "wio", "4"));
			part.add(PlatformStub.rec("mount_path", i == 1 ? "/" : "/data", "name", "sda" + i, "path", "/dev/sda" + i,
					"total_space", "102400", "free_space", "51200", "status", "1"));
			vol.add(type == 3
					? PlatformStub.rec("device_id", "dev" + last + "-" + i, "device_name", "vol" + i, "osd_id", "osd" + last,
							"belong_cloud", cloudId, "device_serial", "DS" + last + i, "device_location", "slot" + i, "device_type", "1",
							"init_status", "1", "device_status", "1", "device_online", "1", "block_size", "256", "total_size", "3815447",
							"free_size", "1907723", "format_progress", "100")
					: PlatformStub.rec("device_id", "dev" + last + "-" + i, "device_name", "vol" + i, "vs_id", "vs" + last,
							"device_type", "1", "init_status", "1", "device_status", "1", "device_online", "1", "block_size", "256",
							"total_block", "14904", "free_block", "7452", "format_progress", "100"));
			net.add(card("eth" + (i - 1), "", i));
		}
		net.add(card("eth2", nodeIp, 3));
		JSONObject bond = card("bond0", nodeIp.substring(0, nodeIp.lastIndexOf('.') + 1) + (100 + n), 4);
		bond.put("mode", "1");
		bond.put("slaves", "eth0,eth1");
		s.put("disk", disk);
		s.put("sys_partition", part);
		s.put("volume", vol);
		s.put("netcard", net);
		s.put("bond", new JSONArray(Arrays.asList(bond)));
		s.put("sysinfo", PlatformStub.rec("cpu_num", "8", "cpu_MHz", "2400", "cpu_usage", String.valueOf(10 + n), "total_mem", "16384",
				"used_mem", "4096", "mem_usage", "25", "net_in", "100", "net_out", "200"));
		s.put("deviceinfo", PlatformStub.rec("dev_id", "DEV" + last, "dev_location", "room 1", "dev_type", code, "dev_vendor", "Vendor",
				"hard_num", "HN" + last, "hardware_type", "x86", "local_ip", nodeIp, "local_time", "2024-01-01 00:00:00",
				"start_time", "2024-01-01 00:00:00"));
		nodes.put(nodeIp, s);
		return this;
	}

	/** A node's (or the cloud's) live state: item, disk, sys_partition, volume, netcard, bond, sysinfo, deviceinfo, model. */
	public JSONObject state(String host) {
		return nodes.get(host);
	}

	/** The pools (clouds 1 and 2) or buckets (cloud 3) as the device keeps them, to seed or inspect. */
	public JSONArray pools() {
		return type == 3 ? buckets : pools;
	}

	/** Seeds a pool (clouds 1 and 2) or a bucket (cloud 3) of that name and size in domain1. */
	public synchronized HcsStub pool(String name, String size) {
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		if (type == 3) {
			buckets.add(PlatformStub.rec("domain_id", "domain1", "bucket_name", name, "user_name", user, "ec_n", "4", "ec_m", "2", "ec_k", "1",
					"bucket_size", size, "bucket_cycle", "30", "free_size", size, "bucket_status", "1", "override_start_time", "", "create_time", now));
		} else {
			pools.add(PlatformStub.rec("pool_id", String.valueOf(pools.size() + 1), "pool_name", name, "pool_type", "1", "pool_cycle", "30",
					"pool_size", size, "free_size", size, "domain_id", "domain1", "pool_status", "1", "cover_time", "", "begin_time", now));
		}
		return this;
	}

	/** The ids of the pools or buckets of the cloud at host, as device pools; empty when no cloud is there. */
	public static List<String> poolIDs(String host) {
		HcsStub s = STARTED.get(host);
		List<String> ids = new ArrayList<>();
		if (s != null && s.ip.equals(host)) {
			synchronized (s) {
				s.pools().forEach(o -> ids.add(((JSONObject) o).getString(s.type == 3 ? "bucket_name" : "pool_id")));
			}
		}
		return ids;
	}

	/** Total and free space (MB) of the cloud at host, or null. */
	public static long[] space(String host) {
		HcsStub s = STARTED.get(host);
		return s != null && s.ip.equals(host) ? new long[] { TOTAL_MB, FREE_MB } : null;
	}

	/** Listens on the cloud's and the nodes' addresses. */
	public HcsStub start() throws Exception {
		for (Map.Entry<String, JSONObject> e : nodes.entrySet()) {
			String code = e.getValue().getString("code");
			listen(e.getKey(), code.endsWith("00") ? 5119 : 5120, type == 3 ? ssl() : null);
			if ("100".equals(code) || "200".equals(code)) {
				listen(e.getKey(), 2004, ssl());
			}
			STARTED.put(e.getKey(), this);
		}
		return this;
	}

	/** A self-signed certificate made at start. */
	private static synchronized SSLContext ssl() throws Exception {
		if (ssl == null) {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(2048);
			KeyPair kp = gen.generateKeyPair();
			X500Name name = new X500Name("CN=hcs-stand-in");
			Date now = new Date();
			Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
					BigInteger.valueOf(now.getTime()), now, new Date(now.getTime() + 86400000L * 3650), name, kp.getPublic())
					.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(null, null);
			ks.setKeyEntry("hcs", kp.getPrivate(), new char[0], new Certificate[] { cert });
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, new char[0]);
			ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
		}
		return ssl;
	}

	@Override
	protected void handle(HttpExchange exchange) throws Exception {
		String host = exchange.getLocalAddress().getAddress().getHostAddress();
		JSONObject node = nodes.get(host);
		if (exchange.getLocalAddress().getPort() == 2004) {
			reply(exchange, 200, "text/html", "<html><body><div><img/></div><h1>" + node.getString("model") + "&nbsp;</h1></body></html>");
			return;
		}
		String cli = null, raw = exchange.getRequestURI().getRawQuery();
		boolean api = false;
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			if (pair.startsWith("cmd=")) {
				cli = URLDecoder.decode(pair.substring(4), Charset.forName("GBK"));
			} else if (pair.startsWith("apiParam=")) {
				cli = URLDecoder.decode(pair.substring(9).replace("+", "%2B"), StandardCharsets.UTF_8);
				api = true;
				if (!cli.startsWith("-")) {
					byte[] b = Base64.getUrlDecoder().decode(cli);
					cli = new String(b, StandardCharsets.UTF_8);
					cli = cli.contains("\uFFFD") ? new String(b, Charset.forName("GBK")) : cli;
				}
			}
		}
		if (cli == null || !exchange.getRequestURI().getPath().equals("/index.php")) {
			reply(exchange, 404, "text/plain", "not found");
			return;
		}
		List<String> args = new ArrayList<>(Arrays.asList(api ? cli.split("@=@", -1) : cli.split(" ", -1)));
		String cmd = args.remove(0);
		if ("-s".equals(cmd) && !args.isEmpty()) {
			cmd += " " + args.remove(0);
		}
		reply(exchange, 200, "application/json", answer(node, cmd, args).toJSONString());
	}

	private synchronized JSONObject answer(JSONObject node, String cmd, List<String> args) {
		Integer akArgs = AK_ARGS.get(cmd);
		if (type != 1 && akArgs != null && args.size() >= akArgs) {
			if (!ak.equals(args.remove(0))) {
				return fail("2");
			}
		}
		JSONObject r = PlatformStub.rec("ret", "true");
		switch (cmd) {
		case "--get_vs_list": return list(r, items("100"));
		case "--get_vm_list": return list(r, items("101"));
		case "--get_va_list": return list(r, new JSONArray());
		case "--get_cvs_list": return list(r, items("200"));
		case "--get_cvm_list": return list(r, items("201"));
		case "--get_osd_list": return list(r, items("300"));
		case "--get_mds_list": return list(r, items("301"));
		case "--get_cva_list": return list(r, items(""));
		case "--get_cluster_resource":
			r.put("total_space", String.valueOf(type == 1 ? TOTAL_MB >> 20 : TOTAL_MB));
			r.put("free_space", String.valueOf(type == 1 ? FREE_MB >> 20 : FREE_MB));
			return r;
		case "--get_cluster_info":
			return with(r, "name", cloudId, "time", "2024-01-01,08:00:00", "clustertype", "1", "deploy_mode", "1");
		case "--get_cloud_info":
		case "--get_cloud_info_web":
			return with(r, "cloud_id", cloudId, "createtime", "2024-01-01 08:00:00", "cloud_type", String.valueOf(type),
					"deploy_mode", "2", "cloud_version", type == 3 ? "3.0.0" : "2.0.0");
		case "--get_user_keys":
		case "--get_user_info":
			if (args.size() != 2 || !user.equals(args.get(1)) || !(args.get(0).isEmpty() || ak.equals(args.get(0)))) {
				return fail("2");
			}
			return with(r, "user_name", user, "access_key", ak, "secret_key", sk);
		case "--get_ip_table":
			if (args.isEmpty() || !ak.equals(args.get(0))) {
				return fail("2");
			}
			JSONArray ips = new JSONArray();
			nodes.keySet().forEach(a -> ips.add(PlatformStub.rec("in_addr", a + ":6000", "out_addr", a + ":6001")));
			return list(r, ips);
		case "--get_domain_list": return list(r, domains);
		case "--get_domain_size_create_bucket":
			JSONObject domain = find(domains, "domain_id", args.isEmpty() ? null : args.get(0));
			return domain == null ? fail("3") : with(r, "max_size_to_create_bucket", domain.get("max_size_to_create_bucket"));
		case "--create_pool":
			JSONObject pool = fill(new JSONObject(true), type == 1 ? POOL1 : POOL2, args);
			if (find(pools, "pool_name", pool.getString("pool_name")) != null) {
				return fail("3");
			}
			pool.put("pool_id", String.valueOf(pools.size() + 1));
			pool.putAll(PlatformStub.rec("free_size", pool.get("pool_size"), "pool_status", "1", "cover_time", "", "begin_time", String.valueOf(System.currentTimeMillis() / 1000)));
			pools.add(pool);
			return with(r, "pool_id", pool.get("pool_id"));
		case "--get_pool_list": return list(r, pools);
		case "--get_pool_info":
			pool = find(pools, "pool_id", args.isEmpty() ? null : args.get(0));
			return pool == null ? fail("3") : with(r, pool);
		case "--modify_pool_attr":
		case "--modify_pool_size":
		case "--modify_pool":
			pool = find(pools, "pool_id", args.isEmpty() ? null : args.get(0));
			if (pool == null) {
				return fail("3");
			}
			fill(pool, cmd.endsWith("size") ? "pool_size" : type == 1 ? POOL1.replace(" pool_size", "") : POOL2, args.subList(1, args.size()));
			pool.put("free_size", pool.get("pool_size"));
			return r;
		case "--create_bucket":
			if (args.isEmpty() || find(domains, "domain_id", args.get(0)) == null) {
				return fail("3");
			}
			JSONObject bucket = fill(PlatformStub.rec("domain_id", args.get(0)), BUCKET.replace("ec_k", "ec_k location"),
					args.subList(1, args.size()));
			if (find(buckets, "bucket_name", bucket.getString("bucket_name")) != null) {
				return fail("3");
			}
			bucket.putAll(PlatformStub.rec("free_size", bucket.get("bucket_size"), "bucket_status", "1", "override_start_time", "",
					"create_time", String.valueOf(System.currentTimeMillis() / 1000)));
			buckets.add(bucket);
			return r;
		case "--get_cluster_bucket_list": return list(r, buckets);
		case "--modify_bucket_attr":
			bucket = find(buckets, "bucket_name", args.isEmpty() ? null : args.get(0));
			if (bucket == null) {
				return fail("3");
			}
			fill(bucket, BUCKET, args);
			return r;
		case "--get_disk_info": return list(r, node.getJSONArray("disk"));
		case "--get_sys_partition": return list(r, node.getJSONArray("sys_partition"));
		case "--get_device_list": return list(r, node.getJSONArray("volume"));
		case "--get_netcard_info": return list(r, node.getJSONArray("netcard"));
		case "-s net":
			JSONArray cards = (JSONArray) node.getJSONArray("netcard").clone();
			node.getJSONArray("bond").forEach(b -> cards.add(card(((JSONObject) b).getString("name"), ((JSONObject) b).getString("ip"), 4)));
			return list(r, cards);
		case "--get_bond_info": return list(r, node.getJSONArray("bond"));
		case "-s bond":
			JSONArray members = new JSONArray();
			for (Object o : node.getJSONArray("bond")) {
				JSONObject b = (JSONObject) o;
				for (String slave : b.getString("slaves").split(",")) {
					JSONObject card = find(node.getJSONArray("netcard"), "name", slave);
					members.add(with(PlatformStub.rec("bond", b.get("name")), card == null ? card(slave, "", 0) : card));
				}
			}
			return list(r, members);
		case "--get_sys_info": return with(r, node.getJSONObject("sysinfo"));
		case "--get_device_info": return with(r, node.getJSONObject("deviceinfo"));
		default: return fail("1");
		}
	}

	/** The cloud's rows of nodes with this code ("" = its own cva row). */
	private JSONArray items(String code) {
		JSONArray a = new JSONArray();
		nodes.values().stream().filter(s -> code.equals(s.getString("code"))).forEach(s -> a.add(s.get("item")));
		return a;
	}

	private JSONObject item(String code, String nodeIp, int n) {
		String c = String.valueOf(10 + n);
		switch (code) {
		case "100": return PlatformStub.rec("serial_id", "VS" + n, "ip", nodeIp, "online", "1", "in_cluster", "1", "status", "1", "cpu", c,
				"io", "5", "mem", "30", "net", "20", "total_block", "14904", "free_block", "7452", "device_num", "2", "cur_upgrade_pack", "");
		case "101": return PlatformStub.rec("ip", nodeIp, "online", "1", "status", "1", "cpu", c, "mem", "30", "net", "20");
		case "200": return PlatformStub.rec("vs_id", "vs" + n, "vs_ip", nodeIp, "group_id", "1", "domain_id", "domain1", "online", "1",
				"status", "1", "cpu", c, "io", "5", "mem", "30", "net", "20", "block_size", "256", "total_block", "14904",
				"free_block", "7452", "device_num", "2", "read_nums", "10", "write_nums", "20");
		case "300": return PlatformStub.rec("ip", nodeIp, "hostname", "osd" + n, "online", "1", "status", "1", "cpu", c, "io", "5",
				"mem", "30", "net", "20", "total_space", "3815447", "free_space", "1907723", "device_num", "2");
		case "201":
		case "301": return PlatformStub.rec("ip", nodeIp, "hostname", "mgr" + n, "role", "1", "active", "1", "online", "1", "status", "1",
				"cpu", c, "io", "5", "mem", "30", "net", "20", "version", "V" + type + ".0", "reserved1", "");
		default: return PlatformStub.rec("serial_id", "CVA" + n, "cva_ip", nodeIp, "name", "cva" + n, "cluster_status", "1", "status", "1",
				"cpu", c, "mem", "30", "net", "20", "max_count", "256", "cur_count", "0", "his_max_count", "64", "his_cur_count", "0",
				"mnr_max_count", "32", "mnr_cur_count", "0", "hnr_max_count", "32", "hnr_cur_count", "0");
		}
	}

	private static JSONObject card(String name, String cardIp, int i) {
		return PlatformStub.rec("name", name, "ip", cardIp, "mask", cardIp.isEmpty() ? "" : "255.255.255.0",
				"mac", "00:11:22:33:44:0" + i, "speed", "1000", "status", "1");
	}

	/** Sets the named fields from the arguments in order; the last takes the rest (a quoted text with spaces). */
	private static JSONObject fill(JSONObject o, String names, List<String> args) {
		String[] n = names.split(" ");
		for (int i = 0; i < n.length && i < args.size(); i++) {
			String v = i == n.length - 1 ? String.join(" ", args.subList(i, args.size())) : args.get(i);
			o.put(n[i], v.replaceAll("^'(.*)'$", "$1"));
		}
		return o;
	}

	private static JSONObject find(JSONArray a, String key, String value) {
		return (JSONObject) a.stream().filter(o -> value != null && value.equals(((JSONObject) o).getString(key))).findFirst().orElse(null);
	}

	private static JSONObject list(JSONObject r, JSONArray list) {
		r.put("list", list);
		return r;
	}

	private static JSONObject with(JSONObject r, Object... kv) {
		if (kv.length == 1) {
			r.putAll((JSONObject) kv[0]);
		} else {
			r.putAll(PlatformStub.rec(kv));
		}
		return r;
	}

	private static JSONObject fail(String code) {
		return PlatformStub.rec("ret", "false", "code", code);
	}
}
