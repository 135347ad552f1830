package com.belsatia.platform.pStor;

/**
 * Operations of a pStor device, each with its path. The port is chosen by the caller.
 */
public enum PStor {
	POOL("/api/pool/delete"),
	DELETEBUCKET("/api/bucket/delete"),
	POOLMODIFY("/api/pool/modify"),
	BUCKETMODIFY("/api/bucket/modify"),
	CREATEPOOL("/api/pool/create"),
	CREATEBBUCKET("/api/bucket/create"),
	CLOUD_ABILITY("/api/cloud/ability"),
	DOMAINLIST("/api/domain/list"),
	MAXPOOLSIZEINDOMAIN("/api/domain/maxPoolSize"),
	POOLINFO("/api/pool/info"),
	STORAGESPACELIST("/api/storageSpace/list"),
	CLUSTERRESOURCE("/api/cluster/resource"),
	NETCARDLIST("/api/netcard/list");

	private final String path;

	PStor(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
