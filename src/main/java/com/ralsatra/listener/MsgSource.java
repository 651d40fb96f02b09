/*
 * Holds a message and notifies listeners each time it is set, first the single msgL, then each
 * listener in the repository.
 */
package com.ralsatra.listener;

import java.util.Vector;

public class MsgSource {

	private Vector repository = new Vector();

	private MsgListener msgL;

	private String msg;

	public void addMsgListener(MsgListener msgl) {
		// Duplicates are kept, so a listener added twice is called twice, and removeMsgListener
		// drops only one occurrence.
		repository.addElement(msgl);
	}

	public void notifyMsgEvent(MsgEvent event) {
		if (msgL != null) {
			msgL.activeEvent(event);
		}
		// The loop iterates a snapshot array, so listeners added or removed during notification do
		// not change the current pass.
		for (Object l : repository.toArray()) {
			((MsgListener) l).activeEvent(event);
		}
	}

	public void removeMsgListener(MsgListener msgl) {
		repository.remove(msgl);
	}

	public void setMsg(String msg) {
		this.msg = msg;
		this.notifyMsgEvent(new MsgEvent(this, msg)); // msg变化时通知监听器msgL及repository中的监听器
	}

	public String getMsg() {
		return this.msg;
	}

	public MsgListener getMsgL() {
		return msgL;
	}

	public void setMsgL(MsgListener msgL) {
		this.msgL = msgL;
	}
}
