/*
 * Holds one message row, built either from a server message by create or as a local outgoing
 * message by createSend.
 */
package com.fendabex.comlib.im.o;

import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.im.CousultMsgTo;

/** 聊天列表中的一条消息 */
public class ChatMsgEntity {
	public static final int TYPE_TEXT = 0, TYPE_IMAGE = 1, TYPE_VOICE = 2;
	/**
	 * Entries built by create never set state, so they keep 0, which is STATE_OK.
	 */
	public static final int STATE_OK = 0, STATE_SENDING = 1, STATE_FAIL = 2;

	public long msg_id;
	public long consult_id;
	/** 毫秒 */
	public long time;
	public int type;
	public int state;
	/** 文字，或图片/语音的地址（发送中为本地路径） */
	public String content;
	/** 语音时长（秒） */
	public String Tag;
	public String fromUUID, toUUID;
	/** 对方发来的 */
	public boolean isComMeg;
	/** 发送中的文件 */
	public FileEntity file;

	public static ChatMsgEntity create(ChatMsgEntity t, CousultMsgTo.CousultMsgs m, long consultId, String myUUID, String peerUUID, boolean isDoctorApp) {
		t.msg_id = m.msg_id;
		t.consult_id = consultId;
		// Server time is in seconds; for example, 1500000000 becomes 1500000000000 ms.
		t.time = m.add_time * 1000;
		t.type = m.type;
		t.content = m.content;
		t.Tag = m.length;
		t.fromUUID = m.uuid;
		t.toUUID = m.to_uuid;
		// When the user's own uuid is unknown, every message counts as coming from the peer.
		t.isComMeg = myUUID == null || !myUUID.equals(m.uuid);
		return t;
	}

	public static ChatMsgEntity createSend(ChatMsgEntity t, long consultId, int type, String content, String fromUUID, String toUUID) {
		t.consult_id = consultId;
		t.time = System.currentTimeMillis();
		t.type = type;
		t.content = content;
		t.fromUUID = fromUUID;
		t.toUUID = toUUID;
		// Local entries start in the sending state with msg_id 0 until the server assigns an id.
		t.state = STATE_SENDING;
		return t;
	}

	/** 要上传的文件（content 的本地路径） */
	public FileEntity ceateFile() {
		file = new FileEntity();
		file.imageUrl = content;
		return file;
	}
}
