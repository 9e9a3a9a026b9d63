/*
 * A blank, tappable activity that receives WeChat callbacks for subscribe messages, login or
 * binding auth, and shares, then closes. onCreate and onNewIntent pass the intent to an IWXAPI,
 * which calls back onResp. onResp routes by result code and response type, then finishes. A
 * confirmed subscribe is broadcast locally, an auth code goes to the Unity activity, and cancels
 * or denials show a toast. Tapping the view or any handler message also closes it.
 */
package com.dorronex.xblpy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xbl.util.LocalBroadcast;
import com.dorronex.xblpy.util.AppConst;
import com.dorronex.xblpy.UnityPlayerActivity;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler, Handler.Callback,

        View.OnClickListener {
    /**
     * Created and registered in onCreate; onNewIntent recreates it only if it is still null.
     */
    private IWXAPI api;
    private Handler handler;
    private View idleView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idleView = new View(this);
        setContentView(idleView);
        // The handler sends its messages to handleMessage, whose only effect is to close the
        // activity.
        handler = new Handler(this);
        api = WXAPIFactory.createWXAPI(this, BaseConst.WEIXIN_APPID, true);
        api.registerApp(BaseConst.WEIXIN_APPID);
        // handleIntent dispatches the WeChat result in the launching intent to onReq or onResp on
        // this object.
        api.handleIntent(getIntent(), this);
        idleView.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the newest one.
        setIntent(intent);
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, BaseConst.WEIXIN_APPID, true);
            api.registerApp(BaseConst.WEIXIN_APPID);
        }
        api.handleIntent(intent, this);
        // Closes right after handling the new intent, whatever onResp did.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only ERR_OK does real work. The other branches at most show a toast, and every branch
        // reaches finish.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // A confirmed subscribe goes to the shop page with the tag it asked under; a
                // share response does nothing beyond closing the activity.
                if (resp instanceof SubscribeMessage.Resp) {
                    SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
                    if ("confirm".equalsIgnoreCase(subscribeMsgResp.action)) {
                        // The broadcast carries RESULT 1, the fixed subscribe transaction as
                        // REASON, and the openid, template id, action and reserved fields. The
                        // scene is sent as a string.
                        LocalBroadcast.getLocalBroadcast(this).sendBroadcast(new Intent(AppConst.RECEIVE_WEIXIN_SUBSCRIBE)
                                .putExtra(AppConst.RESULT, 1).putExtra(AppConst.REASON, AppConst.wx_subscribe_transaction)
                                .putExtra("openid", subscribeMsgResp.openId).putExtra("template_id", subscribeMsgResp.templateID)
                                .putExtra("action", subscribeMsgResp.action).putExtra("reserved", subscribeMsgResp.reserved)
                                .putExtra("scene", String.valueOf(subscribeMsgResp.scene)));
                    } else if ("cancel".equalsIgnoreCase(subscribeMsgResp.action)) {
                    }
                } else if (resp instanceof SendAuth.Resp) {//是授权，还是登录
                    SendAuth.Resp sr = (SendAuth.Resp) resp;
                    String code = sr.code;
                    // BaseConst.loginNotBind picks whether the auth code is used for login or for
                    // binding an account; both go to the Unity activity instance.
                    if(BaseConst.loginNotBind){
                    	UnityPlayerActivity.instance.responseWeChatLogin(code);
                    }else{
                    	UnityPlayerActivity.instance.responseWeChatBinding(code);
                    }
                } else if (resp instanceof SendMessageToWX.Resp) {
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (resp instanceof SubscribeMessage.Resp) {
                    Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
                } else if (resp instanceof SendAuth.Resp) {
                    Toast.makeText(this, "取消微信登录", Toast.LENGTH_LONG).show();
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (resp instanceof SubscribeMessage.Resp) {
                    Toast.makeText(this, "分享拒绝", Toast.LENGTH_SHORT).show();
                } else if (resp instanceof SendAuth.Resp) {
                    Toast.makeText(this, "用户拒绝授权", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                // Any other result code shows the same generic toast, whatever the response type.
                Toast.makeText(this, "返回", Toast.LENGTH_LONG).show();
                break;
        }
        // Runs after every branch, so the activity never stays open once a response arrives.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    public boolean handleMessage(Message msg) {
        finish();
        // Returns false after finishing.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Tapping the blank view closes the activity.
        finish();
    }
}
