// Stand-in support (the HTTP server of the stand-ins), not product code.
package com.belsatia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

/**
 * Stand-in support, not product code: a small HTTP server (com.sun.net.httpserver) on one loopback
 * address and port, on which the stand-ins of the remote hosts answer from their in-memory state.
 */
public abstract class StubServer {

	public StubServer start(String host, int port) throws IOException {
		listen(host, port, null);
		return this;
	}

	/** Listens on one more address and port, over TLS when an SSL context is given. */
	protected void listen(String host, int port, SSLContext ssl) throws IOException {
		HttpServer server = ssl == null ? HttpServer.create(new InetSocketAddress(host, port), 0)
				: HttpsServer.create(new InetSocketAddress(host, port), 0);
		if (ssl != null) {
			((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(ssl));
		}
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				reply(exchange, 500, "text/plain", String.valueOf(e));
			} finally {
				exchange.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	protected abstract void handle(HttpExchange exchange) throws Exception;

	protected static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Query parameters of the request, decoded with the given charset. */
	protected static Map<String, String> query(HttpExchange exchange, Charset charset) {
		Map<String, String> map = new LinkedHashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
		}
		return map;
	}

	protected static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + ";charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
