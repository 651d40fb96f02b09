/*
 * Plain bean holding serv_type, serv_name, serv_key and ws_url as strings, each read and written
 * directly by its getter and setter.
 */
package com.ralsatra.vo;

public class LoginVo {
	
	/**
	 * The underscored names carry into bean property names, so getServ_type maps to serv_type.
	 */
	private String serv_type;
	
	private String serv_name;
	
	private String serv_key;

	private String ws_url;
	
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

	public String getWs_url() {
		return ws_url;
	}

	public void setWs_url(String ws_url) {
		this.ws_url = ws_url;
	}
}
