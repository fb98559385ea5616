/*
 * Keeps UI-state flags in the application object store: a true flag is stored as an empty string
 * and a false one as null, and each getter treats any non-null value as true. The class also holds
 * a static reference to an order detail screen.
 */
package com.yd.kj.ebuy_u.cache;

import android.content.Context;

import com.fendabex.comlib.MyApplicationL;
import com.yd.kj.ebuy_u.ui.order.OrderDetailActivity;

/** @Description 界面状态缓存 */
public class UIInfoCache {

	public static void setIsLaunching(Context c, boolean Launching) {
		MyApplicationL.getInstance(c).setObj("ui.state.Launching", Launching ? "" : null);
	}

	public static boolean getIsLaunching(Context c) {
		return MyApplicationL.getInstance(c).getObj("ui.state.Launching") != null;
	}

	public static void setIsAtLoginPage(Context c, boolean isAt) {
		MyApplicationL.getInstance(c).setObj("ui.state.IsAtLoginPage", isAt ? "" : null);
	}

	public static boolean getIsAtLoginPage(Context c) {
		return MyApplicationL.getInstance(c).getObj("ui.state.IsAtLoginPage") != null;
	}

	public static OrderDetailActivity OrderDetailActivityShowing;
}
