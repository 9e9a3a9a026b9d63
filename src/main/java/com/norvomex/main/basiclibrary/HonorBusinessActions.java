/*
 * Consists only of public callback methods with empty bodies, so calling any of them does nothing
 * unless a subclass overrides it. It declares every signature of HuaweiBusinessActions plus
 * callbacks for auth parsing, login and pay results. The two classes share no common type, so code
 * written against one can't accept the other.
 */
package com.norvomex.main.basiclibrary;

public class HonorBusinessActions {

    /**
     * 解析 Auth 结果
     */
    public void onParseAuthResult(String authResult) {

    }

    public void onFailure(String msg) {

    }

    public void onLoginResult(boolean isSuccess, String loginResp) {

    }

    /**
     * Despite its name, orderStatusEntity arrives as a plain String, here and in the three pay
     * callbacks below.
     */
    public void onSuccess(String orderStatusEntity) {}

    public void onPaySuccess(String orderStatusEntity) {}

    public void onPayFailure(String orderStatusEntity){}

    public void onPayCancel(String orderStatusEntity){}

    /**
     * 在过滤已购列表、已消耗商品完成后的回调，方法内需要连接游戏后台
     * ，并进行交付校验，若校验通过则进行交付，校验不通过则暂时将
     * 数据保存在自己的场景或者弹窗上，等校验通过后再进行发货处理。
     *
     * @param orderNo 待交付的商品数据
     */
    public void onStartDeliverProduct(boolean isSuccess,String orderNo,String msg){}

    public void onInitHmsSdkResult(boolean isSuccess,String msg) {

    }
    public void onCheckHuaweiLoginResult(boolean isSuccess) {

    }

    public void onGetPayResult(boolean isSuccess) {

    }

    public void onQueryPurchasesFail(String msg) {

    }

    public void onQueryPurchasesWritelog(String msg){

    }

    public void onStartDeliverProductException(String msg){

    }

    public void onStartDeliverProductDoCheckFail(){

    }

    public void onHuaweiPayComplete(boolean isSuccess,String msg){

    }

    public void onHuaweiPayCompleteFailOwned(){

    }

    public void onCheckHuaweiPayResult(int retCode,String retMsg,String doCheckResult){

    }

    public void onQueryPurchases(String purchaseOrder,String signature){

    }

    public void onCheckOrderLostAndMakeGood(boolean isSuccess,String isHanderNext,String type){

    }
}
