package com.branolor.woxiao_teacher.ypay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.branolor.woxiao_teacher.ypay.wxpay.WXPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The screen the WeChat app opens with its answer to a payment (the app's .wxapi.WXPayEntryActivity
 * extends it); it passes the answer on to WXPay and closes.
 */
public abstract class WXPayEntryBaseActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    public abstract String getWXAppId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object must exist before the first intent is handled, because handle uses it.
        api = WXAPIFactory.createWXAPI(this, getWXAppId());
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step when a new answer reaches a running instance.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // An intent the SDK does not handle closes the screen at once. Otherwise onReq or onResp
        // closes it.
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // this screen only takes payment answers
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay answers reach WXPay; any other answer just closes the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WXPay.onPayResult(resp.errCode);
        }
        finish();
    }
}
