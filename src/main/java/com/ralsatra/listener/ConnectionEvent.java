/*
 * Event that carries a connection status from ConnectionStatusSource to its listener. With the
 * one-argument constructor the status stays null.
 */
package com.ralsatra.listener;

import java.util.EventObject;

public  class ConnectionEvent extends EventObject{
	private static final long serialVersionUID = 5002325168852028839L;

	private Boolean connection_status;


	public ConnectionEvent(Object source) {
        super(source);
    }
	
	public ConnectionEvent(Object source,Boolean connection_status) {
        super(source);
        this.setConnection_status(connection_status);
    }


	public Boolean getConnection_status() {
		return connection_status;
	}

	public void setConnection_status(Boolean connection_status) {
		this.connection_status = connection_status;
	}
	
}
