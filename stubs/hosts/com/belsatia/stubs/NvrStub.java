// Stand-in for an NVR device, not product code.
package com.belsatia.stubs;

import com.belsatia.platform.nvrapi.NvrAPI;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for an NVR device on one loopback address, port 8300: GET of its hard disk list and its
 * network disk list as XML (HddList/Hdd, NasList/Nas; sizes in MB), Basic auth checked.
 */
public class NvrStub extends StubServer {

	public static final int PORT = 8300;

	private static final String[] HDD_FIELDS = { "id", "hddName", "hddType", "status", "capacity", "freeSpace" };
	private static final String[] NAS_FIELDS = { "id", "ipAddress", "path", "status", "capacity", "freeSpace" };

	private static final Map<String, NvrStub> STARTED = new ConcurrentHashMap<>();

	private final String host;
	private final String authorization;
	private final List<String[]> hdds = new ArrayList<>();
	private final List<String[]> nas = new ArrayList<>();

	public NvrStub(String host, String user, String password) {
		this.host = host;
		this.authorization = "Basic "
				+ Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		hdds.add(new String[] { "1", "hdd1", "SATA", "ok", "3815447", "1048576" });
		hdds.add(new String[] { "2", "hdd2", "SATA", "ok", "3815447", "3815447" });
		nas.add(new String[] { "9", host, "/export/record", "ok", "1048576", "524288" });
	}

	public NvrStub start() throws IOException {
		start(host, PORT);
		STARTED.put(host, this);
		return this;
	}

	/** Total and free space (MB) of the hard disks of the stand-in at host, or null. */
	public static long[] space(String host) {
		NvrStub s = STARTED.get(host);
		if (s == null) {
			return null;
		}
		synchronized (s) {
			long[] sum = new long[2];
			s.hdds.forEach(h -> {
				sum[0] += Long.parseLong(h[4]);
				sum[1] += Long.parseLong(h[5]);
			});
			return sum;
		}
	}

	@Override
	protected synchronized void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"nvr\"");
			reply(exchange, 401, "text/plain", "unauthorized");
		} else if (!"GET".equals(exchange.getRequestMethod())) {
			reply(exchange, 405, "text/plain", "method not allowed");
		} else if (NvrAPI.STORAGE_HDD.getPath().equals(path)) {
			reply(exchange, 200, "application/xml", xml("HddList", "Hdd", HDD_FIELDS, hdds));
		} else if (NvrAPI.STORAGE_NAS.getPath().equals(path)) {
			reply(exchange, 200, "application/xml", xml("NasList", "Nas", NAS_FIELDS, nas));
		} else {
			reply(exchange, 404, "text/plain", "not found");
		}
	}

	private static String xml(String root, String item, String[] fields, List<String[]> rows) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<").append(root).append(">\n");
		for (String[] row : rows) {
			sb.append("  <").append(item).append(">");
			for (int i = 0; i < fields.length; i++) {
				sb.append('<').append(fields[i]).append('>').append(row[i]).append("</").append(fields[i]).append('>');
			}
			sb.append("</").append(item).append(">\n");
		}
		return sb.append("</").append(root).append(">\n").toString();
	}
}
