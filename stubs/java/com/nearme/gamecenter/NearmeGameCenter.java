// Stand-in for the OPPO game-center SDK (OPPO account sign-in and OPPO pay). Sign-in gives a token
// for the OPPO account the device holds (AccountManager, type ACCOUNT_TYPE). Pay is a billing
// service: it answers, as the OPPO pay app does, with the broadcast "nearme.pay.response" whose
// extra "response" is JSON with errCode 1001 (paid) only after a test's setPaid(true), else 1010.
package com.nearme.gamecenter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class NearmeGameCenter {
    public static final String ACCOUNT_TYPE = "com.oppo.usercenter";
    public static final String ACTION_PAY_RESPONSE = "nearme.pay.response";
    public static final int CODE_OK = 0;
    public static final int CODE_NO_ACCOUNT = -1;
    public static final int PAY_PAID = 1001;
    public static final int PAY_UNPAID = 1010;

    public interface TokenCallback { void onResult(int code, String msg, String token); }

    private static volatile boolean paid;

    private NearmeGameCenter() {}

    /** A test's call: the payer pays (true) or leaves unpaid (false) the orders that follow. */
    public static void setPaid(boolean isPaid) { paid = isPaid; }

    public static void requestToken(Context context, final TokenCallback cb) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        Handler main = new Handler(Looper.getMainLooper());
        if (accounts.length == 0) {
            main.post(() -> cb.onResult(CODE_NO_ACCOUNT, "no OPPO account signed in", null));
            return;
        }
        String seed = "oppo|" + context.getPackageName() + "|" + accounts[0].name;
        final String token = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        main.post(() -> cb.onResult(CODE_OK, "ok", token));
    }

    public static void pay(Context context, String prePayToken, String oppoId) {
        boolean done = paid;
        String response;
        try {
            response = new JSONObject().put("errCode", done ? PAY_PAID : PAY_UNPAID)
                    .put("msg", done ? "paid" : "unpaid").put("prePayToken", prePayToken)
                    .put("order", prePayToken).put("payChannel", "oppo").toString();
        } catch (Exception e) {
            response = "{\"errCode\":" + PAY_UNPAID + "}";
        }
        context.sendBroadcast(new Intent(ACTION_PAY_RESPONSE).putExtra("response", response));
    }
}
