/*
 * Shows three full-screen images as swipeable pages. A tap on the last page opens the main home
 * screen if the user is logged in, or the login holding screen otherwise, and then closes this
 * one. Page views are built on demand, cached in mViews while attached, and dropped when the pager
 * destroys them.
 */
package com.yd.kj.ebuy_u.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.cache.UserInfoCache;

public class IndexPage extends BaseFragmentActivity implements OnClickListener {

	/**
	 * The page count comes from this array's length, and ics must hold at least as many drawables.
	 */
	private View[] mViews = new View[3];
	private int[] ics;
	ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mViewPager = new ViewPager(activity);
		mViewPager.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		setContentView(mViewPager);

		mViewPager.setAdapter(new MAdapter());
		mViewPager.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Taps on the earlier pages do nothing.
		if (mViewPager.getCurrentItem() == mViews.length - 1) {
			if (UserInfoCache.getInstance(activity).IsLogin()) {
				ActivityRequest.goMainHome(activity);
			} else {
				ActivityRequest.goInitHoldActivity(activity);
			}
			finish();
		}
	}

	private class MAdapter extends PagerAdapter {

		private MAdapter() {
			// The drawables are assigned here, so they exist before the pager asks for any page.
			ics = new int[] { R.drawable.w_1, R.drawable.w_2, R.drawable.w_3 };
		}

		@Override
		public int getCount() {
			return mViews.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A view still cached for this position is reused, and otherwise a new cropped image
			// view is built that forwards taps to the activity.
			if (mViews[position] == null) {
				ImageView imageView = new ImageView(activity);
				imageView.setLayoutParams(new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				imageView.setScaleType(ScaleType.CENTER_CROP);
				imageView.setImageResource(ics[position]);
				imageView.setOnClickListener(IndexPage.this);
				mViews[position] = imageView;
			}
			container.addView(mViews[position]);
			return mViews[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViews[position]);
			// Clearing the slot means the page is rebuilt the next time it is shown.
			mViews[position] = null;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

}
