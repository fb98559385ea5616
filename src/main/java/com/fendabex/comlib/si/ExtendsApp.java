/*
 * Builds dial, map and SMS intents and starts each one through a single helper that sets the flags
 * and turns a missing handler app into a toast.
 */
package com.fendabex.comlib.si;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/** 打开其他应用：拨号、地图、短信 */
public class ExtendsApp {

	public static void startTel(Context c, String tel) {
		start(c, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}

	public static void startMap(Context c, String address) {
		// The address is URI-encoded, so "a b" becomes a%20b in the geo query.
		start(c, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
	}

	public static void startSendMsg(Context c, String phone, String body) {
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		i.putExtra("sms_body", body);
		start(c, i);
	}

	private static void start(Context c, Intent i) {
		// An activity started from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK.
		if (!(c instanceof Activity))
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			c.startActivity(i);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(c, "没有可以打开的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
