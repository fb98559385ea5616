/*
 * Shows a horizontal progress dialog that cannot be cancelled, then downloads on the task executor
 * with OkHttpDownload. Progress and the final result are posted to the main thread. On success it
 * opens the system installer for the file; on failure it shows a toast.
 */
package com.fendabex.comlib.down;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fendabex.comlib.Config;
import com.fendabex.comlib.net.http.OkHttpDownload;

import java.io.File;

/** 下载新版本安装包并打开安装 */
public class DownApkHelp {
	/**
	 * Passed only to OkHttpDownload. The c argument of downAPK is the one used for the dialog and
	 * the install intent.
	 */
	private final Context context;

	public DownApkHelp(Context c) {
		context = c;
	}

	public void downAPK(final Context c, final String url, String dir, String fileName) {
		final File file = new File(dir, fileName);
		// c must be a context that can show a window, because the dialog is shown right away.
		final ProgressDialog pd = new ProgressDialog(c);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载新版本...");
		pd.setMax(100);
		pd.setCancelable(false);
		pd.show();
		final Handler h = new Handler(Looper.getMainLooper());
		final OkHttpDownload down = new OkHttpDownload(context) {
			@Override
			protected void onProgress(final long done, final long total) {
				// A total of 0 or less, such as an unknown length, posts no progress update.
				if (total > 0)
					h.post(new Runnable() {
						@Override
						public void run() {
							// The product is computed in long before the division. For example,
							// done 512 and total 2048 give 25.
							pd.setProgress((int) (done * 100 / total));
						}
					});
			}
		};
		Config.getTaskExecutor().execute(new Runnable() {
			@Override
			public void run() {
				final boolean ok = down.download(url, file);
				h.post(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						if (ok)
							install(c, file);
						else
							Toast.makeText(c, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	private static void install(Context c, File file) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK is set so the installer can start from any Context, not only an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(i);
	}
}
