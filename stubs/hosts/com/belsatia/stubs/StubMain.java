package com.belsatia.stubs;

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
		new PlatformStub("admin", "Admin12345").start(NET + ".11", 9100);
		// the platform of another, interconnected cloud
		new PlatformStub("admin", "Admin12345").start(NET + ".31", 9100);
		// HCS cloud-storage devices
		new HcsStub(2, NET + ".21", "hcsAK21", "hcsSK21", "admin").node("201", NET + ".22").node("200", NET + ".23").start();
		new HcsStub(3, NET + ".24", "hcsAK24", "hcsSK24", "admin").node("301", NET + ".25").node("300", NET + ".26").start();
		new HcsStub(1, NET + ".27", "", "", "admin").node("101", NET + ".31").node("100", NET + ".32").start();
		// pStor devices
		new PStorStub(NET + ".41", "pstorAK41", "pstorSK41", "Admin12345", true).startAll();
		new PStorStub(NET + ".42", "pstorAK42", "pstorSK42", "Admin12345", false).startAll();
		// NVR devices
		new NvrStub(NET + ".51", "admin", "Admin12345").start();
		new NvrStub(NET + ".52", "admin", "Admin12345").start();
	}
}
