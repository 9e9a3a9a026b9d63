/*
 * End-to-end sign-in tests that call UnityPlayerActivity the way Unity does and read the answers
 * back from UnityPlayer.messages. The unity helper fakes a fresh process on a chosen device maker
 * and channel. addAccount puts an account of a given type into the shadow AccountManager, and that
 * account is what the OPPO, Xiaomi and Honor sign-ins need to succeed. last polls the message list
 * while running the main looper, because answers may arrive late or from another thread.
 */
package com.dorronex.xblpy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.*;
import android.app.Application;
import android.content.Intent;
import android.content.pm.*;
import android.os.*;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorronex.server.AppServer;
import com.dorronex.xbl.util.*;
import com.dorronex.xblpy.activity.WechatScanLogin;
import com.dorronex.xblpy.util.*;
import com.dorronex.xblpy.wxapi.WXEntryActivity;
import com.hihonor.account.HonorAccount;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Issue 7: sign-in with WeChat, WeChat QR, OPPO, Xiaomi and Honor, through Unity's calls. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** UnityPlayerActivity on a device of this maker, on this channel. */
    private UnityPlayerActivity unity(String maker, String channel) {
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        // Set before NewProcess.start clears the cached manufacturer, so the next read sees this
        // maker.
        ShadowBuild.setManufacturer(maker);
        NewProcess.start();
        // Settings here comes from one of the wildcard-imported util packages, not
        // android.provider. Its cached maker is cleared, like BaseUtils', so the new maker is
        // picked up.
        Settings.deviceManufacturer = "";
        // Set after NewProcess.start, which empties the channel and initialises it again.
        BaseConst.BaiduMobAd_CHANNEL = channel;
        MyApplication.INSTANCE.setYinSiXieYiRead(true);
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Drains every activity started during setup, so later getNextStartedActivity calls see
        // only what the test itself triggers.
        while (shadowOf(unity).getNextStartedActivity() != null) { }
        return unity;
    }

    private void addAccount(String name, String type) {
        shadowOf(AccountManager.get(app)).addAccount(new Account(name, type));
    }

    /** The payload of the latest message to Unity's method (waits up to 2 s); clears the list. */
    private static String last(String method) throws InterruptedException {
        // 100 rounds of a 20 ms sleep make up the 2 s. Each round also advances the main looper by
        // 50 ms so that posted answers are delivered.
        for (int t = 0; t < 100; t++) {
            synchronized (UnityPlayer.messages) {
                for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                    String m = UnityPlayer.messages.get(i);
                    if (m.startsWith("GameHelper." + method + "(")) {
                        // Clears the whole list, not only the match, so the next call cannot
                        // return an older answer.
                        UnityPlayer.messages.clear();
                        // 12 is the length of "GameHelper." plus the opening parenthesis. E.g.
                        // GameHelper.ResponseOppoLogin(oppo_1) with method ResponseOppoLogin gives
                        // oppo_1, with the closing parenthesis cut off.
                        return m.substring(method.length() + 12, m.length() - 1);
                    }
                }
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // null means no matching message arrived within the wait; the Xiaomi test expects null for
        // a failed sign-in.
        return null;
    }

    /** WeChat's answer to the auth request, sent to the app's WXEntryActivity over the SDK's channel. */
    private void weChatAnswers(int errCode, String code) {
        // The response is packed into a Bundle the way the WeChat SDK sends it, then handed to
        // WXEntryActivity, which must finish after handling it.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        assertTrue(Phone.weChatAnswers(bundle, WXEntryActivity.class).isFinishing());
    }

    @Test
    public void weChatLoginAndBinding() throws Exception {
        UnityPlayerActivity unity = unity("Google", "xblpy_official");
        unity.sendWeChatLogin();
        assertEquals("未安装微信，请使用微信扫码登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        Phone.installWeChat();
        // The same steps run for login and then for binding. Each reply's code carries the flag,
        // so a reply routed to the wrong Unity method would fail.
        for (boolean login : new boolean[]{true, false}) {
            if (login) unity.sendWeChatLogin(); else unity.sendWeChatBinding();
            Intent request = shadowOf(app).getNextStartedActivity();
            assertEquals("com.tencent.mm", request.getComponent().getPackageName());
            assertEquals("snsapi_userinfo", new SendAuth.Req(request.getExtras()).scope);
            weChatAnswers(BaseResp.ErrCode.ERR_OK, "wxcode" + login);
            assertEquals("wxcode" + login, last(login ? "ResponseWeChatLogin" : "ResponseWeChatBinding"));
        }
        // The user cancels in WeChat: a toast, nothing for Unity.
        unity.sendWeChatLogin();
        // Consumes the request so it does not linger for later checks.
        shadowOf(app).getNextStartedActivity();
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("取消微信登录", ShadowToast.getTextOfLatestToast());
        assertFalse(UnityPlayer.messages.toString().contains("ResponseWeChat"));
    }

    @Test
    public void weChatQrCodeLoginAndBinding() throws Exception {
        UnityPlayerActivity unity = unity("Google", "xblpy_official");
        for (int type : new int[]{1, 0}) {
            if (type == 1) unity.sendWechatQRCodeLogin(); else unity.sendWeChatQRCodeBinding();
            Intent next = shadowOf(unity).getNextStartedActivity();
            assertEquals(WechatScanLogin.class.getName(), next.getComponent().getClassName());
            WechatScanLogin scan = Robolectric.buildActivity(WechatScanLogin.class, next).setup().get();
            WebView page = scan.findViewById(R.id.wv_wechat_scan);
            // the login page takes no plain-http parts
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
            // Passing the redirect URL with code and state to the page's client reports the scan.
            // The code, qr1 or qr0, must reach Unity unchanged, and the activity must finish.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, WechatScanLogin.URL_WECHAT_CODE + "?code=qr" + type + "&state=x");
            assertEquals("qr" + type, last(type == 1 ? "ResponseWeChatQRCodeLogin" : "ResponseWeChatQRCodeBinding"));
            assertTrue(scan.isFinishing());
        }
    }

    @Test
    public void oppoLoginThroughServer() throws Exception {
        // The OPPO token is exchanged at AppServer, so the server must be running before the
        // sign-in.
        AppServer.start();
        UnityPlayerActivity unity = unity("Google", "xblpy_oppo");
        unity.sendQueryIsSupportOppoLogin();
        // The maker decides support: a Google device answers 0 even on the OPPO channel, while an
        // OPPO device answers 1.
        assertEquals("0", last("ResponseIsSupportOppoLogin"));
        unity = unity("OPPO", "xblpy_oppo");
        unity.sendQueryIsSupportOppoLogin();
        assertEquals("1", last("ResponseIsSupportOppoLogin"));
        // With an account of this type present, the sign-in answers with oppo_ followed by 16 hex
        // digits.
        addAccount("oppo-user", "com.oppo.usercenter");
        unity.sendOppoLogin();
        String id = last("ResponseOppoLogin");
        assertTrue(id, id.matches("oppo_[0-9a-f]{16}"));
    }

    @Test
    public void xiaomiLoginOnEveryStart() throws Exception {
        UnityPlayerActivity unity = unity("Xiaomi", "xblpy_xiaomi");
        // No Xiaomi account on the device: sign-in fails.
        unity.sendXiaoMiLogin();
        // No ResponseXiaoMiLogin is sent, so last returns null; only a toast reports the failure.
        assertNull(last("ResponseXiaoMiLogin"));
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        addAccount("2882303761", "com.xiaomi");
        // The second round runs on an activity rebuilt after a simulated restart, so sign-in is
        // shown to work again after the app starts anew.
        for (int start = 1; start <= 2; start++) {
            unity.sendXiaoMiLogin();
            JSONObject answer = new JSONObject(last("ResponseXiaoMiLogin"));
            assertEquals("2882303761", answer.getString("uid"));
            assertTrue(answer.getString("session").length() > 0);
            // the app starts again: a new process, the stored init flag kept
            assertTrue(MyApplication.INSTANCE.isXiaoMiInit());
            unity = unity("Xiaomi", "xblpy_xiaomi");
        }
    }

    @Test
    public void honorLoginAndBinding() throws Exception {
        // Cleared first so a success left by an earlier test cannot make support answer 1.
        AppConst.honorInitSucc = false;
        // Support needs both an Honor maker and the honor channel; either one alone answers 0.
        for (String[] other : new String[][]{{"Google", "xblpy_honor"}, {"HONOR", "xblpy_official"}}) {
            unity(other[0], other[1]).sendQueryIsSupportHonorLogin();
            assertEquals("0", last("ResponseIsSupportHonorLogin"));
        }
        UnityPlayerActivity unity = unity("HONOR", "xblpy_honor");
        // Starting on the honor channel sends ResponseSupportHonorLogin with an empty payload.
        assertEquals("", last("ResponseSupportHonorLogin"));
        unity.sendQueryIsSupportHonorLogin();
        assertEquals("1", last("ResponseIsSupportHonorLogin"));
        // No Honor account on the device: an empty id.
        unity.sendHonorLogin();
        assertEquals("", last("ResponseHonorLogin"));

        addAccount("honor-user", "com.hihonor.id");
        String[] openId = new String[1];
        // Signs in through the SDK directly to learn the raw openid. For both login and binding,
        // Unity receives MD5.md5 of it.
        HonorAccount.signIn(unity, (ok, id, msg) -> openId[0] = id);
        // Idling runs the sign-in callback, which fills openId before it is used.
        shadowOf(Looper.getMainLooper()).idle();
        unity.sendHonorLogin();
        assertEquals(MD5.md5(openId[0]), last("ResponseHonorLogin"));
        unity.sendHonorBind();
        assertEquals(MD5.md5(openId[0]), last("ResponseHonorBinding"));
    }
}
