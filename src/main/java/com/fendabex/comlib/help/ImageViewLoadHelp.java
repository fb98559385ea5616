/*
 * Loads images by URL into ImageViews through the app's shared async loader, keeping per-view
 * state in weak maps. urls holds each view's latest requested address. When a load finishes,
 * setImageForUrlToAllView updates only the views still waiting for that address, so a view reused
 * for another URL ignores the earlier result. scaleTypes remembers each view's first-seen scale
 * type so it can be restored when the real image arrives. After destroy, new requests and pending
 * callbacks do nothing.
 */
package com.fendabex.comlib.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.fendabex.comlib.MyApplicationL;
import com.fendabex.frame.net.imageload.AsyncImageLoaderLs;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/** 把网络或本地图片异步加载到 ImageView；同一视图以最后一次设置的地址为准 */
public class ImageViewLoadHelp implements CycleHelp.DestroyAble {
	private final Context context;
	private final int width, height;
	/**
	 * Zero means no loading or error drawable is shown.
	 */
	private int loadingImg, errorImg;
	private ImageView.ScaleType loadingScaleType;
	private final Map<ImageView, String> urls = new WeakHashMap<ImageView, String>();
	private final Map<ImageView, ImageView.ScaleType> scaleTypes = new WeakHashMap<ImageView, ImageView.ScaleType>();
	private boolean isDestroy;

	public ImageViewLoadHelp(Context c, int maxWidthPx) {
		this(c, maxWidthPx, 0);
	}

	/** cycleHelp 不为 null 时随界面销毁 */
	public ImageViewLoadHelp(Context c, int maxWidthPx, CycleHelp cycleHelp) {
		this(c, maxWidthPx, 0);
		if (cycleHelp != null)
			cycleHelp.joinManage(this);
	}

	public ImageViewLoadHelp(Context c, int widthPx, int heightPx) {
		context = c.getApplicationContext();
		width = widthPx;
		height = heightPx;
	}

	public void setLoadingImg(int drawableRes) {
		loadingImg = drawableRes;
	}

	public void setErrorImg(int drawableRes) {
		errorImg = drawableRes;
	}

	public void setLoadingImagScaleType(ImageView.ScaleType t) {
		loadingScaleType = t;
	}

	public void setImage(ImageView iv, final String url) {
		if (isDestroy)
			return;
		// Recorded only once, so a loading scale type already applied is never mistaken for the
		// original.
		if (!scaleTypes.containsKey(iv))
			scaleTypes.put(iv, iv.getScaleType());
		urls.put(iv, url);
		// Shows the loading drawable, or clears the image when none is set, on every view waiting
		// for this URL.
		setImageForUrlToAllView(url, loadingImg == 0 ? null : context.getResources().getDrawable(loadingImg), true);
		MyApplicationL.getInstance(context).getAsyncImageLoaderLs().load(url, width, height, new AsyncImageLoaderLs.ImageLoadBC() {
			@Override
			public void onImageLoad(String u, Bitmap bitmap, String path) {
				// Matches waiting views by the captured url, not the callback's u.
				if (!isDestroy)
					setImageForUrlToAllView(url, bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap), false);
			}
		});
	}

	/** 把 imageUrl 的图片放到所有等它的视图上；isdowning 时 d 为加载中的图片 */
	public void setImageForUrlToAllView(String imageUrl, Drawable d, boolean isdowning) {
		boolean isImage = !isdowning && d != null;
		// A finished load with no bitmap falls back to errorImg when one is set; otherwise d stays
		// null and the views are cleared.
		if (!isImage && !isdowning && errorImg != 0)
			d = context.getResources().getDrawable(errorImg);
		// Iterates a copy of the keys because the weak map can drop entries during the loop.
		for (ImageView iv : new ArrayList<ImageView>(urls.keySet())) {
			String u = urls.get(iv);
			// A null address matches only null; otherwise the strings must be equal.
			if (u == null ? imageUrl != null : !u.equals(imageUrl))
				continue;
			// A loaded bitmap gets the view's original scale type; loading and error drawables get
			// loadingScaleType when it is set.
			ImageView.ScaleType t = isImage || loadingScaleType == null ? scaleTypes.get(iv) : loadingScaleType;
			if (t != null)
				iv.setScaleType(t);
			iv.setImageDrawable(d);
		}
	}

	@Override
	public void destroy() {
		isDestroy = true;
		// With urls cleared, no view matches any later callback.
		urls.clear();
	}
}
