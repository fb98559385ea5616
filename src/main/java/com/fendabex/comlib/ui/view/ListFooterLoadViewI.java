/*
 * Footer contract: a view plus one of four states, set by ListViewHelp.updateFooter.
 */
package com.fendabex.comlib.ui.view;

import android.view.View;

/** 列表底部“加载更多” */
public interface ListFooterLoadViewI {
	int STATE_HIDE = 0, STATE_LOADING = 1, STATE_MORE = 2, STATE_NOMORE = 3;

	View getView();

	void setState(int state);
}
