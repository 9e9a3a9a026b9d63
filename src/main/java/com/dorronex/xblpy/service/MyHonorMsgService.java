/*
 * Receives Honor push callbacks: new tokens are ignored, and each data message's payload goes to
 * NotifyPushUtil.popNotification with this service as context.
 */
package com.dorronex.xblpy.service;

import com.dorronex.xblpy.consistent.NotifyPushUtil;
import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;

public class MyHonorMsgService extends HonorMessageService {

    @Override
    public void onNewToken(String pushToken) {
    }

    @Override
    public void onMessageReceived(HonorPushDataMsg msg) {
        NotifyPushUtil.popNotification(this, msg.getData());
    }
}
