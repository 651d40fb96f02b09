/*
 * Logs this service in to an authentication service over HTTP, then opens a websocket to a
 * management service. The auth login posts configured credentials and stores the returned token
 * and service id in VariableVo. The manager connection then uses that token and id to ask for a
 * websocket URL. On token or permission error codes it logs in again and repeats the request once.
 * Failed attempts sleep 5 s and retry until success or an interrupt. The opened client is handed
 * the optional message and connection listeners injected here.
 */
package com.ralsatra.service.impl;

import com.ralsatra.enumers.BusinessCodeEnum;
import com.ralsatra.listener.ConnectionListener;
import com.ralsatra.listener.MsgListener;
import com.ralsatra.service.IServiceLogin;
import com.ralsatra.util.Bean2Json;
import com.ralsatra.util.HttpClientNet;
import com.ralsatra.vo.LoginVo;
import com.ralsatra.vo.VariableVo;
import com.ralsatra.websocket.client.ClientForManagerService;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.websocket.ContainerProvider;
import javax.websocket.WebSocketContainer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("startitemIServiceLogin")
public class ServiceLoginImpl extends StartitemBaseService implements IServiceLogin {
    Logger logger = LoggerFactory.getLogger(getClass());
    private static String KEEP_ALIVE = "get /wsapi/v1/{$connect_unid}/keep_alive";

    /**
     * With required = false these may stay null when no matching bean exists; they are passed as
     * they are to the websocket client.
     */
    @Autowired(required = false)
    MsgListener msgListener;

    @Autowired(required = false)
    ConnectionListener connectionListener;

    @Override
    public Object login2UathService(LoginVo loginVo) {
        // The loop ends on the first pass without an exception: a non-blank body returns the
        // parsed map, and a blank one falls through to return null.
        while (true) {
            logger.info("==========" + owner_serv_type + "服务器登录认证服务器    start============");
            try {
                Map login_map = new HashMap();

                login_map.put("user_type", user_type);
                login_map.put("serv_name", serv_name);
                login_map.put("serv_key", serv_key);

                String login_url = auth_ip_port + auth_login_url;
                String login = HttpClientNet.doPost(login_url, Bean2Json.javaBean2Json(login_map), null);
                if (StringUtils.isNotBlank(login)) {
                    // The "atoken" and "user_unid" values are stored globally; a missing key
                    // stores null, and a non-string value throws ClassCastException, which is
                    // caught below and retried after 5 s.
                    Map _atokenMap = Bean2Json.Json2JavaBean(login, Map.class);
                    System.out.println(_atokenMap);
                    VariableVo.authorization = (String) _atokenMap.get("atoken");
                    VariableVo.owner_serv_unid = (String) _atokenMap.get("user_unid");
                    return _atokenMap;
                }
            } catch (Exception e) {
                logger.error("系统登陆认证服务器异常系统再尝试重新登陆:" + e.getLocalizedMessage(), e);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    // Restoring the interrupt flag lets callers see it; the method then returns
                    // null, as it does for a blank response.
                    Thread.currentThread().interrupt();
                    return null;
                }
                // It retries every 5 s in this loop, so the call blocks until a non-exception
                // outcome or an interrupt.
                continue;
            }
            return null;
        }
    }

    @Override
    public Object login2ManageService(LoginVo loginVo) {
        // The flag comes from configuration and is false when the property is missing or empty; in
        // that case no connection is made, and the method returns null either way.
        if (login2manager_serv) {
            logger.info("==========" + owner_serv_type + "服务器登录管理服务器    start============");
            connect();
        }
        return null;
    }

    private void connect() {
        // Every failed attempt, including a blank ws_url, sleeps 5 s and retries, so this returns
        // only after connectToServer succeeds or the thread is interrupted.
        while (true) {
            try {

                WebSocketContainer wsc = ContainerProvider.getWebSocketContainer();
                System.out.println("开始登陆管理服务器");
                String url = manager_ip_port + manager_ws_url.replace("{$serv_unid}", VariableVo.owner_serv_unid);
                // When no token is held, the literal "auth_serv_is_usable" is sent in its place.
                String path = HttpClientNet.doGet(url, StringUtils.isBlank(VariableVo.authorization) ? "auth_serv_is_usable" : VariableVo.authorization);
                Map wsMap = Bean2Json.Json2JavaBean(path, Map.class);
                if (wsMap.get("ecode") != null) {
                    Integer ecode = (Integer) wsMap.get("ecode");
                    // Any of these four codes triggers a fresh auth login, which may itself block
                    // while retrying, and exactly one repeat of the request; other codes fall
                    // through to the ws_url check.
                    if (BusinessCodeEnum.ATOKEN_TIMEOUT.getCode().equals(ecode) || BusinessCodeEnum.RTOKEN_TIMEOUT.getCode().equals(ecode) ||
                            BusinessCodeEnum.API_FAILED.getCode().equals(ecode) || BusinessCodeEnum.INSUFFICIENT_PERMISSIONS.getCode().equals(ecode)) {
                        login2UathService(null);
                        // Same request as above, rebuilt so it picks up the owner id and token
                        // that the login just refreshed.
                        path = HttpClientNet.doGet(manager_ip_port + manager_ws_url.replace("{$serv_unid}", VariableVo.owner_serv_unid), StringUtils.isBlank(VariableVo.authorization) ? "auth_serv_is_usable" : VariableVo.authorization);
                        wsMap = Bean2Json.Json2JavaBean(path, Map.class);
                    }
                }

                String WS_URL = (String) wsMap.get("ws_url");

                logger.info("WS_URL=" + WS_URL);
                if (StringUtils.isBlank(WS_URL)) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        return;
                    }
                    continue;
                }


                VariableVo.connect_unid = WS_URL.substring(WS_URL.lastIndexOf("/") + 1, WS_URL.length());


                ClientForManagerService cs = new ClientForManagerService(msgListener, connectionListener);
                // A failed handshake throws and is caught below, so the whole lookup, including
                // the ws_url request, is repeated after 5 s.
                wsc.connectToServer(cs, new URI(WS_URL));
                logger.info("登陆管理服务器成功");
                return;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
