/*
 * Reacts to connection events from the management-server websocket. When an event reports a lost
 * connection and no manager session is held, it logs in to the management service again. Otherwise
 * it waits and sends a keep-alive request over the current session. A private startup sequence
 * logs in to the authentication service, registers APIs there, registers this service with the
 * manager, then logs in to the manager. Both paths read shared static state in VariableVo that the
 * login service fills in.
 */
package com.ralsatra.service.impl;

import com.ralsatra.listener.ConnectionEvent;
import com.ralsatra.listener.ConnectionListener;
import com.ralsatra.service.IServiceLogin;
import com.ralsatra.service.IServiceRegister;
import com.ralsatra.util.Bean2Json;
import com.ralsatra.util.MD5Util;
import com.ralsatra.vo.RegisterVo;
import com.ralsatra.vo.VariableVo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ConnectionStatusImpl implements ConnectionListener {

    /**
     * Template for the keep-alive command; the placeholder is replaced with the connection id that
     * the login service takes from the websocket URL.
     */
    private static String KEEP_ALIVE = "get /wsapi/v1/{$connect_unid}/keep_alive";
    @Resource(name = "startitemIServiceLogin")
    IServiceLogin iServiceLogin;
    @Resource(name = "startitemIServiceRegister")
    IServiceRegister iServiceRegister;

    private static Boolean is_reconnecting = false;


    @Override
    public void reconnect(ConnectionEvent connectionEvent) {
        try {
            // Reconnects only when the event reports disconnected and the session is already
            // cleared; any other combination is treated as a live link and gets a heartbeat.
            if (!connectionEvent.getConnection_status() && VariableVo.managerSession == null) {
                System.out.println("尝试重连接管理服务器");
                is_reconnecting = true;
                iServiceLogin.login2ManageService(null);
            } else {
                // 发送心跳
                Thread.sleep(3000);
                Map sendMap = new HashMap();

                sendMap.put("type", "request");
                // The millisecond count and the random fraction are added as numbers before
                // conversion, so the id is an MD5 of one double's text rather than of a
                // concatenation.
                sendMap.put("id", MD5Util.getMD5String(String.valueOf(new Date().getTime() + Math.random())));
                sendMap.put("mts", new Date().getTime());
                sendMap.put("command", KEEP_ALIVE.replace("{$connect_unid}", VariableVo.connect_unid));

                // If the session is null here, the exception lands in the catch below and is only
                // printed; no retry is made from this method.
                VariableVo.managerSession.getBasicRemote().sendText(Bean2Json.javaBean2Json(sendMap));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The flag is cleared in finally, so it resets whether the login or the send succeeded
            // or failed.
            is_reconnecting = false;
        }
    }

    /**
     * The order matters: the auth login stores the token and service id that the later
     * registration and manager calls read from VariableVo, and if it returns null none of the
     * later steps run.
     */
    private void init() {
        try {
            //1.认证服务器登陆
            Object o = iServiceLogin.login2UathService(null);
            if (o != null) {
                //2.认证服务器，注册APIC
                iServiceRegister.register2AuthServiceByApi(VariableVo.apiR);
                //3.管理服务器，注册服务(本地服务)
                iServiceRegister.register2ManageService(new RegisterVo());
                //4.管理服务器，登陆
                iServiceLogin.login2ManageService(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
