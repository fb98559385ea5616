/*
 * Cancels an order in the background: exec packs the context and order number, and onExecuting
 * sends the cancel request and parses its JSON reply into a ResponEntity that carries no data.
 */
package com.yd.kj.ebuy_u.biz;

import android.content.Context;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.task.TaskCollection;
import com.yd.kj.ebuy_u.netapi.Api;

public abstract class OrderCancelTask extends AutoAuthoTask<Object[], Void, ResponEntity<Void>> {

	public OrderCancelTask(String id, Context c, TaskCollection mTaskCollection) {
		super(id, c, mTaskCollection);
	}

	public int exec(String order_sn) {
		return super.execTask(new Object[] { getContext(), order_sn });
	}

	@Override
	@SuppressWarnings("unused")
	public ResponEntity<Void> onExecuting(Object[] param) {
		// The index starts at -1, so the pre-increments read slots 0 and 1 in the same order that
		// exec packs them.
		int ip = -1;
		Context c = (Context) param[++ip];
		String order_sn = (String) param[++ip];
		return ResponEntity.fromJson(Api.cancle_order(c, order_sn, this), null);
	}
}
