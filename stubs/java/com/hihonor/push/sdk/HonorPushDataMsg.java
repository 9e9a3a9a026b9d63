package com.hihonor.push.sdk;

/**
 * Stand-in for the Honor Push SDK's data message type; the app's service only receives it.
 */
public class HonorPushDataMsg {
}
