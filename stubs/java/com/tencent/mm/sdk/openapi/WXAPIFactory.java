// Stand-in for the WeChat SDK (no WeChat app here): records the registered app ids and every request sent, in public static lists.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static final List<String> registered = new ArrayList<String>();
	public static final List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return registered.add(appId);
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				return sent.add(req);
			}
		};
	}
}
