/*
 * Posts status-bar notifications that open MainActivity with action "NOTIFICCATION" when tapped.
 * The methods share two static fields: notifyNum, a running count of messages shown, and
 * mNotificationManager, fetched on each post and reused by clear to cancel everything. clear
 * leaves the status bar untouched until one of the posting methods has run at least once.
 */
package com.branolor.woxiao_teacher.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.SpannableString;
import android.widget.RemoteViews;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.ui.MainActivity;
import com.branolor.woxiao_teacher.util.DateUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

public class Notifier {
    /**
     * Raised by setMessageNotification and by the pre-Jelly Bean branch of
     * setmNotificationManager; only clear resets it.
     */
    public static int notifyNum = 0;
    public static NotificationManager mNotificationManager;

    // 新信息条数通知
    public static void setMessageNotification(Context ctx) {
        // Uses a custom RemoteViews body instead of the standard title and text; sound and
        // vibration are added to the defaults.
        Notification mNotification = new Notification(R.mipmap.notify_ico,
                ctx.getResources().getText(R.string.app_name),
                System.currentTimeMillis());
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        RemoteViews contentView = new RemoteViews(ctx.getPackageName(),
                R.layout.view_notify);
        notifyNum += 1;
        // After two earlier calls notifyNum is 3 here, and the title reads "您有3条新信息".
        contentView.setTextViewText(R.id.notify_view_txttitle, "您有" + notifyNum
                + "条新信息");
        contentView.setTextViewText(R.id.notify_view_txtsdate,
                DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm"));
        mNotification.contentView = contentView;

        // 点击跳转到主界面
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.setAction("NOTIFICCATION");
        // Request code 0 with the same target and action makes these notifications share one
        // PendingIntent; FLAG_UPDATE_CURRENT updates it in place rather than creating another.
        final PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = contentIntent;
        mNotificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed ID means each call replaces the previous count notification instead of adding
        // another.
        mNotificationManager.notify(2329, mNotification);
    }

    // 显示信息消息标题
    public static void setmNotificationManager(Context ctx, int notifyID,
                                               String title, SpannableString content) {
        // Notification.Builder.build is available from Jelly Bean (API 16); older systems get the
        // hand-built RemoteViews layout below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Intent intent = new Intent(ctx, MainActivity.class);
            intent.setAction("NOTIFICCATION");
            final PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // DEFAULT_ALL adds sound, vibration and lights; notifyNum is not changed on this path.
            Notification mNotification  = new Notification.Builder(ctx)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.notify_ico)
                    .setLargeIcon(
                            BitmapFactory.decodeResource(ctx.getResources(),
                                    R.mipmap.applogo)).setContentIntent(contentIntent)
                    .setDefaults(Notification.DEFAULT_ALL).build();

            mNotificationManager = (NotificationManager) ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Reusing a notifyID replaces that earlier notification; a new ID adds a separate one.
            mNotificationManager.notify(notifyID, mNotification);
        } else {
            Notification mNotification = new Notification(R.mipmap.notify_ico,
                    ctx.getResources().getText(R.string.app_name),
                    System.currentTimeMillis());
            mNotification.defaults |= Notification.DEFAULT_SOUND;
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
            RemoteViews contentView = new RemoteViews(ctx.getPackageName(),
                    R.layout.view_notify2);
            notifyNum += 1;
            contentView.setTextViewText(R.id.notify_view_txttitle, title);
            contentView.setTextViewText(R.id.notify_view_txtsdate, DateUtils
                    .getDateToString(DateUtils.getNowDate(), "yyyy-MM-dd HH:mm"));
            contentView.setTextViewText(R.id.notify_view_content, content);
            mNotification.contentView = contentView;
            // 点击跳转到主界面
            Intent intent = new Intent(ctx, MainActivity.class);
            intent.setAction("NOTIFICCATION");
            final PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mNotification.contentIntent = contentIntent;
            mNotificationManager = (NotificationManager) ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(notifyID, mNotification);
        }


        //设置角标
        int numNotily = WoXiaoDbHelper.getInstance(ctx).getChat_ListNotifyNum(MyApp.getInstance().getMySharedPreference().getUserID());
        ShortcutBadger.applyCount(ctx, numNotily);
    }

    // 清除计数和所有通知
    public static void clear() {
        notifyNum = 0;
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
    }
}
