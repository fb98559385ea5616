package com.fendabex.comlib.netapi;

/** 一次 HTTP 请求的结果 */
public class Result {
	public String url;
	/** 收到 2xx 回应 */
	public boolean ok;
	/** HTTP 状态码，未连上时为 0 */
	public int httpCode;
	/** 回应内容，未收到时为 null */
	public String content;
}
