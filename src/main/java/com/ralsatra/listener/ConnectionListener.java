/*
 * Callback that ConnectionStatusSource invokes with a ConnectionEvent whenever its status is set.
 */
package com.ralsatra.listener;

import java.util.EventListener;

import org.springframework.stereotype.Component;

@Component
public interface ConnectionListener extends EventListener{

	void reconnect(ConnectionEvent ev);
}
