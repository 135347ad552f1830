package com.belsatia.common.tool;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA of the key pair in sac.rsa.*: the browser encrypts with the public key, this service decrypts.
 */
public class ToolRsaUtils {

	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/**
	 * Base64 cipher text to plain text; null when it cannot be decrypted.
	 */
	public static String decrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] der = Base64.getDecoder().decode(ToolSpring.getProperty("sac.rsa.privateKey"));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Plain text to Base64 cipher text; null when it cannot be encrypted.
	 */
	public static String encrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] der = Base64.getDecoder().decode(ToolSpring.getProperty("sac.rsa.publicKey"));
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return null;
		}
	}
}
