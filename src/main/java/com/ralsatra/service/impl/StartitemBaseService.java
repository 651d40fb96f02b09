/*
 * Loads settings for the authentication and management services from special.properties into
 * fields that the login and registration services inherit. The properties loader is static and
 * created once when the class loads. Each field is read from it per instance, at construction.
 */
package com.ralsatra.service.impl;

import com.ralsatra.util.StartiemProperties;

public class StartitemBaseService {

    /**
     * Shared by every subclass instance; each field initializer below reads from it.
     */
    static StartiemProperties propertiesUtil = new StartiemProperties("special.properties");

    /*****************认证服务*************/
    protected String auth_ip_port = propertiesUtil.getProperty("auth_ip_port");
    protected String auth_login_url = propertiesUtil.getProperty("auth_login_url");
    protected String auth_service_url = propertiesUtil.getProperty("auth_service_url");
    protected String auth_api_url = propertiesUtil.getProperty("auth_api_url");
    protected String owner_serv_ip_port = propertiesUtil.getProperty("owner_serv_ip_port");
    protected String owner_serv_type = propertiesUtil.getProperty("owner_serv_type");
    protected String user_type = propertiesUtil.getProperty("user_type");
    protected String serv_name = propertiesUtil.getProperty("serv_name");
    protected String serv_key = propertiesUtil.getProperty("serv_key");
    /*****************认证服务*************/

    /*****************管理服务*************/
    public String manager_ip_port = propertiesUtil.getProperty("manager_ip_port");
    public String manager_ws_url = propertiesUtil.getProperty("manager_ws_url");
    /**
     * A missing or empty property gives false; otherwise Boolean.parseBoolean applies, so only
     * "true" in any letter case enables the manager login, and "yes" gives false.
     */
    public Boolean login2manager_serv =propertiesUtil.getProperty("login2manager_serv") ==null
            ||"".equals(propertiesUtil.getProperty("login2manager_serv")) ? false : Boolean.parseBoolean(propertiesUtil.getProperty("login2manager_serv")) ;
    public String manager_register_url = propertiesUtil.getProperty("manager_register_url");
    /*****************管理服务*************/
    public String manager_serv2serv_wsurl = propertiesUtil.getProperty("manager_serv2serv_wsurl");

    /**
     * Prints the configured owner service type, a quick check that the properties file is found
     * and read.
     */
    public static void main(String[] args) {
        StartitemBaseService baseService = new StartitemBaseService();
        System.out.println(baseService.owner_serv_type);
    }

}
