package com.ralsatra;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.springframework.util.StreamUtils;

/**
 * Reading and answering the in-test servers' requests. Every answer closes its connection, so that
 * no pooled connection outlives the server that a test stops.
 */
public class Exchanges {

	public static String body(HttpExchange exchange) throws IOException {
		return StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8);
	}

	public static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
