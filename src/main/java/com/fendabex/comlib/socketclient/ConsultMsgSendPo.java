/*
 * A chat message row stored in the ConsultMsgSuccess table. It reuses the message fields of
 * CousultMsgs and adds a local _id and the consult id. The static factories build rows from text
 * input or from a fetched message list, and turn a row into a ChatMsgEntity for display.
 */
package com.fendabex.comlib.socketclient;

import android.content.Context;

import com.fendabex.comlib.im.CousultMsgTo;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.ArrayList;
import java.util.List;

/** 本地保存的一条消息（也是长连接、推送中的消息格式） */
@Table(name = "ConsultMsgSuccess")
public class ConsultMsgSendPo extends CousultMsgTo.CousultMsgs {
	@Id(column = "_id")
	public long _id;
	@Column(column = "cons_id")
	public long cons_id;

	public static ConsultMsgSendPo createSendTextMsg(Context c, String uuid, String to_uuid, long cons_id, String content) {
		ConsultMsgSendPo p = new ConsultMsgSendPo();
		p.uuid = uuid;
		p.to_uuid = to_uuid;
		p.cons_id = cons_id;
		p.content = content;
		// add_time is in seconds, so a millisecond clock reading of 1500 becomes 1.
		p.add_time = System.currentTimeMillis() / 1000;
		return p;
	}

	public static ChatMsgEntity createChatMsgEntity(ConsultMsgSendPo p, boolean isMe) {
		ChatMsgEntity e = ChatMsgEntity.create(new ChatMsgEntity(), p, p.cons_id, null, p.to_uuid, false);
		// isComMeg marks an incoming message, the opposite of isMe.
		e.isComMeg = !isMe;
		return e;
	}

	public static ConsultMsgSendPo create(CousultMsgTo.CousultMsgs m, long cons_id) {
		// Starts from a text message, copies the remaining fields, then replaces the clock time
		// with the server's add_time.
		ConsultMsgSendPo p = createSendTextMsg(null, m.uuid, m.to_uuid, cons_id, m.content);
		p.msg_id = m.msg_id;
		p.type = m.type;
		p.length = m.length;
		p.add_time = m.add_time;
		return p;
	}

	public static List<ConsultMsgSendPo> creates(Context c, CousultMsgTo to, long cons_id) {
		List<ConsultMsgSendPo> ls = new ArrayList<ConsultMsgSendPo>();
		// The rows keep the order of to.list.
		for (CousultMsgTo.CousultMsgs m : to.list)
			ls.add(create(m, cons_id));
		return ls;
	}
}
