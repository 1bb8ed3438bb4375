package com.branolor.woxiao_teacher.ypay.base;

/**
 * 支付信息基类
 */

public interface IPayInfo {


}
