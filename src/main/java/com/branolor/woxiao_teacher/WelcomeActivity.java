/*
 * Splash screen shown full screen at launch. onCreate initialises the database helper, prepares
 * app folders on external storage and records their paths in shared preferences. After 1.7 seconds
 * it opens the login screen when the stored session key is empty, or the main screen otherwise,
 * then finishes itself.
 */
package com.branolor.woxiao_teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.branolor.woxiao_teacher.db.DBHelper;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.ui.LoginActivity;
import com.branolor.woxiao_teacher.ui.MainActivity;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.ToolUtils;

public class WelcomeActivity extends Activity
{
    MyApp myApp;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 全屏显示本Activity
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must come after requestWindowFeature, which Android rejects once content has been set.
        setContentView(R.layout.activity_start);

        myApp = (MyApp)getApplication();
        DBHelper.getInstance(getApplicationContext());
        if (ToolUtils.existSDcard())
        {
            String appSDCardPath = ToolUtils.getSDCardPath() + "/.ymtx/xueyou_teacher";
            if (ToolUtils.createFolder(appSDCardPath))
            {
                // This path is saved only when createFolder returns true, while the icon path
                // below is saved whatever createFolder returns.
                myApp.getMySharedPreference().setAppSDCardPath(appSDCardPath);
            }
            String appIconPath = appSDCardPath + "/icon";
            ToolUtils.createFolder(appIconPath);
            myApp.getMySharedPreference().setAppIconPath(appIconPath);

        }
        else
            DialogUitls.showToast(WelcomeActivity.this, "没有发现SD卡");
        // 实例化Handler
        Handler mHandler = new Handler();
        // 参数是Runnable及隐藏时间（单位：毫秒）
        mHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                Intent intent;
                // An empty stored session key means no login; the login intent gets action LOGIN
                // and the main one WELCOME_ACTIVITY.
                if ("".equals(myApp.getMySharedPreference().getSessionKey()))
                {
                    intent = new Intent(WelcomeActivity.this, LoginActivity.class);;
                    intent.setAction("LOGIN");
                    startActivity(intent);
                }
                else
                {
                    MyServerHandler.getInstance(myApp.getApplicationContext()).onUse = true;
                    intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    intent.setAction("WELCOME_ACTIVITY");
                    startActivity(intent);
                }
                // Finishing keeps the splash screen out of the back stack, so Back does not return
                // here.
                WelcomeActivity.this.finish();
            }
        }, 1700);
    }
}
