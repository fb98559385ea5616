// Stand-in for the scanner app's decode callback (com.google.zxing.client.android.lkm.ZxingBackCall).
package com.google.zxing.client.android.lkm;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.Result;

public interface ZxingBackCall {
	void handleDecode(Context context, Result rawResult, Bitmap barcode, float scaleFactor);
}
