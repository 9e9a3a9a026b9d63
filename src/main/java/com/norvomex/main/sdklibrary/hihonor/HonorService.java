/*
 * Static wrappers over HonorAccount and HonorIap that turn each SDK result or exception into a
 * HonorBusinessActions callback. initHonorSdk does no SDK work and only reports whether an
 * Application was stored. Paying takes two steps. createProductOrderIntent starts the cashier
 * under SdkConst.REQUEST_CODE_HONOR_PAY, and the activity must then pass the returned Intent to
 * dealWithPaymentResult, which reads the purchase state. Exceptions in the purchase calls are
 * caught and reported as failures carrying their message.
 */
package com.norvomex.main.sdklibrary.hihonor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.hihonor.account.HonorAccount;
import com.hihonor.iap.HonorIap;
import com.norvomex.main.basiclibrary.BasicService;
import com.norvomex.main.basiclibrary.HonorBusinessActions;
import com.norvomex.main.basiclibrary.InitListener;
import com.norvomex.main.basiclibrary.LogType;
import com.norvomex.main.basiclibrary.SdkConst;

/**
 * Honor ID sign-in and Honor in-app purchase, reached by reflection (SdkConst.CLASS_HONOR_SERVICE).
 * Every method is static. setApplication must come before initHonorSdk.
 */
public class HonorService {
    private static final String TAG = "HonorService";
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static void initHonorSdk(InitListener listener) {
        BasicService.log(LogType.i, TAG, "initHonorSdk application set:" + (application != null));
        // The result is false whenever setApplication has not run or was given null.
        listener.initResult(application != null);
    }

    /** onLoginResult(true, openid) for the device's Honor account, else (false, message). */
    public static void startHonorLogin(Activity activity, final HonorBusinessActions actions) {
        // On failure the message takes the openid's place, so the second argument is an id only
        // when the first is true.
        HonorAccount.signIn(activity, (success, openId, message) ->
                actions.onLoginResult(success, success ? openId : message));
    }

    /** Purchases already paid: onSuccess with them as a JSON array. */
    public static void obtainOwnedPurchases(Activity activity, HonorBusinessActions actions) {
        try {
            // Any exception from the query becomes onFailure instead of reaching the caller.
            actions.onSuccess(HonorIap.ownedPurchases());
        } catch (Exception e) {
            actions.onFailure(e.getMessage());
        }
    }

    /** Opens the Honor cashier for order bid; its result reaches the activity's onActivityResult. */
    public static void createProductOrderIntent(Activity activity, String productId, String bid, String env,
                                                int priceType, HonorBusinessActions actions) {
        BasicService.log(LogType.i, TAG, "createProductOrderIntent productId:" + productId + ",bid:" + bid + ",env:" + env);
        try {
            Intent intent = HonorIap.createPurchaseIntent(activity, productId, bid, priceType);
            activity.startActivityForResult(intent, SdkConst.REQUEST_CODE_HONOR_PAY);
            // onSuccess fires once the cashier has started, before the user pays. Whether the
            // order was paid is known only from dealWithPaymentResult.
            actions.onSuccess(bid);
        } catch (Exception e) {
            actions.onFailure(e.getMessage());
        }
    }

    /** The cashier's result: onPaySuccess with the purchase when paid, else onPayFailure. */
    public static void dealWithPaymentResult(Activity activity, Intent data, HonorBusinessActions actions) {
        try {
            // Only the PAID state counts as paid; any other state s is reported as "unpaid:s".
            int state = HonorIap.purchaseState(data);
            if (state == HonorIap.PAID) {
                actions.onPaySuccess(HonorIap.purchase().toString());
            } else {
                actions.onPayFailure("unpaid:" + state);
            }
        } catch (Exception e) {
            actions.onPayFailure(e.getMessage());
        }
    }
}
