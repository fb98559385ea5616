/*
 * Plays one voice clip. A local path is played directly, while an http address is first looked up
 * in a cache file, or downloaded to it, and then played on the main thread. Every outcome (stop,
 * completion, download failure or player error) goes through end, which releases the MediaPlayer
 * and reports onPlayEnd only once.
 */
package com.fendabex.comlib.im.consult_chat;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.fendabex.comlib.Config;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;

import okio.BufferedSink;
import okio.Okio;

/** 播放一条语音：本地路径直接播放，地址先下载到缓存 */
public class VoicePlayItem implements MediaPlayer.OnCompletionListener {
	public interface VoicePlayItemBC {
		void onPalyDownFail(String url);

		void onPlayStart();

		void onPalyDownEndWillStart(String oldUrl, String newPath);

		/** 停止或播完后 */
		void onPlayEnd();

		void onPalyCompletion(String url, String path);
	}

	private final String url;
	private String path;
	private VoicePlayItemBC bc;
	private MediaPlayer player;
	/**
	 * Set by the first call to end; a download that finishes after that does not start playback.
	 */
	private boolean isEnd;

	public VoicePlayItem(String pathOrUrl) {
		url = pathOrUrl;
	}

	public void setVoicePlayItemBC(VoicePlayItemBC bc) {
		this.bc = bc;
	}

	public void start(Context c) {
		if (!url.startsWith("http")) {
			play(url);
			return;
		}
		// The cache name is the hex hash of the address plus ".amr", so the same address reuses
		// the same file.
		final File f = new File(Config.getImageFileCache(c), Integer.toHexString(url.hashCode()) + ".amr");
		if (f.exists()) {
			play(f.getPath());
			return;
		}
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
					if (r.isSuccessful()) {
						// The clip is written to a .tmp file and then renamed, so an interrupted
						// download is never taken for a cached clip.
						File tmp = new File(f.getPath() + ".tmp");
						BufferedSink s = Okio.buffer(Okio.sink(tmp));
						s.writeAll(r.body().source());
						s.close();
						ok = tmp.renameTo(f);
					}
					r.body().close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean isOk = ok;
				// The callbacks and playback run back on the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (isEnd)
							return;
						if (isOk) {
							if (bc != null)
								bc.onPalyDownEndWillStart(url, f.getPath());
							play(f.getPath());
						} else {
							if (bc != null)
								bc.onPalyDownFail(url);
							end();
						}
					}
				});
			}
		}.start();
	}

	private void play(String p) {
		path = p;
		try {
			player = new MediaPlayer();
			player.setDataSource(p);
			player.setOnCompletionListener(this);
			player.prepare();
			player.start();
			if (bc != null)
				bc.onPlayStart();
		} catch (Exception e) {
			// Any failure while setting up or starting the player ends the item and reports
			// onPlayEnd.
			e.printStackTrace();
			end();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (bc != null)
			bc.onPalyCompletion(url, path);
		end();
	}

	public void stop() {
		end();
	}

	private void end() {
		if (player != null)
			player.release();
		player = null;
		// The player is released on every call, but onPlayEnd is reported only on the first.
		if (!isEnd) {
			isEnd = true;
			if (bc != null)
				bc.onPlayEnd();
		}
	}
}
