/*
 * Base for server replies. code starts at -1, so an object stays failed until success sets it to
 * 0.
 */
package com.fendabex.comlib.entity;

import android.content.Context;
import android.widget.Toast;

/** 服务器返回：结果码（0 为成功）、提示信息和数据 */
public abstract class ResponEntityAbs<Data> {
	protected int code = -1;
	protected String msg = "";
	protected Data data;

	public boolean isSuccess() {
		return code == 0;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/** 置为失败 */
	public void fail(String msg) {
		code = -1;
		this.msg = msg;
	}

	/** 有提示信息时显示 */
	public void showTips(Context c) {
		// A null Context, a null msg or an empty msg shows nothing.
		if (c != null && msg != null && msg.length() > 0)
			Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
	}
}
