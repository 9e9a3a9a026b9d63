/*
 * Collects result callbacks for SDK initialisation, login checks, purchase queries, product
 * delivery and payment as public methods with empty bodies. No method returns a value or throws,
 * and the class has no fields, so the base class itself imposes no call order.
 */
package com.norvomex.main.basiclibrary;

/**
 * The class and all its methods are public and non-final, so a subclass may override any subset
 * and leave the rest as no-ops.
 */
public class HuaweiBusinessActions {

    /**
     * 初始化华为sdk 结果
     */
    public void onInitHmsSdkResult(boolean isSuccess,String msg) {

    }

    /**
     * 华为登录检测结果
     */
    public void onCheckHuaweiLoginResult(boolean isSuccess) {

    }

    /**
     * 华为支付检测结果
     */
    public void onGetPayResult(boolean isSuccess) {

    }

    /**
     * 在过滤已购列表、已消耗商品完成后的回调，方法内需要连接游戏后台
     * ，并进行交付校验，若校验通过则进行交付，校验不通过则暂时将
     * 数据保存在自己的场景或者弹窗上，等校验通过后再进行发货处理。
     *
     * @param orderNo 待交付的商品数据
     */
    public void onStartDeliverProduct(boolean isSuccess,String orderNo,String msg){

    }

    /**
     * 聚合sdk查询商品失败回调
     */
    public void onQueryPurchasesFail(String msg){

    }

    /**
     * 聚合sdk查询商品成功回调
     */
    public void onQueryPurchases(String purchaseOrder,String signature){

    }

    /**
     * 查询商品写日志回调
     */
    public void onQueryPurchasesWritelog(String msg){

    }

    /**
     * CP层发货过程异常
     */
    public void onStartDeliverProductException(String msg){

    }

    /**
     * CP层检测是否有订单丢失并补单
     */
    public void onCheckOrderLostAndMakeGood(boolean isSuccess,String isHanderNext,String type){

    }

    /**
     * 收货二次校验失败
     */
    public void onStartDeliverProductDoCheckFail(){

    }

    /**
     * 华为支付结果
     */
    public void onHuaweiPayComplete(boolean isSuccess,String msg){

    }

    /**
     * 华为支付结果OrderProductOwned，完成交易过程
     */
    public void onHuaweiPayCompleteFailOwned(){

    }

    /**
     * 检测华为支付结果
     */
    public void onCheckHuaweiPayResult(int retCode,String retMsg,String doCheckResult){

    }
}
