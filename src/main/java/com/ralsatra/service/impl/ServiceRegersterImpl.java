/*
 * Registers this service's APIs with the authentication service and its network details with the
 * management service, both over HTTP with the token stored in VariableVo. The API registration
 * polls until the reply is accepted, while the manager registration makes a single attempt and
 * returns its parsed reply.
 */
package com.ralsatra.service.impl;

import com.ralsatra.service.IServiceRegister;
import com.ralsatra.util.Bean2Json;
import com.ralsatra.util.HttpClientNet;
import com.ralsatra.vo.RegisterVo;
import com.ralsatra.vo.VariableVo;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service("startitemIServiceRegister")
public class ServiceRegersterImpl extends StartitemBaseService implements IServiceRegister {

    @Override
    public Object register2AuthServiceByApi(RegisterVo registerVo) {
        // It loops until a response JSON contains "apis" or the thread is interrupted. Blank or
        // other responses retry with no limit.
        boolean boo = true;
        while (boo) {
            Map m = new HashMap();
            // registerVo must be non-null; getApi_msg is read on every pass, so the body is
            // rebuilt for each retry.
            m.put("apis", registerVo.getApi_msg());
            String res = HttpClientNet.doPost(this.auth_ip_port + this.auth_api_url, Bean2Json.javaBean2Json(m), VariableVo.authorization);
            if (StringUtils.isBlank(res)) {
                boo = true;
            } else {
                Map _m = Bean2Json.Json2JavaBean(res, Map.class);
                // Success is judged only by the presence of an "apis" key; any other JSON reply,
                // such as an error object, is retried after the pause.
                if (_m.containsKey("apis")) {
                    boo = false;
                }
            }
            try {
                // The pause also runs after the successful pass, so even an accepted registration
                // returns about 200 ms later.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
        }
        // Returns the argument unchanged, not the server reply.
        return registerVo;
    }


    /**
     * 管理服务器注册
     */
    @Override
    public Object register2ManageService(RegisterVo registerVo) {
        String ip_port = owner_serv_ip_port.replace("http://", "");
        String[] ip_ports = ip_port.split(":");
        registerVo.setLan_host(ip_ports[0]);
        registerVo.setLan_port(Integer.parseInt(ip_ports[1]));
        // The WAN fields get the same host and port as the LAN fields.
        registerVo.setWan_host(ip_ports[0]);
        registerVo.setWan_port(Integer.parseInt(ip_ports[1]));
        registerVo.setServ_name(serv_name);
        registerVo.setServ_type(owner_serv_type);
        registerVo.setServ_unid(VariableVo.owner_serv_unid);
        registerVo.setServ_version("0.0.1");
        registerVo.setLan_is_usable(true);
        registerVo.setWan_is_usable(true);
        String url = manager_ip_port + manager_register_url.replace("{$serv_unid}", VariableVo.owner_serv_unid);
        String registerResult = HttpClientNet.doPost(url, Bean2Json.javaBean2Json(registerVo), VariableVo.authorization);
        return Bean2Json.Json2JavaBean(registerResult, RegisterVo.class);
    }
}
