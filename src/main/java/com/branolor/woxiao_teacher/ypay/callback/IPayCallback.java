/*
 * Receives a payment outcome as success, failure or cancellation.
 */
package com.branolor.woxiao_teacher.ypay.callback;

/**
 * 支付回调
 */

public interface IPayCallback {

    void success();

    void failed();

    void cancel();

}
