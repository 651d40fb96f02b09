/*
 * Callback that MsgSource invokes with a MsgEvent whenever its message is set.
 */
package com.ralsatra.listener;

import java.util.EventListener;

import org.springframework.stereotype.Component;

@Component
public interface MsgListener extends EventListener{

    void activeEvent(MsgEvent evt);
}
