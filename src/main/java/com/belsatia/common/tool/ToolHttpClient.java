/*
 * Sends HTTP requests with HttpURLConnection and packs the outcome into an HttpResult instead of
 * throwing. get and doGetSSL send a GET with the default timeouts, and postJson serializes the
 * body with fastjson and sends it as a POST. All three go through send, which encodes the URL with
 * toAsciiUrl, reads the body in the charset that charsetOf finds, and flags failures. The
 * trust-all socket factory is built once by trustAll and shared between calls.
 */
package com.belsatia.common.tool;

import com.alibaba.fastjson.JSON;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * GET requests to the devices' web interface and JSON POSTs of the platform clients; the answer is never null.
 */
public class ToolHttpClient {

	/**
	 * Milliseconds: 3 s to connect and 10 s between reads for GETs, while postJson callers pass
	 * their own values.
	 */
	private static final int CONNECT_TIMEOUT = 3000;
	private static final int READ_TIMEOUT = 10000;

	private static final HostnameVerifier ANY_HOST = (host, session) -> true;
	/**
	 * Null until the first SSL GET; trustAll fills it while holding the class lock.
	 */
	private static SSLSocketFactory trustAllFactory;

	public static HttpResult get(String url) {
		return doGet(url, false);
	}

	/**
	 * HTTPS GET that trusts any certificate and host name.
	 */
	public static HttpResult doGetSSL(String url) {
		return doGet(url, true);
	}

	private static HttpResult doGet(String url, boolean ssl) {
		return send(url, ssl, null, null, CONNECT_TIMEOUT, READ_TIMEOUT);
	}

	/**
	 * POST of body as JSON with the given headers; the result holds the answer's text, also of an error status.
	 */
	public static HttpResult postJson(String url, Object body, Map<String, String> headers, int connectMs, int readMs) {
		return send(url, false, JSON.toJSONString(body), headers, connectMs, readMs);
	}

	private static HttpResult send(String url, boolean ssl, String json, Map<String, String> headers, int connectMs, int readMs) {
		HttpResult hr = new HttpResult();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(toAsciiUrl(url)).openConnection();
			// The SSL settings apply only to https URLs, so doGetSSL on an http URL sends a plain
			// request.
			if (ssl && conn instanceof HttpsURLConnection) {
				((HttpsURLConnection) conn).setSSLSocketFactory(trustAll());
				((HttpsURLConnection) conn).setHostnameVerifier(ANY_HOST);
			}
			conn.setConnectTimeout(connectMs);
			conn.setReadTimeout(readMs);
			if (headers != null) {
				// Caller headers are set first, so for a POST the Content-Type set below replaces
				// any the caller gave.
				headers.forEach(conn::setRequestProperty);
			}
			if (json == null) {
				conn.setRequestMethod("GET");
			} else {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
				// Closing the stream completes the body; the exchange finishes when the status is
				// read below.
				try (OutputStream out = conn.getOutputStream()) {
					out.write(json.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = conn.getResponseCode();
			hr.setStatus(status);
			// Statuses from 400 up are read from the error stream because getInputStream throws
			// for them; that stream may be null when there is no body, leaving result null.
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				// read without closing: disconnect() below drops the connection instead of keeping it alive
				hr.setResult(new String(in.readAllBytes(), charsetOf(conn.getContentType())));
			}
			// Only 2xx counts as normal: a 204 is normal, while a 304 or 404 is flagged.
			hr.setAbnomal(status < 200 || status >= 300);
		} catch (Exception e) {
			// A failure before any status arrives leaves status 0 and result null, with the
			// exception text in error.
			hr.setAbnomal(true);
			hr.error = e.toString();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return hr;
	}

	/**
	 * Percent-encodes (UTF-8) the characters a request line cannot carry.
	 */
	private static String toAsciiUrl(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			// Bytes up to space and from DEL up are escaped, e.g. a space gives %20 and é gives
			// %C3%A9; an existing %41 passes through unchanged.
			if (c <= 0x20 || c >= 0x7f) {
				sb.append('%').append(String.format("%02X", c));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	private static Charset charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					try {
						// For application/json; charset="GBK" the quotes are dropped and GBK is
						// used; an unknown name falls back to UTF-8.
						return Charset.forName(part.substring(8).replace("\"", "").trim());
					} catch (Exception e) {
						break;
					}
				}
			}
		}
		return StandardCharsets.UTF_8;
	}

	/**
	 * synchronized so that concurrent first calls build a single factory.
	 */
	private static synchronized SSLSocketFactory trustAll() throws Exception {
		if (trustAllFactory == null) {
			TrustManager[] managers = { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} };
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, managers, null);
			trustAllFactory = ctx.getSocketFactory();
		}
		return trustAllFactory;
	}

	public static class HttpResult {

		private int status;
		private String result;
		private boolean abnomal;
		/** What went wrong when no answer came (status 0). */
		private String error;

		public String getError() {
			return error;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getResult() {
			return result;
		}

		public void setResult(String result) {
			this.result = result;
		}

		/**
		 * True on exception, timeout or a status outside 2xx.
		 */
		public boolean isAbnomal() {
			return abnomal;
		}

		public void setAbnomal(boolean abnomal) {
			this.abnomal = abnomal;
		}
	}
}
