/*
 * Payment result callback whose three methods default to no-ops, so implementers override only
 * what they need.
 */
package com.dorronex.xblpy.payment.listener;

/** 支付回调 */
public interface CallBackListener {

    default public void onSuccess(String msg){
    }

    default public void onFail(String msg){

    }

    default public void onCancel(String msg){

    }
}
