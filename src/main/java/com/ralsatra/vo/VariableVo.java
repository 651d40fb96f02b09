/*
 * Process-wide state shared through public static fields, all starting as null. It holds the
 * authorization value, one session per remote service, connection identifiers, the connection
 * status and the registration record.
 */
package com.ralsatra.vo;

import javax.websocket.Session;

import org.springframework.web.socket.WebSocketSession;

/**
 * @description 公共变量或者公共对象,初始化等
 */
public class VariableVo {
	
	/** 认证ID */
	public static String authorization = null;

	/** 行为分析服务的Session */
	public static Session behaviorSession = null;

	/** 人脸服务的Session */
	public static Session faceSession = null;

	/** 远程管理服务的Session */
	public static Session managerSession = null;
	
	/** API返回的记录 */
	public static String owner_serv_unid = null;
	
	/**
	 * Unlike the javax.websocket Session fields above, this one holds a Spring WebSocketSession.
	 */
	public static WebSocketSession ownerSession = null;

	/** API返回的记录 */
	public static String connect_unid = null;
	
	/** 连接状态 */
	public static Boolean connection_status = null;
	
	/** API返回的记录 */
	public static RegisterVo apiR = null;

}
