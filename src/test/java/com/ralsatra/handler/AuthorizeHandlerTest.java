/*
 * Runs AuthorizeHandler.preHandle against a JDK HTTP server on 18901 that answers /perms by token.
 * good-token passes, foreign-token gets 403 with a code, blank-token gets an empty 200, and any
 * other token has its connection closed with no answer. Every posted check body goes into checks,
 * which is cleared before each test, so a test can assert whether the handler sent a check and
 * what it sent.
 */
package com.ralsatra.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralsatra.Exchanges;
import com.ralsatra.util.Bean2Json;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * AuthorizeHandler against an in-test auth service at manager.properties' auth_service_path.
 */
public class AuthorizeHandlerTest {

	private static HttpServer auth;
	/**
	 * The server thread adds bodies while the test thread reads them, in arrival order.
	 */
	private static final List<String> checks = new CopyOnWriteArrayList<>();

	@BeforeClass
	public static void startAuthService() throws Exception {
		auth = HttpServer.create(new InetSocketAddress("127.0.0.1", 18901), 0);
		auth.createContext("/perms", exchange -> {
			checks.add(Exchanges.body(exchange));
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			if ("good-token".equals(authorization)) {
				Exchanges.answer(exchange, 200, "{\"user_unid\":\"u1\"}");
			} else if ("foreign-token".equals(authorization)) {
				Exchanges.answer(exchange, 403, "{\"ecode\":1004010004,\"enote\":\"权限不足\"}");
			} else if ("blank-token".equals(authorization)) {
				Exchanges.answer(exchange, 200, "");
			} else {
				// Closing without sending headers leaves the caller with no HTTP response at all.
				exchange.close(); // no answer at all
			}
		});
		auth.start();
	}

	@AfterClass
	public static void stopAuthService() {
		auth.stop(0);
	}

	@Before
	public void forgetChecks() {
		checks.clear();
	}

	@Test
	public void passesIgnoreauthUncheckedAndAnAnswerWithUserUnid() {
		// The ignoreauth header lets the request pass without any check being sent.
		MockHttpServletRequest ignored = request(null);
		ignored.addHeader("ignoreauth", "1");
		assertTrue(new AuthorizeHandler().preHandle(ignored, new MockHttpServletResponse(), null));
		assertTrue(checks.isEmpty());

		assertTrue(new AuthorizeHandler().preHandle(request("good-token"), new MockHttpServletResponse(), null));
		// The check is posted with perm.type api and the request's own verb and path.
		Map perm = (Map) Bean2Json.Json2JavaBean(checks.get(0), Map.class).get("perm");
		assertEquals("api", perm.get("type"));
		Map api = (Map) perm.get("api");
		assertEquals("DELETE", api.get("verb"));
		assertEquals("/api/v1/devices/7", api.get("path"));
	}

	@Test
	public void refusesWithTheAnswersStatusAndCodes() {
		// A missing Authorization is refused with the status left at 200, no ecode, and no call to
		// the auth service.
		assertRefused(request(null), 200, null, "authorization不能为空");
		assertTrue(checks.isEmpty());
		assertRefused(request("foreign-token"), 403, 1004010004, "权限不足");
		// An empty 200 answer still counts as a refusal and gets code 100401000 with 认证失败.
		assertRefused(request("blank-token"), 200, 100401000, "认证失败");
	}

	@Test
	public void aFailedCheckAnswersItsMessage() {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// silent-token gets no answer. The handler refuses the request, and its enote carries the
		// failure message, which names the auth port 18901.
		assertFalse(new AuthorizeHandler().preHandle(request("silent-token"), response, null));
		String enote = (String) answer(response).get("enote");
		// enote also serves as the assertion message, so it shows when the check fails.
		assertTrue(enote, enote.contains("18901"));
	}

	private static MockHttpServletRequest request(String authorization) {
		// A DELETE request, so the check body must carry the real verb and not a default GET.
		MockHttpServletRequest request = new MockHttpServletRequest("DELETE", "/api/v1/devices/7");
		if (authorization != null) {
			request.addHeader("Authorization", authorization);
		}
		return request;
	}

	private static void assertRefused(MockHttpServletRequest request, int status, Integer ecode, String enote) {
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertFalse(new AuthorizeHandler().preHandle(request, response, null));
		assertEquals(status, response.getStatus());
		Map answer = answer(response);
		// ecode is compared as an Integer; null expects the key to be absent.
		assertEquals(ecode, answer.get("ecode"));
		assertEquals(enote, answer.get("enote"));
	}

	private static Map answer(MockHttpServletResponse response) {
		try {
			// Wraps the checked exception from getContentAsString, and any parse failure, in an
			// AssertionError.
			return Bean2Json.Json2JavaBean(response.getContentAsString(), Map.class);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
