/*
 * Shows a full-width banner carousel of image URLs with a row of indicator dots, advancing one
 * page every 3 seconds. The constructor sizes the inner pager, sends page changes to the dot
 * highlighter and installs a touch listener that shares the isTouching and isSlideBlock flags with
 * the self-reposting slideRun task. startLoad fills both the pager and the dots, while the host's
 * onStop and onResume calls blank and restore the images and switch advancing via isRuning.
 * Attaching and detaching start and stop the timer loop, and a tap reports the current page to the
 * MainADImagerPagerBC listener.
 */
package com.yd.kj.ebuy_u.ui.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.fendabex.comlib.ui.widget.ImagerPager;
import com.yd.kj.ebuy_u.R;

import java.lang.reflect.Field;

public class ADImagerPager extends FrameLayout {
	private MainADImagerPagerBC mDetailCommonImagerPagerBC;
	private ImagerPager mImagerPager;
	ImageView[] img_tips;

	public void setMainADImagerPagerBC(MainADImagerPagerBC detailCommonImagerPagerBC) {
		this.mDetailCommonImagerPagerBC = detailCommonImagerPagerBC;
	}

	public ImagerPager getImagerPager() {
		return mImagerPager;
	}

	/**
	 * Height-to-width factor of the banner; subclasses can override it to change the proportions.
	 */
	protected float getScale() {
		return 0.31944445F;
	};

	public ADImagerPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.include_goods_image_pager, this);
		mImagerPager = (ImagerPager) findViewById(R.id.vp_content);
		ViewGroup.LayoutParams l = mImagerPager.getLayoutParams();
		if (l == null) {
			l = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mImagerPager.setLayoutParams(l);
		}
		int w = getResources().getDisplayMetrics().widthPixels;
		// Height follows the screen width, e.g. a 1000 px wide screen gives (int)(1000 *
		// 0.31944445) = 319 px.
		int h = (int) (w * getScale());
		l.height = h;
		l.width = w;
		mImagerPager.setWH(w, h);
		mImagerPager.requestLayout();
		mImagerPager.setCornerRadius(0);
		mImagerPager.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mImagerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tips_curindex(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mImagerPager.setOnTouchListener(new OnTouchListener() {
			int oldx;
			int oldy;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
					isSlideBlock = true;
					isTouching = true;
					oldx = (int) (event.getX());
					oldy = (int) (event.getY());
				}
					break;

				case MotionEvent.ACTION_UP: {
					((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
					isTouching = false;
					// A release within 10 px of the down point on both axes counts as a tap, e.g.
					// down at (100, 50) and up at (106, 58) reports the current page.
					if (Math.abs(oldx - event.getX()) < 10 && Math.abs(oldy - event.getY()) < 10) {
						if (mDetailCommonImagerPagerBC != null)
							mDetailCommonImagerPagerBC.onImagerPagerClickItem(mImagerPager.getCurrentItem());
					}
				}
					break;
				// A scrolling parent that takes the gesture sends a cancel instead of an up.
				case MotionEvent.ACTION_CANCEL:
					isTouching = false;
					break;
				case MotionEvent.ACTION_MOVE: {
					int ay = (int) Math.abs(oldy - event.getY());
					int ax = (int) Math.abs(oldx - event.getX());
					// Inside an 8 px dead zone the parent stays blocked; once the finger moves
					// more vertically than horizontally the gesture is handed back so the parent
					// can scroll.
					if (ay < 8 && ax < 8) {
						((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
					} else {
						if (ay > ax)
							((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
					}

				}

					break;

				}
				// Returning false leaves the events to the pager, so swiping still works.
				return false;
			}
		});
		// 修改动画时间
		try {
			// Swaps the ViewPager's private scroller for one with a fixed 700 ms accelerating
			// duration; if this fails the exception is printed and the default speed stays.
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			FixedSpeedScroller mScroller = new FixedSpeedScroller(getContext(), new AccelerateInterpolator());
			mScroller.setmDuration(700);
			mField.set(mImagerPager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean isAttachedToWindow = true;

	@Override
	public boolean postDelayed(Runnable action, long delayMillis) {
		// slideRun re-posts itself through this method, so refusing posts while detached ends the
		// 3-second loop.
		if (!isAttachedToWindow)
			return false;
		return super.postDelayed(action, delayMillis);
	}

	@Override
	protected void onAttachedToWindow() {
		isAttachedToWindow = true;
		super.onAttachedToWindow();
		postDelayed(slideRun, 3000);
	}

	@Override
	protected void onDetachedFromWindow() {
		isAttachedToWindow = false;
		super.onDetachedFromWindow();
		removeCallbacks(slideRun);
	}

	public void onResume() {
		isRuning = true;
		// oldImages is null until onStop has run, and startLoad ignores null, so a first onResume
		// only re-enables advancing.
		startLoad(oldImages);
	}

	public void onStop() {
		isRuning = false;
		// The URLs must be saved before startLoad replaces images with the empty array, or
		// onResume would restore nothing.
		oldImages = images;
		startLoad(new String[0]);
	}

	private boolean isTouching = false;
	private boolean isSlideBlock = false;
	private Runnable slideRun = new Runnable() {
		@Override
		public void run() {
			// Re-posting first keeps the loop ticking even while paused or touched.
			postDelayed(this, 3000);
			if (isRuning) {
				// A touch costs at least one tick: a tick during the touch sets isSlideBlock, and
				// the next untouched tick clears it instead of advancing.
				if (isTouching) {
					isSlideBlock = true;
				} else {
					if (isSlideBlock) {
						isSlideBlock = false;
					} else {
						int cc = mImagerPager.getAdapter().getCount();
						int ci = mImagerPager.getCurrentItem();
						// Wraps after the last page, e.g. with 3 pages at index 2 the increment
						// gives 3 >= 3, so 0.
						if (++ci >= cc) {
							ci = 0;
						}
						mImagerPager.setCurrentItem(ci, true);
					}
				}
			}
		}
	};
	private boolean isRuning;
	private String[] images;
	private String[] oldImages;

	public void startLoad(String[] images) {
		if (images != null) {
			this.images = images;
			LinearLayout ly_tips = (LinearLayout) findViewById(R.id.ly_tips_c);
			// One slot per image, but dots are created only for two or more images; otherwise the
			// row stays empty and tips_curindex changes no dots.
			img_tips = new ImageView[images.length];
			int img_tips_s = getResources().getDimensionPixelSize(R.dimen.dp12px);
			ly_tips.removeAllViews();
			if (img_tips.length > 1) {
				for (int i = 0; i < img_tips.length; i++) {
					ImageView iv = new ImageView(getContext());
					LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(img_tips_s, img_tips_s);
					l.setMargins(0, 0, img_tips_s, 0);
					iv.setLayoutParams(l);
					ly_tips.addView(iv);
					img_tips[i] = iv;
					iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
					iv.setImageResource(R.drawable.bg_dot_ccc);
				}
			}
			mImagerPager.startLoad(images);
			tips_curindex(mImagerPager.getCurrentItem());
		}
	}

	private Runnable postrun;

	public void setPostrun(Runnable postrun) {
		this.postrun = postrun;
	}

	protected void tips_curindex(int index) {
		if (postrun != null)
			postrun.run();
		if (img_tips.length > 1) {
			if (index >= img_tips.length) {
				index = img_tips.length - 1;
			}
			// Highlights the current dot and greys both neighbours with wraparound, e.g. with 4
			// dots and index 0 dots 1 and 3 are greyed.
			img_tips[index].setImageResource(R.drawable.bg_dot_base);
			if (index != 0)
				img_tips[index - 1].setImageResource(R.drawable.bg_dot_ccc);
			if (index != img_tips.length - 1)
				img_tips[index + 1].setImageResource(R.drawable.bg_dot_ccc);
			if (index == 0)
				img_tips[img_tips.length - 1].setImageResource(R.drawable.bg_dot_ccc);
			if (index == img_tips.length - 1)
				img_tips[0].setImageResource(R.drawable.bg_dot_ccc);
		}
	}

	/**
	 * 主页广告接口
	 */
	public interface MainADImagerPagerBC {

		/**
		 * Receives the pager's current item index when the touch listener detects a tap.
		 */
		public void onImagerPagerClickItem(int index);
	}

	public class FixedSpeedScroller extends Scroller {
		private int mDuration = 1500;

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// The caller's duration is ignored, so every page change takes mDuration.
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		public void setmDuration(int time) {
			mDuration = time;
		}

		public int getmDuration() {
			return mDuration;
		}
	}
}
