/*
 * Handles a pushed consult chat message the same way ChatClient handles a socket frame: it saves
 * the message on the calling thread, then posts the UI dispatch to the main looper.
 */
package com.fendabex.comlib.push;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fendabex.comlib.socketclient.ChatMsgListening;
import com.fendabex.comlib.socketclient.ConsultMsgSendPo;
import com.mj.hx.yl.push.PushHandle;

import java.lang.reflect.Type;

/** 推送类型 1001：问诊聊天消息，数据格式同长连接消息 */
public class ConsultMsgPushHandle implements PushHandle<ConsultMsgSendPo> {

	/**
	 * Tells the push layer to parse the payload as ConsultMsgSendPo.
	 */
	@Override
	public Type getDataClass() {
		return ConsultMsgSendPo.class;
	}

	@Override
	public boolean handler(Context context, final ConsultMsgSendPo m) {
		// A payload that did not parse arrives as null and is reported as not handled.
		if (m == null)
			return false;
		final Application app = (Application) context.getApplicationContext();
		ChatMsgListening.onAddMsgAtBack(app, m, false);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ChatMsgListening.onReceiveChatMsgAtUI(app, m.cons_id, ConsultMsgSendPo.createChatMsgEntity(m, false), false);
			}
		});
		return true;
	}
}
