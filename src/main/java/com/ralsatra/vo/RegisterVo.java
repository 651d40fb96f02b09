/*
 * Registration data holding twelve nullable properties. They cover a service's unid, type, name,
 * key and version, its LAN and WAN host and port with a usability flag for each, and the api_msg
 * list of maps. Every field uses a wrapper type, so a value that was never set stays null, and the
 * class-level Jackson annotation then omits it from the output instead of writing null.
 */
package com.ralsatra.vo;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.Map;

/**
 * 注册数据传输对象
 */

@JsonInclude(value= JsonInclude.Include.NON_NULL) // 只返回非Null的字段信息
public class RegisterVo {
	
	/**
	 * Raw maps with no declared key or value types, so each entry takes whatever shape its JSON
	 * object has.
	 */
	private List<Map> api_msg;
	
	private String serv_unid;
	
	private String serv_type;
	
	private String serv_name;
	
	private String serv_key;
	
	private String serv_version;
	
	private String lan_host;
	
	/**
	 * Integer rather than int, so an unset port is null and is dropped under NON_NULL instead of
	 * being sent as 0.
	 */
	private Integer lan_port;
	
	private String wan_host;
	
	private Integer wan_port;
	
	/**
	 * The getter uses the get prefix, so the JSON name stays lan_is_usable as written.
	 */
	private Boolean lan_is_usable;
	
	private Boolean wan_is_usable;
	
	

	public List<Map> getApi_msg() {
		return api_msg;
	}

	public void setApi_msg(List<Map> api_msg) {
		this.api_msg = api_msg;
	}

	public String getServ_unid() {
		return serv_unid;
	}

	public void setServ_unid(String serv_unid) {
		this.serv_unid = serv_unid;
	}

	public String getServ_type() {
		return serv_type;
	}

	public void setServ_type(String serv_type) {
		this.serv_type = serv_type;
	}

	public String getServ_name() {
		return serv_name;
	}

	public void setServ_name(String serv_name) {
		this.serv_name = serv_name;
	}

	public String getServ_key() {
		return serv_key;
	}

	public void setServ_key(String serv_key) {
		this.serv_key = serv_key;
	}

	public String getServ_version() {
		return serv_version;
	}

	public void setServ_version(String serv_version) {
		this.serv_version = serv_version;
	}

	public String getLan_host() {
		return lan_host;
	}

	public void setLan_host(String lan_host) {
		this.lan_host = lan_host;
	}

	public Integer getLan_port() {
		return lan_port;
	}

	public void setLan_port(Integer lan_port) {
		this.lan_port = lan_port;
	}

	public String getWan_host() {
		return wan_host;
	}

	public void setWan_host(String wan_host) {
		this.wan_host = wan_host;
	}

	public Integer getWan_port() {
		return wan_port;
	}

	public void setWan_port(Integer wan_port) {
		this.wan_port = wan_port;
	}

	public Boolean getLan_is_usable() {
		return lan_is_usable;
	}

	public void setLan_is_usable(Boolean lan_is_usable) {
		this.lan_is_usable = lan_is_usable;
	}

	public Boolean getWan_is_usable() {
		return wan_is_usable;
	}

	public void setWan_is_usable(Boolean wan_is_usable) {
		this.wan_is_usable = wan_is_usable;
	}

}
