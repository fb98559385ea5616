/*
 * Builds GET, form and multipart requests and runs them synchronously on one shared OkHttpClient
 * with 15 s connect, 30 s read and 60 s write timeouts. Every call returns a Result filled with
 * the URL, HTTP code, success flag and body text. On an IOException, filling stops at the step
 * that failed, and the Result is still returned. Parameter values go through values, so arrays and
 * collections become repeated fields, and a multipart body can be wrapped to publish upload
 * percentages.
 */
package com.fendabex.comlib.netapi;

import android.content.Context;

import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.ProgressUpAble;
import com.fendabex.frame.task.StopAble;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 简单的 HTTP 请求（阻塞，在后台线程调用）。参数值为数组或集合时按同名多值发送。
 */
public class HttpRequest {
	private static OkHttpClient client;

	private static synchronized OkHttpClient getClient() {
		if (client == null) {
			client = new OkHttpClient();
			client.setConnectTimeout(15, TimeUnit.SECONDS);
			client.setReadTimeout(30, TimeUnit.SECONDS);
			client.setWriteTimeout(60, TimeUnit.SECONDS);
		}
		return client;
	}

	public static Result getStringGet(Context c, String url, Map<String, String> headers, StopAble sa) {
		// If the StopAble has already signalled a stop, no request is made and only the URL is
		// filled in.
		if (sa != null && !sa.getIsContinue()) {
			Result r = new Result();
			r.url = url;
			return r;
		}
		return get(url, headers);
	}

	public static Result get(String url, Map<String, String> headers) {
		return execute(new Request.Builder().url(url), headers);
	}

	public static Result postForm(String url, Map<String, String> headers, Map<String, ?> params) {
		FormEncodingBuilder b = new FormEncodingBuilder();
		if (params != null)
			for (Map.Entry<String, ?> e : params.entrySet())
				for (Object v : values(e.getValue()))
					b.add(e.getKey(), String.valueOf(v));
		return execute(new Request.Builder().url(url).post(b.build()), headers);
	}

	public static Result postMultipart(String url, Map<String, String> headers, Map<String, ?> params,
			Map<String, File> files, ProgressUpAble<ProgressData<String>> progress) {
		MultipartBuilder b = new MultipartBuilder().type(MultipartBuilder.FORM);
		if (params != null)
			for (Map.Entry<String, ?> e : params.entrySet())
				for (Object v : values(e.getValue()))
					b.addFormDataPart(e.getKey(), String.valueOf(v));
		// Each file part is sent with its file name and the type application/octet-stream.
		if (files != null)
			for (Map.Entry<String, File> e : files.entrySet())
				b.addFormDataPart(e.getKey(), e.getValue().getName(),
						RequestBody.create(MediaType.parse("application/octet-stream"), e.getValue()));
		RequestBody body = b.build();
		if (progress != null)
			body = progressBody(body, progress);
		return execute(new Request.Builder().url(url).post(body), headers);
	}

	private static Iterable<?> values(Object v) {
		// For example, {"id": [1, 2]} sends id=1 and id=2. A null value sends nothing, and any
		// other value is sent once through String.valueOf.
		if (v instanceof Object[])
			return Arrays.asList((Object[]) v);
		if (v instanceof Iterable)
			return (Iterable<?>) v;
		return v == null ? Collections.emptyList() : Collections.singletonList(v);
	}

	private static Result execute(Request.Builder b, Map<String, String> headers) {
		Result r = new Result();
		try {
			// The URL is recorded from a first build, made before any headers are added.
			r.url = b.build().urlString();
			// Headers with null values are skipped.
			if (headers != null)
				for (Map.Entry<String, String> e : headers.entrySet())
					if (e.getValue() != null)
						b.header(e.getKey(), e.getValue());
			Response res = getClient().newCall(b.build()).execute();
			r.httpCode = res.code();
			r.ok = res.isSuccessful();
			r.content = res.body().string();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return r;
	}

	/** 上传时按百分比发布进度，如 "已上传35%" */
	private static RequestBody progressBody(final RequestBody body, final ProgressUpAble<ProgressData<String>> progress) {
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return body.contentType();
			}

			@Override
			public long contentLength() throws IOException {
				return body.contentLength();
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				final long total = contentLength();
				BufferedSink s = Okio.buffer(new ForwardingSink(sink) {
					long done;
					int last = -1;

					@Override
					public void write(Buffer source, long n) throws IOException {
						super.write(source, n);
						done += n;
						// The percent uses integer math; for example, 700 of 2000 bytes gives 35
						// and "已上传35%". An unknown or zero length reports 0.
						int p = total > 0 ? (int) (done * 100 / total) : 0;
						// Progress is published only when the percent changes, so many small
						// writes produce few updates.
						if (p != last) {
							last = p;
							ProgressData<String> d = progress.getDataInstance(true);
							d.setData("已上传" + p + "%");
							progress.progressUpdate(d);
						}
					}
				});
				body.writeTo(s);
				// The wrapper buffers its output, so this flush is needed to push the last bytes
				// through to the real sink.
				s.flush();
			}
		};
	}
}
