/*
 * Turns the server's reply to an Oppo prepay request into a local broadcast on
 * ACTION_RECEIVE_OPPOPAYINFO, so that listeners learn the order details without holding this
 * callback. Both onFailure and onSuccess send one intent through LocalBroadcast, using the Context
 * given at construction.
 */
package com.dorronex.xblpy.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xbl.util.BaseUtils;
import com.dorronex.xbl.util.LocalBroadcast;
import com.dorronex.xblpy.net.OkhttpRequest;

import org.json.JSONObject;

class OppoPayInfoCallback implements OkhttpRequest.OnNetCallBack{
    final Context cxt;

    OppoPayInfoCallback(Context context) {
        this.cxt = context;
    }

    @Override
    public void onFailure(String err) {
        Intent data = new Intent("ACTION_RECEIVE_OPPOPAYINFO");
        data.putExtra("RESULT", 3);
        LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
    }

    @Override
    public void onSuccess(String rs) {
        final String ACTION = "ACTION_RECEIVE_OPPOPAYINFO";
        Intent data = new Intent(ACTION);
        try {
            final JSONObject res = new JSONObject(rs);
            // tm is recorded as the last server tick before rc is checked, so refused replies
            // update it too; a missing tm stores 0.
            final int rc = BaseUtils.jsTryInt("rc", res, -1);
            BaseConst.lastServerTick = res.optLong("tm");

            String bid = "";
            String productName = "";
            String productDesc = "";
            String amount = "";
            if (rc == 0) {
                if (!res.isNull("data")) {
                    JSONObject data2 = res.getJSONObject("data");
                    if (data2 != null) {
                        productName = data2.optString("productName");
                        productDesc = data2.optString("productDesc");
                        bid = data2.optString("requestId");
                        amount = data2.optString("amount");
                    }
                }
            }
            // RESULT 1 and the four order extras are added only when requestId is non-empty, which
            // can happen only when rc is 0 and data is present.
            if (!TextUtils.isEmpty(bid)) {
                data.putExtra("productName", productName);
                data.putExtra("productDesc", productDesc);
                data.putExtra("requestId", bid);
                data.putExtra("amount", amount);

                data.putExtra("RESULT", 1);
            }
        } catch (Exception e) {
            // A body that isn't a JSON object, or whose data isn't an object, ends here as RESULT
            // 3, the same code onFailure uses.
            data.putExtra("RESULT", 3);
        }

        LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
    }
}
