/*
 * Turns a broadcast carrying an order_sn into a launch of the order detail screen; getNotifyIntent
 * builds the matching intent, whose action is this class's name.
 */
package com.yd.kj.ebuy_u.ui.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yd.kj.ebuy_u.ui.ActivityRequest;

public class OrderHandleNotifiShowReceiver extends BroadcastReceiver {

    public static Intent getNotifyIntent(String order_sn) {
        Intent intent = new Intent(OrderHandleNotifiShowReceiver.class
                .getName());
        intent.putExtra("order_sn", order_sn);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String order_sn = intent.getStringExtra("order_sn");
        Intent mIntent = ActivityRequest.goOrderDetailActivityIntent(context, order_sn);
        // Needed because the activity is started from a receiver's context rather than from an
        // activity.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    }
}
