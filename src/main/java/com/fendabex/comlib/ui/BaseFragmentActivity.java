/*
 * Base activity that tracks every live instance in creation order, and which instance is topmost,
 * for callers such as ChatMsgListening and ExitActivity. On create it registers the instance,
 * informs the app bridge, then runs initData. On destroy it unregisters the instance, picks a new
 * topmost and cancels its tasks. CycleHelp and TaskCollection are created lazily, and they receive
 * results or cancellation only once held.
 */
package com.fendabex.comlib.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.task.TaskCollection;

import java.util.ArrayList;
import java.util.List;

/** 界面基类：记录运行中的界面，管理任务与生命周期分发 */
public class BaseFragmentActivity extends FragmentActivity {
	/** 运行中的界面，按创建顺序 */
	protected static List<BaseFragmentActivity> activityRuning = new ArrayList<BaseFragmentActivity>();
	/**
	 * Set on create and on every resume; cleared only when the last tracked activity goes away.
	 */
	private static BaseFragmentActivity lastActivity;

	protected BaseFragmentActivity activity = this;
	protected Application application;
	private CycleHelp mCycleHelp;
	private TaskCollection mTaskCollection;
	private boolean isDestroy;

	public static List<BaseFragmentActivity> getActivityRuning() {
		return activityRuning;
	}

	/** 当前最上层的界面，没有时为 null */
	public static BaseFragmentActivity getLastActivity() {
		return lastActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = getApplication();
		activityRuning.add(this);
		// A new screen is topmost even before it resumes.
		lastActivity = this;
		MyApplicationL.getInstance(this).getAppBridgeBaseInstance().onActivityCreate(this);
		initData();
	}

	protected void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		lastActivity = this;
	}

	/**
	 * Requests started by the activity itself have a requestCode below 0x10000, while fragment
	 * requests carry higher bits. So 0x10005 is skipped and 5 reaches CycleHelp.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 界面自己发起的请求（非 Fragment 发起）也交给 CycleHelp
		if (mCycleHelp != null && (requestCode & 0xffff0000) == 0)
			mCycleHelp.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		isDestroy = true;
		activityRuning.remove(this);
		// Falls back to the most recently created screen that remains: if A and then B were
		// created, destroying B makes A topmost. The value is null when no screen remains.
		if (lastActivity == this)
			lastActivity = activityRuning.isEmpty() ? null : activityRuning.get(activityRuning.size() - 1);
		if (mTaskCollection != null)
			mTaskCollection.cancel();
		super.onDestroy();
	}

	/** 正在关闭或已销毁 */
	public boolean isExit() {
		return isDestroy || isFinishing();
	}

	protected CycleHelp holdCycleHelp() {
		if (mCycleHelp == null)
			mCycleHelp = CycleHelp.hold(getSupportFragmentManager(), "CycleHelp");
		return mCycleHelp;
	}

	protected CycleHelp getCycleHelp() {
		return mCycleHelp;
	}

	protected TaskCollection holdTaskCollection() {
		// Created on first use; onDestroy cancels it only if it exists.
		if (mTaskCollection == null)
			mTaskCollection = new TaskCollection();
		return mTaskCollection;
	}
}
