/*
 * Runs the request once. If the result is a ResponEntity flagged as an auth failure, it logs in
 * again silently and repeats the request once. The login starts on the main thread while the
 * worker thread blocks on a latch, so doExecuting must run off the main thread.
 */
package com.fendabex.comlib.task;

import android.content.Context;

import com.fendabex.comlib.AppBridgeBase;
import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.entity.ResponEntity;

import java.util.concurrent.CountDownLatch;

/** 需要登录凭证的请求：返回授权失败时静默重新登录，成功后再执行一次 */
public abstract class AutoAuthoTask<Params, Progress, Result> extends ATask<Params, Progress, Result> {
	public AutoAuthoTask(String id, Context c, TaskCollection tc) {
		super(id, c, tc);
	}

	@Override
	protected Result doExecuting(Params params) {
		Result r = super.doExecuting(params);
		// At most one retry: a second auth failure is returned as it is, and a cancelled task does
		// not log in.
		if (r instanceof ResponEntity && ((ResponEntity<?>) r).isAuthoFail() && getIsContinue() && authoLogin())
			r = super.doExecuting(params);
		return r;
	}

	/** 在主线程发起重新登录，后台等待结果 */
	private boolean authoLogin() {
		final AppBridgeBase bridge = MyApplicationL.getInstance(getContext()).getAppBridgeBaseInstance();
		final CountDownLatch latch = new CountDownLatch(1);
		// An array cell lets the callback write the result; the latch's countDown and await let
		// the waiting thread see that write.
		final boolean[] ok = new boolean[1];
		runOnUi(new Runnable() {
			@Override
			public void run() {
				bridge.authoLogin(getContext(), new Runnable() {
					@Override
					public void run() {
						ok[0] = true;
						latch.countDown();
					}
				}, new Runnable() {
					@Override
					public void run() {
						// The failure path also counts down, so either outcome releases the wait.
						latch.countDown();
					}
				});
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			// An interruption counts as a failed login.
			return false;
		}
		// Checked again so that a task cancelled during the login does not repeat the request.
		return ok[0] && getIsContinue();
	}
}
