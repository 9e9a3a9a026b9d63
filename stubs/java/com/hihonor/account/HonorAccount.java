// Stand-in for the Honor ID (account) SDK. Sign-in takes the Honor account that the device holds
// (AccountManager, type ACCOUNT_TYPE); its openid is that account's id for this app (one per
// account and app package).
package com.hihonor.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class HonorAccount {
    public static final String ACCOUNT_TYPE = "com.hihonor.id";

    public interface SignInCallback { void onResult(boolean success, String openId, String message); }

    private HonorAccount() {}

    public static void signIn(Activity activity, final SignInCallback cb) {
        Account[] accounts = AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE);
        Handler main = new Handler(Looper.getMainLooper());
        if (accounts.length == 0) {
            main.post(() -> cb.onResult(false, null, "no Honor account signed in"));
            return;
        }
        String seed = activity.getPackageName() + "|" + accounts[0].name;
        final String openId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        main.post(() -> cb.onResult(true, openId, "ok"));
    }
}
