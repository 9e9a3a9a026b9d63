/*
 * OppoService.oppoAuth derives success from the SDK's result code and passes code, msg and token
 * through unchanged.
 */
package com.norvomex.main.basiclibrary;

/**
 * Result of the OPPO sign-in. On success oauthToken carries the token that the app server
 * exchanges for the oppo id.
 */
public interface OppoLoginListener {

    void loginResult(boolean success, int code, String msg, String oauthToken);
}
