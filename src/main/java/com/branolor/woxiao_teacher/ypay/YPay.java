/*
 * Single static pay method that hands the activity, payment info and callback straight to the
 * given WXPay's pay, adding no checks or logic of its own.
 */
package com.branolor.woxiao_teacher.ypay;

import android.app.Activity;

import com.branolor.woxiao_teacher.ypay.base.IPayInfo;
import com.branolor.woxiao_teacher.ypay.callback.IPayCallback;
import com.branolor.woxiao_teacher.ypay.wxpay.WXPay;
import com.branolor.woxiao_teacher.ypay.wxpay.WXPayInfoImpli;

public class YPay {
    public static <T extends IPayInfo> void pay(WXPay payWay, Activity mActivity, WXPayInfoImpli payinfo, IPayCallback callback) {
        payWay.pay(mActivity, payinfo, callback);
    }
}
