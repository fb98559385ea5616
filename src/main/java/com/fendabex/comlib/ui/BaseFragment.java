/*
 * Base Fragment that keeps the host activity and application, runs initData from onCreate,
 * inflates the layout id a subclass supplies, and cancels its TaskCollection on destroy. isExit
 * combines its own destroyed flag with the fragment's and the activity's state, so late callbacks
 * can bail out.
 */
package com.fendabex.comlib.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.TaskCollection;

/** Fragment 基类：布局由 configLayoutResID 给出，参数在 initData 中读取 */
public class BaseFragment extends Fragment {
	protected Activity activity;
	protected Application application;
	protected TaskCollection mTaskCollection = new TaskCollection();
	private CycleHelp mCycleHelp;
	private boolean isDestroy;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		application = activity.getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are available here, so subclasses read them in initData before any view
		// exists.
		initData();
	}

	protected void initData() {
	}

	/**
	 * Subclasses must return a real layout or override onCreateView, since 0 names no resource.
	 */
	protected int configLayoutResID() {
		return 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(configLayoutResID(), container, false);
	}

	@Override
	public void onDestroy() {
		isDestroy = true;
		// Cancels every task still running for this fragment.
		mTaskCollection.cancel();
		super.onDestroy();
	}

	protected View findViewById(int id) {
		// Valid only while getView is not null, from onCreateView to onDestroyView.
		return getView().findViewById(id);
	}

	/** 界面已不可用：视图已销毁、已移除或所在界面正在关闭 */
	public boolean isExit() {
		// getActivity is reached only after isAdded is true, so it is not null there.
		return isDestroy || getView() == null || !isAdded() || isRemoving() || getActivity().isFinishing();
	}

	protected CycleHelp holdCycleHelp() {
		// Created on first use as a child fragment tagged CycleHelp; getCycleHelp returns null
		// until then.
		if (mCycleHelp == null)
			mCycleHelp = CycleHelp.hold(getChildFragmentManager(), "CycleHelp");
		return mCycleHelp;
	}

	protected CycleHelp getCycleHelp() {
		return mCycleHelp;
	}

	/** v 可以还在原布局中 */
	protected void addHeaderView(ListView list, View v) {
		// The view is detached first because a view that already has a parent cannot be added to
		// the list.
		ViewHelp.removeParentView(v);
		ViewHelp.addHeaderView(list, v);
	}

	protected void addFooterView(ListView list, View v) {
		ViewHelp.removeParentView(v);
		ViewHelp.addFooterView(list, v);
	}
}
