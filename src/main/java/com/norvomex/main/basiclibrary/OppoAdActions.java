package com.norvomex.main.basiclibrary;

/**
 * Every callback is an empty default. onInterstitialAdFailed has two overloads, (String) and (int,
 * String). Overriding one does not catch calls made to the other.
 */
public class OppoAdActions {
    /**
     * Oppo 广告初始化结果
     */
    public void onInitOppoAdSdkResult(boolean isSuccess) {

    }

    /**
     * Oppo 竞价广告结果
     */
    public void notifyBidResult(boolean isSuccess){

    }

    /**
     * 插屏广告预加载失败
     */
    public void onInterstitialAdFailed(String eCPM){

    }

    /**
     * 插屏广告预加载失败
     * @param errorId 错误码
     * @param errorMessage 错误消息
     */
    public void onInterstitialAdFailed(int errorId, String errorMessage){

    }

    /**
     * 插屏广告预加载成功
     */
    public void onInterstitialAdReady(){

    }

    /**
     * 插屏广告显示
     */
    public void onInterstitialAdShow(){

    }

    /**
     * 插屏广告点击
     */
    public void onInterstitialAdClick(){

    }

    /**
     * 插屏广告关闭
     */
    public void onInterstitialAdClose(){

    }
}
