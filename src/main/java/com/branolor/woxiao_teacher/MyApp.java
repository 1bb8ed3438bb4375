/*
 * Sets up process-wide state when the application starts: a static instance, two separate EventBus
 * objects, the preferences wrapper, cloud push, emoji text, text-to-speech, crash reporting and a
 * Picasso singleton. Services such as CoreService reach this state through getInstance or
 * getApplication, the service bus and getMySharedPreference. Binding and unbinding the push
 * account are separate calls that take a user ID and rely on the push service set up in onCreate.
 */
package com.branolor.woxiao_teacher;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.BasicCustomPushNotification;
import com.alibaba.sdk.android.push.notification.CustomNotificationBuilder;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.tencent.bugly.crashreport.CrashReport;
import com.branolor.woxiao_teacher.emoji.FaceConversionUtil;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.TTSUtil;

import de.greenrobot.event.EventBus;

public class MyApp extends Application {
    private final static String TAG = "AliyunApp";
    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static MyApp instance = null;
    /**
     * CoreService registers on this bus for socket and server events. Because it is a separate
     * instance from uiEventBus, subscribers on one bus never receive posts made to the other.
     */
    public EventBus serviceEventBus;
    public EventBus uiEventBus;
    public MySharedPreference mySharedPreference;

    public int current_Chat_TargetType = 0;
    public int current_Chat_TargetID = 0;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance works for everything set up below, including the Picasso
        // transformer when it runs later.
        instance = this;
        uiEventBus = new EventBus();
        serviceEventBus = new EventBus();
        // Created during application startup, so it already exists when a service's onCreate reads
        // it through getMySharedPreference.
        mySharedPreference = new MySharedPreference(this);

        initCloudChannel(this);

        FaceConversionUtil.getInstace().getFileText(this);

        TTSUtil.createXF_SDK_Utility(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        // Pictures fetched by URL go to the server setting like every other request.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).requestTransformer(new Picasso.RequestTransformer() {
                @Override
                public Request transformRequest(Request request) {
                    if (request.uri == null || !request.uri.toString().startsWith("http")) {
                        return request;
                    }
                    return request.buildUpon().setUri(Uri.parse(getInstance().getMySharedPreference().toServerUrl(request.uri.toString()))).build();
                }
            }).build());
        } catch (IllegalStateException e) {
            // already set: the application was created again in this process (tests)
        }

    }


    /**
     * Initializes the push SDK and registers this device, reporting the outcome only to the log.
     * It then registers a basic custom notification style under id 1.
     */
    private void initCloudChannel(Context applicationContext) {
        PushServiceFactory.init(applicationContext);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.setLogLevel(2);
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.i(TAG, "init cloudchannel success");


            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtil.e(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
        //set custom notification
        CustomNotificationBuilder customNotificationBuilder = CustomNotificationBuilder.getInstance();

        BasicCustomPushNotification basicCustomPushNotification = new BasicCustomPushNotification();
        // Notifications of this style are not built while the app is in the foreground.
        basicCustomPushNotification.setBuildWhenAppInForeground(false);
        int xml_custom_normal = 1;
        customNotificationBuilder.setCustomNotification(xml_custom_normal, basicCustomPushNotification);
    }

    /**
     * Binds the push service to the given account, then registers the MiPush and Huawei push
     * channels; results go only to the log.
     */
    public void bindAliyunPushAccount(String userID){
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();

        LogUtil.e("DeviceId",pushService.getDeviceId());
        pushService.bindAccount(userID, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtil.e(TAG, "init bindAccount success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtil.e(TAG, "init bindAccount failerr:" + errorCode + " - message:" + errorMessage);
            }
        });

        MiPushRegister.register(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        HuaWeiRegister.register(this);

    }

    /**
     * Removes the account binding and unregisters MiPush, and the outcome is only logged.
     */
    public void unbindAliyunPushAccount(){
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();

        pushService.unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtil.e(TAG, "init unbindAccount success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtil.e(TAG, "init unbindAccount failerr:" + errorCode + " - message:" + errorMessage);
            }
        });

        MiPushRegister.unregister(this);

    }

    public EventBus getServiceEventBus() {
        return serviceEventBus;
    }

    public EventBus getUiEventBus() {
        return uiEventBus;
    }

    public MySharedPreference getMySharedPreference() {
        return mySharedPreference;
    }

    public int getCurrent_Chat_TargetType() {
        return current_Chat_TargetType;
    }

    public void setCurrent_Chat_TargetType(int current_Chat_TargetType) {
        this.current_Chat_TargetType = current_Chat_TargetType;
    }

    public int getCurrent_Chat_TargetID() {
        return current_Chat_TargetID;
    }

    public void setCurrent_Chat_TargetID(int current_Chat_TargetID) {
        this.current_Chat_TargetID = current_Chat_TargetID;
    }
}
