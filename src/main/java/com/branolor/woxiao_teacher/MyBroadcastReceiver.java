/*
 * Reacts to system broadcasts and a custom alarm action so that CoreService keeps running and the
 * server connection gets checked. A wake lock is held across the handling in onReceive. Boot
 * completion starts CoreService. The alarm forces a start, then either calls send_Ative_Test or,
 * when the last server message is more than five minutes old, stops the socket client. Unlock and
 * package added or removed start the service if it is not running, then call send_Ative_Test.
 */
package com.branolor.woxiao_teacher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ServiceStatesManager;
import com.branolor.woxiao_teacher.util.WakeLockManager;

import java.util.Date;

public class MyBroadcastReceiver extends BroadcastReceiver {
    private Context mContext;
    private MyServerHandler myServerHandler = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context;
        // Keeps the device awake while the synchronous handling below runs; the lock is released
        // at the end of onReceive.
        WakeLockManager.getInstance(context).acquireWakeLock();

        myServerHandler = MyServerHandler.getInstance(context.getApplicationContext());
        Intent it;
        if (intent != null) {
            LogUtil.e("MyBroadcastReceiver", intent.getAction().toString());

            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                /**
                 * 开机完成后启动服务
                 */
                it = new Intent(mContext, CoreService.class);
                // Started directly here, without the running check that the other branches use.
                mContext.startService(it);

                LogUtil.e("MyBroadcastReceiver", "Runing Service");

            } else if (intent.getAction().toString().equals("com.ymtx.xueyou.alarm")) {
                //强制启动服务
                activtyService(context);

                // The time of the last server message, stored as text. An empty value means none
                // has been recorded, so the connection is tested at once.
                String lastDateStr = myServerHandler.myApp.getMySharedPreference().getLastMessageTime().trim();

                if ("".equals(lastDateStr)) {
                    myServerHandler.send_Ative_Test();
                } else {
                    Date nowDate = DateUtils.getStringToDate(DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
                    Date lastDate = DateUtils.getStringToDate(lastDateStr, "yyyy-MM-dd HH:mm:ss");
                    // Whole minutes, rounded down, since that message. With the last message at
                    // 10:00:00 and now 10:06:30, the gap is 390000 ms, which gives 6 and a stop;
                    // at 10:05:59 the result is 5, so only the test is sent.
                    long mm = ((nowDate.getTime() - lastDate.getTime()) / (60 * 1000));
                    if (mm > 5) {
                        //超过5分钟没收到服务器消息，强制重新创建
                        LogUtil.d("BroadcastReceiver", "ALARMSERVICE reconnect......");
                        myServerHandler.socketClient.netWorkStop();
                    } else {
                        myServerHandler.send_Ative_Test();
                    }
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                Log.e("定时器", "解锁");
                // Unlock and package changes start CoreService only when ServiceStatesManager
                // reports it is not running, then send the test either way.
                if (!ServiceStatesManager.isServiceRunning(context)) {
                    activtyService(context);
                }
                myServerHandler.send_Ative_Test();
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                if (!ServiceStatesManager.isServiceRunning(context)) {
                    activtyService(context);
                }
                myServerHandler.send_Ative_Test();
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                if (!ServiceStatesManager.isServiceRunning(context)) {
                    activtyService(context);
                }
                myServerHandler.send_Ative_Test();
            }
        }

        WakeLockManager.getInstance(context).releaseWakeLock();
    }

    /**
     * Starts CoreService through ServiceStatesManager rather than by a direct startService call.
     */
    private void activtyService(Context mContext) {
        ServiceStatesManager.startService(mContext, CoreService.class);
    }

}
