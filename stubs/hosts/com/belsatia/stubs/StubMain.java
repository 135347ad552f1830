// Starts the stand-ins for a manual run or the tests, not product code.
package com.belsatia.stubs;

import com.alibaba.fastjson.JSONArray;

/**
 * Starts every stand-in of stubs/hosts for a manual run of the program:
 * mvn -q test-compile exec:java   (addresses and ports below; the program's settings point at them)
 * They listen on loopback addresses NET.x, NET = system property stubs.net, default 127.0.0.
 */
public class StubMain {

	public static final String NET = System.getProperty("stubs.net", "127.0.0");

	private static boolean started;

	public static void main(String[] args) throws Exception {
		startAll();
		System.out.println("stand-ins started");
		Thread.currentThread().join();
	}

	/** Starts the stand-ins once per JVM; tests call it before the program starts. */
	public static synchronized void startAll() throws Exception {
		if (started) {
			return;
		}
		started = true;
		// a TLS hello sent to a plain-http stand-in (HCS2, probed https first) fails after about a second
		System.setProperty("sun.net.httpserver.maxReqTime", "1");
		// management platform
		PlatformStub platform = new PlatformStub("admin", "Admin12345");
		platform.start(NET + ".1", 9100);
		platform.put("clusterNode", PlatformStub.rec("ip", NET + ".11", "hostName", "node-11"));
		platform.put("samNode", PlatformStub.rec("ip", NET + ".1", "port", 8080));
		platform.put("samNode", PlatformStub.rec("ip", NET + ".11", "port", 8080));
		seed(platform);
		new PlatformStub("admin", "Admin12345").start(NET + ".11", 9100);
		// the platform of another, interconnected cloud
		new PlatformStub("admin", "Admin12345").start(NET + ".31", 9100);
		// HCS cloud-storage devices
		new HcsStub(2, NET + ".21", "hcsAK21", "hcsSK21", "admin").node("201", NET + ".22").node("200", NET + ".23").pool("pool1", "1024").start();
		new HcsStub(3, NET + ".24", "hcsAK24", "hcsSK24", "admin").node("301", NET + ".25").node("300", NET + ".26").pool("bucket1", "1024").start();
		new HcsStub(1, NET + ".27", "", "", "admin").node("101", NET + ".31").node("100", NET + ".32").pool("pool1", "1024").start();
		// pStor devices
		new PStorStub(NET + ".41", "pstorAK41", "pstorSK41", "Admin12345", true).pool("pool1", 100).startAll();
		new PStorStub(NET + ".42", "pstorAK42", "pstorSK42", "Admin12345", false).pool("pool1", 100).startAll();
		// NVR devices
		new NvrStub(NET + ".51", "admin", "Admin12345").start();
		new NvrStub(NET + ".52", "admin", "Admin12345").start();
	}

	/** The platform's own state at start: an org tree with cameras, the built-in templates (ids 1-4), two network zones. */
	private static void seed(PlatformStub platform) {
		platform.put("org", PlatformStub.rec("orgIndexCode", "org-north", "orgName", "North", "pId", "root000000"));
		platform.put("org", PlatformStub.rec("orgIndexCode", "org-south", "orgName", "South", "pId", "root000000"));
		platform.put("org", PlatformStub.rec("orgIndexCode", "org-gate", "orgName", "North gate", "pId", "org-north"));
		String[][] cameras = { { "cam1", "Lobby", "org-north" }, { "cam2", "Corridor", "org-north" }, { "cam3", "Gate", "org-gate" },
				{ "cam4", "Yard", "org-south" } };
		for (String[] c : cameras) {
			platform.put("camera", PlatformStub.rec("cameraIndexCode", c[0], "cameraName", c[1], "orgIndexCode", c[2]));
		}
		// id, name, days, start, end, recordType (0 continuous, 1 event)
		String[][] templates = { { "1", "All day", "1234567", "00:00:00", "24:00:00", "0" }, { "2", "Weekdays", "12345", "00:00:00", "24:00:00", "0" },
				{ "3", "Event", "1234567", "08:00:00", "20:00:00", "1" }, { "4", "All-day event", "1234567", "00:00:00", "24:00:00", "1" } };
		for (String[] t : templates) {
			JSONArray ranges = new JSONArray();
			for (char day : t[2].toCharArray()) {
				ranges.add(PlatformStub.rec("day", String.valueOf(day), "startTime", t[3], "endTime", t[4], "recordType", t[5]));
			}
			platform.put("template", PlatformStub.rec("id", Integer.valueOf(t[0]), "name", t[1], "timeRange", ranges));
		}
		platform.put("netZone", PlatformStub.rec("netZoneID", "1", "netZoneName", "LAN"));
		platform.put("netZone", PlatformStub.rec("netZoneID", "2", "netZoneName", "WAN"));
	}
}
