package com.belsatia.platform.pStor;

/**
 * An access key and its secret key.
 */
public class AKSK {

	private final String ak;

	private final String sk;

	public AKSK(String ak, String sk) {
		this.ak = ak;
		this.sk = sk;
	}

	public String getAK() {
		return ak;
	}

	public String getSK() {
		return sk;
	}
}
