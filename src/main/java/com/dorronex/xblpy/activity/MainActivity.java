/*
 * Hosts a set of test buttons, each wired in initEvent to one app feature: permission checks,
 * WeChat login and payment, AMR recording and playback, a date picker, photo capture or picking
 * with clipping, and speech evaluation and recognition on a recorded file. Login, payment and
 * head-image results are not returned to the caller but arrive as local broadcasts, which the
 * single receiver registered in onCreate dispatches by action until onDestroy unregisters it. The
 * payment path keeps state across steps: the prepay broadcast stores bid and sends a PayReq, the
 * pay-result broadcast reports bid and opens the waiting popup, and the process-result broadcast
 * updates or closes it. The popup fields commonDialog and tv_prompt_info are non-null only while
 * it shows, and a delayed MSG_CANCEL_MODEL message on mHandler closes it with a fallback prompt if
 * it is still open.
 */
package com.dorronex.xblpy.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.mobstat.StatService;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.dorronex.xbl.activity.BaseActivity;
import com.dorronex.xbl.activity.Checkphoto;
import com.dorronex.xbl.activity.Clipimage;
import com.dorronex.xbl.dialog.DialogAdapter;
import com.dorronex.xbl.dialog.DialogFactory;
import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xbl.util.BaseUtils;
import com.dorronex.xbl.util.CheckNet;
import com.dorronex.xbl.util.LocalBroadcast;
import com.dorronex.xbl.voicerecognize.OnRecogListener;
import com.dorronex.xbl.voicerecognize.SpeechRecogHelper;
import com.dorronex.xbl.widget.picker.DatePickerDialog;
import com.dorronex.xbl.widget.picker.DateUtil;
import com.dorronex.xblpy.R;
import com.dorronex.xblpy.taisdk.TaiSpeech;
import com.dorronex.xblpy.util.AppConst;
import com.dorronex.xblpy.util.LogUtil;
import com.dorronex.xblpy.util.PermissionUtil;
import com.dorronex.xblpy.util.RecordManager;
import com.dorronex.xblpy.util.RequestUtil;
import com.dorronex.xblpy.util.SoundPool;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity implements Handler.Callback {
    /**
     * What code mHandler uses for the waiting-popup timeout. It is queued 21000 ms after the popup
     * opens and 11000 ms after order confirmation, and hideWaitingModel removes every pending
     * copy.
     */
    private static final int  MSG_CANCEL_MODEL          = 1;
    /**
     * Set in StartScore just before recognition starts. Each recognizer callback subtracts it from
     * the current time to log the elapsed milliseconds.
     */
    private              long startRecogTick            = 0;

    /**
     * Label inside the waiting popup. Null means no popup is showing, and changeLableText relies
     * on that to decide whether to create one.
     */
    private TextView       tv_prompt_info;

    /**
     * Full-screen waiting popup. It is non-null only between showWaitingModel and
     * hideWaitingModel, and the timeout handler checks it to see whether the popup is still up.
     */
    private PopupWindow commonDialog;
    /**
     * Order id from the prepay broadcast, kept so the later pay-result broadcast can report it
     * through RequestUtil.reportPayStatus.
     */
    private String bid = "";
    private ImageView iv_portrait;
    /**
     * Destination of the clipped head image. Both photo branches of onActivityResult set it, and
     * setBabyHead decodes from it.
     */
    private String outputpath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The handler's callback is this activity. Its handleMessage returns false, so messages
        // sent to it fall through to the plain Handler's empty default handling.
        BaseConst.initialize(this, new Handler(this));

        iv_portrait=findViewById(R.id.iv_portrait);
        initEvent();

        // All five actions go to one receiver, which compares intent.getAction() against these
        // exact strings, so a name changed here must also change there.
        LocalBroadcast.getLocalBroadcast(this).registerReceivers(
                new String[]{
                        "RECEIVE_LOGIN_WEIXIN",
                        "ACTION_RECEIVE_WXPAYINFO",
                        "ACTION_WXPAY_RESULT",
                        "ACTION_PAYPROCESS_RESULT",
                        "RECEIVE_CLIP_HEADIMG"
                },
                broadcastReceiver);
    }


    private void initEvent() {
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recognizes the test.amr file written by the record button. The empty argument is
                // not read by StartScore.
                StartScore("");
            }
        });


        findViewById(R.id.btn_check_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so denied permissions from an earlier click are not requested again.
                mPermissionList.clear();
                boolean needRationale = false;
                for (int i = 0; i < permissions.length; i++) {
                    if (ContextCompat.checkSelfPermission(MainActivity.this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        mPermissionList.add(permissions[i]);

                        // Latches to true at the first missing permission for which the system
                        // would show a rationale. Later permissions skip the query.
                        if (!needRationale) {
                            needRationale = ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                                    permissions[i]);
                        }
                    }
                }
                if (mPermissionList.isEmpty()) {
                    Toast.makeText(MainActivity.this, "全部权限均已授予!", Toast.LENGTH_LONG).show();
                } else {
                    if (needRationale) {
                        Toast.makeText(MainActivity.this, "有权限需要手动设置!", Toast.LENGTH_LONG).show();
                    }
                    // Request code 1 is the only code onRequestPermissionsResult reacts to.
                    ActivityCompat.requestPermissions(MainActivity.this, mPermissionList.toArray(new String[0]), 1);
                }
            }
        });

        findViewById(R.id.btn_login_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWeixinLogin();
            }
        });

        findViewById(R.id.btn_login_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, WechatScanLogin.class));
            }
        });

        findViewById(R.id.btn_wx_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A result of 0 from checkNet stops here, before any prepay request is made.
                if (CheckNet.checkNet(MainActivity.this) == 0) {
                    Toast.makeText(MainActivity.this, "当前网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    if (BaseUtils.isWeixinInstalled(MainActivity.this)) {
                        if (BaseUtils.isWXAppSupportPay(MainActivity.this)) {
                            // Asks for prepay data. The receiver's ACTION_RECEIVE_WXPAYINFO branch
                            // turns those fields into a PayReq and hands it to WeChat.
                            RequestUtil.obtainPrepayinfo(MainActivity.this, 101011, new org.json.JSONObject());
                        } else {
                            Toast.makeText(MainActivity.this, "当前版本微信不支持支付功能，请使用扫码支付", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "您没有安装微信，请使用扫码支付", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
            }
        });

        findViewById(R.id.btn_wxscan_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, WechatScanPay.class));
            }
        });

        findViewById(R.id.btn_record_amr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button recordAMRBtn = (Button)v;
                if (recordAMRBtn != null) {
                    // Sample rate and path are set again on every click, both to start and to
                    // stop. The 8000 Hz rate matches the rate StartScore gives the recognizer for
                    // this same file.
                    RecordManager.getInstance().setSampleRate(8000).setOutputPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test.amr");
                    // The button's tag holds the toggle state. Null means idle, and 0 means
                    // recording, so the next click stops.
                    if (recordAMRBtn.getTag() == null) {
                        recordAMRBtn.setTag(0);
                        recordAMRBtn.setText("停止录音");
                        RecordManager.getInstance().startRecorder();
                    } else {
                        recordAMRBtn.setTag(null);
                        recordAMRBtn.setText("开始录音");
                        RecordManager.getInstance().stopRecorder();
                    }
                }
            }
        });

        findViewById(R.id.btn_play_amr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the file the record button writes.
                SoundPool.play(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test.amr");
            }
        });

        findViewById(R.id.btn_select_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A birthday of "1970-01-01" counts as unset, like null or empty, so the picker
                // opens on today's date instead.
                if (!TextUtils.isEmpty(birthday) && !birthday.equals("1970-01-01")) {
                    showDateDialog(DateUtil.getDateForString(birthday));
                } else {
                    showDateDialog(DateUtil.getDateForString(BaseUtils.getCurrDateStr()));
                }
            }
        });

        findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is the capture time to the second, so shots in the same second share a
                // file; the CODE_FOR_TAKE_PIC case in onActivityResult hands this same path to the clipper.
                dcimJpgpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + BaseUtils.getFormatter("yyyyMMddHHmmss").format(new Date()) + ".jpg";
                BaseUtils.takePhoto(MainActivity.this, dcimJpgpath);
            }
        });

        findViewById(R.id.btn_check_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CODE_FOR_PICK_PIC routes the chosen file's "path" extra to the clipping branch in
                // onActivityResult.
                startActivityForResult(new Intent(MainActivity.this, Checkphoto.class), BaseConst.CODE_FOR_PICK_PIC);
            }
        });

        findViewById(R.id.btn_req_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendOpenRecordPermission();
            }
        });

        findViewById(R.id.btn_tai_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendStartRecord("小伴龙", 1, 1);
            }
        });

        findViewById(R.id.btn_tai_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEndRecord();
            }
        });
    }

    public void sendOpenRecordPermission() {
        // A third value, -1, means the permission is missing and no rationale would be shown. That
        // case gets a toast instead of a system request.
        int permissionGranted = 0;//0代表可以进行下一步,1代表需要弹出权限页面
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mPermissionList.clear();

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // shouldShowRequestPermissionRationale is true only after an earlier denial
                    // that did not block further requests. Only then is the system dialog
                    // requested here.
                    permissionGranted = ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.RECORD_AUDIO) ? 1 : -1;
                    mPermissionList.add(Manifest.permission.RECORD_AUDIO);
                }

                if (!mPermissionList.isEmpty()) {
                    // Status "0" is reported whenever the permission is missing, before either the
                    // request or the toast.
                    responseRecordStatus("0");

                    if (permissionGranted == 1) {
                        // Request code 101 is not handled in onRequestPermissionsResult, so the
                        // user's answer is not observed here.
                        ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[0]), 101);
                    } else {
                        Toast.makeText(MainActivity.this, "请先打开录音权限!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    responseRecordStatus("1");
                }
            } else {
                // Before Android 6 permissions are granted at install, so the status is "1"
                // without a check.
                responseRecordStatus("1");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during the check is reported as not granted.
            responseRecordStatus("0");
        }
    }

    /**
     * Only writes the status to the log.
     */
    private void responseRecordStatus(String status) {
        LogUtil.i("XBLPY_BASE", "xbl log status:" + status);
    }

    public void sendStartRecord(String inputWords, int langType, int speechType) {
        // Both statics are set before the UI-thread hop, so other code reading AppConst sees the
        // new words and a cleared callback flag as soon as this returns.
        AppConst.isSoundCallback = false;
        AppConst.inputWords = inputWords;
        // The permission check, the toast and the engine start all run on the UI thread. When the
        // caller is already on it, the runnable runs at once.
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if (!PermissionUtil.hasRecordPermission(MainActivity.this)) {
                    PermissionUtil.sendApplyRecord(MainActivity.this);
                    Toast.makeText(MainActivity.this, "请先打开录音权限!", Toast.LENGTH_LONG).show();
                    return;
                }
                // The three parameters are captured by the runnable unchanged.
                TaiSpeech.getInstance().startEvaluating(inputWords, langType, speechType);
            }
        });
    }

    public void sendEndRecord() {
        TaiSpeech.getInstance().stopEvaluate();
    }

    private void showDateDialog(List<Integer> list) {
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(this);
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] date) {
                // Month and day are padded to two digits, so {2015, 3, 7} becomes "2015-03-07",
                // while birthdayZH keeps them unpadded as "2015年3月7日".
                birthday = date[0]
                        + "-" + (date[1] > 9 ? date[1] : ("0" + date[1]))
                        + "-" + (date[2] > 9 ? date[2] : ("0" + date[2]));
                birthdayZH = date[0] + "年" + date[1] + "月" + date[2] + "日";
                Toast.makeText(MainActivity.this, birthday, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
            }
        }).setSelectYear(list.get(0) - 1).setSelectMonth(list.get(1) - 1).setSelectDay(list.get(2) - 1);

        // The upper limits are today's year, month and day. getToday is parsed once for each of
        // month and day.
        builder.setMaxYear(DateUtil.getYear());
        builder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
        builder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));
        DatePickerDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Set true once a PayReq is sent and false on every pay result. weixinAppLeaveTick records
     * when that result arrived.
     */
    private boolean weixinAppVisited = false;
    private long weixinAppLeaveTick = 0;
    /**
     * Null until a date is picked. The select-date button handles null through TextUtils.isEmpty.
     */
    private String birthday;
    private String birthdayZH;
    private void startWeixinLogin() {
        // Without WeChat the user is pointed to scan login and no login call is made.
        if(!BaseUtils.isWeixinInstalled(this)) {
            Toast.makeText(this, "未安装微信，请使用微信扫码登录", Toast.LENGTH_SHORT).show();
            return;
        }

        BaseUtils.startWeixinLogin(this, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1, from the check-permission button, is examined. The loop stops at
        // the first denied permission and shows a toast only if a rationale would be shown for it.
        if (requestCode == 1) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                            permissions[i]);
                    if (showRationale) {
                        Toast.makeText(this, "aaa!", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so broadcasts stop reaching a destroyed activity.
        LocalBroadcast.getLocalBroadcast(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    public void StartScore(String path) {
        // Recognition uses 8000 Hz, the rate the record button sets for test.amr.
        SpeechRecogHelper.initRecognizer(8000, new OnRecogListener() {
            @Override
            public void onRecogSuccess(String result, final String chineseResult) {
                System.out.println("fyb onRecogSuccess cost time:"
                        + (System.currentTimeMillis() - startRecogTick) + ",result:" + chineseResult);
                // The toast is posted through runOnUiThread so it shows on the UI thread whatever
                // thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, chineseResult, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onRecogFail(int code, String source) {
                System.out.println("fyb onRecogFail cost time:"
                        + (System.currentTimeMillis() - startRecogTick) + "rst:" + code + ",source:" + source);
            }

            @Override
            public void onRecogFatal(int code, String source) {
                System.out.println("fyb onRecogFatal cost time:"
                        + (System.currentTimeMillis() - startRecogTick) + "rst:" + code + ",source:" + source);
            }
        });
        // Taken after initRecognizer, so the logged times cover queueing and recognition only.
        startRecogTick = System.currentTimeMillis();
        SpeechRecogHelper.queueWaitSound(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test.amr");
        SpeechRecogHelper.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false hands the message on to Handler's default handling.
        return false;
    }

    /**
     * Checked in order by the check-permission button. Any of them that is missing is requested
     * together with code 1.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * Shared by the check-permission button and sendOpenRecordPermission. Each clears it before
     * filling it.
     */
    List<String> mPermissionList = new ArrayList<>();

    /**
     * Written when a photo is taken and read in the CODE_FOR_TAKE_PIC branch. It stays empty if no
     * photo was taken in this activity instance.
     */
    private String dcimJpgpath = "";

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case BaseConst.CODE_FOR_TAKE_PIC:
                try {
                    if (resultCode == RESULT_OK) {
                        // Both photo branches clip into the same babyhead.jpg, so each new clip
                        // replaces the previous one.
                        outputpath = BaseConst.MENU_INFO_DIRECTORY + "babyhead.jpg";
                        BaseUtils.startClipimgActivity(this, dcimJpgpath, outputpath);
                    }
                } catch (Exception e) {
                }
                break;
            case BaseConst.CODE_FOR_PICK_PIC:
                try {
                    // A missing intent or an empty "path" extra leaves outputpath and the portrait
                    // untouched.
                    if(resultCode == RESULT_OK && data != null) {
                        String choosePath = data.getStringExtra("path");
                        if (!TextUtils.isEmpty(choosePath)) {
                            outputpath = BaseConst.MENU_INFO_DIRECTORY + "babyhead.jpg";
                            // The clip is forced to a 1:1 aspect ratio.
                            Clipimage.prepare().aspectX(1).aspectY(1).inputPath(choosePath).outputPath(outputpath).start(this);
                        }
                    }
                } catch (Exception e) {
                }
                break;
        }
    }


    /**
     * Decodes outputpath and uses it as the portrait background only if the file exists, the
     * decode succeeds and the view has layout parameters. Otherwise, or on any exception, the
     * portrait stays as it was.
     */
    private void setBabyHead(boolean showWaiting) {
        try {
            if(BaseUtils.isFileExist(outputpath, false)) {
                if(iv_portrait != null) {

                    Bitmap bitmap = BitmapFactory.decodeFile(outputpath);
                    if(bitmap != null) {
                        if(iv_portrait.getLayoutParams() != null) {
                            iv_portrait.setBackgroundDrawable(new BitmapDrawable(bitmap	));
                        }
                    }
                }

            }
        } catch (Exception e) {
        }
    }


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("RECEIVE_LOGIN_WEIXIN")) {
                // A missing RESULT extra defaults to 2 and is handled as a failure. Failure codes
                // other than the four listed show no message.
                int res = intent.getIntExtra("RESULT", 2);
                if (res == 1) {
                    Toast.makeText(MainActivity.this, "登录成功~~~,name:" + intent.getStringExtra("name"), Toast.LENGTH_SHORT).show();
                } else if (res == 2 || res == 3) {
                    String errMsg = intent.getStringExtra("FAILMSG");
                    int errCode = intent.getIntExtra("FAILCODE", 0);
                    if (errCode == 1284) {
                        Toast.makeText(MainActivity.this, "帐号或密码有误，请重新填写", Toast.LENGTH_SHORT).show();
                    } else if (errCode == 1285) {
                        Toast.makeText(MainActivity.this, "帐号已登录超过5个设备", Toast.LENGTH_SHORT).show();
                    } else if(errCode == 1282) {
                        Toast.makeText(MainActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                    } else if(errCode == 1283) {
                        Toast.makeText(MainActivity.this, "验证码过期", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (action.equals("ACTION_RECEIVE_WXPAYINFO")) {
                int res = intent.getIntExtra("RESULT", 2);
                if (res == 1) {
                    String partnerId = intent.getStringExtra("partnerid");
                    // bid is stored before the emptiness check, so even an incomplete broadcast
                    // replaces the previous order id.
                    bid = intent.getStringExtra("bid");
                    if (TextUtils.isEmpty(partnerId) || TextUtils.isEmpty(bid)) {
                        return;
                    }

                    PayReq request = new PayReq();
                    request.appId = BaseConst.WEIXIN_APPID;
                    request.partnerId = partnerId;
                    request.prepayId = intent.getStringExtra("prepayid");
                    request.nonceStr = intent.getStringExtra("noncestr");
                    request.timeStamp = intent.getStringExtra("timestamp");
                    request.packageValue = intent.getStringExtra("package");
                    request.sign = intent.getStringExtra("sign");
                    request.extData = "app data";
                    // setToast keeps this toast in a field so the failure and result branches can
                    // cancel it.
                    setToast(MainActivity.this, "正在支付中……");
                    final IWXAPI msgApi = BaseUtils.getWXApi(MainActivity.this);
                    // With no API instance the method returns, leaving weixinAppVisited false and
                    // the "paying" toast showing.
                    if(msgApi == null) {
                        return;
                    }

                    msgApi.sendReq(request);
                    // Set only after sendReq has been called.
                    weixinAppVisited = true;
                } else if (res == 2) {
                    String msg = intent.getStringExtra("REASON");

                    weixinAppVisited = false;
                    // Both failure branches clear the visited flag, record the time and cancel the
                    // "paying" toast.
                    weixinAppLeaveTick = System.currentTimeMillis();
                    Toast.makeText(MainActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
                    if(toast != null) {
                        toast.cancel();
                    }
                } else if (res == 3) {
                    Toast.makeText(MainActivity.this, "网络不给力啊，请稍后再试~", Toast.LENGTH_SHORT).show();
                    weixinAppVisited = false;
                    weixinAppLeaveTick = System.currentTimeMillis();
                    if(toast != null) {
                        toast.cancel();
                    }
                }
            }
            else if(action.equals("ACTION_WXPAY_RESULT")) {
                // As in the other branches, a missing RESULT defaults to 2, which counts as not
                // completed.
                int res = intent.getIntExtra("RESULT", 2);
                LogUtil.i("XBLPY_PAY", "ACTION_WXPAY_RESULT--->set weixinAppVisited=false,result:" + res);
                if(res == 1) {
                    weixinAppVisited = false;
                    weixinAppLeaveTick = System.currentTimeMillis();
                    if(toast != null) {
                        toast.cancel();
                    }

                    // Reports the bid stored at the prepay step. showWaitingModel then queues the
                    // 21 s timeout.
                    RequestUtil.reportPayStatus(MainActivity.this, bid);
                    StatService.onEvent(MainActivity.this, "showneedbuy", "paycomplete");
                    showWaitingModel("支付完成,正在确认订单……");
                }
                else if (res == 2 || res == 3) {
                    LogUtil.i("XBLPY_PAY", "ACTION_PAY_FAILURE--->set weixinAppVisited=false");

                    weixinAppVisited = false;
                    weixinAppLeaveTick = System.currentTimeMillis();
                    Toast.makeText(MainActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();

                    if(toast != null) {
                        toast.cancel();
                    }
                    StatService.onEvent(MainActivity.this, "showneedbuy", "paycancel");
                }
            }
            else if(action.equals("ACTION_PAYPROCESS_RESULT")) {
                int res = intent.getIntExtra("RESULT", 2);
                LogUtil.i("XBLPY_PAY", "ACTION_PAYPROCESS_RESULT--->result:" + res);
                if(res == 1) {
                    String eventMsg = "订单已确认,正在为您刷新购买信息……";

                    // This creates the popup if none is showing. The 11000 ms message is queued
                    // next to any pending 21 s one. For example, with payment at t=0 and
                    // confirmation at t=5000, the first message fires at t=16000, removes the
                    // other and shows the fallback.
                    changeLableText(eventMsg);
                    mHandler.sendEmptyMessageDelayed(MSG_CANCEL_MODEL, 11000);

                    AppConst.isPaySuccessOnce = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 500);

                    StatService.onEvent(MainActivity.this, "showneedbuy", "orderFirmSucc");
                } else if(res == 2 || res == 3) {
                    LogUtil.i("XBLPY_PAY", "ACTION_PAYSTATUS_FAILURE--->");
                    // Scan payments skip the prompt dialog. Only the popup is closed and the event
                    // logged.
                    boolean isScanCode = intent.getBooleanExtra("isScan", false);
                    // Closes the popup and drops any pending timeout, so the fallback dialog
                    // cannot follow.
                    hideWaitingModel();
                    if(!isScanCode) {
                        DialogFactory.showSimplePromptDialog(MainActivity.this, new DialogAdapter() {
                        }.putParameter("hideOneButton", true)
                                .putParameter("leftCommand", "知道了")
                                .putParameter("closeEnabled", true)
                                .putParameter("prompt", "如果您已扣款，请稍作等待，数据\n同步后为您自动开通"));
                    }
                    StatService.onEvent(MainActivity.this, "showneedbuy", "orderFirmFail");
                }
            }
            else if(action.equals("RECEIVE_CLIP_HEADIMG")) {
                // Loads the head image from outputpath as set by the last photo branch.
                setBabyHead(true);
            }
        }
    };

    /**
     * Created during field initialization, so it is bound to the looper of the thread that
     * constructs the activity.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_CANCEL_MODEL:
                    LogUtil.i("XBLPY_PAY", "MSG_CANCEL_MODEL--->1");
                    // Removes any other queued timeout, so a second message cannot show the
                    // fallback dialog twice.
                    mHandler.removeMessages(MSG_CANCEL_MODEL);
                    if(commonDialog != null) {
                        LogUtil.i("XBLPY_PAY", "MSG_CANCEL_MODEL--->2");

                        // Runs only while the popup is still up. If hideWaitingModel already ran,
                        // nothing is shown.
                        failedEjObtain();
                    }

                    break;
            }
        };
    };

    private void failedEjObtain() {
        try {
            hideWaitingModel();
            // Checked after hiding, so the popup is still dismissed, but no new dialog is attached
            // to a finishing activity.
            if(isDestroyed() || isFinishing()) {
                return;
            }

            DialogFactory.showSimplePromptDialog(MainActivity.this, new DialogAdapter() {
            }.putParameter("hideOneButton", true)
                    .putParameter("leftCommand", "知道了")
                    .putParameter("closeEnabled", true)
                    .putParameter("prompt", "您已购买成功，重启应用或登录\n帐号即可看到已购内容"));

        } catch (Exception e) {
        }
    }


    private Toast toast = null;
    private void setToast(Context context, String msg) {
        // Replaces the stored toast on each call. An earlier toast is no longer reachable for the
        // cancel calls.
        toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        // The cast expects the default toast layout to be a LinearLayout.
        LinearLayout view = (LinearLayout) toast.getView();
        // Text toasts have no view on Android 11+ (target SDK 30+): shown plain.
        if (view == null) { toast.show(); return; }
        // Padding is in raw pixels. The text size is 50 pixels scaled by BaseConst.X_DENSITY.
        view.setPadding(50, 30, 50, 30);
        view.setBackgroundResource(R.color.transparent);
        TextView message = view.findViewById(android.R.id.message);
        if (message != null) {
            message.setTextColor(Color.parseColor("#000000"));
            message.setGravity(Gravity.CENTER);
            message.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50 * BaseConst.X_DENSITY);
        }
        toast.show();
    }

    private void showWaitingModel(String eventMsg) {
        try {
            // Called first so only one popup and one timeout exist at a time.
            hideWaitingModel();

            View msgView = LayoutInflater.from(this).inflate(R.layout.dialog_background_process2, null);
            // Full-screen and focusable, so the popup takes touches away from the activity while
            // it shows.
            commonDialog = new PopupWindow(msgView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            commonDialog.setContentView(msgView);
            commonDialog.setFocusable(true);
            commonDialog.setTouchable(true);
            commonDialog.update();
            commonDialog.showAtLocation(msgView, Gravity.NO_GRAVITY, 0, 0);

            //创建进度dialog
            View rl_dialog_content = msgView.findViewById(R.id.rl_dialog_content);
            tv_prompt_info = msgView.findViewById(R.id.tv_prompt_info);
            View pb_waiting = msgView.findViewById(R.id.pb_waiting);
            View viewAboveButton = msgView.findViewById(R.id.view_above_button);
            View viewBelowButton = msgView.findViewById(R.id.view_below_button);
            viewAboveButton.setBackgroundColor(Color.TRANSPARENT);
            viewBelowButton.setBackgroundColor(Color.TRANSPARENT);

            tv_prompt_info.getPaint().setFakeBoldText(true);
            tv_prompt_info.setText(eventMsg);

            BaseUtils.scalParamFix(rl_dialog_content, 63);
            BaseUtils.scalParamFix(pb_waiting, 63);
            BaseUtils.scalParamFix(tv_prompt_info, 63);

            // If the popup is still up after 21 s, the handler closes it and shows the fallback
            // prompt.
            mHandler.sendEmptyMessageDelayed(MSG_CANCEL_MODEL, 21000);
        } catch (Exception e) {
        }
    }

    private void changeLableText(String labelText) {
        // A null label means no popup, so one is created, along with its 21 s timeout.
        if(tv_prompt_info == null) {
            showWaitingModel(labelText);
        }
        else {
            tv_prompt_info.setText(labelText);
        }
    }

    private void hideWaitingModel() {
        try {
            // Removed even when no popup exists, so a stale timeout cannot fire later.
            mHandler.removeMessages(MSG_CANCEL_MODEL);
            if(commonDialog != null) {
                commonDialog.dismiss();
                // Both fields are cleared so changeLableText and the timeout handler see that no
                // popup remains.
                tv_prompt_info = null;
                commonDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Static, so it returns its fixed text without needing an activity instance.
     */
    public static String GetInformation() {
        return "This is a Plugin's content!";
    }

}
