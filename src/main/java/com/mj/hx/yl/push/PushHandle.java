/*
 * Handles one push type: Gson parses the JSON into getDataClass, and handler receives the result.
 */
package com.mj.hx.yl.push;

import android.content.Context;

import java.lang.reflect.Type;

/** 一种推送的处理：data 由推送内容按 getDataClass 解析 */
public interface PushHandle<T> {
	Type getDataClass();

	boolean handler(Context context, T data);
}
