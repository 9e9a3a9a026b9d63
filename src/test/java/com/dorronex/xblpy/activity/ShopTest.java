/*
 * Tests the shop pages, their JS bridge object xblpy, and the payments and WeChat flows they
 * start, against the local AppServer. setUp opens UnityPlayerActivity; each test drives a Unity
 * call through shop, which checks the variant and URL, then builds the page. The tests call bridge
 * methods directly and wait with Phone.await for what arrives later: intents to WeChat, dialogs,
 * posted forms and Unity messages. The PostingWebView shadow records the last postUrl so the
 * posted form can be read, and every page opened through open is destroyed in tearDown.
 */
package com.dorronex.xblpy.activity;

import com.dorronex.xblpy.Phone;

import com.dorronex.xblpy.NewProcess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.*;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorronex.server.AppServer;
import com.dorronex.xbl.util.*;
import com.dorronex.xblpy.*;
import com.dorronex.xblpy.util.*;
import com.dorronex.xblpy.wxapi.WXEntryActivity;
import com.dorronex.xblpy.wxapi.WXPayEntryActivity;
import com.hihonor.iap.HonorIap;
import com.nearme.gamecenter.NearmeGameCenter;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tencent.mm.opensdk.modelpay.*;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiGameSdk;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.*;

/** Issue 8: the shop page, its JS bridge xblpy and the payments. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShopTest.PostingWebView.class)
public class ShopTest {
    /** ShadowWebView keeps no postUrl: this one keeps the last post. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * The last URL and body passed to postUrl; both stay null until the first post.
         */
        String url;
        byte[] data;

        /**
         * Replaces WebView.postUrl under this class's config: it records the call and loads
         * nothing.
         */
        @Implementation
        protected void postUrl(String u, byte[] d) { url = u; data = d; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of every activity opened through open, destroyed after each test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private UnityPlayerActivity unity;

    @Before
    public void setUp() {
        AppServer.start();
        NewProcess.start();
        MyApplication.INSTANCE.setYinSiXieYiRead(true);
        Settings.uid = 1001;
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Drains the screens UnityPlayerActivity started while being set up, so shop reads only
        // the one its Unity call starts.
        while (shadowOf(unity).getNextStartedActivity() != null) { }
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() { for (ActivityController<?> c : opened) c.destroy(); }

    /**
     * Builds and sets up the activity, keeps its controller for tearDown, and returns the activity
     * cast to the type.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        opened.add(Robolectric.buildActivity(type, intent).setup());
        return type.cast(opened.get(opened.size() - 1).get());
    }

    /** Unity's call: checks the variant for the orientation and the URL, and opens the page. */
    private ShoppingWebview shop(Runnable unityCall, int orientation, Class<? extends ShoppingWebview> variant, String url) {
        // Set before the call because the call picks the variant from it; in the cases below, 1
        // gives ShoppingWebviewH and 0 gives ShoppingWebviewV.
        BaseConst.screen_orientation = orientation;
        unityCall.run();
        Intent intent = shadowOf(unity).getNextStartedActivity();
        assertEquals(variant.getName(), intent.getComponent().getClassName());
        // Only the end of webUrl is compared, so the part before it may vary.
        assertTrue(intent.getStringExtra("webUrl").endsWith(url));
        return open(variant, intent);
    }

    private static PostingWebView web(Activity page, int id) { return Shadow.extract(page.findViewById(id)); }

    /** The page's JS bridge object. */
    private static ShoppingWebview xblpy(Activity page) { return (ShoppingWebview) web(page, R.id.webView).getJavascriptInterface("xblpy"); }

    private static void unityGets(String message) throws InterruptedException {
        // Reads the list under its lock, since the message may be added from another thread, and
        // waits until GameHelper.<message> is among the messages.
        Phone.await(() -> { synchronized (UnityPlayer.messages) { return UnityPlayer.messages.contains("GameHelper." + message); } });
    }

    private Bundle toWeChat() throws InterruptedException {
        Intent[] sent = new Intent[1];
        // Takes the first intent started anywhere in the app and fails unless it goes to WeChat's
        // package.
        Phone.await(() -> (sent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm", sent[0].getComponent().getPackageName());
        return sent[0].getExtras();
    }

    /** WeChat tells the app's WXPayEntryActivity that the payer paid. */
    private void weChatPaid() {
        Bundle bundle = new Bundle();
        // The same default PayResp is sent whether or not the order was paid; what follows depends
        // on whether the server has it marked paid.
        new PayResp().toBundle(bundle);
        Phone.weChatAnswers(bundle, WXPayEntryActivity.class);
    }

    @Test
    public void unityCallsOpenShopOnItsUrlAndPostForm() {
        String gift = "https://shop.app.example/app/gift.html";
        // Each case holds the Unity call, the orientation, the expected variant and the expected
        // end of the URL.
        Object[][] cases = {
                {(Runnable) unity::sendOpenShop, 1, ShoppingWebviewH.class, "newbuy.html?from=mall"},
                {(Runnable) unity::sendOpenSummerActivity, 0, ShoppingWebviewV.class, "newbuy.html?from=summer"},
                {(Runnable) unity::sendOpenVoucher, 0, ShoppingWebviewV.class, "coupon.app.example/api-go/appstatic/page/cash_coupon.htm"},
                {(Runnable) () -> unity.sendOpenShoppingWebview(gift), 1, ShoppingWebviewH.class, gift}};
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            PostingWebView web = web(shop((Runnable) c[0], (int) c[1], (Class<? extends ShoppingWebview>) c[2], (String) c[3]), R.id.webView);
            assertTrue(web.url.endsWith((String) c[3]));
            String form = new String(web.data);
            // The form starts with setUp's uid 1001 and carries app=8 and landscape equal to the
            // orientation, e.g. landscape=1 for ShoppingWebviewH.
            assertTrue(form, form.startsWith("uid=1001&udid=") && form.contains("&app=8&") && form.contains("&landscape=" + c[1] + "&"));
        }
    }

    @Test
    public void deepLinkOpensOnlyTheAppsOwnPagesOverHttps() {
        // Each pair holds the deep link and the URL the page must post to; a bare host after
        // wview/ is posted to over https.
        String[][] links = {{"xblpy://wview/shop.app.example/app/gift.html", "https://shop.app.example/app/gift.html"},
                // another site's page: the shop's own start page instead
                {"xblpy://wview/https://pages.other.example/x.html", "shop.example/app/newbuy.html"}};
        for (String[] link : links) {
            ShoppingWebviewH page = open(ShoppingWebviewH.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link[0])));
            PostingWebView web = web(page, R.id.webView);
            assertTrue(web.url, web.url.endsWith(link[1]) && !web.url.contains("other.example"));
            // Every deep-linked page refuses mixed content.
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) page.findViewById(R.id.webView)).getSettings().getMixedContentMode());
        }
    }

    @Test
    public void weChatPayUnpaidShowsPromptPaidAnswersUnity() throws Exception {
        Phone.installWeChat();
        ShoppingWebview page = shop(unity::sendOpenShop, 0, ShoppingWebviewV.class, "from=mall");
        // call takes the order as JSON, and its paytype picks the payment, here wxpay.
        xblpy(page).call("{\"paytype\":\"wxpay\",\"goods_setid\":3,\"goods_name\":\"VIP\",\"buy_price\":30}");
        PayReq req = new PayReq();
        req.fromBundle(toWeChat());
        // The id of the order just prepared; the status request below must carry it.
        String bid = AppServer.lastBid();
        assertTrue(AppServer.received("/pay/weixin/prepare").toString().contains("goods_setid=3"));
        assertTrue(req.partnerId.equals("1900000000") && req.prepayId.startsWith("wx") && !req.sign.isEmpty());

        // Answered while the order is still unpaid: the server is asked for the status with this
        // bid, a prompt appears and the page stays open.
        weChatPaid();
        Phone.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && ((TextView) d.findViewById(R.id.tv_prompt_info)).getText().toString().startsWith("如果您已扣款");
        });
        assertTrue(AppServer.received("/pay/weixin/status").toString().contains("bid=" + bid));
        assertFalse(page.isFinishing());

        // Once the order is marked paid, the same answer sends ResponseOpenShop(1) to Unity and
        // finishes the page.
        AppServer.markPaid(bid);
        weChatPaid();
        unityGets("ResponseOpenShop(1)");
        assertTrue(page.isFinishing());
    }

    @Test
    public void vendorPaysEndOnServerStatus() throws Exception {
        // Set for the xmPay row, and left set for the rows after it.
        AppConst.isXiaomiLoginSucc = true;
        // The cashiers report paid during the loop; finally resets these static settings so later
        // tests start unpaid.
        paid(true);
        // Each row holds a paytype, its prepare path and its status path on the test server.
        String[][] vendors = {{"xmPay", "/pay/xiaomi/prepare", "/pay/xiaomi/status"},
                {"honorPay", "/v2/pinyin/honor/prepare", "/v2/pinyin/honor/status"},
                {"oppoPay", "/v2/pinyin/oppo/v2/prepare", "/v2/pinyin/oppo/v2/status"}};
        try {
            for (String[] v : vendors) {
                UnityPlayer.messages.clear();
                ShoppingWebview page = shop(unity::sendOpenSummerActivity, 1, ShoppingWebviewH.class, "from=summer");
                // The prepare count before the call, so the loop below can tell when this call's
                // request has arrived.
                int before = AppServer.received(v[1]).size();
                xblpy(page).call("{\"paytype\":\"" + v[0] + "\",\"goods_setid\":5,\"goods_name\":\"VIP\",\"buy_price\":30,\"honorProductionId\":\"vip12\"}");
                // The order is made; its answer waits on the main looper while the payer pays.
                for (int i = 0; AppServer.received(v[1]).size() == before; i++) {
                    assertTrue(i < 250);
                    Thread.sleep(20);
                }
                String bid = AppServer.lastBid();
                // Marked paid before any cashier answer, so the status query that follows finds
                // the order paid.
                AppServer.markPaid(bid);
                // Only honorPay goes through an activity for result, with request code 100001 and
                // HonorIap.ACTION_PAY; the test answers RESULT_OK in the cashier's place.
                if (v[0].equals("honorPay")) {
                    ShadowActivity.IntentForResult[] cashier = new ShadowActivity.IntentForResult[1];
                    Phone.await(() -> (cashier[0] = shadowOf(page).getNextStartedActivityForResult()) != null
                            && cashier[0].requestCode == 100001);
                    assertEquals(HonorIap.ACTION_PAY, cashier[0].intent.getAction());
                    shadowOf(page).receiveResult(cashier[0].intent, Activity.RESULT_OK, new Intent());
                }
                // Every vendor ends the same way: Unity gets ResponseOpenSummerActivity(1), the
                // status request carries the bid, and the page finishes.
                unityGets("ResponseOpenSummerActivity(1)");
                assertTrue(AppServer.received(v[2]).toString().contains("bid=" + bid));
                assertTrue(page.isFinishing());
            }
        } finally {
            paid(false);
        }
    }

    @Test
    public void payServerRefusalShowsItsReason() throws Exception {
        ShoppingWebview page = shop(unity::sendOpenSummerActivity, 1, ShoppingWebviewH.class, "from=summer");
        // With goods_setid 0 the order is refused, and the dialog must show the server's reason
        // text unchanged.
        xblpy(page).call("{\"paytype\":\"honorPay\",\"goods_setid\":0,\"goods_name\":\"VIP\",\"buy_price\":30,\"honorProductionId\":\"vip12\"}");
        Phone.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && "no such goods".equals(((TextView) d.findViewById(R.id.tv_prompt_info)).getText().toString());
        });
    }

    /** The payer pays (or not) at the vendors' cashiers. */
    private static void paid(boolean paid) {
        MiGameSdk.setPaid(paid);
        HonorIap.setPaid(paid);
        NearmeGameCenter.setPaid(paid);
    }

    @Test
    public void updateVipAnswersUnity() throws Exception {
        // Called directly on the bridge, updateVip answers Unity with ResponseUpdateVip().
        xblpy(shop(unity::sendOpenShop, 1, ShoppingWebviewH.class, "from=mall")).updateVip();
        unityGets("ResponseUpdateVip()");
    }

    @Test
    public void saveImagefileSavesImageToGallery() throws Exception {
        // The bytes served as the image; the saved file must hold exactly these.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        // Port 0 lets the system choose a free port; the handler serves the same bytes for every
        // path.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", ex -> { ex.sendResponseHeaders(200, png.length); ex.getResponseBody().write(png); ex.close(); });
        images.start();
        try {
            ShoppingWebview page = shop(unity::sendOpenShop, 1, ShoppingWebviewH.class, "from=mall");
            // The gallery's file for the first image added.
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            shadowOf(page.getContentResolver()).registerOutputStream(
                    Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), file);
            // saveImagefile shows the save dialog; only after the save button is clicked do the
            // toast and the saved bytes appear.
            xblpy(page).saveImagefile("http://localhost:" + images.getAddress().getPort() + "/qrcode.png");
            assertEquals(View.VISIBLE, page.findViewById(R.id.cl_dialog_container).getVisibility());
            page.findViewById(R.id.tv_save_button).performClick();
            Phone.await(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
            assertArrayEquals(png, file.toByteArray());
            // The display name is qrcode.png, the last path segment of the image URL.
            assertEquals("qrcode.png", shadowOf(page.getContentResolver()).getInsertStatements().get(0)
                    .getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        } finally {
            // In finally, so the port is freed even when an assert fails.
            images.stop(0);
        }
    }

    @Test
    public void wechatShareSendsShareRequest() throws Exception {
        Phone.installWeChat();
        xblpy(shop(unity::sendOpenShop, 1, ShoppingWebviewH.class, "from=mall"))
                .wechatShare(1, 1, "Pinyin", "Learn", "", "https://share.app.example/p/1");
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat());
        assertEquals("1 Pinyin https://share.app.example/p/1",
                req.scene + " " + req.message.title + " " + ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    @Test
    public void noNetworkShowsOfflinePage() throws Exception {
        // With no active network the page loads the offline asset instead of posting, so url stays
        // null.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PostingWebView web = web(shop(unity::sendOpenShop, 1, ShoppingWebviewH.class, "from=mall"), R.id.webView);
        assertEquals("file:///android_asset/nonetwork.html", web.getLastLoadedUrl());
        assertNull(web.url);
        // Opening the asset throws if nonetwork.html is missing from the app's assets.
        app.getAssets().open("nonetwork.html").close();
    }

    /** WeChat's provider that takes subscribe requests: keeps the last one's arguments. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static so the test can read it after the app's query; it holds the selection arguments
         * of the last query.
         */
        static String[] args;
        @Override public boolean onCreate() { return true; }
        /**
         * Records the selection arguments and returns no cursor.
         */
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { args = a; return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void weChatSubscribeConfirmedPostsSuccessUrl() throws Exception {
        Phone.installWeChat();
        ShoppingWebview page = shop(unity::sendOpenShop, 1, ShoppingWebviewH.class, "from=mall");
        // Registered under WeChat's authority so the SDK's subscribe query reaches this provider.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        // Passes the URL to post to after confirmation, and the scene 7.
        xblpy(page).openWxSubscribe("https://shop.app.example/app/subscribed.html", "7");
        // the request's appId, type, scene, template id
        assertEquals(Arrays.asList(BaseConst.WEIXIN_APPID, "1", "7", BaseConst.WEIXIN_TEMPLET_ID), Arrays.asList(WeChatProvider.args).subList(0, 4));
        // WeChat's answer: a message whose extInfo carries the subscribe result
        ShowMessageFromWX.Req answer = new ShowMessageFromWX.Req();
        answer.message = new WXMediaMessage();
        // The answer carries ret=0, action=confirm, the openid, and the request's template id and
        // scene.
        answer.message.messageExt = "weixin://subscribe?wx_internal_resptype=subscribemessage&ret=0&openid=openid-1&template_id="
                + BaseConst.WEIXIN_TEMPLET_ID + "&scene=7&action=confirm&reserved=";
        Bundle bundle = new Bundle();
        answer.toBundle(bundle);
        // Once WXEntryActivity receives the answer, the page posts to the URL given to
        // openWxSubscribe.
        Phone.weChatAnswers(bundle, WXEntryActivity.class);
        PostingWebView web = web(page, R.id.webView);
        Phone.await(() -> "https://shop.app.example/app/subscribed.html".equals(web.url));
        String form = new String(web.data);
        // The form starts with the uid, carries the openid, template id and action from the
        // answer, and ends with the scene.
        assertTrue(form, form.startsWith("uid=1001&") && form.contains("&openid=openid-1&template_id=" + BaseConst.WEIXIN_TEMPLET_ID + "&action=confirm&") && form.endsWith("&scene=7"));
    }

    @Test
    public void scanPayScreenShowsQrPageOrPromptWhenPayServerFails() throws Exception {
        // The scan-pay intent comes from MainActivity's button and is reused below for a second
        // run with the server stopped.
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.btn_wxscan_pay).performClick();
        Intent screen = shadowOf(app).getNextStartedActivity();
        WechatScanPay scanPay = open(WechatScanPay.class, screen);
        PostingWebView web = web(scanPay, R.id.wv_wechat_scan);
        // The QR page is posted once qrprepare answers; its URL carries the bid and WeChat's
        // code_url.
        Phone.await(() -> web.url != null);
        assertTrue(AppServer.received("/pay/weixin/qrprepare").toString().contains("goods_setid=101011"));
        assertTrue(web.url, web.url.contains("app/weixin/qrprepare.html?bid=" + AppServer.lastBid() + "&code_url=weixin://wxpay/"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) scanPay.findViewById(R.id.wv_wechat_scan)).getSettings().getMixedContentMode());
        // With the server down, the same screen must show the network prompt instead; finally
        // restarts the server for later tests.
        AppServer.stop();
        try {
            open(WechatScanPay.class, screen);
            Phone.await(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && "因网络原因未能生成二维码".equals(((TextView) d.findViewById(R.id.tv_prompt_info)).getText().toString());
            });
        } finally {
            AppServer.start();
        }
    }
}
