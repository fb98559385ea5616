/*
 * Push payload for a new consultation message, filled by Gson from the keys cons_id, msg, uuid and
 * to_uuid.
 */
package com.yd.kj.ebuy_u.push;

import com.google.gson.annotations.SerializedName;

/**
 * 在线问诊数据推送
 * */
public class ConsultNewTo {
	@SerializedName("cons_id")
	public long cons_id;
	@SerializedName("msg")
	public String msg;
	@SerializedName("uuid")
	public String uuid;
	@SerializedName("to_uuid")
	public String to_uuid;
}
