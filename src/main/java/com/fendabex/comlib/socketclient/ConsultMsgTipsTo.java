/*
 * Gson target for status frames; cons_id stays a string until ChatMsgListening converts it.
 */
package com.fendabex.comlib.socketclient;

/** 问诊状态提示；res_code 101 为问诊结束 */
public class ConsultMsgTipsTo {
	public int res_code;
	public String cons_id;

	public ConsultMsgTipsTo() {
	}
}
