// Replacement for the certificate service (outside code that can't be had), not product code.
package com.hikvision.ca.bean;

/**
 * An issued certificate: the PEM certificate file and the PEM private key text.
 */
public class CertInfo {

	private final String certPath;

	private final String keyInfo;

	public CertInfo(String certPath, String keyInfo) {
		this.certPath = certPath;
		this.keyInfo = keyInfo;
	}

	public String getCertPath() {
		return certPath;
	}

	public String getKeyInfo() {
		return keyInfo;
	}
}
