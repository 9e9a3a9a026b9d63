/*
 * Hosts a purchase page in a full-screen WebView and drives the native side of each payment. Each
 * page is loaded by posting device and account parameters (initScanWebview), and the page calls
 * back through the "xblpy" JavaScript bridge: call() starts an order for the chosen paytype, and
 * other bridge methods share, subscribe, save images, go back or close. Order data and payment
 * outcomes arrive as local broadcasts, which broadcastReceiver turns into SDK payment launches,
 * status reports, a waiting modal and showPayStatus calls into the page. A final
 * ACTION_PAYPROCESS_RESULT with RESULT 1 notifies UnityPlayerActivity and closes the screen.
 * mHandler runs the simulated progress, the 15-second load timeout and the 21-second modal
 * timeout, sharing their state with the WebChromeClient and WebViewClient callbacks.
 */
package com.dorronex.xblpy.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.baidu.mobstat.StatService;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.norvomex.main.basiclibrary.HonorBusinessActions;
import com.norvomex.main.basiclibrary.PayListener;
import com.norvomex.main.basiclibrary.XmLoginListener;
import com.dorronex.xbl.activity.BaseActivity;
import com.dorronex.xbl.dialog.DialogAdapter;
import com.dorronex.xbl.dialog.DialogFactory;
import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xbl.util.BaseUtils;
import com.dorronex.xbl.util.CheckNet;
import com.dorronex.xbl.util.FileServer;
import com.dorronex.xbl.util.FileUtils;
import com.dorronex.xbl.util.LocalBroadcast;
import com.dorronex.xblpy.MyApplication;
import com.dorronex.xblpy.R;
import com.dorronex.xblpy.SplashActivity;
import com.dorronex.xblpy.UnityPlayerActivity;
import com.dorronex.xblpy.payment.PaymentManager;
import com.dorronex.xblpy.payment.listener.CallBackListener;
import com.dorronex.xblpy.util.AppConst;
import com.dorronex.xblpy.util.LogReport;
import com.dorronex.xblpy.util.LogUtil;
import com.dorronex.xblpy.util.RequestUtil;
import com.dorronex.xblpy.util.Settings;
import com.dorronex.xblpy.util.Utils;
import com.dorronex.xblpy.util.WxUtil;
import com.dorronex.xblsdkapp.util.BaseUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The activity is its own click listener for the close view, the mask and the two buttons of the
 * save-image panel (see onClick).
 */
public class ShoppingWebview extends BaseActivity implements View.OnClickListener {

    private WebView webView;

    public static void startActivity(Context context, String webUrl) {
        context.startActivity(new Intent(context,
                ShoppingWebview.class).putExtra("webUrl", webUrl));
    }

    /**
     * Opens the page at the default startUrl.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context,
                ShoppingWebview.class));
    }

    /**
     * pb_waiting acts as the gate for real progress: while it is hidden, onProgressChanged ignores
     * WebView progress. pb_waiting_new is the bar that startProgressAnimation animates. Both are
     * shown by setCountDown and both are hidden when an animation reaches 100.
     */
    private ProgressBar pb_waiting;
    private ProgressBar pb_waiting_new;

    private static final String KEY_CHANNEL_ID = "KEY_CHANNEL_ID";
    private static final String KEY_GOOD_ID = "KEY_GOOD_ID";

    private RelativeLayout rl_container;
    private View view_close;
    private View view_mask;
    private ConstraintLayout cl_dialog_container;
    private TextView tv_save_button;
    private TextView tv_cancel_button;
    /**
     * Message codes for mHandler. MSG_CANCEL_MODEL is removed by hideWaitingModel, and
     * MSG_CHECK_TIMEOUT and MSG_COUNT_DOWN are removed by the page-finished and error callbacks
     * when those events come first.
     */
    private static final int MSG_CANCEL_MODEL = 1;
    private static final int MSG_CHECK_TIMEOUT = 2;
    private static final int MSG_REFRESH_PROGRESS = 3;
    private static final int MSG_COUNT_DOWN = 4;
    private static final int MSG_CANCELSYNC_MODEL = 5;
    private String TAG = "ShoppingWebview";
    /**
     * Target queued while an animation is still running; -1 means nothing is queued.
     */
    private int nextwishProgress = -1;
    /**
     * Counts onProgressChanged calls since the last setCountDown. Once it passes 1 the simulated
     * progress stops, and the timeout check needs it to be at least 2.
     */
    private int progressChangeTick = 0;
    /**
     * Value that pb_waiting_new was last animated to; it is the start point of the next animation.
     */
    private int currentProgress = 0;
    /**
     * True while an animation on pb_waiting_new runs. It is read and written together with
     * nextwishProgress under the activity's monitor.
     */
    private boolean isAnimStart = false;
    /**
     * scribeSuccurl and wxSuscribetag are saved by openWxSubscribe and checked by the
     * RECEIVE_WEIXIN_SUBSCRIBE branch. nettype holds the last CheckNet result, where empty means
     * no network.
     */
    private String scribeSuccurl = "";
    private String wxSuscribetag = "";
    private String nettype = "";

    private String startUrl = (LogUtil.DEBUG ? "https://test" : "https://") + "shop.example/app/newbuy.html";
    /**
     * Request codes for the legacy single-Uri chooser and the Lollipop onShowFileChooser flow;
     * onActivityResult routes on them.
     */
    private static final int FILECHOOSER_RESULTCODE = 202;
    public static final int REQUEST_SELECT_FILE = 201;

    /**
     * Built with the same DEBUG prefix rule as startUrl.
     */
    private String OPPO_PAY_NOTIFY_URL = (LogUtil.DEBUG ? "https://test" : "https://") + "pay.example/pay/oppo/notify_pinyin";

    // 缓存pop
    private PopupWindow commonDialog;
    /**
     * Prompt text inside commonDialog. It is non-null only while the waiting modal is shown, and
     * changeLableText relies on that to choose between updating the text and opening the modal.
     */
    private TextView tv_prompt_info;

    /**
     * weixinAppVisited is set right after the wxpay request is sent and cleared by every wxpay
     * outcome. weixinAppLeaveTick holds the time of the last outcome in milliseconds. onResume
     * reads both to detect a return that brought no result.
     */
    private boolean weixinAppVisited = false;
    private long weixinAppLeaveTick = 0;

    /**
     * Order id of the payment in progress. Each PAYINFO broadcast overwrites it, and it is passed
     * to the payment SDKs and the RequestUtil status reports.
     */
    private String bid = "";
    /**
     * nGoodId and payType come from the last call(). honorProductionId is read there only for
     * honorPay, then used when the honor order data arrives.
     */
    private int nGoodId = -1;
    private String honorProductionId = "";

    private String payType = "";

    /**
     * Back stack used by goBack instead of WebView history. visitedUrlAdd keeps each URL in it at
     * most once.
     */
    private ArrayList<String> loadHistoryUrls = new ArrayList<>();

    /**
     * isJsRefresh is set by refresh() so that, with no network, initScanWebview shows a toast
     * instead of the offline page.
     */
    private boolean isnetAbnormal = false;
    private boolean isJsRefresh = false;
    private boolean isBdconnectSucc = false;
    /**
     * One latch shared by statUrlVisitSucc and statUrlVisitFail: only the first outcome per
     * activity is reported.
     */
    private boolean isPageLoadsuccOnce = false;
    private boolean isPageLoadfailOnce = false;

    /**
     * Millisecond timestamp from onCreate; onDestroy uses it to report the stay time.
     */
    private long startTime = 0;

    private static final int REQUEST_CODE_HONOR_PAY = 100001;

    /**
     * lastWantDownImagurl is the image the page last asked to save, used by the save button and
     * after a permission grant. screenWidth and screenHeight are real display pixels, and
     * screenHeight positions the save panel off-screen.
     */
    private String lastWantDownImagurl = "";
    private int screenWidth = 0;
    private int screenHeight = 0;

    private boolean isScheme = false;
    private String scheme = "";
    private boolean isFromPush = false;
    private boolean isSetXmPay;

    /**
     * Created while the activity is constructed on the main thread, so every message runs on the
     * UI thread, together with the WebView callbacks that remove these messages.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Handled the same way as MSG_CANCEL_MODEL below.
                case MSG_CANCELSYNC_MODEL:
                    LogUtil.i("XBLPY_PAY", "MSG_CANCELSYNC_MODEL--->1");
                    mHandler.removeMessages(MSG_CANCELSYNC_MODEL);
                    if (commonDialog != null) {
                        LogUtil.i("XBLPY_PAY", "MSG_CANCELSYNC_MODEL--->2");
                        failedEjObtain();
                    }
                    break;
                // Arrives 21 s after showWaitingModel. If commonDialog is still set, no
                // ACTION_PAYPROCESS_RESULT has hidden the modal yet, so failedEjObtain replaces it
                // with a prompt.
                case MSG_CANCEL_MODEL:
                    LogUtil.i("XBLPY_PAY", "MSG_CANCEL_MODEL--->1");
                    mHandler.removeMessages(MSG_CANCEL_MODEL);
                    if (commonDialog != null) {
                        LogUtil.i("XBLPY_PAY", "MSG_CANCEL_MODEL--->2");
                        failedEjObtain();
                    }
                    break;
                // Posted 15 s after each postUrl. onPageFinished and onReceivedError remove it, so
                // reaching here means the page has neither finished nor failed.
                case MSG_CHECK_TIMEOUT:
                    // After destroy the WebView is gone, so the check is dropped.
                    if (isDestroyed() || isFinishing()) return;
                    int progress = webView == null ? 0 : webView.getProgress();

                    LogUtil.i("XBLPY_PAY", "MSG_CHECK_TIMEOUT--->progress:" + progress);
                    mHandler.removeMessages(MSG_CHECK_TIMEOUT);
                    // A load counts as alive only with at least two progress callbacks and
                    // progress of 16 or more. For example, tick 3 at progress 40 is left alone,
                    // while tick 1 at 80 or tick 5 at 10 loads the offline asset page. The message
                    // is not posted again either way.
                    if (progressChangeTick >= 2 && progress >= 16) {
                        //doing nothing
                    } else if (webView != null) {
                        webView.loadUrl("file:///android_asset/nonetwork.html");
                    }
                    break;
                case MSG_REFRESH_PROGRESS:
                    // Simulated progress runs only until the WebView has reported real progress
                    // twice.
                    if (progressChangeTick > 1) return;
                    // Adds 5 to pb_waiting's progress, animates pb_waiting_new toward it and
                    // repeats every 300 ms. A sum above 90 ends the loop; for example, 88 gives
                    // 93, so the loop stops without animating.
                    currentProgress = pb_waiting == null ? 0 : pb_waiting.getProgress();
                    int newProgress = currentProgress + 5;
                    LogUtil.i("XBLPY_PAY", "MSG_REFRESH_PROGRESS --->currentProgress:" + currentProgress + ",newProgress:" + newProgress + " pb_waiting==null?" + (pb_waiting == null));

                    if (newProgress > 90) {

                    } else {
                        refreshWebviewProgress(newProgress);
                        sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 300);
                    }
                    break;
                case MSG_COUNT_DOWN:
                    // Hides pb_waiting 15 s after setCountDown unless onPageFinished removed this
                    // message first. With pb_waiting hidden, onProgressChanged stops driving the
                    // bar.
                    if (pb_waiting != null)
                        pb_waiting.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Toast built by setToast; payment outcomes cancel it. It stays null until setToast has run,
     * hence the null checks.
     */
    private Toast toast = null;

    /**
     * Registered with the platform, not through LocalBroadcast, for the nearme.pay.response
     * action. PaymentManager parses the payment intent, and each callback moves to the UI thread
     * before touching the toast or the WebView.
     */
    private BroadcastReceiver globalBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                LogUtil.i("XBLPY_PAY", "购买页 全局广播日志 action：" + action + " intent:" + intent);
                if (action.equals("nearme.pay.response")) {
                    PaymentManager.getInstance().parseOppoPayResult(context, intent, new CallBackListener() {
                        @Override
                        public void onSuccess(String msg) {
                            StatService.onEvent(ShoppingWebview.this, "showneedbuy", "oppocomplete");
                            runOnUiThread(() -> {
                                try {
                                    if (toast != null)
                                        toast.cancel();
                                    // The status report for bid runs 2 s later through a new
                                    // Handler on the main thread. Meanwhile the waiting modal
                                    // shows and the page is told the payment succeeded.
                                    new Handler().postDelayed(() -> RequestUtil.reportOppoPayStatus(ShoppingWebview.this, bid), 2000);
                                    showWaitingModel("支付完成,正在确认订单……");
                                    if (webView != null) {
                                        webView.loadUrl("javascript:showPayStatus(1)");
                                    }
                                } catch (Exception ignored) {
                                }
                            });
                        }

                        @Override
                        public void onFail(String msg) {
                            StatService.onEvent(ShoppingWebview.this, "showneedbuy", "oppoabnormal");
                            runOnUiThread(() -> {
                                try {
                                    webView.loadUrl("javascript:showPayStatus(0)");
                                    if (toast != null)
                                        toast.cancel();
                                    Toast.makeText(ShoppingWebview.this, msg, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            });
                        }

                        @Override
                        public void onCancel(String msg) {
                            StatService.onEvent(ShoppingWebview.this, "showneedbuy", "oppocancel");
                            runOnUiThread(() -> {
                                try {
                                    webView.loadUrl("javascript:showPayStatus(0)");
                                    if (toast != null)
                                        toast.cancel();
                                    Toast.makeText(ShoppingWebview.this, msg, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            });
                        }
                    });
                }
            }
        }
    };

    /**
     * Local receiver for the action names registered in onCreate. In every branch a missing RESULT
     * extra reads as 2, which is the failure path; 1 means success.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d("XBLPY_BASE", "action : " + action);
            // Order data for the xmPay path, with bid taken from requestId. Integer.parseInt needs
            // amount as a decimal string; null or other text throws NumberFormatException.
            if (action.equals("ACTION_RECEIVE_XMPAYINFO")) {
                int result = intent.getIntExtra("RESULT", 2);
                if (result == 1) {
                    bid = intent.getStringExtra("requestId");
                    String productName = intent.getStringExtra("productName");
                    String productCode = intent.getStringExtra("productCode");
                    String productDesc = intent.getStringExtra("productDesc");
                    String amount = intent.getStringExtra("amount");
                    startXiaomiPay(productName, productDesc, productCode, Integer.parseInt(amount));
                } else if (result == 2 || result == 3) {
                    Toast.makeText(ShoppingWebview.this,
                            "小米订单获取失败……", Toast.LENGTH_LONG).show();
                }
            } else if (action.equals("ACTION_RECEIVE_OPPOPAY_RESULT")) {
                int result = intent.getIntExtra("RESULT", 2);
                LogUtil.e(TAG, "ACTION_RECEIVE_OPPOPAY_RESULT " + result);
                if (result == 1) {
                    webView.loadUrl("javascript:showPayStatus(1)");
                    updateVip();
                    ShoppingWebview.this.notify(1);
                } else if (result == 2 || result == 3) {
                    webView.loadUrl("javascript:showPayStatus(0)");
                    ShoppingWebview.this.notify(0);
                }
            } else if (action.equals("ACTION_RECEIVE_OPPOPAYINFO")) {
                int result = intent.getIntExtra("RESULT", 2);
                if (result == 1) {
                    String prePayToken = intent.getStringExtra("prePayToken");
                    bid = intent.getStringExtra("bid");
                    String amount = intent.getStringExtra("amount");
                    String oppoId = intent.getStringExtra("oppoId");

                    LogUtil.i("XBLPY_PAY", "oppo联运日志->创建oppo订单->接口调用成功->解析数据成功->购买页调起支付 ACTION_RECEIVE_OPPOPAYINFO--->mOppoBid:" + bid);

                    PaymentManager.getInstance().startOppoPay(context, prePayToken, "", new CallBackListener() {
                        @Override
                        public void onSuccess(String msg) {
                            try {
                                Toast.makeText(ShoppingWebview.this, "正在支付中……", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            try {
                                Toast.makeText(ShoppingWebview.this, msg, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    });

                } else if (result == 2) {
                    LogUtil.i("XBLPY_PAY", "oppo联运日志->创建oppo订单->接口调用失败->购买页处理失败提示");
                    String reason = intent.getStringExtra("REASON");
                    Toast.makeText(ShoppingWebview.this, reason, Toast.LENGTH_SHORT).show();
                }
            } else if (action.equals("ACTION_RECEIVE_HONORPAYINFO")) {
                int result = intent.getIntExtra("RESULT", 2);
                if (result == 1) {
                    LogUtil.i("XBLPY_PAY", "ShoppingWebview honor-sdk ACTION_RECEIVE_HONORPAYINFO--->1");
                    bid = intent.getStringExtra("requestId");
                    if (TextUtils.isEmpty(bid)) {
                        initScanWebview(startUrl, true);
                        return;
                    }
                    LogUtil.i("XBLPY_PAY", "ShoppingWebview honor-sdk ACTION_RECEIVE_HONORPAYINFO--->bid:" + bid);
                    try {
                        Class<?> forName = Class.forName("com.norvomex.main.sdklibrary.hihonor.HonorService");
                        Method method = forName.getMethod("createProductOrderIntent", Activity.class,
                                String.class, String.class, String.class, int.class, HonorBusinessActions.class);
                        method.invoke(null, ShoppingWebview.this, honorProductionId, bid, LogUtil.DEBUG ? "test" : "", 0,
                                new HonorBusinessActions() {
                                    @Override
                                    public void onSuccess(String result) {
                                        super.onSuccess(result);
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        super.onFailure(msg);
                                        if (!TextUtils.isEmpty(msg)) {
                                            Toast.makeText(ShoppingWebview.this, msg, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });

                        Toast.makeText(ShoppingWebview.this, "正在支付中……", Toast.LENGTH_LONG).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ShoppingWebview.this, "调起支付失败~", Toast.LENGTH_LONG).show();
                    }

                } else if (result == 2 || result == 3) {
                    // Failure shows the message from the extras, or a default network prompt when
                    // it is empty.
                    String msg = intent.getStringExtra("msg");
                    DialogFactory.showSimplePromptDialog(ShoppingWebview.this, new DialogAdapter() {
                    }.putParameter("hideOneButton", true)
                            .putParameter("leftCommand", "知道了").putParameter("closeEnabled", true).putParameter("prompt",
                                    TextUtils.isEmpty(msg) ? "因网络原因未获取订单信息" : msg));
                }
            } else if (action.equals("ACTION_RECEIVE_WXPAYINFO")) {
                int result = intent.getIntExtra("RESULT", 2);
                // Both partnerid and bid must be present, or startUrl is reloaded with cleared
                // history. PayReq is filled from the extras. If getWXApi returns null, nothing is
                // sent and weixinAppVisited stays false.
                if (result == 1) {
                    LogUtil.i("XBLPY_PAY", "ACTION_RECEIVE_PAYINFO--->1");
                    String partnerid = intent.getStringExtra("partnerid");
                    bid = intent.getStringExtra("bid");
                    if (TextUtils.isEmpty(partnerid) || TextUtils.isEmpty(bid)) {
                        initScanWebview(startUrl, true);
                        return;
                    }
                    LogUtil.i("XBLPY_PAY", "ACTION_RECEIVE_PAYINFO--->bid:" + bid);
                    final PayReq req = new PayReq();
                    req.appId = BaseConst.WEIXIN_APPID;
                    req.partnerId = partnerid;
                    req.prepayId = intent.getStringExtra("prepayid");
                    req.nonceStr = intent.getStringExtra("noncestr");
                    req.timeStamp = intent.getStringExtra("timestamp");
                    req.packageValue = intent.getStringExtra("package");
                    req.sign = intent.getStringExtra("sign");
                    req.extData = "app data";

                    Toast.makeText(ShoppingWebview.this, "正在支付中……", Toast.LENGTH_LONG).show();
                    IWXAPI wxApi = BaseUtils.getWXApi(ShoppingWebview.this);
                    if (wxApi == null) return;
                    wxApi.sendReq(req);
                    // Set only after sendReq, so the onResume check runs only for a request that
                    // was actually sent.
                    weixinAppVisited = true;
                    LogUtil.i("XBLPY_PAY", "set weixinAppVisited=true");
                } else if (result == 2) {
                    weixinAppVisited = false;
                    weixinAppLeaveTick = System.currentTimeMillis();
                    if (toast != null)
                        toast.cancel();
                } else if (result == 3) {
                    Toast.makeText(ShoppingWebview.this, "网络不给力啊，请稍后再试~", Toast.LENGTH_SHORT).show();
                    weixinAppVisited = false;
                    weixinAppLeaveTick = System.currentTimeMillis();
                    if (toast != null) toast.cancel();
                }

            } else if (action.equals("ACTION_WXPAY_RESULT")) {
                int result = intent.getIntExtra("RESULT", 2);
                LogUtil.i("XBLPY_PAY", "ACTION_WXPAY_RESULT--->set weixinAppVisited=false,result:" + result);
                if (result == 1) {
                    weixinAppVisited = false;
                    weixinAppLeaveTick = System.currentTimeMillis();
                    if (toast != null)
                        toast.cancel();
                    RequestUtil.reportPayStatus(ShoppingWebview.this, bid);
                    StatService.onEvent(ShoppingWebview.this, "showneedbuy", "paycomplete");
                    showWaitingModel("支付完成,正在确认订单……");
                    webView.loadUrl("javascript:showPayStatus(1)");
                } else if (result == 2 || result == 3) {
                    LogUtil.i("XBLPY_PAY", "ACTION_PAY_FAILURE--->set weixinAppVisited=false");
                    weixinAppVisited = false;
                    weixinAppLeaveTick = System.currentTimeMillis();
                    webView.loadUrl("javascript:showPayStatus(0)");
                    if (toast != null) toast.cancel();
                    StatService.onEvent(ShoppingWebview.this, "showneedbuy", "paycancel");
                }
            } else if (action.equals("ACTION_XMPAY_RESULT")) {
                int result = intent.getIntExtra("RESULT", 2);
                if (result == 1) {
                    if (toast != null)
                        toast.cancel();
                    RequestUtil.reportXiaoMiPayStatus(ShoppingWebview.this, bid);
                    StatService.onEvent(ShoppingWebview.this, "showneedbuy", "paycomplete");
                    showWaitingModel("支付完成,正在确认订单……");
                    webView.loadUrl("javascript:showPayStatus(1)");
                } else if (result == 2 || result == 3) {
                    webView.loadUrl("javascript:showPayStatus(0)");
                    if (toast != null) toast.cancel();
                    StatService.onEvent(ShoppingWebview.this, "showneedbuy", "paycancel");
                }
            } else if (action.equals("ACTION_PAYPROCESS_RESULT")) {
                int result = intent.getIntExtra("RESULT", 2);
                LogUtil.i("XBLPY_PAY", "ACTION_PAYPROCESS_RESULT--->result:" + result);
                hideWaitingModel();
                if (result == 1) {
                    AppConst.isPaySuccessOnce = true;
                    // A startUrl containing "from=summer" selects the summer response on
                    // UnityPlayerActivity.instance instead of the shop response; both pass "1".
                    if (startUrl.contains("from=summer"))
                        UnityPlayerActivity.instance.ResponseOpenSummerActivity("1");
                    else
                        UnityPlayerActivity.instance.responseOpenShop("1");

                    StatService.onEvent(ShoppingWebview.this, "showneedbuy", "orderFirmSucc");
                    finish();
                } else if (result == 2 || result == 3) {
                    LogUtil.i("XBLPY_PAY", "ACTION_PAYSTATUS_FAILURE--->");
                    // An isScan extra set to true suppresses the prompt; the event is counted
                    // either way.
                    if (!intent.getBooleanExtra("isScan", false))
                        DialogFactory.showSimplePromptDialog(ShoppingWebview.this,
                                new DialogAdapter() {
                                }.putParameter("hideOneButton", true).putParameter("leftCommand", "知道了")
                                        .putParameter("closeEnabled", true).putParameter("prompt",
                                        "如果您已扣款，请稍作等待，数据\n同步后为您自动开通"));
                    StatService.onEvent(ShoppingWebview.this, "showneedbuy", "orderFirmFail");
                }
            } else if (action.equals("ACTION_RECEIVE_SCANPAYINFO")) {
                LogUtil.i("XBLPY_PAY", "ACTION_RECEIVE_SCANPAYINFO--->");
                int result = intent.getIntExtra("RESULT", 2);
                LogUtil.i("XBLPY_PAY", "ACTION_GETMEMBERINFO_RESULT--->result:" + result);

                if (result == 1) {
                    String code_url = intent.getStringExtra("code_url");
                    bid = intent.getStringExtra("bid");

                    if (TextUtils.isEmpty(code_url) || TextUtils.isEmpty(bid)) return;

                    String scanUrl = Settings.baseUrl + "app/weixin/qrprepare.html?bid=" + bid + "&code_url=" + code_url;
                    initScanWebview(scanUrl, false);

                } else if (result == 2 || result == 3) {
                    DialogFactory.showSimplePromptDialog(ShoppingWebview.this,
                            new DialogAdapter() {
                            }.putParameter("hideOneButton", true).putParameter("leftCommand", "知道了")
                                    .putParameter("closeEnabled", true).putParameter("prompt",
                                    "因网络原因未能生成二维码"));
                }
            } else if (action.equals("RECEIVE_WEIXIN_SUBSCRIBE")) {
                // Acts only when REASON matches the tag saved by the latest openWxSubscribe,
                // RESULT is 1 and scribeSuccurl is set. The form is posted in the WebView to that
                // URL, encoded by Utils.getBytes like the page parameters.
                String subscribeResult = intent.getStringExtra("REASON");
                if (!TextUtils.isEmpty(wxSuscribetag) && wxSuscribetag.equals(subscribeResult) &&
                        intent.getIntExtra("RESULT", 2) == 1) {
                    if (TextUtils.isEmpty(scribeSuccurl)) return;
                    nettype = CheckNet.GetNetworkType(ShoppingWebview.this);
                    if (TextUtils.isEmpty(nettype)) {
                        Toast.makeText(ShoppingWebview.this, "当前无网络,请检查网络设置!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String requestData = "uid=" + String.valueOf(Settings.uid) + "&" + "udid=" + BaseUtil.getAndroidId(ShoppingWebview.this) + "&" + "deviceid=" + "" + "&" +
                            "device=" + 1 + "&" + "channel=" + BaseConst.BaiduMobAd_CHANNEL + "&" + "havesim=" + (BaseUtils.hasSimCard(ShoppingWebview.this) ? 1 : 0) + "&" +
                            "havewx=" + (BaseUtils.isWeixinInstalled(ShoppingWebview.this) ? 1 : 0) + "&" +
                            "version=" + BaseUtils.getAppVersionName(ShoppingWebview.this) + "&" +
                            "openid=" + intent.getStringExtra("openid") + "&" +
                            "template_id=" + intent.getStringExtra("template_id") + "&" +
                            "action=" + intent.getStringExtra("action") + "&" +
                            "reserved=" + intent.getStringExtra("reserved") + "&" +
                            "scene=" + intent.getStringExtra("scene");

                    webView.postUrl(scribeSuccurl, Utils.getBytes(requestData, "BASE64"));
                }
            }
        }
    };

    /**
     * Order matters: views are looked up before initEvents and setWebView use them. Both receivers
     * are registered before the first page is posted, and the page load comes last, after the
     * background and screen size are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.hideAllAndFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping);
        initViews();
        initData();
        initEvents();
        setWebView();
        StatService.onEvent(this, "showneedbuy", "urlopen", 1);
        LocalBroadcast.getLocalBroadcast(this).registerReceivers(new String[]{
                "RECEIVE_WEIXIN_SUBSCRIBE",
                "ACTION_PAYPROCESS_RESULT",
                "ACTION_WXPAY_RESULT",
                "ACTION_XMPAY_RESULT",
                "ACTION_RECEIVE_WXPAYINFO",
                "ACTION_RECEIVE_OPPOPAYINFO",
                "ACTION_RECEIVE_OPPOPAY_RESULT",
                "ACTION_RECEIVE_XMPAYINFO",
                "ACTION_RECEIVE_SCANPAYINFO",
                "ACTION_RECEIVE_HONORPAYINFO"
        }, broadcastReceiver);

        IntentFilter intentFilter = new IntentFilter("nearme.pay.response");
        // On API 33 and above, the overload with flags is used with RECEIVER_EXPORTED, so
        // broadcasts from outside this app can reach the receiver; older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(globalBroadcastReceiver, intentFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(globalBroadcastReceiver, intentFilter);
        }
        startTime = System.currentTimeMillis();

        // If anything here throws, screenWidth and screenHeight stay 0, and saveImagefile then
        // starts its panel at y 0 instead of below the screen.
        try {
            rl_container.getBackground().setAlpha(0);
            Utils.setNotChView(this);
            Utils.setWindowFlags(this);
            DisplayMetrics dm = new DisplayMetrics();
            // getRealMetrics measures the full display, including system bar areas.
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        } catch (Exception e) {
        }

        // The WebView background is made transparent, matching the zero-alpha container background
        // set above.
        webView.setBackgroundColor(Color.TRANSPARENT);
        initScanWebview(startUrl, false);
    }

    /**
     * Caches every view the rest of the class uses; initEvents and setWebView dereference them
     * without null checks.
     */
    private void initViews() {
        rl_container = findViewById(R.id.rl_container);
        view_close = findViewById(R.id.view_close);
        webView = findViewById(R.id.webView);
        pb_waiting = findViewById(R.id.pb_waiting);
        pb_waiting_new = findViewById(R.id.pb_waiting_new);
        view_mask = findViewById(R.id.view_mask);
        cl_dialog_container = findViewById(R.id.cl_dialog_container);
        tv_save_button = findViewById(R.id.tv_save_button);
        tv_cancel_button = findViewById(R.id.tv_cancel_button);
        view_mask = findViewById(R.id.view_mask);

        BaseUtils.adaptationLayer(findViewById(R.id.rl_container));
    }

    private void initData() {
        Intent intent = getIntent();
        isFromPush = intent.getBooleanExtra("isFromPush", false);
        scheme = intent.getData() == null ? "" : intent.getData().toString();

        if (!TextUtils.isEmpty(scheme) && scheme.startsWith("xblpy://wview")) {
            isScheme = true;
            if (scheme.startsWith("xblpy://wview" + "/")) {
                String url = scheme.replace("xblpy://wview" + "/", scheme.contains("http") ? "" : "https://");
                // The page gets the JS bridge, so a link opens only the app's own pages over https;
                // any other one opens the shop's start page.
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                if ("https".equals(uri.getScheme()) && host != null
                        && (host.endsWith(".app.example") || host.equals(Uri.parse(startUrl).getHost()))) {
                    startUrl = url;
                    return;
                }
            }
        }
        if (intent.hasExtra("webUrl")) {
            String webUrl = intent.getStringExtra("webUrl");
            if (!TextUtils.isEmpty(webUrl))
                startUrl = webUrl;
        }
    }

    private void initEvents() {
        view_close.setOnClickListener(this);
        tv_save_button.setOnClickListener(this);
        tv_cancel_button.setOnClickListener(this);
        view_mask.setOnClickListener(this);
    }

    /**
     * Resets the flag that picks between the bS and bF event names.
     */
    private void statBdstate() {
        isBdconnectSucc = false;
    }

    /**
     * Reports at most one load outcome per activity. Whichever of this and statUrlVisitSucc runs
     * first sets its latch and makes both return early from then on.
     */
    private void statUrlVisitFail() {
        if (isPageLoadfailOnce || isPageLoadsuccOnce) return;
        isPageLoadfailOnce = true;

        StatService.onEvent(this, "showneedbuy", isBdconnectSucc ? "bSurlF" : "bFurlF");
        StatService.onEvent(this, "showneedbuy", "urlfail");
    }

    private void statUrlVisitSucc() {
        if (isPageLoadsuccOnce || isPageLoadfailOnce) return;
        isPageLoadsuccOnce = true;

        StatService.onEvent(this, "showneedbuy", isBdconnectSucc ? "bSurlS" : "bFurlS");
        StatService.onEvent(this, "showneedbuy", "urlsuccess");
    }

    /**
     * With history [start, qr], the last entry qr is removed and start is posted again without
     * clearing. With a single entry, or when the WebView cannot go back, the screen closes: scheme
     * launches restart SplashActivity, and other launches return RESULT_OK.
     */
    private void goBack() {
        if (webView.canGoBack() && loadHistoryUrls.size() > 1) {
            loadHistoryUrls.remove(loadHistoryUrls.get(loadHistoryUrls.size() - 1));
            initScanWebview(loadHistoryUrls.get(loadHistoryUrls.size() - 1), false);
        } else {
            if (isScheme)
                startActivity(new Intent(this, SplashActivity.class));
            else setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Back is always consumed and routed to goBack. Once the activity is finishing, the default
     * handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFinishing()) return super.onKeyDown(keyCode, event);
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Animates pb_waiting_new from currentProgress to newProgress over 300 ms, capped at 100. At
     * 100 both bars are hidden and MSG_COUNT_DOWN is cancelled. Below 100 the animation clears
     * isAnimStart and chains to any larger target queued meanwhile. The method is synchronized
     * because it shares isAnimStart and nextwishProgress with refreshWebviewProgress.
     */
    private synchronized void startProgressAnimation(final int newProgress) {
        isAnimStart = true;
        nextwishProgress = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animeProgress = ObjectAnimator.ofInt(pb_waiting_new, "progress", currentProgress, newProgress < 100 ? newProgress : 100);
            animeProgress.setDuration(300);
            animeProgress.setInterpolator(new DecelerateInterpolator());
            animeProgress.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (currentProgress < newProgress)
                        currentProgress = newProgress;
                    if (newProgress >= 100) {
                        mHandler.removeMessages(MSG_COUNT_DOWN);
                        pb_waiting_new.setVisibility(View.GONE);
                        pb_waiting.setVisibility(View.GONE);
                    } else {
                        synchronized (ShoppingWebview.this) {
                            isAnimStart = false;
                            if (newProgress < nextwishProgress) {
                                LogUtil.i("XBLPY_PAY", "self call--->startProgressAnimation:" + nextwishProgress + ",currentProgress:" + currentProgress);
                                if (!isAnimStart)
                                    startProgressAnimation(nextwishProgress);
                            }
                        }
                    }
                }
            });
            animeProgress.start();
        }
    }

    /**
     * On API levels above 10 a new animation starts only when none is running; during a run only
     * the latest target is kept. For example, targets 30 then 45 during one run leave 45 queued.
     * Older versions set the bar directly.
     */
    private void refreshWebviewProgress(int newProgress) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (!isAnimStart)
                startProgressAnimation(newProgress);
            else {
                synchronized (ShoppingWebview.this) {
                    nextwishProgress = newProgress;
                }
            }
        } else pb_waiting_new.setProgress(newProgress);

    }

    /**
     * Returns an empty string until MyApplication.INSTANCE.isYinSiXieiRead() is true, so no device
     * or account data is posted before then. loginType is "honor" when AppConst.honorInitSucc is
     * set, else "oppo" for Utils.isOppoOrPreloadChannel, else Settings.loginType.
     */
    private String getQueryStr() {
        if (!MyApplication.INSTANCE.isYinSiXieiRead()) {
            return "";
        }
        String loginType = AppConst.honorInitSucc ? "honor" :
                Utils.isOppoOrPreloadChannel() ? "oppo" : Settings.loginType;
        return "uid=" + String.valueOf(Settings.uid) + "&" + "udid=" + BaseUtil.getAndroidId(ShoppingWebview.this) + "&" +
                "deviceid=" + "" + "&" + "device=" + 1 + "&" +
                "app=" + "8" + "&" + "appName=" + "xblpinyin" + "&" + "channel=" + BaseConst.BaiduMobAd_CHANNEL + "&" +
                "havesim=" + BaseUtils.hasSimCard(ShoppingWebview.this) + "&" + "havewx=" + (BaseUtils.isWeixinInstalled(ShoppingWebview.this) ? 1 : 0) + "&" + "phone=" + Settings.phone + "&" + "androidId=" + BaseUtil.getAndroidId(ShoppingWebview.this) + "&" + "screeWidth=" + BaseConst.SCREEN_WIDTH + "&" +
                "screeHeight=" + BaseConst.SCREEN_HEIGHT + "&" + "os=" + BaseUtils.getDeviceOsversion() + "&" + "manufacturer=" + BaseUtils.getDeviceManufacturer().toLowerCase() + "&" + "model=" + BaseUtils.getDeviceModel() + "&" + "himg=" + (TextUtils.isEmpty(Settings.headimg) ? "https://img.example/default_headimg.png" : Settings.headimg) + "&" +
                "token=" + String.valueOf(Settings.uid) + "&" + "landscape=" + String.valueOf(BaseConst.screen_orientation) + "&" + "loginType=" + loginType + "&" + "version=" + BaseUtils.getAppVersionName(ShoppingWebview.this);

    }

    /**
     * Replaces the current page with the offline asset page; a page from the WebView's own assets
     * loads without a network.
     */
    private void loadDefaultUrl() {
        if (!TextUtils.isEmpty("file:///android_asset/nonetwork.html") && webView != null)
            webView.loadUrl("file:///android_asset/nonetwork.html");
    }

    /**
     * Optionally empties the history, then appends url only if it is not already present, and
     * returns url unchanged. For example, history [A, B] plus A stays [A, B], while plus C becomes
     * [A, B, C].
     */
    private String visitedUrlAdd(String url, boolean isNeedClear) {
        LogUtil.i("XBLPY_PAY", "vistedUrlAdd url:" + url + ",needclearflag:" + isNeedClear);
        if (isNeedClear)
            loadHistoryUrls.clear();
        if (loadHistoryUrls.indexOf(url) == -1)
            loadHistoryUrls.add(url);
        return url;
    }

    /**
     * Resets every progress field for a new load and shows both bars. Tick 0 lets
     * MSG_REFRESH_PROGRESS run its loop, and MSG_COUNT_DOWN is set for 15 s. It must run before
     * the load starts, since onProgressChanged increments the tick this resets.
     */
    private void setCountDown() {
        isAnimStart = false;
        currentProgress = 0;
        nextwishProgress = -1;
        progressChangeTick = 0;
        pb_waiting_new.setProgress(0);
        pb_waiting_new.setVisibility(View.VISIBLE);
        pb_waiting.setVisibility(View.VISIBLE);

        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 300); //捕获加载进度
        mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 15000);
    }

    /**
     * With no network, the close button is hidden and either a toast is shown (refresh from the
     * page) or the offline page is loaded; history is left alone. Otherwise the URL is recorded,
     * progress restarts, getQueryStr's data is posted after Utils.getBytes with "BASE64", and the
     * 15 s timeout is set. Any exception is swallowed.
     */
    private void initScanWebview(String url, boolean isNeedClear) {
        try {
            nettype = CheckNet.GetNetworkType(ShoppingWebview.this);

            if (TextUtils.isEmpty(nettype)) {
                isnetAbnormal = true;
                view_close.setVisibility(View.GONE);
                if (isJsRefresh) {
                    Toast.makeText(ShoppingWebview.this, "当前无网络,请检查网络设置!", Toast.LENGTH_SHORT).show();
                    isJsRefresh = false;
                } else
                    loadDefaultUrl();
                return;
            }
            isJsRefresh = false;
            isnetAbnormal = false;
            String postData = getQueryStr(); //字符串格式
            LogUtil.i("XBLPY_PAY", "url:" + url + ",postData:" + postData);
            url = visitedUrlAdd(url, isNeedClear);
            setCountDown();
            webView.postUrl(url, Utils.getBytes(postData, "BASE64"));
            mHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, 15000);
        } catch (Exception e) {
        }
    }

    /**
     * An argument of 1 requests sensor landscape; any other value requests sensor portrait.
     */
    private void setScreenOrientation(int isLandscape) {
        if (isLandscape == 1) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Bridge method called from page script. The work runs on a new thread because it may download
     * the icon before sharing.
     */
    @JavascriptInterface
    public void wechatShare(final int platformId, final int type, final String title, final String content, final String iconUrl, final String weiPianUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String imageUrl = "";
                boolean isThumbSucc = false;
                if (!TextUtils.isEmpty(iconUrl)) {
                    String fileName = BaseUtils.resolveWebfileName(iconUrl);

                    // An icon already saved under its resolved file name is reused without
                    // downloading.
                    isThumbSucc = new File(BaseConst.MENU_INFO_DIRECTORY + fileName).exists();
                    if (!isThumbSucc) {
                        // The download is written to a .tmp name and then renamed, so the final
                        // name appears only once the full file is on disk. Any existing file with
                        // the final name is deleted first.
                        String fileName_temp = fileName + ".tmp";

                        byte[] thumbData = FileServer.getServerFilebytes(iconUrl);

                        // A failed download returns from the thread, so nothing is shared at all.
                        if (thumbData == null) return;

                        FileUtils.saveFile(thumbData, BaseConst.MENU_INFO_DIRECTORY, fileName_temp);

                        File downFile = new File(BaseConst.MENU_INFO_DIRECTORY + fileName_temp);
                        if (downFile.exists()) {
                            File renameFile = new File(BaseConst.MENU_INFO_DIRECTORY + fileName);
                            if (renameFile.exists())
                                renameFile.delete();

                            if (downFile.renameTo(new File(BaseConst.MENU_INFO_DIRECTORY + fileName))) {
                                isThumbSucc = true;
                            }
                        }
                    }

                    imageUrl = BaseConst.MENU_INFO_DIRECTORY + fileName;
                }

                // Type 1 shares a webpage, with the thumbnail only if one exists. Any other type
                // shares the image alone, and only when the thumbnail exists.
                if (type == 1)
                    WxUtil.webpageShare(ShoppingWebview.this, platformId, title,
                            content, isThumbSucc ? imageUrl : "", weiPianUrl, isThumbSucc);
                else if (isThumbSucc)
                    WxUtil.wxImageShare(ShoppingWebview.this, platformId, imageUrl);

            }
        }).start();
    }

    /**
     * 发送打点统计请求
     */
    @JavascriptInterface
    public void event(final int direction) {
        // Posts click statistics on the UI thread under the label "c" plus the number; for
        // example, direction 3 gives "c3".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogReport.click("buypage", "c" + direction);
                StatService.onEvent(ShoppingWebview.this, "showneedbuy", "c" + direction);
            }
        });
    }

    @JavascriptInterface
    public void refresh() {
        // Reloads startUrl with cleared history. isJsRefresh makes a missing network show a toast
        // instead of replacing the page.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isJsRefresh = true;
                StatService.onEvent(ShoppingWebview.this, "showneedbuy", "urlopen");
                initScanWebview(startUrl, true);
            }
        });
    }

    /**
     * Also exposed to page script. It closes with the slide-out-bottom animation and, for scheme
     * launches, restarts SplashActivity.
     */
    @Override
    @JavascriptInterface
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_bottom);
        if (isScheme) startActivity(new Intent(this, SplashActivity.class));
    }

    @JavascriptInterface
    public void notify(int result) {
        // Only 1 has an effect: it broadcasts ACTION_PAYPROCESS_RESULT with RESULT 1, which runs
        // the success path of broadcastReceiver. Any other value does nothing.
        if (result == 1)
            LocalBroadcast.getLocalBroadcast(this).sendBroadcast(new Intent("ACTION_PAYPROCESS_RESULT")
                    .putExtra("RESULT", 1));
    }


    @JavascriptInterface
    public void back() {
        // Page-side back: runs the same path as the hardware key, on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });
    }

    @JavascriptInterface
    public void hideCloseBtn() {
        // Lets the page hide the native close button.
        if (view_close != null) runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view_close.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Entry point for a purchase from the page. Text that is not a JSON object makes the cast
     * throw, and empty text gives null; both end without ordering. The JSON object itself is
     * passed on to RequestUtil with the good id.
     */
    @JavascriptInterface
    public void call(String jsondata) {

        JSONObject jsObj;
        try {
            LogUtil.i("XBLPY_PAY", "ShoppingWebview honor-sdk call--->jsonData:" + jsondata);
            jsObj = !TextUtils.isEmpty(jsondata) ? (JSONObject) new JSONTokener(jsondata).nextValue() : null;

            if (jsObj == null) return;
            // optInt gives 0 for a missing goods_setid, and optString gives "" for a missing
            // paytype, which matches no branch below, so nothing happens.
            nGoodId = jsObj.optInt("goods_setid");
            payType = jsObj.optString("paytype");

            // A result of 0 from CheckNet.checkNet stops here before any order request.
            if (CheckNet.checkNet(ShoppingWebview.this) == 0) {
                Toast.makeText(this, "当前网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                return;
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "error" + e.getMessage());
            return;
        }

        try {

            // paytype is matched ignoring case. wxpay needs the app installed and a version that
            // supports pay; otherwise a toast suggests QR payment.
            if (payType.equalsIgnoreCase("wxpay")) {
                if (BaseUtils.isWeixinInstalled(this)) {
                    if (BaseUtils.isWXAppSupportPay(this)) {
                        RequestUtil.obtainPrepayinfo(ShoppingWebview.this, nGoodId, jsObj);
                    } else {
                        Toast.makeText(this, "当前版本微信不支持支付功能，请使用扫码支付", Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(this, "您没有安装微信，请使用扫码支付", Toast.LENGTH_SHORT).show();
            } else if (payType.equalsIgnoreCase("xmPay")) {
                Toast.makeText(this, "小米支付", Toast.LENGTH_SHORT).show();
                // The login step is skipped once AppConst.isXiaomiLoginSucc is set. Otherwise the
                // prepay request runs from the login callback, and only when login succeeds.
                if (AppConst.isXiaomiLoginSucc) {
                    RequestUtil.obtainXiaoMiPrepayinfo(ShoppingWebview.this, nGoodId, jsObj);
                    return;
                }

                try {
                    // XiaomiService is looked up by name at run time. If the class or method is
                    // absent, the exception is printed and no payment starts.
                    Class<?> forName = Class.forName("com.norvomex.main.sdklibrary.XiaomiService");
                    Method method = forName.getMethod("startLogin", Activity.class, XmLoginListener.class);
                    method.invoke(null, ShoppingWebview.this, new XmLoginListener() {

                        @Override
                        public void loginResult(boolean result, String userId, String userName, String sessionId, String msg) {
                            if (result) {
                                AppConst.isXiaomiLoginSucc = true;
                                RequestUtil.obtainXiaoMiPrepayinfo(ShoppingWebview.this, nGoodId, jsObj);
                            } else {
                                Toast.makeText(ShoppingWebview.this, "小米支付失败,请稍后再试~", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (payType.equalsIgnoreCase("honorPay")) {
                // honorProductionId is saved for the later HONORPAYINFO broadcast. Owned purchases
                // are queried first, and the prepay request runs only from onSuccess; onFailure
                // only logs.
                honorProductionId = Utils.jsTryStr("honorProductionId", jsObj);
                Utils.obtainOwnedPurchases(this, new HonorBusinessActions() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.i("XBLPY_PAY", "ShoppingWebview honor-sdk call honor_buyvip obtainOwnedPurchases onSuccess--->");
                        RequestUtil.obtainHonorVipPrepayinfo(ShoppingWebview.this, String.valueOf(nGoodId), 10, jsObj);
                    }

                    @Override
                    public void onFailure(String msg) {
                        LogUtil.i("XBLPY_PAY", "ShoppingWebview honor-sdk call honor_buyvip obtainOwnedPurchases onFailure--->");
                    }
                });
            } else if (payType.equalsIgnoreCase("oppoPay")) {
                RequestUtil.obtainOpppoPrepayinfo(ShoppingWebview.this, nGoodId, jsObj, "");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the status report for the given order id.
     */
    private void checkOppoPayStates(String mOppoBid) {
        LogUtil.e("XBLPY_PAY", "checkOppoPayStates mOppoBid" + mOppoBid);
        RequestUtil.reportOppoPayStatus(this, mOppoBid);
    }

    /**
     * setOnAlertListener is invoked on XiaomiService only for the first payment of this activity,
     * guarded by isSetXmPay; every call then goes on to xiaomiPay.
     */
    private void startXiaomiPay(String productName, String productDesc, String productCode, int amount) {
        try {
            if (!isSetXmPay) {
                isSetXmPay = true;
                try {
                    Class<?> forName = Class.forName("com.norvomex.main.sdklibrary.XiaomiService");
                    Method method = forName.getMethod("setOnAlertListener");
                    method.invoke(null);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            xiaomiPay(productName, productDesc, productCode, amount);
        } catch (Exception e) {
            LogUtil.d("XBLPY_PAY", e.getMessage());
        }
    }

    /**
     * Invokes startXiaomiManualPay statically by reflection with bid as the order id. The listener
     * updates the page and broadcasts ACTION_XMPAY_RESULT with RESULT 1 or 2, and
     * broadcastReceiver does the rest.
     */
    private void xiaomiPay(String productName, String productDesc, String productCode, int amount) {
        try {
            Class<?> forName = Class.forName("com.norvomex.main.sdklibrary.XiaomiService");
            Method method = forName.getMethod("startXiaomiManualPay", Activity.class, String.class, String.class,
                    String.class, String.class, int.class, PayListener.class);
            method.invoke(null, ShoppingWebview.this, bid, productDesc, productName, productCode, amount,
                    new PayListener() {
                        @Override
                        public void payResult(boolean result, String msg) {
                            LogUtil.i("XBLPY_PAY", "ShoppingWebview xiaomiPay payResult--->result:" + result);
                            if (result) {
                                webView.loadUrl("javascript:showPayStatus(1)");
                                LocalBroadcast.getLocalBroadcast(ShoppingWebview.this).sendBroadcast(
                                        new Intent("ACTION_XMPAY_RESULT").putExtra("RESULT", 1));
                            } else {
                                webView.loadUrl("javascript:showPayStatus(0)");
                                LocalBroadcast.getLocalBroadcast(ShoppingWebview.this).sendBroadcast(
                                        new Intent("ACTION_XMPAY_RESULT").putExtra("RESULT", 2));
                            }
                        }
                    });

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true, meaning the load is handled here, for every non-empty URL that contains none
     * of the listed markers; loadCustomUrl loads those. Marker URLs return false, so the WebView
     * loads them itself. A URL containing payresult=1 also triggers the final success broadcast;
     * "goods_payresult=1" matches that first test too, since it contains payresult=1.
     */
    private boolean interceptUrlRequest(String url) {
        if (TextUtils.isEmpty(url)) return false;
        if (url.indexOf("payresult=1") > -1) { //支付成功之后的返回
            LogUtil.i("XBLPY_PAY", "payresult=1--->");
            LocalBroadcast.getLocalBroadcast(ShoppingWebview.this).sendBroadcast(new Intent("ACTION_PAYPROCESS_RESULT").putExtra("RESULT", 1));
        } else if (url.indexOf("goods_payresult=") > -1) {

        } else if (url.indexOf("payresult=0") > -1) { //支付失败之后的返回

        } else if (url.indexOf("qrcodeback=1") > -1) { //扫码支付跳转到下单页面

        } else if (url.indexOf("xbl_jump_url=") > -1) {

        } else {
            loadCustomUrl(url);
            return true;
        }
        return false;
    }

    /**
     * Configures the page environment: JavaScript and DOM storage on, file access off, mixed
     * content never allowed, text zoom fixed at 100 and no zoom. It then wires the bridge and both
     * clients.
     */
    private void setWebView() {

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口，如window.open()，默认为false
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 排版适应屏幕
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);// setUseWideViewPort方法设置webview推荐使用的窗口。setLoadWithOverviewMode方法是设置webview加载的页面的模式。
        setting.setDefaultTextEncodingName("utf-8");
        setting.setLoadsImagesAutomatically(true);

        setting.setSupportZoom(false);// 是否能缩放

        setting.setJavaScriptEnabled(true);// 设置支持javascript
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        setting.setSavePassword(false);// 是否记住密码
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            setting.setTextZoom(100);

        // The user agent gets the app version and the network type at setup time, each followed by
        // _END. The network type is not updated for later loads.
        setting.setUserAgentString(setting.getUserAgentString() + ";XBLPYVERSION/" + BaseUtils.getAppVersionName(ShoppingWebview.this) + "_END;XblpyBrowser/" + CheckNet.GetNetworkType(ShoppingWebview.this) + "_END");
        setting.setDomStorageEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setAllowFileAccess(false); // 禁用file协议
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setting.setMediaPlaybackRequiresUserGesture(false);
        }

        // These names are removed before the only bridge, "xblpy", is added. That bridge exposes
        // every @JavascriptInterface method of this activity to page script.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.addJavascriptInterface(this, "xblpy");

        webView.setWebChromeClient(new WebChromeClient() {

            // Every callback counts toward the tick, and the second one stops the simulated
            // progress. Real progress drives the bar only while pb_waiting is visible, and only
            // forward. For example, with currentProgress 50, a report of 40 is ignored and a
            // report of 70 animates.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressChangeTick++;
                if (progressChangeTick > 1)
                    mHandler.removeMessages(MSG_REFRESH_PROGRESS);
                int oldProgress = pb_waiting.getVisibility() == View.VISIBLE ? pb_waiting.getProgress() : -1;
                if (oldProgress == -1) return;

                if (currentProgress < oldProgress)
                    currentProgress = oldProgress;
                LogUtil.i("XBLPY_PAY", "onProgressChanged --->currentProgress:" + currentProgress + ",newProgress:" + newProgress);
                if (currentProgress < newProgress)
                    refreshWebviewProgress(newProgress);
            }

            // These openFileChooser overloads have no @Override. They keep the single-Uri callback
            // for onActivityResult under FILECHOOSER_RESULTCODE and always ask for images.
            protected void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // A callback still pending from an earlier chooser is answered with null, so that
                // request does not stay open.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                // The intent comes from the page's chooser parameters. If no activity can handle
                // it, the callback is dropped and false tells the WebView the chooser did not
                // open.
                Intent chooserIntent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(chooserIntent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    uploadMessage = null;
                    Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        FILECHOOSER_RESULTCODE);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // Any certificate error cancels the load; dismissProcess runs first.
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                dismissProcess();
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                LogUtil.i("XBLPY_PAY", "shouldInterceptRequest --->" + url);
                try {
                    WebResourceResponse webResponse = BaseUtils.getWebResponse(ShoppingWebview.this, url, true);
                    if (webResponse != null) return webResponse;
                } catch (Exception e) {
                    LogUtil.i("XBLPY_PAY", "shouldInterceptRequest Exception--->" + e.getMessage());
                }

                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i("XBLPY_PAY", "shouldOverrideUrlLoading --->" + url);
                // A URL that loadCustomUrl has loaded is not loaded a second time by the WebView.
                return interceptUrlRequest(url) || super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                LogUtil.i("XBLPY_PAY", "onLoadResource --->" + url);
                super.onLoadResource(view, url);
            }

            // A finished page stops both the timeout check and the delayed bar hiding. From then
            // on the bars hide only when an animation reaches 100.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mHandler.removeMessages(MSG_CHECK_TIMEOUT);
                mHandler.removeMessages(MSG_COUNT_DOWN);
            }

            /**
             * 加载失败则加载本地页面
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (view.getProgress() < 16) {
                    isnetAbnormal = true;
                    loadDefaultUrl();
                }
                mHandler.removeMessages(MSG_CHECK_TIMEOUT);

            }

        });
    }

    /**
     * mUploadMessage serves the legacy single-file flow and uploadMessage the Lollipop one. Each
     * is answered once and then nulled.
     */
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;

    /**
     * Routes each result by request code. For file choosers, a cancel or missing data sends null
     * back to the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            Uri result = data == null || resultCode != RESULT_OK ? null
                    : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == REQUEST_SELECT_FILE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (uploadMessage == null)
                    return;
                // parseResult converts the chooser result into the Uri array the page callback
                // expects.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                uploadMessage = null;
            } else {
                Toast.makeText(getBaseContext(), "Failed to Upload Image", Toast.LENGTH_LONG)
                        .show();
            }
        } else if (REQUEST_CODE_HONOR_PAY == requestCode) {
            // For an OK result, HonorService.dealWithPaymentResult is invoked by reflection.
            // Success reports bid's status, and failure or cancel only shows a toast. A non-OK
            // result is treated as cancelled.
            if (resultCode == Activity.RESULT_OK) {
                //Deal With PaymentResult
                try {
                    LogUtil.i("XBLPY_PAY", "onActivityResult honor-sdk REQUEST_CODE_HONOR_PAY 1--->");
                    Class<?> forName = Class.forName("com.norvomex.main.sdklibrary.hihonor.HonorService");
                    Method method = forName.getMethod("dealWithPaymentResult", Activity.class, Intent.class,
                            HonorBusinessActions.class);
                    method.invoke(null, ShoppingWebview.this, data, new HonorBusinessActions() {
                        @Override
                        public void onPaySuccess(String result) {
                            LogUtil.i("XBLPY_PAY", "onActivityResult honor-sdk REQUEST_CODE_HONOR_PAY 2--->");
                            RequestUtil.reportHonorVipPayStatus(ShoppingWebview.this, bid);
                        }

                        @Override
                        public void onPayFailure(String msg) {
                            super.onPayFailure(msg);
                            LogUtil.i("XBLPY_PAY", "onActivityResult honor-sdk REQUEST_CODE_HONOR_PAY 3--->");
                            Toast.makeText(ShoppingWebview.this, "支付失败~", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onPayCancel(String msg) {
                            super.onPayCancel(msg);
                            LogUtil.i("XBLPY_PAY", "onActivityResult honor-sdk REQUEST_CODE_HONOR_PAY 4--->");
                            Toast.makeText(ShoppingWebview.this, "取消支付~", Toast.LENGTH_LONG).show();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "支付发生异常~", Toast.LENGTH_LONG).show();
                }

            } else {
                LogUtil.i("XBLPY_PAY", "onActivityResult honor-sdk REQUEST_CODE_HONOR_PAY 5--->");
                Toast.makeText(ShoppingWebview.this, "取消支付~", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Records the URL and restarts progress like initScanWebview, but loads with GET and no posted
     * parameters, and without the network check or the 15 s timeout.
     */
    private void loadCustomUrl(final String url) {
        final String checkurl = visitedUrlAdd(url, false);
        setCountDown();
        webView.loadUrl(checkurl);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    /**
     * One second after each resume, a still-set weixinAppVisited means no wxpay outcome arrived.
     * The flag is cleared, and if the last outcome was more than 2000 ms ago a RESULT 2 broadcast
     * cancels the pending state. For example, a leave tick of 0 always passes that test.
     */
    @Override
    public void onResume() {
        super.onResume();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("XBLPY_PAY", "weixinAppVisited:" + weixinAppVisited + ",weixinAppLeaveTick:" + weixinAppLeaveTick + ",currentTick:" + System.currentTimeMillis());
                if (weixinAppVisited) {
                    weixinAppVisited = false;
                    if (System.currentTimeMillis() - weixinAppLeaveTick > 2000)
                        LocalBroadcast.getLocalBroadcast(ShoppingWebview.this).sendBroadcast(
                                new Intent("ACTION_RECEIVE_WXPAYINFO").putExtra("RESULT", 2));
                }
            }
        }, 1000);


        webView.onResume();
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View decorView = getWindow().getDecorView();
                // The immersive flag keeps the navigation bar hidden after user interaction.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                );
            }
        } catch (Exception e) {
        }
    }


    /**
     * Reports the stay time, unregisters both receivers, blanks the page and then destroys the
     * WebView. Handler messages that arrive later find webView null.
     */
    @Override
    protected void onDestroy() {
        dismissProcess();
        long stopTime = System.currentTimeMillis();

        // Millisecond timestamps are divided by 1000 before the int cast, giving whole seconds.
        LogReport.time("buypage", "duration", 1, (int) (startTime / 1000), (int) (stopTime / 1000));
        StatService.onEventDuration(this, "showneedbuy", "staytime", stopTime - startTime);
        super.onDestroy();
        LocalBroadcast.getLocalBroadcast(this).unregisterReceiver(broadcastReceiver);
        unregisterReceiver(globalBroadcastReceiver);
        webView.loadUrl("about:blank");
        destroyWebview();
    }

    /**
     * Clears cache and history before destroy, then nulls the field, which the handler's null
     * checks rely on.
     */
    private void destroyWebview() {
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.removeAllViews();
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Saves the tag and the success URL for the RECEIVE_WEIXIN_SUBSCRIBE branch, and the tag also
     * goes to AppConst.wx_subscribe_transaction. The subscribe request gets
     * BaseUtils.strTryInt(wxtag, 1). Without the app, or with a version lacking subscribe support,
     * only a toast is shown.
     */
    @JavascriptInterface
    public void openWxSubscribe(String succurl, String wxtag) {
        wxSuscribetag = wxtag;
        scribeSuccurl = succurl;
        if (BaseUtils.isWeixinInstalled(ShoppingWebview.this)) {
            if (BaseUtils.isWXAppSupportSubscribe(ShoppingWebview.this)) {
                AppConst.wx_subscribe_transaction = wxtag;
                BaseUtils.startWxonceSubscribe(this, BaseUtils.strTryInt(wxtag, 1));
            } else Toast.makeText(this, "当前微信版本过低", Toast.LENGTH_SHORT).show();
        } else Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
    }

    //web调用：保存图片
    @JavascriptInterface
    public void saveImagefile(String iconUrl) {
        // The URL is saved even when the panel is already open, so the save button uses the latest
        // request. The panel slides up from screenHeight to its place in 300 ms.
        lastWantDownImagurl = iconUrl;
        if (view_mask.getVisibility() == View.VISIBLE) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view_mask.setVisibility(View.VISIBLE);
                cl_dialog_container.setVisibility(View.VISIBLE);
                cl_dialog_container.setY(screenHeight);
                cl_dialog_container.animate().translationY(0).setDuration(300);
            }
        });
    }

    @JavascriptInterface
    public void updateVip() {
        // Tells Unity to refresh VIP state, on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.instance.responseUpdateVip();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the write permission is granted, the pending image is saved with false as the last
        // argument; a denial only shows a toast.
        if (requestCode == AppConst.CODE_REQUEST_WRITE_SD) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!TextUtils.isEmpty(lastWantDownImagurl)) {
                    FileUtils.saveImagebyUrl(ShoppingWebview.this, lastWantDownImagurl, false);
                }
            } else {
                Toast.makeText(this, "您拒绝了该权限，无法保存图片！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 取消模态
     */
    private void hideWaitingModel() {
        // Cancels the 21 s modal timeout before dismissing, so failedEjObtain cannot fire for a
        // modal that is already closed. Nulling tv_prompt_info tells changeLableText that no modal
        // is open.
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
     * Updates the open modal's text, or opens a new modal with that text.
     */
    private void changeLableText(String text) {
        if (tv_prompt_info != null)
            tv_prompt_info.setText(text);
        else showWaitingModel(text);
    }

    /**
     * 展示waiting模态
     *
     * @param text : 显示的内容
     */
    private void showWaitingModel(String text) {
        // Replaces any open modal with a full-screen focusable popup and sets the 21 s
        // MSG_CANCEL_MODEL timeout. Only ACTION_PAYPROCESS_RESULT, through hideWaitingModel, or
        // that timeout closes it.
        try {
            hideWaitingModel();

            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_background_process2, null);
            commonDialog = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            commonDialog.setContentView(contentView);
            commonDialog.setFocusable(true);// 设置pop可获得焦点
            commonDialog.setTouchable(true);// 设置pop可点击
            commonDialog.update();
            commonDialog.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);

            View rl_progress_dialog = contentView.findViewById(R.id.rl_dialog_content);
            tv_prompt_info = contentView.findViewById(R.id.tv_prompt_info);
            View pb_waiting = contentView.findViewById(R.id.pb_waiting);
            contentView.findViewById(R.id.view_above_button).setBackgroundColor(Color.TRANSPARENT);
            contentView.findViewById(R.id.view_below_button).setBackgroundColor(Color.TRANSPARENT);

            tv_prompt_info.getPaint().setFakeBoldText(true);
            tv_prompt_info.setText(text);

            BaseUtils.scalParamFix(rl_progress_dialog, 63);
            BaseUtils.scalParamFix(pb_waiting, 63);
            BaseUtils.scalParamFix(tv_prompt_info, 63);

            mHandler.sendEmptyMessageDelayed(MSG_CANCEL_MODEL, 21000);

        } catch (Exception ignored) {
        }

    }

    //补单失败
    private void failedEjObtain() {
        // Runs when the modal times out. It closes the modal and, unless the activity is going
        // away, shows a one-button prompt.
        try {
            hideWaitingModel();
            if (isDestroyed() || isFinishing()) return;
            DialogFactory.showSimplePromptDialog(ShoppingWebview.this,
                    new DialogAdapter() {
                    }.putParameter("hideOneButton", true).putParameter("leftCommand", "知道了")
                            .putParameter("closeEnabled", true).putParameter("prompt", "您已购买成功，重启应用或登录\n帐号即可看到已购内容"));
        } catch (Exception ignored) {
        }

    }

    /**
     * 显示Toast
     */
    private void setToast(Context context, String text) {
        // Builds a centered long toast with transparent background, black centered text and a size
        // scaled by BaseConst.X_DENSITY, and stores it in toast. Any exception, such as getView
        // not returning a LinearLayout, is printed and the toast is not shown.
        try {
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            LinearLayout toastView = (LinearLayout) toast.getView();
            toastView.setPadding(50, 30, 50, 30);
            toastView.setBackgroundResource(R.color.transparent);

            TextView msgTextView = toastView.findViewById(android.R.id.message);
            if (msgTextView != null) {
                msgTextView.setTextColor(Color.parseColor("#000000"));
                msgTextView.setGravity(Gravity.CENTER);
                msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (50 * BaseConst.X_DENSITY));
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing if the mask is already gone. The panel slides down over 200 ms, and a delayed
     * post of the same length hides it after the slide ends.
     */
    private void hideSaveImageButtons() {
        if (view_mask.getVisibility() == View.GONE) return;

        view_mask.setVisibility(View.GONE);
        cl_dialog_container.animate().translationY(screenHeight).setDuration(200);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cl_dialog_container.setVisibility(View.GONE);
            }
        }, 200);
    }

    /**
     * Close ends the screen. Save downloads lastWantDownImagurl on a new thread with true as the
     * last argument and closes the panel. The mask and the cancel button only close the panel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_close:
                finish();
                break;
            case R.id.tv_save_button:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.saveImagebyUrl(ShoppingWebview.this, lastWantDownImagurl, true);
                    }
                }).start();
                hideSaveImageButtons();
                break;
            case R.id.view_mask:
            case R.id.tv_cancel_button:
                hideSaveImageButtons();
                break;
            default:
                break;
        }
    }
}
