package com.branolor.woxiao_teacher.ypay.wxpay;

import android.app.Activity;

import com.branolor.woxiao_teacher.ypay.base.IPayStrategy;
import com.branolor.woxiao_teacher.ypay.callback.IPayCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付: hands the order to the WeChat app; its answer comes back through
 * WXPayEntryBaseActivity. Without the WeChat app the payment fails at once.
 */
public class WXPay implements IPayStrategy<WXPayInfoImpli> {

    /**
     * This is static because the answer arrives in another activity. It holds only the callback of
     * the last payment sent. A second pay() before an answer replaces it, so the earlier callback
     * gets no answer.
     */
    private static IPayCallback sPayCallback;

    @Override
    public void pay(Activity activity, WXPayInfoImpli payInfo, IPayCallback callback) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), payInfo.getAppid(), true);
        if (!api.isWXAppInstalled()) {
            callback.failed();
            return;
        }
        api.registerApp(payInfo.getAppid());
        PayReq req = new PayReq();
        req.appId = payInfo.getAppid();
        req.partnerId = payInfo.getPartnerid();
        req.prepayId = payInfo.getPrepayid();
        req.packageValue = payInfo.getPackageValue();
        req.nonceStr = payInfo.getNoncestr();
        req.timeStamp = payInfo.getTimestamp();
        req.sign = payInfo.getSign();
        // The callback is stored before sendReq so the answer can find it. If the request cannot
        // be sent, it is cleared again and the failure is reported at once.
        sPayCallback = callback;
        if (!api.sendReq(req)) {
            sPayCallback = null;
            callback.failed();
        }
    }

    /**
     * The WeChat app's answer to the payment last sent; only an explicit success counts as paid.
     */
    public static void onPayResult(int errCode) {
        // The callback is read and cleared first, so each payment gets at most one answer and a
        // repeated answer is dropped.
        IPayCallback callback = sPayCallback;
        sPayCallback = null;
        if (callback == null) {
            return;
        }
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            callback.success();
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callback.cancel();
        } else {
            callback.failed();
        }
    }
}
