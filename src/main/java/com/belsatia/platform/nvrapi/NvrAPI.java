package com.belsatia.platform.nvrapi;

/**
 * NVR operations (HTTP GET, XML answer), each with its path.
 */
public enum NvrAPI {
	STORAGE_HDD("/api/storage/hdd"),
	STORAGE_NAS("/api/storage/nas");

	private final String path;

	NvrAPI(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
