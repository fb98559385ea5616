/*
 * A row that slides left to reveal a second view behind its content. Touch handling waits until
 * the finger has moved far enough to lock a direction. A vertical drag is handed back to the
 * parent. A horizontal drag scrolls this view between 0 and the width of the second view. On
 * release it snaps open or closed, animated by `mScroller` and driven forward by `computeScroll`.
 * The listener gets START_SCROLL on touch down and OFF or ON on release. `oldx`, `oldy`, `mLastX`,
 * `isZDFX` and `isIntercept` carry state from one event of a gesture to the next.
 */
package com.yd.kj.ebuy_u.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.yd.kj.ebuy_u.R;

public class SlideView extends LinearLayout {

	private Context mContext;
	private int slideStatus;
	/**
	 * This is the maximum scroll. It is replaced by the second view's width at every touch down.
	 */
	private int mHolderWidth = 120;
	private ViewGroup mViewSecond;
	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;
	private Scroller mScroller;
	public LinearLayout mViewContent;
	private OnSlideListener mOnSlideListener;

	int mLastX;
	int mLastY;

	public SlideView(Context context) {
		super(context);
		initView();
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public interface OnSlideListener {
		public void onSlide(View view, int status);
	}

	public int getSlideStatus() {
		return slideStatus;
	}

	private void initView() {
		mContext = getContext();
		mScroller = new Scroller(mContext);
		setOrientation(LinearLayout.HORIZONTAL);
		inflate(mContext, R.layout.fun_view_slide_merge, this);
		mViewContent = (LinearLayout) findViewById(R.id.view_content);
		mViewSecond = (ViewGroup) findViewById(R.id.view_second);
	}

	public void setSecondView(View v) {
		mViewSecond.removeAllViews();
		// The width comes from `v`'s own layout params, so `v` must already have params before
		// this call.
		mViewSecond.setLayoutParams(new LinearLayout.LayoutParams(v
				.getLayoutParams().width, LinearLayout.LayoutParams.MATCH_PARENT));
		mViewSecond.addView(v);
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	public void shrink() {
		if (getScrollX() != 0) {
			this.smoothScrollTo(0, 0);
		}
	}

	boolean isIntercept;
	boolean isZDFX;
	int oldx;
	int oldy;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int curX = (int) event.getX();
		int curY = (int) event.getY();
		int scrollX = getScrollX();
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isIntercept = false;
				oldx = (int) event.getX();
				oldy = (int) event.getY();
				isZDFX = false;
				// The parent is kept from intercepting until the drag direction is known.
				getParent().requestDisallowInterceptTouchEvent(true);
				mHolderWidth = mViewSecond.getWidth();
				if (!mScroller.isFinished()) {
					// A touch during a snap animation stops it where it is, so the drag continues
					// from the current offset.
					mScroller.abortAnimation();
				}
				slideStatus = SlideView.SLIDE_STATUS_START_SCROLL;
				if (mOnSlideListener != null) {
					mOnSlideListener
							.onSlide(this, SlideView.SLIDE_STATUS_START_SCROLL);
				}
				super.onTouchEvent(event);
				return true;
			case MotionEvent.ACTION_MOVE:
				// 判断正滑反滑
				int Xfx = oldx - curX;
				int Yfx = oldy - curY;
				if (!isZDFX) {
					int absx = Math.abs(Xfx);
					int absy = Math.abs(Yfx);
					// The direction is locked once X or Y has moved more than 7 px from the down
					// point. Until then events go to super and are consumed.
					if (absx > 7 || absy > 7) {
						isZDFX = true;
						// A mostly vertical drag is given back to the parent, for example to
						// scroll a list. The row then no longer claims the gesture.
						if (absx < absy) {// 正滑
							isIntercept = false;
							getParent().requestDisallowInterceptTouchEvent(
									false);
							return super.onTouchEvent(event);
						}
						isIntercept = true;
						// A synthetic CANCEL is passed to the base handling, so the press state it
						// started on touch down ends once a horizontal slide takes over.
						MotionEvent e = MotionEvent.obtain(event.getDownTime(),
								event.getEventTime(), MotionEvent.ACTION_CANCEL, event.getX(), event.getY(),
								event.getPressure(), event.getSize(),
								event.getMetaState(), event.getXPrecision(),
								event.getYPrecision(), event.getDeviceId(),
								event.getEdgeFlags());
						super.onTouchEvent(e);
						e.recycle();
						getParent().requestDisallowInterceptTouchEvent(true);
					} else {
						super.onTouchEvent(event);
						return true;
					}
				}
				// `mLastX` holds the previous event's X. With `scrollX` at 30 and the finger
				// moving 10 px left, `deltaX` is -10 and `newScrollX` becomes 40, clamped to [0,
				// `mHolderWidth`].
				int deltaX = curX - mLastX;
				int newScrollX = scrollX - deltaX;
				if (deltaX != 0) {
					if (newScrollX < 0) {
						newScrollX = 0;
					} else if (newScrollX > mHolderWidth) {
						newScrollX = mHolderWidth;
					}
					this.scrollTo(newScrollX, 0);
				}
				return isIntercept ? true : super.onTouchEvent(event);
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int newScrollX1 = 0;
				// The row snaps open past half the hidden width. With a width of 120, `scrollX` 61
				// opens to 120, while 60 closes to 0.
				if (scrollX - mHolderWidth * 0.5 > 0) {
					newScrollX1 = mHolderWidth;
				}
				slideStatus = newScrollX1 == 0 ? SlideView.SLIDE_STATUS_OFF
						: SlideView.SLIDE_STATUS_ON;
				this.smoothScrollTo(newScrollX1, 0);
				if (mOnSlideListener != null) {
					mOnSlideListener
							.onSlide(
									this,
									newScrollX1 == 0 ? SlideView.SLIDE_STATUS_OFF
											: SlideView.SLIDE_STATUS_ON);
				}
				break;
			}
		} finally {
			// This runs on every return path, so the next MOVE measures its delta from this event.
			mLastX = curX;
			mLastY = curY;
		}
		// Reached after UP or CANCEL, and for any other action.
		return isIntercept ? true : super.onTouchEvent(event);
	}

	public void onRequireTouchEvent(MotionEvent event) {}

	private void smoothScrollTo(int destX, int destY) {
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		// The animation takes 3 ms per pixel: a full 120 px snap lasts 360 ms.
		mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the animation runs, each frame moves to the scroller's position and asks for
		// another draw, until the scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

}
