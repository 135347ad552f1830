package com.belsatia.stubs;

/**
 * Starts every stand-in of stubs/hosts for a manual run of the program:
 * mvn -q test-compile exec:java   (addresses and ports below; the program's settings point at them)
 */
public class StubMain {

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
		// management platform
		PlatformStub platform = new PlatformStub("admin", "Admin12345");
		platform.start("127.0.0.1", 9100);
		platform.put("clusterNode", PlatformStub.rec("ip", "127.0.0.11", "hostName", "node-127.0.0.11"));
		new PlatformStub("admin", "Admin12345").start("127.0.0.11", 9100);
		// HCS cloud-storage devices
		// pStor devices
		new PStorStub("127.0.0.41", "pstorAK41", "pstorSK41", "Admin12345", true).startAll();
		new PStorStub("127.0.0.42", "pstorAK42", "pstorSK42", "Admin12345", false).startAll();
		// NVR devices
		new NvrStub("127.0.0.51", "admin", "Admin12345").start();
		new NvrStub("127.0.0.52", "admin", "Admin12345").start();
	}
}
