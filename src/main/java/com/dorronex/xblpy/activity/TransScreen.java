/*
 * A transparent activity that is started with an operation type and an optional string, and then
 * either finishes at once, asks for sensor landscape orientation, or hands a picture path to the
 * clip screen. While it is alive it listens on a local broadcast bus for WeChat login and payment
 * events. A pay-info broadcast builds and sends a WeChat PayReq. A pay-result broadcast reports
 * the order and opens a full-screen waiting popup, and a process-result broadcast relabels or
 * closes that popup. The popup, its label and a delayed MSG_CANCEL_MODEL on mHandler are shared
 * state: showing the popup arms the timer, hiding it removes the timer, and a timer that fires
 * while the popup is up swaps it for a prompt dialog.
 */
package com.dorronex.xblpy.activity;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.dorronex.xbl.activity.BaseActivity;
import com.dorronex.xbl.activity.Clipimage;
import com.dorronex.xbl.dialog.DialogAdapter;
import com.dorronex.xbl.dialog.DialogFactory;
import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xbl.util.BaseUtils;
import com.dorronex.xbl.util.LocalBroadcast;
import com.dorronex.xblpy.R;
import com.dorronex.xblpy.util.AppConst;
import com.dorronex.xblpy.util.LogUtil;
import com.dorronex.xblpy.util.RequestUtil;

/**
 * Description: 用来处理透明页面的需求。
 */

public class TransScreen extends BaseActivity {

    /**
     * Operation codes stored under KEY_OPRATE_TYPE. onCreate branches only on TYPE_TAKE_PHOTO,
     * TYPE_DEFAULT and TYPE_TAKE_PHOTO_2CLIP; any other value just registers the receiver and
     * keeps the screen open.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_TAKE_PHOTO = 1;
    public static final int TYPE_CHECK_PHOTO = 2;
    public static final int TYPE_WECHAT_LOGIN = 3;
    public static final int TYPE_WXSCAN_LOGIN = 4;
    public static final int TYPE_TAKE_PHOTO_2CLIP = 5;

    /**
     * Intent extra keys that the two startActivity helpers write and initData reads back.
     */
    private static final String KEY_OPRATE_TYPE = "KEY_OPRATE_TYPE";
    private static final String KEY_DATA = "KEY_DATA";

    /**
     * @param type    参照TYPE_XX, e.g {@link #TYPE_DEFAULT}
     */
    public static void startActivity(Context context, int type) {
        // No KEY_DATA is added here, so data stays null; with TYPE_TAKE_PHOTO_2CLIP that makes
        // onCreate finish straight away.
        context.startActivity(new Intent(context, TransScreen.class).putExtra(KEY_OPRATE_TYPE, type));
    }

    /**
     * For TYPE_TAKE_PHOTO_2CLIP, data is the input picture path that onResume passes to the clip
     * screen.
     */
    public static void startActivity(Context context, int type, String data) {
        context.startActivity(new Intent(context, TransScreen.class).putExtra(KEY_OPRATE_TYPE, type).putExtra(KEY_DATA, data));
    }

    /**
     * weixinAppVisited turns true only after a PayReq is sent, and false on each pay failure or
     * pay result; each of those resets also stamps weixinAppLeaveTick with the current time.
     */
    private boolean weixinAppVisited = false;// 标记用存储有关绝大部分微信的行为.
    private long weixinAppLeaveTick = 0;    // 记录微信相关操作后上次离开应用的时间点
    private PopupWindow commonDialog;
    /**
     * Order id from the pay-info broadcast, kept so the later success result reports that same
     * order through RequestUtil.reportPayStatus.
     */
    private String bid = "";
    /**
     * Tells the first onResume apart from later ones; any later resume, such as returning from the
     * WeChat app or from the clip screen, finishes this screen.
     */
    private boolean isResumed = false;
    private String data;
    private int currentType = TYPE_DEFAULT;
    private Toast toast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // initData has to run first so that currentType and data are set before this branching.
        if (currentType == TYPE_TAKE_PHOTO) {
            if (this.getRequestedOrientation() != SCREEN_ORIENTATION_LANDSCAPE || this.getRequestedOrientation() != SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                this.setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else if (this.currentType == TYPE_DEFAULT) {
            // A missing type also lands here, and the screen closes before the receiver is
            // registered.
            finish();
            return;
        } else if (this.currentType == TYPE_TAKE_PHOTO_2CLIP) {
            // Clip mode needs an input path; without one there is nothing to crop.
            if (TextUtils.isEmpty(this.data)) {
                finish();
                return;
            }
        }
        // Each of these four actions is dispatched by broadcastReceiver below.
        LocalBroadcast.getLocalBroadcast(this).registerReceivers(new String[]{"RECEIVE_LOGIN_WEIXIN", "ACTION_RECEIVE_WXPAYINFO", "ACTION_WXPAY_RESULT", "ACTION_PAYPROCESS_RESULT"}, broadcastReceiver);
    }

    private void initData() {
        final Intent intent = this.getIntent();
        // A missing extra yields TYPE_DEFAULT, which makes onCreate finish.
        this.currentType = intent.getIntExtra(KEY_OPRATE_TYPE, TYPE_DEFAULT);
        if (intent.hasExtra(KEY_DATA)) {
            this.data = intent.getStringExtra(KEY_DATA);
        }
    }

    @Override
    protected void onDestroy() {
        // hideWaitingModel also drops any queued MSG_CANCEL_MODEL, so mHandler cannot act on a
        // popup after the screen is destroyed.
        LocalBroadcast.getLocalBroadcast(this).unregisterReceiver(broadcastReceiver);
        hideWaitingModel();
        super.onDestroy();
    }

    private static final int MSG_CANCEL_MODEL = 1;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Arrives 21 s after showWaitingModel or 11 s after an order is confirmed. If the
            // popup is still up at that point, failedEjObtain replaces it with a "purchase
            // succeeded, restart or log in" prompt.
            if (msg.what == MSG_CANCEL_MODEL) {
                LogUtil.i("XBLPY_PAY", "MSG_CANCEL_MODEL--->1");
                // Removes the other queued timer, so the 21 s and 11 s timers together still
                // produce only one prompt.
                mHandler.removeMessages(MSG_CANCEL_MODEL);
                if (commonDialog != null) {
                    LogUtil.i("XBLPY_PAY", "MSG_CANCEL_MODEL--->2");
                    failedEjObtain();
                }
            }
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("RECEIVE_LOGIN_WEIXIN")) {
                // 1 means success and 2 or 3 mean failure; a missing extra counts as 2.
                int result = intent.getIntExtra("RESULT", 2);
                if (result == 1) {    // 成功
                    Toast.makeText(TransScreen.this, "登录成功~~~,name:" + intent.getStringExtra("name"), Toast.LENGTH_SHORT).show();
                } else if (result == 2 || result == 3) { // 失败
                    String failMsg = intent.getStringExtra("FAILMSG");
                    int failCode = intent.getIntExtra("FAILCODE", 0);
                    // Only these four failure codes show a message; any other code fails silently.
                    if (failCode == 1284) {
                        Toast.makeText(TransScreen.this, "帐号或密码有误，请重新填写", Toast.LENGTH_SHORT).show();
                    } else if (failCode == 1285) {
                        Toast.makeText(TransScreen.this, "帐号已登录超过5个设备", Toast.LENGTH_SHORT).show();
                    } else if (failCode == 1282) {
                        Toast.makeText(TransScreen.this, "验证码错误", Toast.LENGTH_SHORT).show();
                    } else if (failCode == 1283) {
                        Toast.makeText(TransScreen.this, "验证码过期", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (action.equals("ACTION_RECEIVE_WXPAYINFO")) {// 得到支付参数
                int result = intent.getIntExtra("RESULT", 2);
                if (result == 1) {// 成功
                    // Every PayReq field except appId and extData is copied from the broadcast
                    // extras.
                    final String appid = BaseConst.WEIXIN_APPID;
                    String partnerid = intent.getStringExtra("partnerid");
                    bid = intent.getStringExtra("bid");
                    // bid is already overwritten at this point, but no request and no toast follow
                    // when the partner id or bid is empty.
                    if (TextUtils.isEmpty(partnerid) || TextUtils.isEmpty(bid)) {
                        return;
                    }
                    PayReq req = new PayReq();
                    req.appId = appid;
                    req.partnerId = partnerid;
                    req.prepayId = intent.getStringExtra("prepayid");
                    req.nonceStr = intent.getStringExtra("noncestr");
                    req.timeStamp = intent.getStringExtra("timestamp");
                    req.packageValue = intent.getStringExtra("package");
                    req.sign = intent.getStringExtra("sign");
                    req.extData = "app data";
                    // Long, centred toast; the failure and result branches cancel it through the
                    // toast field.
                    setToast(TransScreen.this, "正在支付中……");
                    final IWXAPI wxApi = BaseUtils.getWXApi(TransScreen.this);
                    if (wxApi == null) {
                        return;
                    }
                    wxApi.sendReq(req);
                    // Set only after sendReq; when the WeChat API is null the method returns first
                    // and the flag keeps its old value.
                    weixinAppVisited = true;
                } else if (result == 2) {// 失败
                    String msg = intent.getStringExtra("REASON");
                    weixinAppVisited = false;
                    // Results 2 and 3 both reset the WeChat state and cancel the toast; they
                    // differ only in the message shown.
                    weixinAppLeaveTick = System.currentTimeMillis();
                    Toast.makeText(TransScreen.this, "支付未完成", Toast.LENGTH_SHORT).show();
                    if (toast != null) {
                        toast.cancel();
                    }
                } else if (result == 3) {
                    Toast.makeText(TransScreen.this, "网络不给力啊，请稍后再试~", Toast.LENGTH_SHORT).show();
                    weixinAppVisited = false;
                    weixinAppLeaveTick = System.currentTimeMillis();
                    if (toast != null) {
                        toast.cancel();
                    }
                }
            } else if (action.equals("ACTION_WXPAY_RESULT")) {
                // A missing RESULT is read as 2, so it takes the cancel path.
                int payResultcode = intent.getIntExtra("RESULT", 2);
                LogUtil.i("XBLPY_PAY", "ACTION_WXPAY_RESULT--->set weixinAppVisited=false,result:" + payResultcode);
                if (payResultcode == 1) {
                    weixinAppVisited = false;
                    weixinAppLeaveTick = System.currentTimeMillis();
                    if (toast != null) {
                        toast.cancel();
                    }
                    // Reports the bid from the last pay-info broadcast, then shows the waiting
                    // popup, which arms the 21-second timer.
                    RequestUtil.reportPayStatus(TransScreen.this, bid);
                    StatService.onEvent(TransScreen.this, "showneedbuy", "paycomplete");
                    showWaitingModel("支付完成,正在确认订单……");
                } else if (payResultcode == 2 || payResultcode == 3) {
                    LogUtil.i("XBLPY_PAY", "ACTION_PAY_FAILURE--->set weixinAppVisited=false");
                    weixinAppVisited = false;
                    weixinAppLeaveTick = System.currentTimeMillis();
                    Toast.makeText(TransScreen.this, "支付未完成", Toast.LENGTH_SHORT).show();
                    if (toast != null) {
                        toast.cancel();
                    }
                    StatService.onEvent(TransScreen.this, "showneedbuy", "paycancel");
                }
            } else if (action.equals("ACTION_PAYPROCESS_RESULT")) {
                int payResultcode = intent.getIntExtra("RESULT", 2);
                LogUtil.i("XBLPY_PAY", "ACTION_PAYPROCESS_RESULT--->result:" + payResultcode);
                if (payResultcode == 1) {
                    // If the popup is still open, only its label changes and the 21 s timer keeps
                    // running next to the new 11 s one; if it is gone, changeLableText opens a new
                    // popup with its own 21 s timer.
                    changeLableText("订单已确认,正在为您刷新购买信息……");
                    mHandler.sendEmptyMessageDelayed(MSG_CANCEL_MODEL, 11000);
                    AppConst.isPaySuccessOnce = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 500);
                    StatService.onEvent(TransScreen.this, "showneedbuy", "orderFirmSucc");
                } else if (payResultcode == 2 || payResultcode == 3) {
                    LogUtil.i("XBLPY_PAY", "ACTION_PAYSTATUS_FAILURE--->");
                    // A true isScan skips the prompt dialog; the popup is hidden either way.
                    boolean isScan = intent.getBooleanExtra("isScan", false);
                    hideWaitingModel();
                    if (!isScan) {
                        DialogFactory.showSimplePromptDialog(TransScreen.this, new DialogAdapter() {
                        }.putParameter("hideOneButton", Boolean.TRUE).putParameter("leftCommand", "知道了").putParameter("closeEnabled", Boolean.TRUE).putParameter("prompt", "如果您已扣款，请稍作等待，数据\n同步后为您自动开通"));
                    }
                    StatService.onEvent(TransScreen.this, "showneedbuy", "orderFirmFail");
                }
            } else if (action.equals("RECEIVE_CLIP_HEADIMG")) {

            } else if (action.equals("RECEIVE_CHECK_PHOTO")) {
                // Crops the given picture to a square (aspect 1:1) and writes it to the fixed
                // babyhead.jpg file.
                String path = intent.getStringExtra("path");
                if (!TextUtils.isEmpty(path)) {
                    String headimg = BaseConst.MENU_INFO_DIRECTORY + "babyhead.jpg";
                    Clipimage.prepare().aspectX(1).aspectY(1).inputPath(path).outputPath(headimg).start(TransScreen.this);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (!isResumed) {
            isResumed = true;
            if (currentType == TYPE_TAKE_PHOTO_2CLIP) {
                // Starting the clip screen pauses this one, and the resume that follows on return
                // goes to the finish branch below.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String headimg = BaseConst.MENU_INFO_DIRECTORY + "babyhead.jpg";
                        BaseUtils.startClipimgActivity(TransScreen.this, data, headimg);
                    }
                }, 100);
            }
        } else {
            // Second and later resumes close the transparent screen.
            finish();
        }
    }

    private void setToast(Context ctx, String toastContent) {
        // The toast is kept in a field so that later payment results can cancel it early.
        toast = Toast.makeText(ctx, toastContent, Toast.LENGTH_LONG);
        // Duration is already LENGTH_LONG from makeText; setting it again changes nothing.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        LinearLayout linearLayout = (LinearLayout) toast.getView();
        // Text toasts have no view on Android 11+ (target SDK 30+): shown plain.
        if (linearLayout == null) { toast.show(); return; }
        // Padding is in raw pixels, with 50 on each side and 30 above and below.
        linearLayout.setPadding(50, 30, 50, 30);
        linearLayout.setBackgroundResource(R.color.transparent);
        TextView messageTextView = linearLayout.findViewById(android.R.id.message);
        if (messageTextView != null) {
            messageTextView.setTextColor(Color.parseColor("#000000"));
            messageTextView.setGravity(Gravity.CENTER);
            // Text size is 50 px scaled by X_DENSITY, for example 50 × 1.5 = 75 px when X_DENSITY
            // is 1.5.
            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50 * BaseConst.X_DENSITY);
        }
        toast.show();
    }

    private TextView tv_prompt_info;

    /**
     * Reuses the open popup's label when there is one; otherwise it opens a new popup, which also
     * arms a fresh 21-second timer.
     */
    private void changeLableText(String title) {
        if (tv_prompt_info == null) {
            showWaitingModel(title);
        } else {
            tv_prompt_info.setText(title);
        }
    }

    /**
     * Clearing both fields lets mHandler and changeLableText see that no popup is shown.
     * Exceptions during dismiss are swallowed.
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

    private void showWaitingModel(String title) {
        try {
            // Hiding first ensures that only one popup and one pending timer exist after each
            // call.
            hideWaitingModel();
            View contentView = LayoutInflater.from(TransScreen.this).inflate(R.layout.dialog_background_process2, null);
            commonDialog = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            commonDialog.setContentView(contentView);
            commonDialog.setFocusable(true);
            commonDialog.setTouchable(true);
            commonDialog.update();
            // The full-screen, focusable popup takes all touches until it is hidden.
            commonDialog.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
            View dialogContent = contentView.findViewById(R.id.rl_dialog_content);
            tv_prompt_info = contentView.findViewById(R.id.tv_prompt_info);
            View pbWaiting = contentView.findViewById(R.id.pb_waiting);
            View above_button = contentView.findViewById(R.id.view_above_button);
            above_button.setBackgroundColor(Color.TRANSPARENT);
            View below_button = contentView.findViewById(R.id.view_below_button);
            tv_prompt_info.getPaint().setFakeBoldText(true);
            below_button.setBackgroundColor(Color.TRANSPARENT);
            tv_prompt_info.setText(title);
            BaseUtils.scalParamFix(dialogContent, 63);
            BaseUtils.scalParamFix(pbWaiting, 63);
            BaseUtils.scalParamFix(tv_prompt_info, 63);
            // 21 × 1000 = 21000 ms; when it fires, mHandler checks whether the popup is still up.
            mHandler.sendEmptyMessageDelayed(MSG_CANCEL_MODEL, 21 * 1000); // 21 秒
        } catch (Exception e) {
        }
    }

    private void failedEjObtain() {
        try {
            hideWaitingModel();
            // The prompt is shown only while the activity is neither destroyed nor finishing; the
            // popup is hidden in both cases.
            if (!TransScreen.this.isDestroyed() && !TransScreen.this.isFinishing()) {
                DialogFactory.showSimplePromptDialog(TransScreen.this, new DialogAdapter() {
                }.putParameter("hideOneButton", Boolean.TRUE).putParameter("leftCommand", "知道了").putParameter("closeEnabled", Boolean.TRUE).putParameter("prompt", "您已购买成功，重启应用或登录\n帐号即可看到已购内容"));
            }
        } catch (Exception e) {
        }
    }

}
