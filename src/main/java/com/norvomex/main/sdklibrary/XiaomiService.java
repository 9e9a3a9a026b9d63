/*
 * Wraps MiGameSdk in static calls. Init hands the SDK an Application and forwards its result to
 * the InitListener. Login maps the SDK callback onto XmLoginListener, and pay turns the result
 * code into a PayListener boolean and message. setApplication should run before initXiaomiSdk so
 * the stored Application is used; otherwise the activity's application is used. Alerts from the
 * SDK are only logged, at warning level.
 */
package com.norvomex.main.sdklibrary;

import android.app.Activity;
import android.app.Application;

import com.norvomex.main.basiclibrary.BasicService;
import com.norvomex.main.basiclibrary.InitListener;
import com.norvomex.main.basiclibrary.LogType;
import com.norvomex.main.basiclibrary.PayListener;
import com.norvomex.main.basiclibrary.XmLoginListener;
import com.xiaomi.gamecenter.sdk.MiGameSdk;

/**
 * Xiaomi account sign-in and Xiaomi pay, reached by reflection (SdkConst.CLASS_XIAOMI_SERVICE).
 * Every method is static; results come back on the main thread.
 */
public class XiaomiService {
    private static final String TAG = "XiaomiService";
    /**
     * Static, so there is one value per process; it stays null until setApplication runs.
     */
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static void initXiaomiSdk(Activity activity, final InitListener listener) {
        // The application set in Application.onCreate, else the activity's own.
        MiGameSdk.init(application != null ? application : activity.getApplication(), listener::initResult);
    }

    /**
     * Answers loginResult(success, uid, uid, session, nickname): the callers read the user id from
     * the second or third argument and the session from the fourth.
     */
    public static void startLogin(Activity activity, final XmLoginListener listener) {
        // On CODE_OK the uid fills both id slots. On failure every value is null and the last
        // argument carries the code, e.g. code 3 gives "login failed: 3".
        MiGameSdk.login(activity, (code, uid, session, nickname) -> {
            BasicService.log(LogType.i, TAG, "startLogin code:" + code);
            if (code == MiGameSdk.CODE_OK) {
                listener.loginResult(true, uid, uid, session, nickname);
            } else {
                listener.loginResult(false, null, null, null, "login failed: " + code);
            }
        });
    }

    public static void setOnAlertListener() {
        MiGameSdk.setAlertListener(message -> BasicService.log(LogType.w, TAG, "alert:" + message));
    }

    /**
     * desc and name are only logged; bid, code and amount go to the SDK.
     */
    public static void startXiaomiManualPay(Activity activity, String bid, String desc, String name, String code,
                                            int amount, final PayListener listener) {
        BasicService.log(LogType.i, TAG, "startXiaomiManualPay bid:" + bid + ",name:" + name + ",desc:" + desc + ",amount:" + amount);
        // The boolean and the message come from the same comparison: CODE_OK gives (true, "paid")
        // and any other code c gives (false, "unpaid:c"). orderId is not passed on.
        MiGameSdk.pay(activity, bid, code, amount, (resultCode, orderId) ->
                listener.payResult(resultCode == MiGameSdk.CODE_OK, resultCode == MiGameSdk.CODE_OK ? "paid" : "unpaid:" + resultCode));
    }
}
