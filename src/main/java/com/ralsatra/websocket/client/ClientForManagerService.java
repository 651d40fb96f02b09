/*
 * WebSocket client endpoint for the remote manager service. On open it publishes the session to
 * VariableVo and marks the connection as up through a shared status source; on close it clears
 * both. Every incoming text goes to a shared message source for listeners. When a JSON reply
 * acknowledges a keep_alive command with code 200 and emsg OK, a single-threaded scheduler sends
 * the next keep_alive 30 seconds later. The heartbeat therefore continues only while
 * acknowledgements keep arriving.
 */
package com.ralsatra.websocket.client;

import com.ralsatra.listener.ConnectionListener;
import com.ralsatra.listener.ConnectionStatusSource;
import com.ralsatra.listener.MsgListener;
import com.ralsatra.listener.MsgSource;
import com.ralsatra.util.Bean2Json;
import com.ralsatra.util.MD5Util;
import com.ralsatra.util.StartiemProperties;
import com.ralsatra.vo.VariableVo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.websocket.ClientEndpoint;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ClientEndpoint
public class ClientForManagerService {

	Logger logger = LoggerFactory.getLogger(ClientForManagerService.class);

	private Session session;

	/** 心跳命令 */
	private static String KEEP_ALIVE = "get /wsapi/v1/{$connect_unid}/keep_alive";

	private static String WS_URL;

	/**
	 * Loaded once at class initialization; the two fields below take their values from it at that
	 * time.
	 */
	static StartiemProperties propertiesUtil = new StartiemProperties("special.properties");
	
	private static String manager_ip_port = propertiesUtil.getProperty("manager_ip_port");

	private static String manager_ws_url = propertiesUtil.getProperty("manager_ws_url");
	
	private static String serv_unid;
	
	/** 消息监听器 */
	private MsgListener msgListener;
	
	/** 客户端与远程管理服务的连接监听器 */
	private ConnectionListener connectionListener;
	
	/**
	 * Static, so every instance publishes messages to the same source.
	 */
	private static MsgSource msgSource = new MsgSource();
	
	/** 客户端与远程管理服务的连接状态源 */
	private static ConnectionStatusSource connectionStatusSource = new ConnectionStatusSource();

	/** 心跳线程 */
	private static ScheduledExecutorService heartbeat = Executors.newSingleThreadScheduledExecutor();
	
	public ClientForManagerService() {
	}
	
	/**
	 * Besides keeping the listeners on this instance, this constructor registers them on the
	 * static sources that all instances share.
	 */
	public ClientForManagerService(MsgListener msgListener,ConnectionListener connectionListener) {
		this.msgListener = msgListener;
		this.connectionListener = connectionListener;
		msgSource.setMsgL(msgListener);
		connectionStatusSource.setConnectionListener(connectionListener);
	}
	
	/**
	 * 在此方法不要有耗时操作
	 * @param session
	 */
	@OnOpen
	public void onOpen(Session session) {
		// The session is kept both globally and on this instance, but sendUserInfo uses only the
		// instance copy.
		VariableVo.managerSession = session;
		this.session = session;
		logger.info("Connected to endpoint: " + session.getBasicRemote());
		connectionStatusSource.setConnection_status(true);
		VariableVo.connection_status = true;
	}

	@OnMessage
	public void onMessage(String message) {
		try {
			//设置消息源，并触发事件，以便事件监听器处理
			msgSource.setMsg(message);
			
			// Messages that are not JSON were still passed to msgSource above; they only skip the
			// heartbeat check.
			if (isJson(message)) {
				Map reciveMap = Bean2Json.Json2JavaBean(message,Map.class);
				String command = (String)reciveMap.get("command");
				// command is read only after code and emsg match; if it is absent then, the
				// resulting exception is caught and printed below.
				if ("200".equals(reciveMap.get("code"))
						&& "OK".equals(reciveMap.get("emsg")) 
						&& command.contains("/keep_alive")) {
					// The heartbeat runs 30 s after each acknowledged reply, on the heartbeat thread, so
					// this handler returns at once and later messages are handled in between.
					heartbeat.schedule(() -> {
						Map sendMap = new HashMap();
						sendMap.put("type", "request");
						// The id is the MD5 of the time in milliseconds plus a random fraction,
						// rendered as a double. For example, 1497007863633 + 0.42 becomes
						// "1.49700786363342E12" before hashing.
						sendMap.put("id", MD5Util.getMD5String(String.valueOf(new Date().getTime() + Math.random())));
						sendMap.put("mts", new Date().getTime());
						// connect_unid is read when the task runs, not when it is scheduled; if it
						// is still null, replace throws inside the task.
						sendMap.put("command", KEEP_ALIVE.replace("{$connect_unid}",VariableVo.connect_unid));
						// Sends through this instance's session, so nothing goes out if the
						// connection closed during the 30 seconds.
						sendUserInfo(Bean2Json.javaBean2Json(sendMap));
					}, 30, TimeUnit.SECONDS);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClose
	public void onClose() {
		logger.info("服务器断开连接");
		// Clearing the field makes any pending heartbeat and later sends on this instance do
		// nothing.
		this.session = null;
		VariableVo.managerSession = null;
		VariableVo.connection_status = false;
		connectionStatusSource.setConnection_status(false);
	}
	
	/**
	 * 向服务器发送请求信息(WebSocket)
	 * @param text
	 */
	public void sendUserInfo(String text) {
		try {
			// A missing or closed session drops the text silently, and send failures are only
			// logged.
			if (session != null && session.isOpen()) {
				session.getBasicRemote().sendText(text);
			}
		} catch (Exception e) {
			logger.error("向服务器发送请求信息异常:" + e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Returns true for non-blank text that json-lib accepts as a JSON object; blank or unparseable
	 * text gives false.
	 */
	public static boolean isJson(String json) {
		if (StringUtils.isBlank(json)) {
			return false;
		}
		try {
			JSONObject.fromObject(json);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public MsgListener getMsgListener() {
		return msgListener;
	}

	public void setMsgListener(MsgListener msgListener) {
		this.msgListener = msgListener;
	}
	public ConnectionListener getConnectionListener() {
		return connectionListener;
	}

	public void setConnectionListener(ConnectionListener connectionListener) {
		this.connectionListener = connectionListener;
	}

}
