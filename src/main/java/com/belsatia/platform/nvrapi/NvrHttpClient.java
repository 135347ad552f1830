/*
 * Sends one NVR operation as an HTTP GET to port 8300 of the given ip, with Basic credentials. On
 * a 200 answer it unmarshals the XML body into the caller's root class, using a JAXBContext cached
 * per class. A non-200 status, a connection error or a parse error is logged and gives null. The
 * finally block disconnects the connection on every path.
 */
package com.belsatia.platform.nvrapi;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * NVR client: HTTP GET with Basic auth on port 8300, the XML answer unmarshalled with JAXB.
 */
@Component
public class NvrHttpClient {
	private static final Logger log = LoggerFactory.getLogger(NvrHttpClient.class);

	public static final int DEFAULT_PORT = 8300;

	private static final int CONN_MS = 3000;

	private static final int SO_MS = 10000;

	/**
	 * One context per root class, reused. Two threads may both build one for the same class; the
	 * later put wins, which costs only a rebuild.
	 */
	private final Map<Class<?>, JAXBContext> contexts = new ConcurrentHashMap<>();

	/** The answer unmarshalled into root, or null on any failure. */
	public Object exeForJaxb(Class<?> root, String ip, NvrAPI api, String user, String pwd) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL("http://" + ip + ":" + DEFAULT_PORT + api.getPath()).openConnection();
			conn.setConnectTimeout(CONN_MS);
			conn.setReadTimeout(SO_MS);
			// Basic credentials are the UTF-8 bytes of "user:pwd", Base64-encoded; a null user or
			// pwd becomes the text "null".
			String auth = user + ":" + pwd;
			conn.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
			// The first getResponseCode call sends the request; no body is read for a non-200
			// answer.
			if (conn.getResponseCode() != 200) {
				log.warn("NVR {}{} answered {}", ip, api.getPath(), conn.getResponseCode());
				return null;
			}
			JAXBContext context = contexts.get(root);
			if (context == null) {
				context = JAXBContext.newInstance(root);
				contexts.put(root, context);
			}
			// try-with-resources closes the stream before finally disconnects.
			try (InputStream in = conn.getInputStream()) {
				return context.createUnmarshaller().unmarshal(in);
			}
		} catch (Exception e) {
			log.warn("NVR {}{} failed: {}", ip, api.getPath(), e.toString());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
