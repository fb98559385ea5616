/*
 * Extends the album and camera picker so that each chosen image is shrunk into a new image file
 * and reported one by one to onCompresFinish. Shrinking first decodes at a power-of-two sample
 * size, then scales down if still too large, and writes JPEG at quality 85. Picking starts from
 * the given CycleHelp, so results are routed through that fragment.
 */
package com.fendabex.comlib.help;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fendabex.comlib.entity.FileEntity;

import java.io.File;
import java.io.FileOutputStream;

/** 从相册或相机选图（从 cycleHelp 启动），每张压缩到 maxWidth × maxHeight 以内后交给 onCompresFinish */
public class ImageSelectHelp extends ImageSelectNotCompHelp {
	private final CycleHelp cycleHelp;
	private final int maxWidth, maxHeight;

	public ImageSelectHelp(Activity a, CycleHelp cycleHelp, int requestCodeAlbum, int requestCodeCamera, int maxWidth, int maxHeight, int x) {
		super(a, requestCodeAlbum, requestCodeCamera, false);
		this.cycleHelp = cycleHelp;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	public void startSelectBoth(int maxCount) {
		startSelectBoth(cycleHelp, maxCount);
	}

	@Override
	public void onResult(FileEntity[] files) {
		for (int i = 0; i < files.length; i++) {
			String source = files[i].imageUrl;
			File target = newImageFile(getContext());
			onCompresFinish(compress(source, target), source, target.getPath(), i);
		}
	}

	/** 每张图压缩结束 */
	protected void onCompresFinish(boolean isSuccess, String source, String target, int index) {
	}

	/**
	 * Example: a 4000x3000 source with a 1000x1000 limit. The sample goes 1 to 2 (2000 ≥ 1000) to
	 * 4 (1000 ≥ 1000) and stops at 4 (500 and 375). The decode is then about 1000x750, and s =
	 * min(1, 1.0, 1.33) = 1, so no further scaling happens.
	 */
	private boolean compress(String source, File target) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(source, o);
		o.inSampleSize = 1;
		while (o.outWidth / (o.inSampleSize * 2) >= maxWidth || o.outHeight / (o.inSampleSize * 2) >= maxHeight)
			o.inSampleSize *= 2;
		o.inJustDecodeBounds = false;
		Bitmap b = BitmapFactory.decodeFile(source, o);
		// An unreadable or non-image source decodes to null and gives false.
		if (b == null)
			return false;
		float s = Math.min(1f, Math.min((float) maxWidth / b.getWidth(), (float) maxHeight / b.getHeight()));
		if (s < 1)
			b = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * s), (int) (b.getHeight() * s), true);
		// Any write exception returns false.
		try {
			FileOutputStream out = new FileOutputStream(target);
			b.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
