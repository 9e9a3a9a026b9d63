// Stand-in for the Honor in-app purchase SDK. createPurchaseIntent opens the Honor cashier (an
// activity of the Honor app, started for a result); the cashier is a billing service: its result
// reads PAID only when a test has called setPaid(true), otherwise UNPAID.
package com.hihonor.iap;

import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HonorIap {
    public static final String ACTION_PAY = "com.hihonor.iap.action.PAY";
    public static final String CASHIER_PACKAGE = "com.hihonor.id";
    public static final int PAID = 0;
    public static final int UNPAID = 1;

    private static volatile boolean paid;
    private static String pendingOrder;
    private static String pendingProduct;
    private static final JSONArray owned = new JSONArray();

    private HonorIap() {}

    /** A test's call: the payer pays (true) or leaves unpaid (false) the orders that follow. */
    public static void setPaid(boolean isPaid) { paid = isPaid; }

    public static synchronized Intent createPurchaseIntent(Context context, String productId, String orderId, int priceType) {
        pendingOrder = orderId;
        pendingProduct = productId;
        return new Intent(ACTION_PAY).setPackage(CASHIER_PACKAGE).putExtra("productId", productId)
                .putExtra("orderId", orderId).putExtra("priceType", priceType)
                .putExtra("appPackage", context.getPackageName());
    }

    /** The cashier's answer for the pending order: PAID or UNPAID. */
    public static synchronized int purchaseState(Intent data) {
        if (pendingOrder == null || !paid) return UNPAID;
        try {
            owned.put(purchase());
        } catch (Exception ignored) {
        }
        return PAID;
    }

    /** The pending order as JSON: orderId, productId, purchaseState. */
    public static synchronized JSONObject purchase() throws org.json.JSONException {
        return new JSONObject().put("orderId", pendingOrder).put("productId", pendingProduct)
                .put("purchaseState", paid ? PAID : UNPAID);
    }

    /** Purchases paid through this cashier, as a JSON array. */
    public static synchronized String ownedPurchases() { return owned.toString(); }
}
