/*
 * Starts two JDK HTTP servers and a Tyrus WebSocket server in place of the auth and manager
 * services, then boots a DispatcherServlet whose start-up registers the application with them.
 * Each HTTP handler records the method, path, Authorization and body into requests, so the tests
 * can assert on the order and content of the start-up's calls. The first ws_url request is refused
 * with 401, which forces a second login and a second token. The WebSocket endpoint queues the
 * sessions it opens and the messages it receives, and HeardListener queues what the host
 * application's listener is given.
 */
package com.ralsatra.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralsatra.Exchanges;
import com.ralsatra.listener.MsgEvent;
import com.ralsatra.listener.MsgListener;
import com.ralsatra.util.Bean2Json;
import com.ralsatra.vo.VariableVo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.glassfish.tyrus.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Starts the DispatcherServlet as web.xml does, with its context from spring-mvc.xml, against an
 * in-test auth service (18901), manager service (18902) and manager WebSocket (18903), as the test's
 * special.properties and manager.properties name them.
 */
public class SysServletContrullerTest {

	/** The start-up retries forever when nothing answers. */
	@ClassRule
	public static Timeout timeout = Timeout.seconds(180);

	/** "METHOD path authorization body", in the order they arrive */
	private static final List<String> requests = new CopyOnWriteArrayList<>();
	/**
	 * Every token handed out by /login. /perms accepts only these, so token-N also counts logins.
	 */
	private static final Set<String> tokens = new CopyOnWriteArraySet<>();
	/**
	 * Counts the non-POST calls on /servs/unid-1. The first is refused; each later one names
	 * connection conn-N, where N is the count.
	 */
	private static final AtomicInteger wsUrls = new AtomicInteger();
	/**
	 * Sessions the manager WebSocket has opened; the keep-alive test takes them to answer on and
	 * to close.
	 */
	private static final BlockingQueue<Session> opened = new LinkedBlockingQueue<>();
	/**
	 * Text messages that the application sent over the WebSocket.
	 */
	private static final BlockingQueue<String> keepAlives = new LinkedBlockingQueue<>();
	/**
	 * Messages handed to HeardListener, in arrival order.
	 */
	private static final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

	private static HttpServer auth;
	private static HttpServer manager;
	private static Server managerWs;
	private static DispatcherServlet servlet;

	/** An API of the application that builds on the back end */
	@Controller
	public static class DeviceController {
		/**
		 * The registration test expects this mapping to reach /apis as verb GET and path
		 * /api/v1/devices/{id}.
		 */
		@RequestMapping(value = "/api/v1/devices/{id}", method = RequestMethod.GET)
		@ResponseBody
		public String device(@PathVariable("id") String id) {
			return "device " + id;
		}
	}

	/** The host application's listener */
	@Component
	public static class HeardListener implements MsgListener {
		@Override
		public void activeEvent(MsgEvent evt) {
			heard.add(evt.getMsg());
		}
	}

	@ServerEndpoint("/v1/{connect_unid}")
	public static class ManagerEndpoint {
		@OnOpen
		public void onOpen(Session session) {
			opened.add(session);
		}

		@OnMessage
		public void onMessage(String message) {
			keepAlives.add(message);
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// A backlog of 0 leaves the queue length to the system default.
		auth = HttpServer.create(new InetSocketAddress("127.0.0.1", 18901), 0);
		// Issues token-1, token-2 and so on, numbered from the tokens already issued, and always
		// names user unid-1.
		auth.createContext("/login", exchange -> {
			record(exchange, Exchanges.body(exchange));
			String token = "token-" + (tokens.size() + 1);
			tokens.add(token);
			Exchanges.answer(exchange, 200, "{\"atoken\":\"" + token + "\",\"user_unid\":\"unid-1\"}");
		});
		// Echoes the posted API list back with 200.
		auth.createContext("/apis", exchange -> {
			String body = Exchanges.body(exchange);
			record(exchange, body);
			Exchanges.answer(exchange, 200, body);
		});
		// Answers 200 only for a token this server issued; any other value, or a missing header,
		// gets 401 with an error code.
		auth.createContext("/perms", exchange -> {
			record(exchange, Exchanges.body(exchange));
			boolean known = tokens.contains(exchange.getRequestHeaders().getFirst("Authorization"));
			Exchanges.answer(exchange, known ? 200 : 401,
					known ? "{\"user_unid\":\"unid-9\"}" : "{\"ecode\":100401000,\"enote\":\"认证失败\"}");
		});
		auth.start();

		// The context matches /servs/unid-1 and every path below it, such as /servs/unid-1/ws_url.
		manager = HttpServer.create(new InetSocketAddress("127.0.0.1", 18902), 0);
		manager.createContext("/servs/unid-1", exchange -> {
			String body = Exchanges.body(exchange);
			record(exchange, body);
			// The registration POST is echoed back, and any other method counts as a ws_url
			// request.
			if ("POST".equals(exchange.getRequestMethod())) {
				Exchanges.answer(exchange, 200, body);
			} else if (wsUrls.incrementAndGet() == 1) {
				Exchanges.answer(exchange, 401, "{\"ecode\":1004010001,\"enote\":\"认证失败atoken过期\"}");
			} else {
				// Read after the increment, so the second request gets conn-2 and the request
				// after a close gets conn-3.
				Exchanges.answer(exchange, 200, "{\"ws_url\":\"ws://127.0.0.1:18903/wsapi/v1/conn-" + wsUrls.get() + "\"}");
			}
		});
		manager.start();

		// The /wsapi root plus the endpoint path /v1/{connect_unid} gives the ws_url path; no
		// extra server properties are passed.
		managerWs = new Server("127.0.0.1", 18903, "/wsapi", null, ManagerEndpoint.class);
		managerWs.start();

		// init builds the web context from spring-mvc.xml; the tests then read what that start-up
		// sent to the in-test servers.
		MockServletConfig config = new MockServletConfig(new MockServletContext(), "springmvc");
		config.addInitParameter("contextConfigLocation", "classpath:spring-mvc.xml");
		servlet = new DispatcherServlet();
		servlet.init(config);
	}

	@AfterClass
	public static void stop() {
		// Stops the servers in reverse order of start; stop(0) does not wait for exchanges still
		// in progress.
		managerWs.stop();
		manager.stop(0);
		auth.stop(0);
	}

	/**
	 * A null Authorization is recorded as the text null, and an empty body leaves a trailing
	 * space, as in "GET /servs/unid-1/ws_url token-1 ".
	 */
	private static void record(com.sun.net.httpserver.HttpExchange exchange, String body) {
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
				+ exchange.getRequestHeaders().getFirst("Authorization") + " " + body);
	}

	/**
	 * Parses the JSON part of a recorded line, starting at its first brace; a line with no brace
	 * makes indexOf return -1, and substring then throws.
	 */
	private static Map json(String request) {
		return Bean2Json.Json2JavaBean(request.substring(request.indexOf('{')), Map.class);
	}

	@Test
	public void startUpRegistersWithTheAuthAndManagerServices() {
		// The first four calls, in order: login, API list, registration, then the ws_url fetch.
		assertEquals(Arrays.asList("POST /login", "POST /apis", "POST /servs/unid-1", "GET /servs/unid-1/ws_url"),
				Arrays.asList(head(0), head(1), head(2), head(3)));

		Map login = json(requests.get(0));
		assertEquals("serv", login.get("user_type"));
		assertEquals("test_serv", login.get("serv_name"));
		assertEquals("test_key", login.get("serv_key"));

		// Calls after login carry the issued token as the raw Authorization value, with no scheme
		// prefix.
		assertTrue(requests.get(1).startsWith("POST /apis token-1 "));
		Map api = (Map) ((List) json(requests.get(1)).get("apis")).get(0);
		assertEquals("GET", api.get("verb"));
		assertEquals("/api/v1/devices/{id}", api.get("path"));
		assertEquals("test_type", api.get("serv_type"));

		assertTrue(requests.get(2).startsWith("POST /servs/unid-1 token-1 "));
		Map register = json(requests.get(2));
		assertEquals("127.0.0.1", register.get("lan_host"));
		assertEquals(18900, register.get("lan_port"));
		assertEquals("127.0.0.1", register.get("wan_host"));
		assertEquals(18900, register.get("wan_port"));
		assertEquals("test_serv", register.get("serv_name"));
		assertEquals("test_type", register.get("serv_type"));
		assertEquals("unid-1", register.get("serv_unid"));
		assertEquals("0.0.1", register.get("serv_version"));
		assertEquals(true, register.get("lan_is_usable"));
		assertEquals(true, register.get("wan_is_usable"));

		// The GET has an empty body, so the recorded line ends in a space.
		assertEquals("GET /servs/unid-1/ws_url token-1 ", requests.get(3));
	}

	@Test
	public void anExpiredTokenLogsInAgainAndAsksForWsUrlOnceMore() {
		// Calls 4 and 5 follow the 401: a second login, then the ws_url request retried with
		// token-2.
		assertEquals("POST /login", head(4));
		assertEquals("GET /servs/unid-1/ws_url token-2 ", requests.get(5));
	}

	@Test
	public void theManagerLinkKeepsAliveAndComesBackWhenClosed() throws Exception {
		// The first session opened is conn-2, because the first ws_url request was refused and
		// never named a connection.
		Session first = opened.poll(10, TimeUnit.SECONDS);
		assertNotNull(first);
		assertEquals("conn-2", VariableVo.connect_unid);
		Map keepAlive = Bean2Json.Json2JavaBean(keepAlives.poll(10, TimeUnit.SECONDS), Map.class);
		assertEquals("request", keepAlive.get("type"));
		// The request id must be 32 lowercase hex digits.
		assertTrue(((String) keepAlive.get("id")).matches("[0-9a-f]{32}"));
		assertEquals("get /wsapi/v1/conn-2/keep_alive", keepAlive.get("command"));

		Map<String, Object> ok = new HashMap<>();
		ok.put("type", "response");
		ok.put("id", keepAlive.get("id"));
		ok.put("code", "200");
		ok.put("emsg", "OK");
		ok.put("command", keepAlive.get("command"));
		String answer = Bean2Json.javaBean2Json(ok);
		// The next keep-alive must come at least 29 s after this OK.
		long answered = System.currentTimeMillis();
		first.getBasicRemote().sendText(answer);
		// The OK response reaches the listener unchanged.
		assertEquals(answer, heard.poll(10, TimeUnit.SECONDS));
		// a message that follows the OK is heard at once, not after the 30 s wait for the next keep_alive
		first.getBasicRemote().sendText("{\"type\":\"notice\"}");
		assertEquals("{\"type\":\"notice\"}", heard.poll(5, TimeUnit.SECONDS));

		Map next = Bean2Json.Json2JavaBean(keepAlives.poll(45, TimeUnit.SECONDS), Map.class);
		// Keep-alives are expected about 30 s apart, with 1 s of slack.
		assertTrue(System.currentTimeMillis() - answered >= 29000);
		assertEquals("get /wsapi/v1/conn-2/keep_alive", next.get("command"));

		// A close from the server side must lead to a new ws_url fetch, conn-3, and a reconnect
		// with its own keep-alive.
		first.close();
		assertNotNull(opened.poll(20, TimeUnit.SECONDS));
		assertEquals("conn-3", VariableVo.connect_unid);
		assertEquals("get /wsapi/v1/conn-3/keep_alive",
				Bean2Json.Json2JavaBean(keepAlives.poll(10, TimeUnit.SECONDS), Map.class).get("command"));
	}

	@Test
	public void apiRequestsAreCheckedWithTheAuthService() throws Exception {
		MockHttpServletResponse refused = new MockHttpServletResponse();
		// Without an Authorization header the request is refused before it reaches the controller,
		// and the answer is a JSON enote.
		servlet.service(new MockHttpServletRequest("GET", "/api/v1/devices/7"), refused);
		assertEquals("{\"enote\":\"authorization不能为空\"}", refused.getContentAsString());

		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/api/v1/devices/7");
		// token-1 was issued by the in-test /login, so /perms accepts it.
		request.addHeader("Authorization", "token-1");
		MockHttpServletResponse passed = new MockHttpServletResponse();
		servlet.service(request, passed);
		assertEquals("device 7", passed.getContentAsString());
		// The permission check is expected as the last request recorded, sent while the call was
		// handled.
		String check = requests.get(requests.size() - 1);
		assertTrue(check.startsWith("POST /perms token-1 "));
		// The check carries the actual request path, not the mapping pattern.
		Map api = (Map) ((Map) json(check).get("perm")).get("api");
		assertEquals("GET", api.get("verb"));
		assertEquals("/api/v1/devices/7", api.get("path"));
	}

	/**
	 * The first two words of a recorded line: the method and the path.
	 */
	private static String head(int i) {
		String[] words = requests.get(i).split(" ");
		return words[0] + " " + words[1];
	}
}
