/*
 * Push handler for new consultation messages: it reports ConsultNewTo as its payload type and
 * posts an IM notification carrying the consultation id and the message text.
 */
package com.yd.kj.ebuy_u.push;

import android.content.Context;

import com.fendabex.comlib.FXBM;
import com.mj.hx.yl.push.PushHandle;
import com.yd.kj.ebuy_u.ui.consult.Notice;

import java.lang.reflect.Type;

/**
 * 在线问诊消息处理
 * */
public class ConsultNewHandle implements PushHandle<ConsultNewTo> {

	@Override
	public Type getDataClass() {
		// Payload type this handler reports to the push framework.
		return ConsultNewTo.class;
	}

	/**
	 * 处理在线问诊新消息数据推送
	 */
	@Override
	public boolean handler(Context context, ConsultNewTo to) {
		// A missing payload is reported as not handled.
		if (to == null)
			return false;
		FXBM.D();
		Notice.ShowImNotification(context, to.cons_id, to.msg);
		return true;
	}

}
