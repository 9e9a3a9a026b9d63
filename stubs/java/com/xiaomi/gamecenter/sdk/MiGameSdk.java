// Stand-in for the Xiaomi game-center SDK (Xiaomi account sign-in and Xiaomi pay). It signs in the
// Xiaomi account that the device holds (AccountManager, type ACCOUNT_TYPE) with a fresh session
// per sign-in; pay is a billing service: every order stays unpaid unless a test calls setPaid(true).
package com.xiaomi.gamecenter.sdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class MiGameSdk {
    public static final String ACCOUNT_TYPE = "com.xiaomi";
    public static final int CODE_OK = 0;
    public static final int CODE_NOT_INIT = -1;
    public static final int CODE_NO_ACCOUNT = -2;
    public static final int CODE_UNPAID = -3;

    public interface InitCallback { void onInit(boolean success); }
    public interface LoginCallback { void onLogin(int code, String uid, String session, String nickname); }
    public interface PayCallback { void onPay(int code, String orderId); }
    public interface AlertListener { void onAlert(String message); }

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static Application application;
    private static AlertListener alertListener;
    private static volatile boolean paid;

    private MiGameSdk() {}

    /** A test's call: the payer pays (true) or leaves unpaid (false) the orders that follow. */
    public static void setPaid(boolean isPaid) { paid = isPaid; }

    public static void init(Application app, final InitCallback cb) {
        application = app;
        main.post(() -> cb.onInit(application != null));
    }

    public static void setAlertListener(AlertListener listener) { alertListener = listener; }

    public static void login(Activity activity, final LoginCallback cb) {
        if (application == null) {
            main.post(() -> cb.onLogin(CODE_NOT_INIT, null, null, null));
            return;
        }
        Account[] accounts = AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            main.post(() -> cb.onLogin(CODE_NO_ACCOUNT, null, null, null));
            return;
        }
        final String uid = accounts[0].name;
        final String session = UUID.randomUUID().toString().replace("-", "");
        main.post(() -> cb.onLogin(CODE_OK, uid, session, uid));
    }

    public static void pay(Activity activity, final String orderId, String productCode, int amount, final PayCallback cb) {
        final boolean done = paid;
        main.post(() -> {
            if (!done && alertListener != null) alertListener.onAlert("order " + orderId + " not paid");
            cb.onPay(done ? CODE_OK : CODE_UNPAID, orderId);
        });
    }
}
