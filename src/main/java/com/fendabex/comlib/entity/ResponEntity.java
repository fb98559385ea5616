/*
 * Turns a Result into code, msg and data. A missing or null reply, a missing code, or bad JSON all
 * end as code -1 with a local message. Replies that were ok but could not be parsed are also
 * reported to the server in the background. The success, Fail and isAuthoFail helpers build or
 * test the same fields.
 */
package com.fendabex.comlib.entity;

import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.Config;
import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.netapi.Result;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

/** 服务器返回 {"code":int,"msg":string,"data":...}；code 0 成功，-2 授权失败 */
public class ResponEntity<Data> extends ResponEntityAbs<Data> {
	/**
	 * One shared Gson is reused for every parse.
	 */
	private static final Gson gson = new Gson();

	public ResponEntity() {
	}

	/** 复制结果码与信息，不复制数据 */
	public ResponEntity(ResponEntity<?> other) {
		code = other.code;
		msg = other.msg;
	}

	/** 解析 r.content，数据按 type 转换（type 为 null 时不解析数据）；无内容或无法解析时为失败（code -1） */
	public static <T> ResponEntity<T> fromJson(Result r, Type type) {
		ResponEntity<T> re = new ResponEntity<T>();
		if (r == null || r.content == null) {
			re.fail("网络连接失败");
			return re;
		}
		try {
			JsonObject o = JsonParser.parseString(r.content).getAsJsonObject();
			JsonElement c = o.get("code");
			JsonElement m = o.get("msg");
			JsonElement d = o.get("data");
			// A reply without "code" makes c null, so getAsInt throws here and the outer catch
			// marks it failed.
			re.code = c.getAsInt();
			re.msg = m == null || m.isJsonNull() ? "" : m.getAsString();
			if (type != null && d != null && !d.isJsonNull()) {
				try {
					re.data = gson.fromJson(d, type);
				} catch (RuntimeException e) {
					// A data mismatch is ignored when the code is not 0, so an error reply keeps
					// its code and msg. For a success it is rethrown and the whole reply becomes a
					// failure.
					if (re.isSuccess())
						throw e;
				}
			}
		} catch (RuntimeException e) {
			re.data = null;
			// r.ok tells a bad body ("数据解析失败", reported) apart from a network failure ("网络连接失败",
			// not reported).
			re.fail(r.ok ? "数据解析失败" : "网络连接失败");
			if (r.ok)
				reportResolveFail(r.url, e.toString());
		}
		return re;
	}

	/**
	 * Does nothing when the application is not yet set.
	 */
	private static void reportResolveFail(final String apiInfo, final String error) {
		final MyApplicationL app = MyApplicationL.application;
		if (app != null)
			Config.getTaskExecutor().execute(new Runnable() {
				@Override
				public void run() {
					AppBridge.getInstance(app).upDataResolveFail(app, apiInfo, error);
				}
			});
	}

	public static <T> ResponEntity<T> success(T data) {
		return new ResponEntity<T>().success(data, "");
	}

	/**
	 * code -1 with an empty msg, so showTips shows nothing.
	 */
	public static <T> ResponEntity<T> Fail() {
		ResponEntity<T> re = new ResponEntity<T>();
		re.fail("");
		return re;
	}

	public ResponEntity<Data> success(Data data, String msg) {
		code = 0;
		this.data = data;
		this.msg = msg;
		return this;
	}

	/** 登录凭证无效或过期 */
	public boolean isAuthoFail() {
		return code == -2;
	}
}
