/*
 * Gives WXPayEntryBaseActivity its app id through getWXAppId, as a fixed string.
 */
package com.branolor.woxiao_teacher.wxapi;

import com.branolor.woxiao_teacher.ypay.activity.WXPayEntryBaseActivity;

public class WXPayEntryActivity extends WXPayEntryBaseActivity {

    @Override
    public String getWXAppId() {
        return "YOUR_WECHAT_APP_ID";
    }
}
