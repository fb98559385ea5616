/*
 * Full-screen dialog that pages through images. show stores the image list and the start index as
 * arguments. onCreateView maps each image to its large version through AppBridge and feeds the
 * results to an ImagerPager, with a counter for the position.
 */
package com.fendabex.comlib.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.R;
import com.fendabex.comlib.ui.widget.ImagerPager;

/** 全屏翻看多张大图 */
public class ImageMultiShowFragment extends DialogFragment {

	public static void show(FragmentManager fm, String[] images, int curIndex) {
		ImageMultiShowFragment f = new ImageMultiShowFragment();
		Bundle b = new Bundle();
		b.putStringArray("images", images);
		b.putInt("curIndex", curIndex);
		f.setArguments(b);
		f.show(fm, "ImageMultiShowFragment");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fullscreen theme hides the title and the status bar.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_image_show, container, false);
		String[] images = getArguments().getStringArray("images");
		// A missing image array gives zero pages.
		final int n = images == null ? 0 : images.length;
		String[] bigs = new String[n];
		for (int i = 0; i < n; i++)
			bigs[i] = AppBridge.getInstance(getActivity()).getImageUrlByBig(getActivity(), images[i]);
		final TextView tv_num = (TextView) v.findViewById(R.id.tv_num);
		ImagerPager vp = (ImagerPager) v.findViewById(R.id.vp_content);
		vp.setScaleType(ImageView.ScaleType.FIT_CENTER);
		vp.startLoad(bigs);
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Shows a 1-based position, so index 2 of 5 images reads 3/5.
				tv_num.setText((position + 1) + "/" + n);
			}
		});
		int cur = getArguments().getInt("curIndex");
		// false jumps to the page without animation.
		vp.setCurrentItem(cur, false);
		// Set by hand because moving to the page that is already current, such as index 0, does
		// not call onPageSelected.
		tv_num.setText((cur + 1) + "/" + n);
		return v;
	}
}
