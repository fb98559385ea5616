/*
 * Loads one image through the app's shared AsyncImageLoaderLs. When a bitmap arrives, it is
 * wrapped as a BitmapDrawable and passed to succeed, which does nothing unless a subclass
 * overrides it.
 */
package com.fendabex.comlib.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fendabex.comlib.MyApplicationL;
import com.fendabex.frame.net.imageload.AsyncImageLoaderLs;

/** 下载一张图片到磁盘缓存，成功后交给 succeed */
public class ImageLoadHelp {
	private final Context context;

	public ImageLoadHelp(Context c) {
		// Only the application context is kept, so the loader callback holds no Activity.
		context = c.getApplicationContext();
	}

	public void setImage(String url) {
		MyApplicationL.getInstance(context).getAsyncImageLoaderLs().load(url, 0, 0, new AsyncImageLoaderLs.ImageLoadBC() {
			@Override
			public void onImageLoad(String u, Bitmap bitmap, String path) {
				// A null bitmap means succeed is never called.
				if (bitmap != null)
					succeed(new BitmapDrawable(context.getResources(), bitmap), u, path);
			}
		});
	}

	/** savePath 为本地文件 */
	public void succeed(Drawable d, String imageUrl, String savePath) {
	}
}
