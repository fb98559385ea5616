/*
 * Central dispatch for chat data. The back-thread methods save data or forward it to the app's
 * user cycle. The main-thread methods first offer the data to the topmost ConsultChatActivity,
 * then tell the user cycle whether that screen took it.
 */
package com.fendabex.comlib.socketclient;

import android.app.Application;
import android.content.Context;

import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.im.consult_chat.ConsultChatActivity;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.fendabex.comlib.ui.BaseFragmentActivity;

import java.util.Collections;

/** 长连接、推送、轮询收到的聊天数据的分发 */
public class ChatMsgListening {

	/** 后台：保存收到的消息 */
	public static void onAddMsgAtBack(Context c, ConsultMsgSendPo m, boolean isPreData) {
		ConsultMsgSuccessPersite.saveAll(c, Collections.singletonList(m));
		AppBridge.getInstance(c).getUserCycle().onAddMsgAtBack(c, m, isPreData);
	}

	/** 主线程：先交给打开着的该问诊聊天界面，再通知应用 */
	public static void onReceiveChatMsgAtUI(Application app, long consultId, ChatMsgEntity m, boolean isPreData) {
		// True only when the topmost screen is a consult chat and its onReceiveChatMsg accepts
		// this consult id.
		boolean isConsultChatRecevier = onChatUI(consultId);
		AppBridge.getInstance(app).getUserCycle().onReceiveChatMsgAtUI(app, consultId, m, isConsultChatRecevier, isPreData);
	}

	/** 主线程：问诊状态变化，打开着的该问诊聊天界面重新加载 */
	public static void onReceiveChatTipsAtUI(ConsultMsgTipsTo tip) {
		// A cons_id that is not numeric becomes 0; this method ignores what onChatUI returns.
		onChatUI(StringUtils.toLong(tip.cons_id, 0));
	}

	public static void onConsultEndAtBack(Context c, String consultId) {
		AppBridge.getInstance(c).getUserCycle().onConsultEndAtBack(c, consultId);
	}

	private static boolean onChatUI(long consultId) {
		// Uses the screen that was last created or resumed, so a chat screen lying under another
		// screen is not asked.
		BaseFragmentActivity a = BaseFragmentActivity.getLastActivity();
		return a instanceof ConsultChatActivity && ((ConsultChatActivity) a).onReceiveChatMsg(consultId);
	}
}
