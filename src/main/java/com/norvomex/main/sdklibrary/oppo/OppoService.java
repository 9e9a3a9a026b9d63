/*
 * Thin static calls into NearmeGameCenter. oppoAuth turns the token request's result code into a
 * success flag for OppoLoginListener. oppoPayPreOder starts a payment with the token and oppo id
 * and returns nothing, so its outcome has to be read from the broadcast.
 */
package com.norvomex.main.sdklibrary.oppo;

import android.content.Context;

import com.nearme.gamecenter.NearmeGameCenter;
import com.norvomex.main.basiclibrary.BasicService;
import com.norvomex.main.basiclibrary.LogType;
import com.norvomex.main.basiclibrary.OppoLoginListener;

/**
 * OPPO sign-in and OPPO pay, reached by reflection (SdkConst.CLASS_OPPO_SERVICE). The pay result
 * comes back as the system broadcast "nearme.pay.response".
 */
public class OppoService {
    private static final String TAG = "OppoService";

    /** loginResult(true, 0, msg, token) with the token the app server exchanges for the oppo id. */
    public static void oppoAuth(Context context, final OppoLoginListener listener) {
        NearmeGameCenter.requestToken(context, (code, msg, token) ->
                listener.loginResult(code == NearmeGameCenter.CODE_OK, code, msg, token));
    }

    public static void oppoPayPreOder(Context context, String token, String oppoId) {
        BasicService.log(LogType.i, TAG, "oppoPayPreOder token:" + token + ",oppoId:" + oppoId);
        NearmeGameCenter.pay(context, token, oppoId);
    }
}
