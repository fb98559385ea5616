/*
 * Ad image pager that returns a fixed scale of 5/12 and passes each current-index change to an
 * optional listener after the base class has handled it.
 */
package com.yd.kj.ebuy_u.ui.common;

import android.content.Context;
import android.util.AttributeSet;

public class CancerInfosADImagerPager extends ADImagerPager {

	public CancerInfosADImagerPager(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected float getScale() {
		return 5F / 12F;
	}

	public interface MADImagerPagerBC {
		public void onTipsCurIndex(int index);
	}

	/**
	 * Public listener; when it is null, index changes are handled by the base class only.
	 */
	public MADImagerPagerBC mMADImagerPagerBC;

	@Override
	protected void tips_curindex(int index) {
		super.tips_curindex(index);
		if (mMADImagerPagerBC != null) {
			mMADImagerPagerBC.onTipsCurIndex(index);
		}
	}
}
