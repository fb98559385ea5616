/*
 * Reacts to user and chat lifecycle events raised by the shared library. On login, non-guest users
 * get push set up, and the chat socket stays open only while a consultation is active. On logout,
 * the socket is closed and push is torn down. Incoming chat messages go to ConsultCycleManage,
 * raise a notification when the chat screen did not receive them, and trigger an unread-count
 * reload. One instance is created eagerly and shared.
 */
package com.yd.kj.ebuy_u;

import android.app.Application;
import android.content.Context;

import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.fendabex.comlib.socketclient.ChatClient;
import com.fendabex.comlib.socketclient.ConsultMsgSendPo;
import com.fendabex.frame.P;
import com.mj.hx.yl.push.PushManage;
import com.yd.kj.ebuy_u.biz.ConsultCycleManage;
import com.yd.kj.ebuy_u.biz.ConsultUnReadNoticeManage;
import com.yd.kj.ebuy_u.biz.LoadConsultingServer;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.ui.consult.Notice;
import com.yd.kj.ebuy_u.ui.store.StoresFragment;

public class GlobalUserCycleHandle implements AppBridge.UserCycle {
    private static GlobalUserCycleHandle mGlobalUserCycle = new GlobalUserCycleHandle();

    /**
     * The Context is ignored, so every caller gets the same instance.
     */
    public static GlobalUserCycleHandle getInstance(Context c) {
        return mGlobalUserCycle;
    }

    public void onLocalSelect(Context c, StoresFragment.StoresFragmentParam mStoresFragmentParam) {
        UserInfoCache.getInstance(c).setStoresFragmentParam(c, mStoresFragmentParam);
    }

    @Override
    public void onUserLogin(Context c) {
        P.p("=======onUserOnline");
        // Guests never initialize push, and their chat socket is always closed.
        if (!UserInfoCache.getInstance(c).isGuest()) {
            PushManage.init(MyApplicationL.getInstance(c), AppBridgeImpl.getInstance(c).getPushTypes());
            // For non-guests the socket is kept connected only while UserInfoCache reports a
            // consultation in progress. Otherwise it is closed.
            if (UserInfoCache.getInstance(c).isConsulting())
                MyApplication.getInstance(c).getChatClient().holdConnect();
            else
                MyApplication.getInstance(c).getChatClient().close();
        } else {
            MyApplication.getInstance(c).getChatClient().close();
        }
    }

    @Override
    public void onUserOutLogin(Context c) {
        P.p("=======onUserOutline");
        MyApplication.getInstance(c).getChatClient().close();
        // The chat socket is closed first, then push is destroyed.
        PushManage.destory(c);
    }

    /**
     * consulte_id is not read. A new consultation forces the socket to stay connected and asks for
     * a fresh unread count.
     */
    public void onConsultNew(Context c, long consulte_id) {
        MyApplication.getInstance(c).getChatClient().holdConnect();
        ConsultUnReadNoticeManage.RequestLoadUnread();

    }

    @Override
    public void onReceiveChatMsgAtUI(Application application, long consultId, ChatMsgEntity c, boolean isConsultChatRecevier, boolean isPreData) {
        ConsultCycleManage.onReceiveChatMsgAtUI(application, consultId, c, isConsultChatRecevier, isPreData);
        // A notification is shown only when the open chat screen did not receive the message
        // itself. The unread reload below runs in both cases.
        if (!isConsultChatRecevier) {
            FXBM.D();
            Notice.ShowImNotification(application, consultId, "医生回复了您的咨询");
        }
        ConsultUnReadNoticeManage.RequestLoadUnread();
        System.out.println("======consultId " + consultId);
    }


    @Override
    public void onAddMsgAtBack(Context c, ConsultMsgSendPo cm, boolean isPreData) {
    }

    @Override
    public void onSendFileSuccessAtBack(Context c, long consultId, FileEntity file, ConsultMsgSendPo cm) {

    }

    @Override
    public void onSendFileFailAtBack(Context c, long consultId, FileEntity file) {

    }

    @Override
    public void onConsultEndAtBack(Context c, String consultId) {
        // The string id is converted with 0 as the fallback value given to StringUtils.toLong.
        ConsultCycleManage.onConsultEndAtBack(c, StringUtils.toLong(consultId, 0L));
    }

    @Override
    public void onChatClientConnectSuccess(ChatClient cc) {
        // Each successful socket connection reloads the consulting data through the static
        // application reference.
        LoadConsultingServer.loadData(MyApplication.application);
    }


}
