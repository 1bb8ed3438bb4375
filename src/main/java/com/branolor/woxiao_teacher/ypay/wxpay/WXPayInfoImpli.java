/*
 * Holds the seven values of one WeChat payment order. WXPay copies each getter's value into the
 * matching PayReq field before sending the request.
 */
package com.branolor.woxiao_teacher.ypay.wxpay;

import com.branolor.woxiao_teacher.ypay.base.IPayInfo;

/**
 * 微信支付订单信息, as the server hands it out (Gson field names = its JSON names).
 */
public class WXPayInfoImpli implements IPayInfo {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String packageValue;
    private String noncestr;
    private String timestamp;
    /**
     * Copied unchanged into the request's sign; WXPay neither checks nor recomputes it.
     */
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
