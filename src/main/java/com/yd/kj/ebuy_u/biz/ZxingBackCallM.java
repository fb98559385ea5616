/*
 * Handles a decoded barcode: if the text carries a store_id URL parameter, it starts a background
 * request to join that store as a member, and otherwise it opens goods search with the raw text. A
 * static isHandleing flag blocks further scans until the request's result dialog is dismissed, or
 * until the request ends without showing one. oldCollectTask holds the request while it is in
 * flight.
 */
package com.yd.kj.ebuy_u.biz;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.Result;
import com.google.zxing.client.android.lkm.ZxingBackCall;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.ui.ActivityRequest;

public class ZxingBackCallM implements ZxingBackCall {

	/**
	 * Static, so it is shared by every instance; it is set before the task starts and cleared only
	 * in onEnd or in that method's dialog callbacks.
	 */
	private static boolean isHandleing;
	private CollectTask oldCollectTask;

	@Override
	public void handleDecode(Context context, Result rawResult, Bitmap barcode, float scaleFactor) {
		if (!isHandleing) {
			String s = rawResult.getText();
			String store_id = StringUtils.getValueForUrl(s, "store_id");
			String source_type = StringUtils.getValueForUrl(s, "source_type");
			if (!TextUtils.isEmpty(store_id)) {
				isHandleing = true;
				// A new task starts only if none is still held; onPreExecute and onEnd keep this
				// field pointing at the running task.
				if (oldCollectTask == null) {
					oldCollectTask = new CollectTask((Activity) context);
					oldCollectTask.exec(store_id, source_type);
				}
			} else
				ActivityRequest.goSearchGoodsActivity(context, s);
		}
	}

	private class CollectTask extends AutoAuthoTask<Object[], Void, ResponEntity<Void>> {
		Activity activity;

		public CollectTask(Activity c) {
			super(CollectTask.class.getName(), c, null);
			activity = c;
		}

		@Override
		public void onPreExecute() {
			oldCollectTask = this;
			isHandleing = true;

			super.onPreExecute();
			// The progress bar is shown on the most recent activity and is removed in onEnd
			// through the same task reference.
			ViewHelp.showTaskProgressBarDelayShow(BaseFragmentActivity.getLastActivity(), "申请会员", false, this, null);
		}

		public int exec(String store_id, String source_type) {
			return super.execTask(new Object[] { getContext(), store_id, source_type });
		}

		@Override
		@SuppressWarnings("unused")
		public ResponEntity<Void> onExecuting(Object[] param) {
			int ip = -1;
			Context c = (Context) param[++ip];
			String store_id = (String) param[++ip];
			String source_type = (String) param[++ip];
			return ResponEntity.fromJson(Api.favorite_shops(c, store_id, source_type, this), null);
		}

		@Override
		public void onEnd(ResponEntity<Void> r, boolean isCancel) {
			// Clears the slot only if it still belongs to this task, so a newer task is not
			// dropped.
			if (oldCollectTask == this)
				oldCollectTask = null;
			ViewHelp.disTaskProgressBar(this);
			// Dialogs are shown only when the task was not cancelled and a live activity remains;
			// otherwise the flag is reset at once so scanning can resume.
			if (!isCancel && BaseFragmentActivity.getLastActivity() != null && !BaseFragmentActivity.getLastActivity().isExit()) {
				if (r.isSuccess())
					ViewHelp.showAlertTipsDialog(activity, "申请会员成功", "确认", new Runnable() {

						@Override
						public void run() {
							activity.finish();
							isHandleing = false;
						}
					});
				else {
					// Result code 2 gets a fixed already-applied message; any other failure shows
					// the server's message.
					ViewHelp.showAlertTipsDialog(activity, 2 == r.getCode() ? "已申请过会员" : r.getMsg(), "确认", new Runnable() {

						@Override
						public void run() {
							isHandleing = false;
						}
					});
				}
			} else
				isHandleing = false;
		}
	}
}
