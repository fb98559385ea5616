/*
 * Home-page carousel that adds only a constructor to ADImagerPager, so it can be declared in XML
 * layouts.
 */
package com.yd.kj.ebuy_u.ui.main;

import android.content.Context;
import android.util.AttributeSet;

import com.yd.kj.ebuy_u.ui.common.ADImagerPager;

/** 首页轮播图 */
public class HomeImagerPager extends ADImagerPager {

	public HomeImagerPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
