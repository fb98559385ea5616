/*
 * Barcode scanning screen built on the zxing client's CaptureActivity, shown without a title bar
 * and with a tappable back label added over the content view that calls onBackPressed.
 */
package com.yd.kj.ebuy_u.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

public class CaptureBarcodeActivity extends CaptureActivity
{
    @Override
    public void onCreate(Bundle icicle) {
        // requestWindowFeature has to run before super.onCreate sets the content view; Android
        // throws if a window feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);
        // Read after super.onCreate so android.R.id.content already holds the scanner layout.
        ViewGroup mContainer = getViewGroup(this);

		// back button overlaid on the scanner view
		TextView textView = new TextView(this);
		textView.setText("返回");
		textView.setTextSize(18);
		textView.setTextColor(0xffffffff);
		textView.setPadding(30, 20, 20, 20);
		textView.setClickable(true);
		mContainer.addView(textView);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

    private static ViewGroup getViewGroup(Activity context) 
	{
        return (ViewGroup)context.findViewById(android.R.id.content);
    }

}
