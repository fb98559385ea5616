/*
 * Builds and posts status-bar notifications whose tap fires a broadcast with the action
 * IMNotifiShowReceiver's class name, which the receiver handles. The three builders share the same
 * icon, green light, auto-cancel and timestamp. Each uses its notification id as the PendingIntent
 * request code, so posting again with the same id replaces the notification, and
 * FLAG_UPDATE_CURRENT refreshes the intent extras. disImNotification removes a consultation's
 * notification by the same int id.
 */
package com.yd.kj.ebuy_u.ui.consult;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.yd.kj.ebuy_u.R;

public class Notice {

    /**
     * Returns null without posting when the context is null. Otherwise it returns the posted
     * notification.
     */
    public static Notification ShowNotification(Context context, String title, String content, String ticker, boolean isSound, int id, Intent notifyIntent) {
        if (context == null)
            return null;
        // The request code equals the notification id, so different ids keep separate pending
        // intents.
        PendingIntent appIntent = PendingIntent.getBroadcast(context, id, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mNotificationCompat = new NotificationCompat.Builder(context)
                .setContentIntent(appIntent).setContentText(content).setContentTitle(title).setTicker(ticker)
                .setSmallIcon(R.drawable.ic_logo)
                .setLights(0xFF00FF00, 300, 750)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true).setWhen(System.currentTimeMillis());
        // setDefaults overwrites the earlier value, so a sounding notification carries
        // DEFAULT_SOUND alone.
        if (isSound)
            mNotificationCompat.setDefaults(Notification.DEFAULT_SOUND);
        Notification notify = mNotificationCompat.build();
        NotificationManager noticeManger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        noticeManger.notify(id, notify);
        return notify;
    }

    public static void ShowNoticeConter(Context context, String title, String content) {
        if (context == null)
            return;
        // The fixed id 100 makes each call replace the previous one. The intent carries no
        // consultId, so the receiver reads -1.
        int id = 100;
        String ticker = content;
        Intent notifyIntent = new Intent(IMNotifiShowReceiver.class.getName());

        PendingIntent appIntent = PendingIntent.getBroadcast(context, id, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notify = new NotificationCompat.Builder(context)
                .setContentIntent(appIntent).setContentText(content).setContentTitle(title).setTicker(ticker)
                .setSmallIcon(R.drawable.ic_logo)
                .setLights(0xFF00FF00, 300, 750)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true).setWhen(System.currentTimeMillis()).build();

        NotificationManager noticeManger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        noticeManger.notify(id, notify);
    }

    public static void ShowImNotification(Context context, long consultId, String msg) {
        if (context == null)
            return;
        // One notification per consultation, and a newer message replaces it. Ids beyond int range
        // wrap, e.g. 4294967297 becomes 1.
        int id = (int) consultId;
        // The title is the app's own label.
        String title = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        String content = msg;
        String ticker = msg;
        Intent notifyIntent = new Intent(IMNotifiShowReceiver.class.getName());
        // Read back as "consultId" by IMNotifiShowReceiver.onReceive.
        notifyIntent.putExtra("consultId", consultId);
        PendingIntent appIntent = PendingIntent.getBroadcast(context, id, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notify = new NotificationCompat.Builder(context)
                .setContentIntent(appIntent).setContentText(content).setContentTitle(title).setTicker(ticker)
                .setSmallIcon(R.drawable.ic_logo)
                .setLights(0xFF00FF00, 300, 750)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true).setWhen(System.currentTimeMillis()).build();

        NotificationManager noticeManger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        noticeManger.notify(id, notify);
    }

    public static void disImNotification(Context context, long consultId) {
        // The same (int) cast as ShowImNotification, so the ids line up.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 取消该咨询对应的通知
        nm.cancel((int) consultId);
    }
}
