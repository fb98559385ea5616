/*
 * Something that owns a View and can give callers that View and a Context.
 */
package com.fendabex.frame.view;

import android.content.Context;
import android.view.View;

/** 持有一个 View 的对象 */
public interface IView {
	View getView();

	Context getContext();
}
