/*
 * Shows a web page that displays a QR code in a full-screen WebView. It waits for the page to
 * reach the same page URL with a code query parameter, then hands that code back to
 * UnityPlayerActivity.instance and closes. The intent extra "type" selects the call: 1 sends it as
 * a login response, anything else as a binding response. A Handler drives a simulated progress
 * bar, a hide countdown and a 15-second timeout, and switches to a bundled offline page when
 * loading fails. Page script can call refresh() to post the request again.
 */
package com.dorronex.xblpy.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronex.xbl.util.BaseUtils;
import com.dorronex.xbl.util.CheckNet;
import com.dorronex.xblpy.MyApplication;
import com.dorronex.xblpy.R;
import com.dorronex.xblpy.UnityPlayerActivity;
import com.dorronex.xblpy.util.Settings;
import com.dorronex.xblpy.util.Utils;
import com.dorronex.xblsdkapp.util.BaseUtil;

import java.util.Random;

public class WechatScanLogin extends Activity {

    WebView wv_wechat_scan;
    TextView title_view;
    /**
     * Loaded by POST in initWechatCode, and also the prefix matched, followed by "?code=", in
     * interceptUrlRequest.
     */
    public static final String URL_WECHAT_CODE = "https://login.kidsapp.example/app/weixin/qrshow.view";
    /**
     * True only between a script-driven refresh() and the next initWechatCode run, so that with no
     * network a toast is shown instead of the offline page.
     */
    private boolean isJsRefresh = false;
    private ProgressDialog proDialog;

    /*** 进度更新检测 ***/
    private static final int MSG_CHECK_TIMEOUT = 1;
    private static final int MSG_REFRESH_PROGRESS = 2;
    private static final int MSG_COUNT_DOWN = 3;
    /**
     * Visible from setCountDown until an animation reaches 100 or a MSG_COUNT_DOWN message hides
     * it.
     */
    ProgressBar pb_waiting;
    /**
     * True while a progress animation runs; further targets then wait in nextwishProgress.
     */
    private boolean isAnimStart = false;
    private int currentProgress = 0;
    /**
     * Latest target requested during a running animation, or -1 when none is pending; only the
     * newest request is kept.
     */
    private int nextwishProgress = -1;
    /**
     * Counts WebChromeClient progress callbacks since setCountDown; from the second one on, real
     * progress replaces the simulated ticks.
     */
    private int progressChangeTick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setWindowFlags();
        setContentView(R.layout.activity_wechat_scan_login);

        wv_wechat_scan = findViewById(R.id.wv_wechat_scan);
        pb_waiting = findViewById(R.id.pb_waiting);
        title_view = findViewById(R.id.title_vid);

        BaseUtils.adaptationLayer(findViewById(R.id.wxsmgl));

        // Defaults to 0 (binding) when the extra is absent.
        scanType = getIntent().getIntExtra("type", 0);
        if (scanType == 1)
            title_view.setText("扫码登录");
        setupWebview();
        setWebClient();
        initWechatCode();
    }

    private void setWindowFlags() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                // Hides navigation bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                // Hides status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    private void setupWebview() {
        // The tag marks the WebView as configured, so a repeated call leaves the settings alone.
        if (wv_wechat_scan != null && wv_wechat_scan.getTag() == null) {
            wv_wechat_scan.setTag(1);
            WebSettings settings = wv_wechat_scan.getSettings();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            settings.setJavaScriptEnabled(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setSupportZoom(true);
            settings.setUseWideViewPort(true);
            wv_wechat_scan.setInitialScale(50);
            // Appends the app version and network type to the default user agent, each closed by
            // "_END".
            String userAgent = settings.getUserAgentString();
            userAgent += ";XBLVERSION/" + BaseUtils.getAppVersionName(this)
                    + "_END;XBLNETTYPE/" + CheckNet.GetNetworkType(this) + "_END";
            settings.setUserAgentString(userAgent);
            // Exposes this activity to page script as "XBL"; on API 17 and above only
            // @JavascriptInterface methods, here refresh(), can be called.
            wv_wechat_scan.addJavascriptInterface(this, "XBL");
        }
    }

    private int scanType = 0;// 0 = 绑定 1= 登录

    private void setWebClient() {
        wv_wechat_scan.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressChangeTick++;
                // The first callback still lets the simulated ticker run; later ones stop it, and
                // the handler checks the same counter.
                if (progressChangeTick > 1) {
                    mHandler.removeMessages(MSG_REFRESH_PROGRESS);
                }

                if (pb_waiting.getVisibility() == View.VISIBLE) {
                    int oldPro = pb_waiting.getProgress();
                    // Syncs with the value the bar actually shows, so the next animation starts
                    // where the display is and progress only moves forward.
                    if (currentProgress < oldPro) {
                        currentProgress = oldPro;
                    }
                    if (currentProgress < newProgress) {
                        refreshWebviewProgress(newProgress);
                    }
                }
            }
        });

        wv_wechat_scan.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links are only inspected for a returned code, never opened; other schemes are
                // ignored.
                if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
                    interceptUrlRequest(false, url);
                }
                // Returning true stops the WebView from navigating on its own.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts that load.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onLoadResource(WebView view, String data) {
                // Checks every resource URL too, so a code URL is caught even when it arrives as a
                // subresource rather than a navigation.
                interceptUrlRequest(true, data);
                super.onLoadResource(view, data);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Finishes the bar at 100, which hides it and cancels the countdown once the
                // animation ends.
                refreshWebviewProgress(100);
                mHandler.sendEmptyMessage(MSG_COUNT_DOWN);
                mHandler.removeMessages(MSG_CHECK_TIMEOUT);
                mHandler.removeMessages(MSG_COUNT_DOWN);
                // Set when the offline page replaced the QR page; its hideHeader() script function
                // is then called.
                if (isnetAbnormal) {
                    wv_wechat_scan.loadUrl("javascript:hideHeader()");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A failure before 15% progress counts as no network; a later error leaves the
                // partly loaded page in place.
                if (view.getProgress() < 15) {
                    isnetAbnormal = true;
                    view.loadUrl("file:///android_asset/nonetwork.html");
                }
                mHandler.removeMessages(MSG_CHECK_TIMEOUT);
            }
        });
    }

    private boolean isnetAbnormal = false;
    /**
     * Reset on each matching URL, so a URL without a usable code leaves it empty.
     */
    private String code_from_server = "";

    /**
     * Parses the query after the last '?'. For ".../qrshow.view?code=abc&state=1" it splits
     * "code=abc" and "state=1", matches the key "code" without regard to case and takes "abc".
     * With "code=a=b" only "a" is kept, and an empty value passes nothing on. isAsync is not read.
     */
    private void interceptUrlRequest(boolean isAsync, String data) {

        if (TextUtils.isEmpty(data)) {
            return;
        }

        if (data.indexOf(URL_WECHAT_CODE + "?code=") > -1) {
            String queryString = data.substring(data.lastIndexOf("?") + 1);
            code_from_server = "";
            if (!TextUtils.isEmpty(queryString)) {
                String[] querys = queryString.split("&");
                if (querys != null && querys.length > 0) {
                    for (int i = 0; i < querys.length; i++) {
                        String[] kvs = querys[i].split("=");
                        if (kvs != null && kvs.length >= 2 && "code".equalsIgnoreCase(kvs[0])) {
                            code_from_server = kvs[1];
                            if (!TextUtils.isEmpty(code_from_server)) {
                                if (scanType == 1)
                                    UnityPlayerActivity.instance.responseWeChatQRCodeLogin(code_from_server);
                                else
                                    UnityPlayerActivity.instance.responseWeChatQRCodeBinding(code_from_server);
                                // Closes this screen right after the code is handed over; any
                                // later pairs are still scanned.
                                finish();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Created with the no-argument constructor on the thread that builds the activity, the main
     * thread, so every case may touch views directly.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_REFRESH_PROGRESS:
                    // Real progress has taken over, so the ticker stops without rescheduling.
                    if (progressChangeTick > 1)
                        return;
                    currentProgress = pb_waiting.getProgress();
                    // Adds 5 every 300 ms from the bar's shown value: 5, 10, ... 90 after 18
                    // ticks, about 5.7 s; 95 exceeds 90 and ends the chain, so simulated progress
                    // never reaches completion.
                    int wishProgress = currentProgress + 5;
                    if (wishProgress > 90)
                        return;
                    refreshWebviewProgress(wishProgress);
                    this.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 300);
                    break;

                case MSG_CHECK_TIMEOUT:
                    int pro = wv_wechat_scan.getProgress();
                    mHandler.removeMessages(MSG_CHECK_TIMEOUT);
                    // Healthy only if real progress callbacks arrived and the page passed 15%;
                    // otherwise the offline page is loaded.
                    if (progressChangeTick >= 2 && pro >= 15)
                        return;// content show good
                    isnetAbnormal = true;
                    wv_wechat_scan.loadUrl("file:///android_asset/nonetwork.html");
                    break;

                case MSG_COUNT_DOWN:
                    // Hides the bar after the random 15 or 20 s from setCountDown, even if the
                    // page is still loading.
                    pb_waiting.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void initWechatCode() {
        // Does nothing, not even the offline page, unless MyApplication.INSTANCE.isYinSiXieiRead()
        // returns true.
        if (!MyApplication.INSTANCE.isYinSiXieiRead()) {
            return;
        }
        String netType = CheckNet.GetNetworkType(this);
        // An empty network type is treated as offline.
        if (TextUtils.isEmpty(netType)) {
            if (isJsRefresh) {
                Toast.makeText(this, "当前无网络,请检查网络设置!", Toast.LENGTH_SHORT).show();
                isJsRefresh = false;
            } else {
                wv_wechat_scan.loadUrl("file:///android_asset/nonetwork.html");
            }
            return;
        }

        isJsRefresh = false;

        // Query string of the POST body; deviceid is always sent empty and device always as 1. The
        // string then passes through Utils.getBytes with "BASE64" before posting.
        StringBuilder sb = new StringBuilder();
        sb.append("uid=").append(String.valueOf(Settings.uid));
        sb.append("&").append("udid=").append(BaseUtil.getAndroidId(this));
        sb.append("&").append("deviceid=").append("");
        sb.append("&").append("device=").append(1);
        sb.append("&").append("havesim=").append(BaseUtils.hasSimCard(this) ? "1" : "0");
        sb.append("&").append("havewx=").append(BaseUtils.isWeixinInstalled(this) ? "1" : "0");
        sb.append("&").append("version=").append(BaseUtils.getAppVersionName(this));

        // Resets the bar before the load starts, so progress callbacks from the new request build
        // on 0.
        setCountDown();
        wv_wechat_scan.postUrl(URL_WECHAT_CODE, Utils.getBytes(sb.toString(), "BASE64"));
        // Removed by onPageFinished and onReceivedError; if neither runs within 15 s the timeout
        // case judges the page.
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, 15 * 1000);
    }


    /**
     * Called from page script on a WebView thread, so the work is posted to the UI thread.
     */
    @JavascriptInterface
    public void refresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isJsRefresh = true;
                initWechatCode();
            }
        });
    }

    private static final int COUNT_DOWN_FACTORS = 1000;

    private void setCountDown() {
        isAnimStart = false;
        currentProgress = 0;
        nextwishProgress = -1;
        progressChangeTick = 0;
        pb_waiting.setProgress(0);
        pb_waiting.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 300);
        Random r = new Random();
        // Picks 15000 or 20000 ms with equal chance.
        int stop = r.nextBoolean() ? (15 * COUNT_DOWN_FACTORS) : (20 * COUNT_DOWN_FACTORS);
        mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, stop);
    }

    private void refreshWebviewProgress(int wishProgress) {
        // Above API 10 the bar animates; older versions set the value at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (!isAnimStart) {
                startProgressAnimation(wishProgress);
            } else {
                // Locks the same monitor as startProgressAnimation and its end listener, so a
                // target set here is either picked up by the ending animation or starts a new one.
                synchronized (this) {
                    nextwishProgress = wishProgress;
                }
            }
        } else {
            pb_waiting.setProgress(wishProgress);
        }
    }

    private synchronized void startProgressAnimation(final int newProgress) {
        isAnimStart = true;
        nextwishProgress = -1;
        ObjectAnimator animator = ObjectAnimator.ofInt(pb_waiting, "progress",
                currentProgress, newProgress < 100 ? newProgress : 100);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // Records the reached value so the next animation starts from it.
                if (currentProgress < newProgress) {
                    currentProgress = newProgress;
                }
                if (newProgress >= 100) {
                    pb_waiting.setVisibility(View.GONE);
                    mHandler.removeMessages(MSG_COUNT_DOWN);

                } else {
                    synchronized (WechatScanLogin.this) {
                        isAnimStart = false;
                        // Chains to a higher pending target: animating 0 to 5 while 40 and then 60
                        // arrive stores 60, and on end 5 < 60 starts 5 to 60; a lower or absent
                        // target (-1) ends the chain.
                        if (newProgress < nextwishProgress
                                && !isAnimStart) {
                            startProgressAnimation(nextwishProgress);
                        }
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * Closes the screen without handing any code back.
     */
    public void back(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending timeout and progress messages, which would load into a closed screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
