/*
 * Data for a consult message load: it extends the consult screen's LoadResult with the list of
 * messages and also describes the chat members and each message row. Message fields map to
 * database columns of the same names, and messages sort by msg_id.
 */
package com.fendabex.comlib.im;

import com.fendabex.comlib.im.consult_chat.BaseConsultActivity;
import com.lidroid.xutils.db.annotation.Column;

import java.util.List;

/** getConsultMsgs 的数据：问诊双方、状态和 last_id 之后的消息 */
public class CousultMsgTo extends BaseConsultActivity.LoadResult {
	public List<CousultMsgs> list;

	/** 问诊的一方 */
	public static class Member {
		public String uuid;
		public String d_userid;
		public String name;
		public String avatar;

		/**
		 * uuid serves as the member's id and avatar as the photo.
		 */
		public String getId() {
			return uuid;
		}

		public String getName() {
			return name;
		}

		public String getPhoto() {
			return avatar;
		}
	}

	/** 一条消息；type 0 文字，1 图片，2 语音（content 为地址，length 为秒数），add_time 为秒 */
	public static class CousultMsgs implements Comparable<CousultMsgs> {
		@Column(column = "msg_id")
		public long msg_id;
		@Column(column = "uuid")
		public String uuid;
		@Column(column = "to_uuid")
		public String to_uuid;
		@Column(column = "type")
		public int type;
		@Column(column = "content")
		public String content;
		@Column(column = "length")
		public String length;
		@Column(column = "add_time")
		public long add_time;

		@Override
		public int compareTo(CousultMsgs o) {
			// Ascending msg_id, so sorting puts lower ids first.
			return Long.compare(msg_id, o.msg_id);
		}
	}
}
