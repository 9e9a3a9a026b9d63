/*
 * Runs a payment screen that shows a QR payment page in a WebView and follows the order until the
 * member data is refreshed. onCreate asks RequestUtil for QR prepay info, and the receiver's
 * ACTION_RECEIVE_SCANPAYINFO branch turns the returned code_url and bid into a page URL, which is
 * then posted with a device query string. Every navigation inside the page goes through
 * interceptUrlRequest. A URL holding payresult=1 broadcasts ACTION_PAYPROCESS_RESULT, which shows
 * a waiting popup and refreshes base data. The refresh result either finishes the activity or
 * shows a prompt. mHandler drives a simulated progress bar and the load and popup timeouts, and
 * all of this shares the progress fields and the commonDialog and tv_prompt_info pair.
 */
package com.dorronex.xblpy.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.dorronex.xbl.dialog.DialogAdapter;
import com.dorronex.xbl.dialog.DialogFactory;
import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xbl.util.BaseUtils;
import com.dorronex.xbl.util.CheckNet;
import com.dorronex.xbl.util.LocalBroadcast;
import com.dorronex.xblpy.R;
import com.dorronex.xblpy.util.LogUtil;
import com.dorronex.xblpy.util.RequestUtil;
import com.dorronex.xblpy.util.Settings;
import com.dorronex.xblsdkapp.util.BaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class WechatScanPay extends Activity implements View.OnClickListener {
    private final static String KEY_GOODID = "KEY_GOODID";
    private final static String KEY_CHANNELID = "KEY_CHANNELID";
    /**
     * Message codes handled by mHandler. MSG_CANCEL_MODEL and MSG_CANCELSYNC_MODEL both end in
     * failedEjObtain if the waiting popup is still open. The other three drive the load timeout,
     * the simulated progress and hiding the progress bar.
     */
    private final static int MSG_CANCEL_MODEL = 1;
    private final static int MSG_CHECK_TIMEOUT = 2;
    private final static int MSG_REFRESH_PROGRESS = 3;
    private final static int MSG_COUNT_DOWN = 4;
    private final static int MSG_CANCELSYNC_MODEL = 5;

    private RelativeLayout rl_title;
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_scan_title;
    private TextView tv_scan_price;
    private ProgressBar pb_waiting;
    private WebView wv_wechat_scan;

    private PopupWindow commonDialog;
    private TextView tv_prompt_info;

    /**
     * Set to true right after a PayReq is sent, and set back to false on every result branch.
     * weixinAppLeaveTick records the wall-clock millis of that reset.
     */
    private boolean weixinAppVisited = false;
    private long weixinAppLeaveTick = 0;
    /**
     * Order id from the latest prepay broadcast, whether app pay or scan pay. It is the id passed
     * to RequestUtil.reportPayStatus once payment succeeds.
     */
    private String bid = "";

    /**
     * -1 means no progress target is waiting. Any other value is the newest target that arrived
     * while an animation was running, and it is picked up when that animation ends.
     */
    private int nextwishProgress = -1;// 页面准备加载的进度
    /**
     * Counts onProgressChanged callbacks since the last setCountDown. A value above 1 means the
     * page reports real progress, so the simulated steps stop.
     */
    private int progressChangeTick = 0;
    private int currentProgress = 0;// 页面当前进度
    private boolean isAnimStart = false;

    /**
     * Dispatches on the action name. Every branch reads RESULT with a default of 2, so a missing
     * extra takes the failure path. 1 is success, while 2 and 3 are the failure or network-error
     * cases.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_RECEIVE_WXPAYINFO")) {
                int result = intent.getIntExtra("RESULT", 2);
                // A PayReq is built only when both partnerid and bid are non-empty. Otherwise the
                // broadcast is ignored, but bid has still been overwritten.
                if (result == 1) {
                    String appId = BaseConst.WEIXIN_APPID;
                    String partnerId = intent.getStringExtra("partnerid");
                    bid = intent.getStringExtra("bid");
                    if (!TextUtils.isEmpty(partnerId) && !TextUtils.isEmpty(bid)) {
                        PayReq request = new PayReq();
                        request.appId = appId;
                        request.partnerId = partnerId;
                        request.prepayId = intent.getStringExtra("prepayid");
                        request.nonceStr = intent.getStringExtra("noncestr");
                        request.timeStamp = intent.getStringExtra("timestamp");
                        request.packageValue = intent.getStringExtra("package");
                        request.sign = intent.getStringExtra("sign");
                        request.extData = "app data"; // optional
                        setToast(WechatScanPay.this, "正在支付中……");
                        IWXAPI api = BaseUtils.getWXApi(WechatScanPay.this);
                        // If the API is unavailable the method returns before the request is sent,
                        // and weixinAppVisited stays unchanged.
                        if (api == null) {
                            return;
                        }
                        api.sendReq(request);

                        weixinAppVisited = true;
                    }
                } else if (result == 2) {
                    String reason = intent.getStringExtra("REASON");
                    weixinAppVisited = false;
                    weixinAppLeaveTick = System.currentTimeMillis();
                    Toast.makeText(WechatScanPay.this, "支付未完成", Toast.LENGTH_SHORT).show();
                    // Cancels the long "paying" toast from setToast so it does not outlast the
                    // failure message.
                    if (toast != null) {
                        toast.cancel();
                    }

                } else if (result == 3) {
                    Toast.makeText(WechatScanPay.this, "网络不给力啊，请稍后再试~", Toast.LENGTH_SHORT).show();
                    weixinAppVisited = false;
                    weixinAppLeaveTick = System.currentTimeMillis();
                    if (toast != null) {
                        toast.cancel();
                    }
                }

            } else if (action.equals("ACTION_WXPAY_RESULT")) {
                int result = intent.getIntExtra("RESULT", 2);
                if (result == 1) {
                    weixinAppVisited = false;
                    weixinAppLeaveTick = System.currentTimeMillis();
                    if (toast != null) {
                        toast.cancel();
                    }
                    // Reports the paid order by bid first, then covers the screen with the waiting
                    // popup while the order is confirmed.
                    RequestUtil.reportPayStatus(WechatScanPay.this, bid);
                    showWaitingModel("支付完成,正在确认订单……");
                } else if (result == 2 || result == 3) {
                    weixinAppVisited = false;
                    weixinAppLeaveTick = System.currentTimeMillis();
                    Toast.makeText(WechatScanPay.this, "支付未完成", Toast.LENGTH_SHORT).show();
                    if (toast != null) {
                        toast.cancel();
                    }
                }

            } else if (action.equals("ACTION_PAYPROCESS_RESULT")) {
                int result = intent.getIntExtra("RESULT", 2);
                if (result == 1) {
                    // changeLableText reuses an open popup or opens one. The 11 s MSG_CANCEL_MODEL
                    // fires before the 21 s one that showWaitingModel queues, and handling it
                    // removes all MSG_CANCEL_MODEL messages. So if no refresh result arrives
                    // within 11 s, the popup is closed and the "purchase succeeded" prompt is
                    // shown.
                    changeLableText("订单已确认,正在为您刷新会员数据……");
                    mHandler.sendEmptyMessageDelayed(MSG_CANCEL_MODEL, 11 * 1000);
                    RequestUtil.refreshBaseData(WechatScanPay.this);
                } else if (result == 2 || result == 3) {
                    // The popup always closes. The "wait for sync" prompt appears only when isScan
                    // is absent or false.
                    boolean isScan = intent.getBooleanExtra("isScan", false);
                    hideWaitingModel();
                    if (!isScan) {
                        DialogFactory.showSimplePromptDialog(WechatScanPay.this,
                            new DialogAdapter() {}.putParameter("hideOneButton", true)
                                .putParameter("leftCommand", "知道了")
                                .putParameter("closeEnabled", true)
                                .putParameter("prompt", "如果您已扣款，请稍作等待，数据\n同步后为您自动开通"));
                    }

                }

            } else if (action.equals("RECEIVE_REFRESH_DATA")) {
                int result = intent.getIntExtra("RESULT", 2);
                // A successful base-data refresh ends the flow by closing the popup and the
                // activity. A failure goes to the same prompt as a popup timeout.
                if (result == 1) {
                    hideWaitingModel();
                    finish();
                } else if (result == 2 || result == 3) {
                    failedEjObtain();
                }

            } else if (action.equals("ACTION_RECEIVE_SCANPAYINFO")) {
                int result = intent.getIntExtra("RESULT", 2);
                if (result == 1) {
                    String codeUrl = intent.getStringExtra("code_url");
                    bid = intent.getStringExtra("bid");
                    if (!TextUtils.isEmpty(codeUrl) && !TextUtils.isEmpty(bid)) {
                        // Builds the QR page URL, choosing the test host prefix when LogUtil.DEBUG
                        // is set. bid and code_url are appended exactly as received, without URL
                        // encoding. Nothing is loaded unless both are non-empty.
                        StringBuilder scanUrl = new StringBuilder("https://")
                            .append(LogUtil.DEBUG ? "test" : "").append("payhost.example/")
                            .append("app/weixin/qrprepare.html").append("?bid=").append(bid)
                            .append("&code_url=").append(codeUrl);
                        initScanWebview(scanUrl.toString());
                    }
                } else if (result == 2 || result == 3) {
                    DialogFactory.showSimplePromptDialog(WechatScanPay.this,
                        new DialogAdapter() {}.putParameter("hideOneButton", true)
                            .putParameter("leftCommand", "知道了")
                            .putParameter("closeEnabled", true)
                            .putParameter("prompt", "因网络原因未能生成二维码"));
                }

            }

        }
    };

    private List<String> alreadyPayList = new ArrayList<String>();

    /**
     * Created during construction of the activity, so its messages run on the main thread. This is
     * the only place the progress bar and popup are touched from delayed work.
     */
    @SuppressLint("HandlerLeak") Handler mHandler = new Handler() {

        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CANCEL_MODEL:
                    mHandler.removeMessages(MSG_CANCEL_MODEL);
                    if (commonDialog != null) {
                        failedEjObtain();
                    }
                    break;

                case MSG_CHECK_TIMEOUT:// 加载超时后判定是否显示无网络页面
                    int progress = 0;
                    if (wv_wechat_scan != null) {
                        progress = wv_wechat_scan.getProgress();
                    }
                    mHandler.removeMessages(MSG_CHECK_TIMEOUT);
                    // Keeps the page only when at least two progress callbacks arrived and the
                    // page is at 16% or more. For example, one callback at progress 80 still swaps
                    // in the offline asset page.
                    if (progressChangeTick >= 2 && progress >= 16) {
                        return;
                    } else {
                        wv_wechat_scan.loadUrl("file:///android_asset/nonetwork.html");
                    }
                    break;

                case MSG_REFRESH_PROGRESS:
                    // Stops the simulation once the page has sent a second real progress callback.
                    if (progressChangeTick > 1) {
                        // 页面已回报真实进度,本逻辑取消
                        return;
                    }
                    currentProgress = pb_waiting != null ? pb_waiting.getProgress() : 0;
                    // Moves 5 points every 300 ms from the bar's current value and stops before
                    // passing 90. Starting from 0, the targets are 5, 10, …, 90 over about 18
                    // steps, or roughly 5.4 s, and the next target of 95 ends the loop.
                    int nextTarget = currentProgress + 5;
                    if (nextTarget > 90) {
                        return;
                    }
                    refreshWebviewProgress(nextTarget);
                    sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 300);
                    break;

                case MSG_COUNT_DOWN:
                    // The countdown hides the bar even if the page never reaches 100.
                    // onPageFinished and a finished animation to 100 both remove this message.
                    if (pb_waiting != null) {
                        pb_waiting.setVisibility(View.GONE);
                    }
                    break;

                case MSG_CANCELSYNC_MODEL:
                    mHandler.removeMessages(MSG_CANCELSYNC_MODEL);
                    if (commonDialog != null) {
                        failedEjObtain();
                    }
                    break;

                default:
                    break;
            }

        };

    };

    private void initViews() {
        rl_title = findViewById(R.id.rl_title);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_scan_title = findViewById(R.id.tv_scan_title);
        tv_scan_price = findViewById(R.id.tv_scan_price);
        pb_waiting = findViewById(R.id.pb_waiting);
        wv_wechat_scan = findViewById(R.id.wv_wechat_scan);
        // Applies the shared layout scaling to the root container once the views are bound.
        BaseUtils.adaptationLayer(findViewById(R.id.rl_container));
        iv_back.setOnClickListener(this);
    }

    /**
     * Views must be bound before setupWebview and startVisitUrl, because both use wv_wechat_scan
     * and the title TextViews. The receiver listens for the five actions the flow depends on and
     * is unregistered in onDestroy.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxscan_pay);
        initViews();
        setupWebview();
        startVisitUrl();
        LocalBroadcast.getLocalBroadcast(this)
            .registerReceivers(new String[] {"ACTION_RECEIVE_WXPAYINFO",
                                             "ACTION_WXPAY_RESULT",
                                             "ACTION_PAYPROCESS_RESULT",
                                             "RECEIVE_REFRESH_DATA",
                                             "ACTION_RECEIVE_SCANPAYINFO"}, broadcastReceiver);
    }

    private void startVisitUrl() {
        // Title and price are fixed strings. The request passes the id 101011 with an empty JSON
        // body.
        tv_scan_title.setText("订单：拼音暑假班");
        tv_scan_price.setText("价格：￥0.01");
        RequestUtil.obtainQrPrepayinfo(this, 101011, new JSONObject());
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onDestroy() {
        LocalBroadcast.getLocalBroadcast(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void setupWebview() {
        // The WebView is configured only while it has no tag. Mixed content is blocked from
        // Lollipop on, and the page starts at 50% scale with a wide viewport.
        if (wv_wechat_scan != null && wv_wechat_scan.getTag() == null) {
            WebSettings settings = wv_wechat_scan.getSettings();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            settings.setJavaScriptEnabled(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setSupportZoom(true);
            settings.setUseWideViewPort(true);
            wv_wechat_scan.setInitialScale(50);
            StringBuilder userAgent = new StringBuilder();
            userAgent.append(settings.getUserAgentString());
            String versionName = BaseUtils.getAppVersionName(this);
            // Appends app version and network type markers to the platform user agent, each closed
            // by "_END", for example ";XBLVERSION/<name>_END;XBLNETTYPE/<type>_END".
            userAgent.append(";XBLVERSION/").append(versionName).append("_END");
            userAgent.append(";XBLNETTYPE/").append(CheckNet.GetNetworkType(this))
                .append("_END");
            settings.setUserAgentString(userAgent.toString());
            setWebClient();
        }
    }

    /**
     * Resets every progress field and shows an empty bar before a new load. It queues the first
     * simulated step after 300 ms and a hide after either 15 s or 20 s, chosen by a random
     * boolean.
     */
    private void setCountDown() {
        isAnimStart = false;
        currentProgress = 0;
        nextwishProgress = -1;
        progressChangeTick = 0;
        pb_waiting.setProgress(0);
        pb_waiting.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 300);
        boolean longtime = new Random().nextBoolean();
        mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, longtime ? 15 * 1000 : 20 * 1000);// 15-20秒结束
    }

    /**
     * Animates the bar from currentProgress to the target, clamped to 100, over 300 ms. At the end
     * it records the target, and at 100 it hides the bar and cancels the countdown. Below 100 it
     * clears isAnimStart and chains to nextwishProgress if that value is higher.
     */
    @SuppressLint("NewApi") private synchronized void startProgressAnimation(final int newProgress) {
        isAnimStart = true;
        nextwishProgress = -1;
        ObjectAnimator progressAnimator =
            ObjectAnimator.ofInt(pb_waiting, "progress", currentProgress,
                newProgress < 100 ? newProgress : 100);
        progressAnimator.setDuration(300);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.addListener(new AnimatorListenerAdapter() {

            @Override public void onAnimationEnd(Animator animation) {
                if (currentProgress < newProgress) {
                    currentProgress = newProgress;
                }
                if (newProgress >= 100) {
                    pb_waiting.setVisibility(View.GONE);
                    mHandler.removeMessages(MSG_COUNT_DOWN);
                } else {
                    synchronized (this) {
                        isAnimStart = false;
                        if (newProgress < nextwishProgress && !isAnimStart) {
                            startProgressAnimation(nextwishProgress);
                        }
                    }

                }
            }
        });
        progressAnimator.start();
    }

    /**
     * Above API 10 the change is animated. A target that arrives mid-animation only replaces
     * nextwishProgress, so of 40, 50 and 60 arriving during one run, only 60 is animated next.
     * Older versions set the value directly.
     */
    @SuppressWarnings("deprecation") private void refreshWebviewProgress(int newProgress) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (!isAnimStart) {
                startProgressAnimation(newProgress);
            } else {
                synchronized (this) {
                    nextwishProgress = newProgress;
                }
            }
        } else {
            pb_waiting.setProgress(newProgress);
        }
    }

    /**
     * Every in-page navigation reloads through here, so the progress state restarts for each new
     * URL.
     */
    private void loadCustomUrl(String url) {
        setCountDown();
        wv_wechat_scan.loadUrl(url);
    }

    private void setWebClient() {
        wv_wechat_scan.setWebChromeClient(new WebChromeClient() {

            @Override public void onProgressChanged(WebView view, int newProgress) {
                progressChangeTick++;
                if (progressChangeTick > 1) {
                    // 页面已回报真实进度,取消模拟进度
                    mHandler.removeMessages(MSG_REFRESH_PROGRESS);
                }
                // Once the bar is hidden by the countdown or at 100, later real progress is
                // counted but not drawn.
                if (pb_waiting.getVisibility() != View.VISIBLE) {
                    return;
                }
                int progress = pb_waiting.getProgress();
                if (currentProgress < progress) {
                    currentProgress = progress;
                }
                // Never moves backwards. A report of 30 while the bar shows 45 is dropped.
                if (currentProgress >= newProgress) {
                    return;
                }
                refreshWebviewProgress(newProgress);
            }

        });

        wv_wechat_scan.setWebViewClient(new WebViewClient() {

            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always returns true, so the WebView never navigates on its own. http, https and
                // file URLs are handed to interceptUrlRequest, and links with any other scheme go
                // nowhere.
                if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
                    interceptUrlRequest(false, url);
                }
                return true;
            }

            @TargetApi(Build.VERSION_CODES.FROYO)
            @Override public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override public void onLoadResource(WebView view, String url) {
                // Every subresource is checked with islocal true. That means a resource URL
                // containing payresult=1 can report payment, but a resource never triggers a
                // reload.
                interceptUrlRequest(true, url);
                super.onLoadResource(view, url);
            }

            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Loading finished, so the 15 s offline check and the countdown hide are no longer
                // needed. The bar disappears when its animation reaches 100.
                mHandler.removeMessages(MSG_CHECK_TIMEOUT);
                mHandler.removeMessages(MSG_COUNT_DOWN);
            }

            @Override public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only an error before 16% replaces the page with the offline asset. Later errors
                // leave the partly loaded page in place.
                if (view.getProgress() < 16) {
                    view.loadUrl("file:///android_asset/nonetwork.html");
                }
                mHandler.removeMessages(MSG_CHECK_TIMEOUT);
            }
        });

    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();

        }
    }

    /**
     * Decides what happens to a navigation or resource URL. For example, "…?payresult=1"
     * broadcasts a successful payment process. A URL with goods_payresult=, payresult=0,
     * qrcodeback=1 or xbl_jump_url=, or any resource load, is left alone. Any other navigation is
     * loaded again through loadCustomUrl.
     */
    private void interceptUrlRequest(boolean islocal, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (url.indexOf("payresult=1") > -1) {
            LocalBroadcast.getLocalBroadcast(this)
                .sendBroadcast(new Intent("ACTION_PAYPROCESS_RESULT").putExtra("RESULT", 1));
        } else if (url.indexOf("goods_payresult=") > -1 || url.indexOf("payresult=0") > -1
            || url.indexOf("qrcodeback=1") > -1 || url.indexOf("xbl_jump_url=") > -1 || islocal) {
            // 放行请求
        } else {
            loadCustomUrl(url);
        }
    }

    /**
     * Builds the POST body, for example "uid=123&udid=<android
     * id>&deviceid=&device=1&havesim=true&havewx=1&version=<name>". havesim is written as
     * true/false while havewx is written as 1/0, and deviceid is always empty.
     */
    private String getQueryStr() {
        boolean hasSim = BaseUtils.hasSimCard(this);
        boolean hasWeixin = BaseUtils.isWeixinInstalled(this);
        StringBuilder queryParams = new StringBuilder().append("uid=").append(String.valueOf(Settings.uid)).append("&")
            .append("udid=").append(BaseUtil.getAndroidId(this)).append("&").append("deviceid=")
            .append("").append("&").append("device=").append(1).append("&")
            .append("havesim=").append(hasSim).append("&").append("havewx=")
            .append(hasWeixin ? "1" : "0").append("&").append("version=")
            .append(BaseUtils.getAppVersionName(this));
        return queryParams.toString();
    }

    private void initScanWebview(String url) {
        String networkType = CheckNet.GetNetworkType(this);
        // An empty network type is treated as offline. The offline asset is shown and no request
        // or timeout is queued.
        if (TextUtils.isEmpty(networkType)) {
            Toast.makeText(this, "当前无网络,请检查网络设置!", Toast.LENGTH_SHORT).show();
            wv_wechat_scan.loadUrl("file:///android_asset/nonetwork.html");
            return;
        }
        String param = getQueryStr();
        // Posts the query string as the body rather than appending it to the URL. The 15 s
        // MSG_CHECK_TIMEOUT then decides whether the page counts as loaded.
        wv_wechat_scan.postUrl(url, EncodingUtils.getBytes(param, "BASE64"));
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, 15 * 1000);
    }

    /**
     * Also cancels the popup timeout. Nulling tv_prompt_info makes the next changeLableText open a
     * fresh popup. Any exception from dismissing is swallowed.
     */
    private void hideWaitingModel() {
        try {
            mHandler.removeMessages(MSG_CANCEL_MODEL);
            if (commonDialog != null) {
                commonDialog.dismiss();
                tv_prompt_info = null;
                commonDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Updates the open popup in place, or opens one when none is showing.
     */
    private void changeLableText(String content) {
        if (tv_prompt_info == null) {
            showWaitingModel(content);
        } else {
            tv_prompt_info.setText(content);
        }
    }

    /**
     * Closes any previous popup first so only one is ever open. The full-screen, focusable popup
     * blocks touches to the page underneath. The three views are scaled with factor 63, and after
     * 21 s without a result the popup gives way to failedEjObtain.
     */
    private void showWaitingModel(String content) {
        try {
            hideWaitingModel();
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_background_process, null);
            commonDialog = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
            commonDialog.setContentView(contentView);
            commonDialog.setFocusable(true);
            commonDialog.setTouchable(true);
            commonDialog.update();
            commonDialog.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);

            View dialog_content = contentView.findViewById(R.id.rl_dialog_content);
            TextView promptView = contentView.findViewById(R.id.tv_prompt_info);
            tv_prompt_info = promptView;
            View pb_waiting = contentView.findViewById(R.id.pb_waiting);
            View view_above_button = contentView.findViewById(R.id.view_above_button);
            view_above_button.setBackgroundColor(Color.TRANSPARENT);
            View view_below_button = contentView.findViewById(R.id.view_below_button);
            view_below_button.setBackgroundColor(Color.TRANSPARENT);

            promptView.getPaint().setFakeBoldText(true);
            promptView.setText(content);

            BaseUtils.scalParamFix(dialog_content, 63);
            BaseUtils.scalParamFix(pb_waiting, 63);
            BaseUtils.scalParamFix(promptView, 63);
            mHandler.sendEmptyMessageDelayed(MSG_CANCEL_MODEL, 21000);
        } catch (Exception e) {
        }

    }

    /**
     * Closes the popup. The prompt is shown only while the activity is still alive, saying the
     * purchase succeeded and that restarting or logging in shows it. Errors are swallowed.
     */
    private void failedEjObtain() {
        try {
            hideWaitingModel();
            if (isDestroyed() || isFinishing()) {
                return;
            }
            DialogFactory.showSimplePromptDialog(this,
                new DialogAdapter() {}.putParameter("hideOneButton", true)
                    .putParameter("leftCommand", "知道了")
                    .putParameter("closeEnabled", true)
                    .putParameter("prompt", "您已购买成功，重启应用或登录\n帐号即可看到已购内容"));
        } catch (Exception e) {
        }
    }

    /**
     * Holds the last toast from setToast so the result branches can cancel it.
     */
    private Toast toast = null;

    /**
     * Shows a centered long toast with padding, a transparent background and black centered text
     * sized at 50 px times BaseConst.X_DENSITY. The styling is skipped when the toast has no view.
     */
    private void setToast(Context context, String msg) {
        toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        LinearLayout toastview = (LinearLayout)toast.getView();
        // Text toasts have no view on Android 11+ (target SDK 30+): shown plain.
        if (toastview == null) { toast.show(); return; }
        toastview.setPadding(50, 30, 50, 30);
        toastview.setBackgroundResource(R.color.transparent);
        TextView message = toastview.findViewById(android.R.id.message);
        if (message != null) {
            message.setTextColor(Color.parseColor("#000000"));
            message.setGravity(Gravity.CENTER);
            message.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50 * BaseConst.X_DENSITY);
        }
        toast.show();
    }
}
