// Stand-in for com.meetme.android HorizontalListView: an AdapterView laying its items left to right, scrolled by dragging.
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/** content x shown at the left edge */
	private int mOffset;
	private int mFirstPos;
	private final ArrayList<Integer> mChildTypes = new ArrayList<Integer>();
	private final SparseIntArray mWidths = new SparseIntArray();
	private final SparseArray<ArrayList<View>> mScrap = new SparseArray<ArrayList<View>>();
	private final GestureDetector mGesture;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mWidths.clear();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mOffset = 0;
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This stub handles only drag and single tap. A fling stops when the finger lifts and a
		// long press does nothing, unlike the library, which keeps flinging and reports long
		// clicks.
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (Math.abs(dx) > Math.abs(dy))
					getParent().requestDisallowInterceptTouchEvent(true);
				scrollTo(mOffset + (int) dx);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View v = getChildAt(i);
					if (e.getX() >= v.getLeft() && e.getX() < v.getRight()) {
						int p = mFirstPos + i;
						return performItemClick(v, p, mAdapter.getItemId(p));
					}
				}
				return false;
			}
		});
	}

	/**
	 * This stub jumps to x at once, while the library's scrollTo animates there through its
	 * scroller.
	 */
	public void scrollTo(int x) {
		mOffset = x;
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(mObserver);
		removeAllViewsInLayout();
		mChildTypes.clear();
		mScrap.clear();
		mObserver.onInvalidated();
	}

	/**
	 * This stub always returns null, while the library returns the child at the position last
	 * given to setSelection.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * This stub scrolls the item at position to the left edge, while the library only records that
	 * position as selected.
	 */
	@Override
	public void setSelection(int position) {
		int x = 0, h = getHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < position; i++)
			x += width(i, h);
		scrollTo(x);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || handled;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidths.clear();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		if (mode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			View v = obtain(0, -1);
			int h = v.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			scrap(v, mAdapter.getItemViewType(0));
			if (mode == MeasureSpec.AT_MOST)
				h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
			setMeasuredDimension(getMeasuredWidth(), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++)
			scrap(getChildAt(i), mChildTypes.get(i));
		removeAllViewsInLayout();
		mChildTypes.clear();
		if (mAdapter == null)
			return;
		int count = mAdapter.getCount(), pl = getPaddingLeft(), pt = getPaddingTop();
		int w = getWidth() - pl - getPaddingRight(), h = getHeight() - pt - getPaddingBottom(), total = 0;
		for (int i = 0; i < count; i++)
			total += width(i, h);
		mOffset = Math.max(0, Math.min(mOffset, total - w));
		mFirstPos = -1;
		for (int i = 0, x = 0; i < count && x < mOffset + w; i++) {
			int iw = width(i, h);
			if (x + iw > mOffset) {
				if (mFirstPos < 0)
					mFirstPos = i;
				View v = obtain(i, h);
				mChildTypes.add(mAdapter.getItemViewType(i));
				addViewInLayout(v, -1, v.getLayoutParams() != null ? v.getLayoutParams() : generateDefaultLayoutParams(), true);
				int l = pl + x - mOffset;
				v.layout(l, pt, l + v.getMeasuredWidth(), pt + v.getMeasuredHeight());
			}
			x += iw;
		}
	}

	private int width(int position, int height) {
		int w = mWidths.get(position, -1);
		if (w < 0) {
			View v = obtain(position, height);
			w = v.getMeasuredWidth();
			scrap(v, mAdapter.getItemViewType(position));
		}
		return w;
	}

	/** the adapter's view for position, measured; height < 0: unbounded */
	private View obtain(int position, int height) {
		ArrayList<View> s = mScrap.get(mAdapter.getItemViewType(position));
		View v = mAdapter.getView(position, s == null || s.isEmpty() ? null : s.remove(s.size() - 1), this);
		LayoutParams lp = v.getLayoutParams();
		int ws = lp != null && lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int hs = lp != null && lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: height < 0 ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(height, lp != null && lp.height == LayoutParams.MATCH_PARENT
						? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		v.measure(ws, hs);
		mWidths.put(position, v.getMeasuredWidth());
		return v;
	}

	private void scrap(View v, int type) {
		if (type < 0)
			return;
		ArrayList<View> s = mScrap.get(type);
		if (s == null)
			mScrap.put(type, s = new ArrayList<View>());
		s.add(v);
	}
}
