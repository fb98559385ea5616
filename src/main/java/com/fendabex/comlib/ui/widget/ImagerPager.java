/*
 * ViewPager that shows one image per address. startLoad swaps in a new adapter over the array and
 * creates the loader on the first non-empty load. Each page is an ImageView built on demand with
 * the current scale type and corner radius.
 */
package com.fendabex.comlib.ui.widget;

import android.content.Context;
import android.graphics.Outline;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.fendabex.comlib.help.ImageViewLoadHelp;

/** 按地址加载图片的翻页 */
public class ImagerPager extends ViewPager {
	/**
	 * Load width, used only when the loader is first created, so setWH must come before the first
	 * non-empty startLoad.
	 */
	private int w;
	private float cornerRadius;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
	private ImageViewLoadHelp mImageViewLoadHelp;

	public ImagerPager(Context context) {
		this(context, null);
	}

	public ImagerPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sets an empty adapter so the pager has a valid adapter before data arrives.
		startLoad(null);
	}

	/** 加载尺寸 */
	public void setWH(int w, int h) {
		this.w = w;
	}

	public void setCornerRadius(float r) {
		cornerRadius = r;
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	/** 每个地址一页，空数组清空 */
	public void startLoad(String[] urls) {
		final String[] images = urls == null ? new String[0] : urls;
		// The loader is made once, at the screen width when w is 0. With no images none is needed,
		// since no page is built.
		if (mImageViewLoadHelp == null && images.length > 0)
			mImageViewLoadHelp = new ImageViewLoadHelp(getContext(), w > 0 ? w : getResources().getDisplayMetrics().widthPixels);
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.length;
			}

			@Override
			public boolean isViewFromObject(View v, Object o) {
				return v == o;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(getContext());
				iv.setScaleType(scaleType);
				if (cornerRadius > 0) {
					// Clipping to a rounded outline relies on Outline and ViewOutlineProvider,
					// which need API 21.
					iv.setClipToOutline(true);
					iv.setOutlineProvider(new ViewOutlineProvider() {
						@Override
						public void getOutline(View v, Outline o) {
							o.setRoundRect(0, 0, v.getWidth(), v.getHeight(), cornerRadius);
						}
					});
				}
				mImageViewLoadHelp.setImage(iv, images[position]);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object o) {
				// Pages are not reused; instantiateItem builds a new page each time one is needed.
				container.removeView((View) o);
			}
		});
	}
}
