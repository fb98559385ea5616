/*
 * Base for objects that hold a view tree and its context.
 */
package com.fendabex.comlib.ui;

import android.content.Context;
import android.view.View;

import com.fendabex.frame.view.IView;

/** 持有一个视图树的对象，子类给 mView 赋值 */
public class BaseView implements IView {
	protected View mView;
	private final Context context;

	public BaseView(Context context) {
		this.context = context;
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public Context getContext() {
		return context;
	}

	/**
	 * mView must be assigned first; until then this call throws a NullPointerException.
	 */
	public View findViewById(int id) {
		return mView.findViewById(id);
	}
}
