/*
 * Declares one payment strategy: an activity, typed payment info and a callback for the outcome.
 */
package com.branolor.woxiao_teacher.ypay.base;

import android.app.Activity;

import com.branolor.woxiao_teacher.ypay.callback.IPayCallback;

/**
 * 支付策略基类
 */

public interface IPayStrategy<T extends IPayInfo> {

    void pay(Activity activity, T payInfo, IPayCallback callback);

}
