/*
 * Holds a connection status and tells its single listener, if one is set, each time that status is
 * set.
 */
package com.ralsatra.listener;

public class ConnectionStatusSource {

	private ConnectionListener connectionListener;

	private Boolean connection_status;
	
	public ConnectionStatusSource(){}
	public ConnectionStatusSource(ConnectionListener connectionListener){
		this.connectionListener=connectionListener;
	}
	
    public Boolean getConnection_status() {
		return connection_status;
	}


	/**
	 * The listener is called synchronously on every set, even when the value is unchanged or null;
	 * with no listener the value is only stored.
	 */
	public void setConnection_status(Boolean connection_status) {
		this.connection_status = connection_status;
		if(connectionListener!=null){
			connectionListener.reconnect(new ConnectionEvent(this, connection_status));
		}
	}
	

	public ConnectionListener getConnectionListener() {
		return connectionListener;
	}

	public void setConnectionListener(ConnectionListener connectionListener) {
		this.connectionListener = connectionListener;
	}
}
