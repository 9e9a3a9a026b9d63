package com.hihonor.push.sdk;

/**
 * Stand-in for the Honor Push SDK's result callback (the push service is a device service).
 */
public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}
