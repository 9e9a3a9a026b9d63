package com.norvomex.main.basiclibrary;

/**
 * Success and failure come through this one method and are told apart only by isLoginSuccess.
 * Check it before using the other arguments.
 */
public interface XmLoginListener {

    /**
     * 登录结果回调函数
     * @param isLoginSuccess 是否登录成功
     * @param userId        用户id
     * @param sessionId     用户会话id
     * @param extraMessage  额外信息
     * @param accessToken  accessToken
     */
    void loginResult(boolean isLoginSuccess,String userId, String sessionId, String extraMessage,String accessToken);

}
