// Stand-in for the ZXing Barcode Scanner capture screen (no camera here): decodes with ZXing core the picture named by Intent extra "image" or system property ebuy.scan.image.
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.android.lkm.ZxingBackCallManage;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class CaptureActivity extends Activity {
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		FrameLayout preview = new FrameLayout(this);
		preview.setBackgroundColor(0xff000000);
		TextView status = new TextView(this);
		status.setText("将二维码/条码放入框内，即可自动扫描");
		status.setTextColor(0xffffffff);
		preview.addView(status, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
		setContentView(preview);
		final String image = getIntent().hasExtra("image") ? getIntent().getStringExtra("image")
				: System.getProperty("ebuy.scan.image");
		// With no image named, nothing is ever decoded and this screen stays until it is closed.
		// The real scanner keeps reading camera frames until it finds a code.
		if (image != null)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					decode(image);
				}
			});
	}

	/** no code in the picture: nothing decoded, the scanning view stays */
	private void decode(String image) {
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(new FileInputStream(image));
		} catch (FileNotFoundException e) {
			return;
		}
		if (bitmap == null || isFinishing())
			return;
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		Result result;
		try {
			result = new MultiFormatReader()
					.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
		} catch (NotFoundException e) {
			return;
		}
		ZxingBackCallManage.newZxingBackCall().handleDecode(this, result, bitmap, 1f);
	}
}
