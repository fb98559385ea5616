/*
 * Tab screen where each page slot holds either a blank placeholder View or the page's Fragment, as
 * shows decides. setShow flips a slot and calls notifyDataSetChanged. getItemPosition then reports
 * POSITION_NONE for the slots whose object no longer matches, so the pager destroys and re-creates
 * just those. Fragments are added and found under the tag LazyShowTab plus the index, which lets a
 * recreated activity find the fragments it restored.
 */
package com.fendabex.comlib.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.fendabex.comlib.R;
import com.fendabex.comlib.ui.widget.LockableViewPager;

/**
 * 标签页：按钮 rb_1…rb_N，翻页 viewpager（LockableViewPager）。每页的 Fragment 在第一次显示时才创建。
 */
public abstract class LazyShowTabActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
	/**
	 * getPageCount must not exceed the four ids here.
	 */
	private static final int[] RB_IDS = { R.id.rb_1, R.id.rb_2, R.id.rb_3, R.id.rb_4 };
	protected RadioButton[] radioButtons;
	protected LockableViewPager mViewPager;
	/**
	 * True when the page should hold its Fragment instead of a placeholder.
	 */
	private boolean[] shows;
	/**
	 * The object last instantiated for each page; getItemPosition uses it to find the page's slot.
	 */
	private Object[] items;

	protected abstract int getContentLayoutResID();

	protected abstract int getPageCount();

	protected abstract Fragment createFragment(int item);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentLayoutResID());
		int n = getPageCount();
		radioButtons = new RadioButton[n];
		shows = new boolean[n];
		items = new Object[n];
		for (int i = 0; i < n; i++) {
			final int index = i;
			radioButtons[i] = (RadioButton) findViewById(RB_IDS[i]);
			radioButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 先换上该页再翻过去：翻页途中的数据变更会让 ViewPager 停在它先算好的旧位置
					setShow(index, true);
					mViewPager.setCurrentItem(index, false);
				}
			});
			// Page 0 shows at once; other pages show only if a fragment with their tag survived
			// recreation.
			shows[i] = i == 0 || getFragmentNotCreate(i) != null;
		}
		radioButtons[0].setChecked(true);
		mViewPager = (LockableViewPager) findViewById(R.id.viewpager);
		// All pages stay instantiated, so a page is torn down only when getItemPosition reports it
		// changed.
		mViewPager.setOffscreenPageLimit(n);
		mViewPager.setAdapter(new TabAdapter());
		mViewPager.setOnPageChangeListener(this);
	}

	/** 已创建的页，没有时为 null */
	protected Fragment getFragmentNotCreate(int item) {
		// The tag must match the one used in instantiateItem.
		return getSupportFragmentManager().findFragmentByTag("LazyShowTab" + item);
	}

	void setShow(int item, boolean show) {
		// Skips the refresh when the state is unchanged.
		if (shows[item] != show) {
			shows[item] = show;
			mViewPager.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void onPageSelected(int position) {
		radioButtons[position].setChecked(true);
		// Swiping to a page also builds its Fragment.
		setShow(position, true);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/** 未显示过的页用空白视图占位 */
	private class TabAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return shows.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object o;
			if (shows[position]) {
				Fragment f = getFragmentNotCreate(position);
				// Reuses a restored fragment instead of adding a second one under the same tag.
				if (f == null)
					getSupportFragmentManager().beginTransaction()
							.add(container.getId(), f = createFragment(position), "LazyShowTab" + position).commitAllowingStateLoss();
				o = f;
			} else {
				// The placeholder keeps the slot in the pager until the page is first shown.
				View v = new View(activity);
				container.addView(v);
				o = v;
			}
			return items[position] = o;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object o) {
			if (o instanceof View)
				container.removeView((View) o);
			else
				getSupportFragmentManager().beginTransaction().remove((Fragment) o).commitAllowingStateLoss();
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			// Runs the commits now so that fragment views exist before isViewFromObject compares
			// them.
			getSupportFragmentManager().executePendingTransactions();
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			// A fragment matches its root view; a placeholder matches itself.
			return o instanceof Fragment ? ((Fragment) o).getView() == v : o == v;
		}

		@Override
		public int getItemPosition(Object o) {
			for (int i = 0; i < items.length; i++)
				if (items[i] == o)
					return (o instanceof Fragment) == shows[i] ? POSITION_UNCHANGED : POSITION_NONE;
			// Objects that are no longer tracked are reported as gone.
			return POSITION_NONE;
		}
	}
}
