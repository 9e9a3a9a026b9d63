/*
 * Receives WeChat Pay callbacks in a blank activity and passes each result on through a local
 * ACTION_WXPAY_RESULT broadcast. RESULT is 1 when errCode is 0 and 2 for any other code. After
 * broadcasting, the activity closes itself.
 */
package com.dorronex.xblpy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xbl.util.LocalBroadcast;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 空白视图
        View idleView = new View(this);
        setContentView(idleView);

        // Unlike the entry activity, registerApp is not called here; the API only handles the
        // incoming intent.
        api = WXAPIFactory.createWXAPI(this, BaseConst.WEIXIN_APPID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // api was set in onCreate, which runs before any onNewIntent.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The result code is logged for every response, before the type check.
        Log.i("WXPAY", "errCode--->" + resp.errCode);

        // Only responses of type 5 are broadcast and close the activity. Any other type is logged
        // and the activity stays open.
        if (resp.getType() == 5) {
            // result are : 0 : 完成, -1 : 错误 -2 : 取消
            if (resp.errCode == 0)
                LocalBroadcast.getLocalBroadcast(this).sendBroadcast(new Intent("ACTION_WXPAY_RESULT").putExtra("RESULT", 1));
            else
                LocalBroadcast.getLocalBroadcast(this).sendBroadcast(new Intent("ACTION_WXPAY_RESULT").putExtra("RESULT", 2));
            // Closes only after one of the two broadcasts has been sent.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
