/*
 * Opens the consultation chat when an IM notification is tapped. The notification's broadcast
 * carries a consultId, which onReceive turns into a chat intent started in a new task.
 * getIMNotifiShowReceiver builds an intent whose action is this class's name, with a type extra.
 */
package com.yd.kj.ebuy_u.ui.consult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendabex.comlib.FXBM;
import com.yd.kj.ebuy_u.ui.ActivityRequest;

/***
 * 点击消息通知后打开对应的咨询聊天页面
 */
public class IMNotifiShowReceiver extends BroadcastReceiver {
    private static final String Type_Key = "NotifiShowReceiver_Type";
    private static final int NotifiShowReceiver_Type_IM = 1;

    public static Intent getIMNotifiShowReceiver() {
        Intent i = new Intent(IMNotifiShowReceiver.class.getName());
        i.putExtra(Type_Key, NotifiShowReceiver_Type_IM);
        FXBM.D();
        return i;
    }

    @Override
    public void onReceive(Context c, Intent i) {
        // A missing extra yields -1. NEW_TASK is required because the start comes from a receiver
        // context, not an activity.
        long consultId = i.getLongExtra("consultId", -1);
        Intent in = ActivityRequest.goConsultChatIntent(c, consultId);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(in);
    }
}
