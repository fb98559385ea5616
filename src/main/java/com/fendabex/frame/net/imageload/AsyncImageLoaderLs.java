/*
 * Loads bitmaps for URLs or local paths, with a memory cache, a disk cache of downloaded files and
 * merging of repeated requests. load answers from memory at once, or adds its callback to a
 * running request for the same key, or starts one job on the executor that downloads when needed,
 * decodes with downsampling and posts back to the main thread, where the bitmap is cached and
 * every waiting callback gets it. The loading map is only touched on the main thread as long as
 * load is called there.
 */
package com.fendabex.frame.net.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.fendabex.comlib.net.http.OkHttpDownload;
import com.fendabex.frame.file.FileSystem;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 异步图片加载：内存缓存 + 磁盘缓存，在 executor 上下载和解码，结果回到主线程。
 * 不以 http 开头的地址当作本地文件路径。
 */
public class AsyncImageLoaderLs {
	/** 加载结果（主线程），失败时 bitmap 和 path 为 null */
	public interface ImageLoadBC {
		void onImageLoad(String url, Bitmap bitmap, String path);
	}

	private final OkHttpDownload downloader;
	private final Executor executor;
	private final File dir;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, List<ImageLoadBC>> loading = new HashMap<String, List<ImageLoadBC>>();
	/**
	 * Capped at one eighth of the heap limit, counted in bytes by sizeOf.
	 */
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap b) {
			return b.getRowBytes() * b.getHeight();
		}
	};

	public AsyncImageLoaderLs(Context c, OkHttpDownload downloader, Executor executor, FileSystem.FileLocal local, String dirName) {
		this.downloader = downloader;
		this.executor = executor;
		dir = FileSystem.getDir(c, local, dirName);
	}

	/** 在主线程调用；内存中已有时立即回调。maxWidth/maxHeight 为 0 时不缩小 */
	public void load(final String url, final int maxWidth, final int maxHeight, ImageLoadBC bc) {
		// A null or empty url is answered at once with no bitmap and no path.
		if (url == null || url.length() == 0) {
			bc.onImageLoad(url, null, null);
			return;
		}
		// The key includes the size limits, so one URL loaded at two sizes takes two cache
		// entries, e.g. a.jpg#100x100 and a.jpg#0x0.
		final String key = url + "#" + maxWidth + "x" + maxHeight;
		final File file = getFile(url);
		Bitmap b = memory.get(key);
		if (b != null) {
			bc.onImageLoad(url, b, file.getPath());
			return;
		}
		// A request already running for this key only gains another callback, so the file is
		// fetched and decoded once.
		List<ImageLoadBC> bcs = loading.get(key);
		if (bcs != null) {
			bcs.add(bc);
			return;
		}
		bcs = new ArrayList<ImageLoadBC>();
		bcs.add(bc);
		loading.put(key, bcs);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Only http addresses are downloaded; a missing local file gives a null bitmap.
				if (!file.exists() && url.startsWith("http"))
					downloader.download(url, file);
				final Bitmap bm = file.exists() ? decode(file.getPath(), maxWidth, maxHeight) : null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bm != null)
							memory.put(key, bm);
						// Removing the entry as the callbacks run means a later load for this key
						// starts a new request.
						for (ImageLoadBC l : loading.remove(key))
							l.onImageLoad(url, bm, bm == null ? null : file.getPath());
					}
				});
			}
		});
	}

	/** 图片的本地文件（网络图片为磁盘缓存文件） */
	public File getFile(String url) {
		if (!url.startsWith("http"))
			return new File(url.startsWith("file://") ? url.substring(7) : url);
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// The file name is the URL's MD5 as 32 zero-padded hex digits, so each URL maps to one
			// stable cache file.
			return new File(dir, String.format("%032x", new BigInteger(1, md5)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Bitmap decode(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		// The sample size doubles while the halved image still meets every given limit. Example:
		// 4000x3000 with max 1000x1000: halving to 2000x1500 passes, 1000x750 fails the height, so
		// s is 2 and the decode is 2000x1500.
		int s = 1;
		if (maxWidth > 0 || maxHeight > 0)
			while ((maxWidth <= 0 || o.outWidth / (s * 2) >= maxWidth) && (maxHeight <= 0 || o.outHeight / (s * 2) >= maxHeight))
				s *= 2;
		o.inJustDecodeBounds = false;
		o.inSampleSize = s;
		return BitmapFactory.decodeFile(path, o);
	}
}
