/*
 * Tests the WeChat pay path under Robolectric, where no WeChat app is installed. YPay.pay with a
 * WXPay and an order parsed from JSON reports failed to the callback before it returns. The test
 * then builds a PayResp marked ERR_OK for the same prepay ID, sends it with the SDK's
 * MMessageActV2 to WXPayEntryActivity, and starts that activity from the captured intent with the
 * token added. The entry screen must finish and log that it handled the intent, while the callback
 * list still holds only the failed answer.
 */
package com.branolor.woxiao_teacher.ypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.branolor.woxiao_teacher.wxapi.WXPayEntryActivity;
import com.branolor.woxiao_teacher.ypay.callback.IPayCallback;
import com.branolor.woxiao_teacher.ypay.wxpay.WXPay;
import com.branolor.woxiao_teacher.ypay.wxpay.WXPayInfoImpli;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Payment answers unpaid here: there is no WeChat app to pay with. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Test
    public void payAnswersFailedAndAPaidAnswerWithoutAPaymentCountsForNothing() {
        // Records every callback call in order, so the list's text shows both which answers came
        // and how many.
        final List<String> answers = new ArrayList<String>();
        IPayCallback callback = new IPayCallback() {
            public void success() {
                answers.add("success");
            }

            public void failed() {
                answers.add("failed");
            }

            public void cancel() {
                answers.add("cancel");
            }
        };
        WXPayInfoImpli order = new Gson().fromJson("{\"appid\":\"wx0\",\"partnerid\":\"1\",\"prepayid\":\"p1\","
                + "\"packageValue\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}", WXPayInfoImpli.class);
        YPay.pay(new WXPay(), Robolectric.setupActivity(Activity.class), order, callback);
        // The failure arrives before pay returns, since nothing runs the looper in between.
        assertEquals("[failed]", answers.toString());

        // the entry screen takes a WeChat callback saying "paid", and finishes
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The same prepay ID as the order, so the only difference from a real answer is that no
        // payment took place.
        resp.prepayId = "p1";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        // The intent the SDK started is taken from the application's shadow, and the token is
        // added under wx_token_key before the entry screen receives it.
        Intent answer = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", args.token);
        // Only create() runs, which is enough for the screen to handle the intent and finish.
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).create().get();
        assertTrue(entry.isFinishing());
        boolean taken = false;
        // Every log is scanned for the entry screen's handleIntent line with command 5, which
        // proves the answer reached the handler.
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
            taken |= l.msg.startsWith("handleIntent, cmd = 5");
        }
        assertTrue(taken);
        // The paid answer does not add a success, so the callback still shows only the failed
        // answer.
        assertEquals("[failed]", answers.toString());
    }
}
