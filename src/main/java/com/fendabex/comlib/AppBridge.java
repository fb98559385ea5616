/*
 * Abstract bridge that the app supplies, through which the library opens app screens, calls server
 * APIs and raises user lifecycle events. Library code reaches it with getInstance, which goes
 * through the MyApplicationL subclass's getAppBridge. Server calls return a Result that
 * ResponEntity.fromJson turns into code, message and data. The UserCycle callbacks are fired by
 * MyApplicationL on logout and by UserInfoCacheL after login.
 */
package com.fendabex.comlib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.comlib.socketclient.ChatClient;
import com.fendabex.comlib.socketclient.ConsultMsgSendPo;
import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.ProgressUpAble;
import com.fendabex.frame.task.StopAble;
import com.mj.hx.yl.push.PushType;

/** 库通向应用的桥：应用界面、服务器接口与用户周期回调 */
public abstract class AppBridge {

	/**
	 * The context's application must be a MyApplicationL, or the cast inside getInstance throws
	 * ClassCastException.
	 */
	public static AppBridge getInstance(Context c) {
		return MyApplicationL.getInstance(c).getAppBridge();
	}

	public abstract PushType[] getPushTypes();

	public abstract void goLaunchActivity(Context c);

	public abstract void goImageSetLabelCameraActivity(Fragment f, int requestCode);

	public abstract void goImageSetLabelCameraActivity(Activity a, int requestCode);

	public abstract void goImageSetLabelActivity(Activity a, String imageUrl, int requestCode);

	public abstract void goImageSetLabelActivityEdit(Activity a, String imageUrl, long imageLabelId, int requestCode);

	public abstract ImageViewLoadHelp createImageViewLoadHelpHead(Context c, int maxw);

	public abstract ImageViewLoadHelp createImageViewLoadHelpHead(Context c, boolean isDoctor, int maxw, CycleHelp cycleHelp);

	/**
	 * Takes a StopAble and a ProgressUpAble, which the caller passes for the upload. The returned
	 * Result can be parsed with ResponEntity.fromJson.
	 */
	public abstract Result UpImageChatConsult(Context c, String images, String tag_id, String uuid, String to_uuid, String cons_id, StopAble sa, ProgressUpAble<ProgressData<String>> pua);

	public abstract Result UpVoiceChatConsult(Context c, String file, String length, String uuid, String to_uuid, String cons_id, StopAble sa, ProgressUpAble<ProgressData<String>> pua);

	public abstract Result UpImageFreeConsult(Context c, String images, String tag, StopAble sa, ProgressUpAble<ProgressData<String>> pua);

	public abstract Result getConsultMsgs(Context c, String cons_id, String last_id, StopAble sa);

	public abstract Result sendText(Context c, String s_userid, String consulte_id, String content, StopAble sa);

	/**
	 * MyApplicationL.onLogout and UserInfoCacheL.loginFina call methods on the result straight
	 * away, so it must not be null.
	 */
	public abstract UserCycle getUserCycle();

	/**
	 * Called by the crash handler on its own thread with the app label, version and stack trace.
	 * The handler waits at most five seconds before the previous handler runs.
	 */
	public abstract Result upError(Context c, String app_name, String app_version, String error);

	public abstract String getImageUrlByBig(Context c, String imageUrl);

	public abstract Result updataClientID(Context c, String userid, String clientid);

	/** 空闲聊天连接断开前的延时（毫秒） */
	public abstract int disChatDelayedSecond();

	public abstract boolean isCanDisChat();

	public abstract String getChatWebSocketUri();

	/**
	 * ResponEntity calls this on the task executor when a reply marked ok cannot be parsed,
	 * passing the request URL and the exception text.
	 */
	public abstract Result upDataResolveFail(Context c, String apiInfo, String error);

	/** 登录、退出与聊天事件回调 */
	public interface UserCycle {
		void onUserLogin(Context c);

		void onUserOutLogin(Context c);

		void onReceiveChatMsgAtUI(Application app, long consultId, ChatMsgEntity msg, boolean isConsultChatRecevier, boolean isPreData);

		void onAddMsgAtBack(Context c, ConsultMsgSendPo cm, boolean isPreData);

		void onSendFileSuccessAtBack(Context c, long consultId, FileEntity file, ConsultMsgSendPo cm);

		void onSendFileFailAtBack(Context c, long consultId, FileEntity file);

		void onConsultEndAtBack(Context c, String consultId);

		void onChatClientConnectSuccess(ChatClient cc);
	}
}
