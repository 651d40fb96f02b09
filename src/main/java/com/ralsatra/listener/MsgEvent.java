/*
 * An event that carries a message string from its source; getMsg returns the string exactly as the
 * constructor received it.
 */
package com.ralsatra.listener;

import java.util.EventObject;

public class MsgEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private String msg;

	public MsgEvent(Object source, String msg) {
		super(source);
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
