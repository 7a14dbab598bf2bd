/*
 * Turns a JPush custom-message bundle into a system notification that opens MainActivity when
 * tapped. Each receipt is also counted as a JAnalytics event. On Android O and later, a
 * high-importance channel is built and registered before notify, and the platform builder is given
 * that channel id. Older versions use the support NotificationCompat builder. Each notification is
 * posted under an id stored in SharedPreUtil that grows by one each time, so the notifications
 * stack instead of replacing one another.
 */
package cn.oblavan.manager.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jpush.android.api.JPushInterface;
import cn.oblavan.manager.MainActivity;
import cn.oblavan.manager.R;

public class NotificationHelper {

    private static final String CHANNEL_ID = "custom_manager";
    public static final String CHANEL_NAME = "custom_msg_manager";//通知功能对应的通道名称

    @TargetApi(Build.VERSION_CODES.O)
    public static void show(Context context, Bundle bundle) {
        NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(CHANNEL_ID, CHANEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(false);
        }
        String title = bundle.getString(JPushInterface.EXTRA_TITLE);
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Notification notification = null;
        Intent intent = new Intent(context, MainActivity.class);
        // The flag is written into the caller's own bundle, so the caller sees it too, before the
        // extras are copied into the intent.
        bundle.putBoolean("push", true);
        intent.putExtras(bundle);
        // Both the request code 1000 and the target intent are fixed, so every notification shares
        // one PendingIntent. FLAG_UPDATE_CURRENT replaces its extras with the latest bundle, so
        // tapping an older notification delivers the newest message's extras.
        PendingIntent pi = PendingIntent.getActivity(context, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //跟正常一样其他属性跟builder一样
            notification = new Notification.Builder(context, CHANNEL_ID)
                    .setContentTitle("运营管理")
                    .setContentText(message)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pi)
                    .setSmallIcon(R.mipmap.logo)
                    .setColor(Color.parseColor("#FEDA26"))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo))
                    .setAutoCancel(true)
                    .build();
        } else {
            // This branch runs only below O, where no channel id is needed.
            notification = new NotificationCompat.Builder(context)
                    .setContentTitle("运营管理")
                    .setContentText(message)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pi)
                    .setSmallIcon(R.mipmap.logo)
                    .setColor(Color.parseColor("#FEDA26"))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo))
                    .setAutoCancel(true)
                    .build();
        }
        //极光统计收到自定义消息的数量
        CountEvent countEvent = new CountEvent("receive_custom_count");
        countEvent.addKeyValue("receive", "2");
        JAnalyticsInterface.onEvent(context, countEvent);
        // 使用默认提示音
        notification.defaults |= Notification.DEFAULT_SOUND;
        // 使用默认振动
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // 获取消息管理器
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs on every message. Registering an existing channel id again does not reset the
        // settings the user has chosen for that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(channel);
        }
        //取出自增的notifyId值，使用id累增的方式展示通知，多条推送一起显示，不覆盖
        String nofityId = SharedPreUtil.getString(context, "nofity_id");
        int id;
        // The id is kept as a string. If it is missing or empty, numbering starts at 1.
        if (!TextUtils.isEmpty(nofityId)) {
            id = UnitUtil.toInt(nofityId);
        } else {
            id = 1;
        }
        // 发送通知
        notificationManager.notify(id, notification);
        // Example: a stored value of "5" posts this notification as id 5 and saves "6" for the
        // next message.
        SharedPreUtil.putString(context, "nofity_id", (id + 1) + "");

    }
}
