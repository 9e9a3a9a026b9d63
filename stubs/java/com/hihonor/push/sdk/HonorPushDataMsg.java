package com.hihonor.push.sdk;

/**
 * Stand-in for the Honor Push SDK's data message type: it carries the message's data.
 */
public class HonorPushDataMsg {

    private final String data;

    public HonorPushDataMsg(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
