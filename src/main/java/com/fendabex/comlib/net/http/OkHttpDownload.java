/*
 * Downloads a URL to a file over one lazily built, process-wide OkHttpClient with 15 s connect and
 * 30 s read timeouts, reporting progress after each chunk. The body is written to a ".tmp"
 * sibling, which is renamed onto the target only after a complete read, so the target appears only
 * once the download is finished. Subclasses can add headers through onBuilder.
 */
package com.fendabex.comlib.net.http;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/** 基于 OkHttp 的文件下载 */
public class OkHttpDownload {
	private static OkHttpClient client;

	protected final Context context;

	public OkHttpDownload(Context c) {
		context = c.getApplicationContext();
	}

	private static synchronized OkHttpClient getClient() {
		if (client == null) {
			client = new OkHttpClient();
			client.setConnectTimeout(15, TimeUnit.SECONDS);
			client.setReadTimeout(30, TimeUnit.SECONDS);
		}
		return client;
	}

	/** 每个请求发出前调用，可加请求头 */
	protected void onBuilder(Request.Builder builder) {
	}

	/** 下载进度，total 未知时为 -1 */
	protected void onProgress(long done, long total) {
	}

	/** 把 url 下载到 file，成功返回 true */
	public boolean download(String url, File file) {
		File tmp = new File(file.getPath() + ".tmp");
		try {
			Request.Builder b = new Request.Builder().url(url);
			onBuilder(b);
			Response r = getClient().newCall(b.build()).execute();
			ResponseBody body = r.body();
			try {
				// A non-2xx response returns false before any file is created, and the finally
				// block still closes the body.
				if (!r.isSuccessful())
					return false;
				file.getParentFile().mkdirs();
				long total = body.contentLength(), done = 0;
				InputStream in = body.byteStream();
				OutputStream out = new FileOutputStream(tmp);
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1; ) {
						out.write(buf, 0, n);
						done += n;
						onProgress(done, total);
					}
				} finally {
					out.close();
				}
				// The result is false whenever the rename fails.
				return tmp.renameTo(file);
			} finally {
				body.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any partial temp file is removed after an error.
			tmp.delete();
			return false;
		}
	}
}
