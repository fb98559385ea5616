/*
 * Push handler for order updates: it tells the order detail screen, if one is open, that the order
 * changed, and then posts a notification tied to the order number.
 */
package com.yd.kj.ebuy_u.push;

import android.content.Context;

import com.mj.hx.yl.push.PushHandle;
import com.yd.kj.ebuy_u.cache.UIInfoCache;
import com.yd.kj.ebuy_u.ui.consult.Notice;
import com.yd.kj.ebuy_u.ui.order.OrderHandleNotifiShowReceiver;

import java.lang.reflect.Type;

public class OrderHandle implements PushHandle<OrderTo> {

	@Override
	public Type getDataClass() {
		return OrderTo.class;
	}

	/** 处理订单推送 */
	@Override
	public boolean handler(Context context, OrderTo to) {
		if (to == null)
			return false;
		if (to != null) {// 更新订单信息
			// Static reference held in UIInfoCache; when it is null, only the notification is
			// shown.
			if (UIInfoCache.OrderDetailActivityShowing != null) {
				UIInfoCache.OrderDetailActivityShowing
						.onReceiverOrderHandle(to.order_sn);
			}
			// The notification id comes from order_sn.hashCode(), so the same order number always
			// yields the same id, for example for repeated pushes about one order.
			Notice.ShowNotification(context, to.title, to.content,
					to.content, true, to.order_sn.hashCode(),
					OrderHandleNotifiShowReceiver.getNotifyIntent(to.order_sn));
		}
		return true;
	}
}
