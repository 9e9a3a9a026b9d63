package com.dorronex.xblpy;

import static com.unity3d.player.UnityPlayer.UnitySendMessage;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.baidu.mobstat.StatService;
import com.unity3d.player.UnityPlayer;
import com.norvomex.main.basiclibrary.InitListener;
import com.norvomex.main.basiclibrary.XmLoginListener;
import com.dorronex.xbl.activity.Clipimage;
import com.dorronex.xbl.activity.PrivacyActivity;
import com.dorronex.xbl.dialog.DialogAdapter;
import com.dorronex.xbl.dialog.DialogFactory;
import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xbl.util.BaseUtils;
import com.dorronex.xbl.util.LocalBroadcast;
import com.dorronex.xbl.voicerecognize.OnRecogListener;
import com.dorronex.xbl.voicerecognize.SpeechRecogHelper;
import com.dorronex.xbl.widget.picker.DatePickerDialog;
import com.dorronex.xbl.widget.picker.DateUtil;
import com.dorronex.xblpy.activity.SettingWebViewActivity;
import com.dorronex.xblpy.activity.ShoppingWebviewH;
import com.dorronex.xblpy.activity.ShoppingWebviewV;
import com.dorronex.xblpy.activity.TransScreen;
import com.dorronex.xblpy.activity.WechatScanLogin;
import com.dorronex.xblpy.consistent.NotifyPushUtil;
import com.dorronex.xblpy.oaid.OAIDManager;
import com.dorronex.xblpy.payment.PaymentManager;
import com.dorronex.xblpy.payment.listener.CallBackListener;
import com.dorronex.xblpy.push.HonorPushHelper;
import com.dorronex.xblpy.taisdk.TaiSpeech;
import com.dorronex.xblpy.util.AppConst;
import com.dorronex.xblpy.util.LogReport;
import com.dorronex.xblpy.util.LogUtil;
import com.dorronex.xblpy.util.PermissionUtil;
import com.dorronex.xblpy.util.RecordManager;
import com.dorronex.xblpy.util.RequestUtil;
import com.dorronex.xblpy.util.Settings;
import com.dorronex.xblpy.util.ThreadPoolUtil;
import com.dorronex.xblpy.util.Utils;
import com.dorronex.xblsdkapp.PopularizeActivity;
import com.dorronex.xblsdkapp.PopularizeHActivity;
import com.dorronex.xblsdkapp.util.BaseUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRecogListener so SpeechRecogHelper results arrive in onRecogSuccess/Fail/Fatal, and
 * Handler.Callback so every message sent to mainHandler is handled in handleMessage.
 */
public class UnityPlayerActivity extends Activity implements OnRecogListener, Handler.Callback

{
	/**
	 * Posted by both start-record paths, 8 s for speechType 0 and 11 s for any other type; when it
	 * is handled, handleMessage sends Unity a result with resultCode 0.
	 */
	private static final int MSG_RECORD_TIMEOUT = 201;
	/**
	 * Sent once from onCreate with a 2500 ms delay, so that handleMessage calls
	 * RequestUtil.obtainBaseConfig.
	 */
	private static final int WHAT_GET_CONFIG = 202;

   // 待授予权限
    private static Runnable cameraTask;
    /**
     * Static job built by createRecordTask while a microphone request is pending;
     * onRequestPermissionsResult runs it on ThreadPoolUtil after a grant. sendStartRecord sets it
     * to null at the start of each call, so an old job is not replayed for that call.
     */
    private static Runnable recordTask;
    Bitmap bitmap;
	private String TestHost = "";
	/**
	 * Set in onCreate and read by the static helpers (execOnUiThread,
	 * applyCameraPermissionWithDialog, applyRecordPermissionWithDialog) and by some instance
	 * methods. Nothing in this class clears it, so it keeps pointing at the last activity created.
	 */
	public  static UnityPlayerActivity instance;
	/**
	 * Built in onCreate on the main thread, so the messages and runnables it carries run on the
	 * main looper; BaseConst.initialize receives the same handler.
	 */
	public  Handler mainHandler;
	/**
	 * Makes sendGetRecord call SpeechRecogHelper.initRecognizer only on the first call.
	 */
	private boolean isRecogInit = false;
	/**
	 * Reset to -1 by sendStartRecord. showRecordOrCameraPermissionGuide reads it to set the dialog
	 * stay time, and on dismiss it sends "0" for the microphone only while the value is above
	 * zero.
	 */
	private static int checkSoundTimeoutSeconds = -1;// 麦克风权限请求弹窗显示时长
    /**
     * Output path given to MicrophoneStartRecord; sendGetRecord queues this same file for
     * recognition, so a recording must start before recognition is asked for.
     */
    private String amrPath = "";
	/**
	 * Shared scratch list; sendApplyCamera and sendApplyRecord each clear it before they fill it.
	 */
	List<String> mPermissionList = new ArrayList<>();
    /**
     * The three permissions sendApplyCamera checks one by one.
     */
    String[] photoPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
	/**
	 * Created lazily by takePhoto or by the gallery result. The pattern stops at seconds, so two
	 * pictures taken in the same second get the same file name.
	 */
	private SimpleDateFormat mSimpleDateFormat = null;
	/**
	 * Holds the date sent by sendOpenClock, then the picked date in yyyy-MM-dd form, which
	 * responseOpenClock passes to Unity.
	 */
	private String birthday;
	private String birthdayZH;
	/**
	 * Output path for the current picture. takePhoto and the gallery result set it, and
	 * onActivityResult later reads it to open TransScreen, so it must keep its value while the
	 * external camera or picker activity is in front.
	 */
	private String dcimJpgpath;
	/**
	 * Built on the first showDateDialog call; its date listener is kept and reused for every later
	 * dialog.
	 */
	private DatePickerDialog.Builder mDatePickerBuilder;
	/**
	 * Set when the user takes the settings button in the microphone guide dialog.
	 */
	private boolean isJumpRecordSetting = false; // 跳转系统设置 for  获取麦克风权限
	/**
	 * Fetched from the system on first use in muteAudio.
	 */
	private AudioManager am = null;//音频焦点
	/**
	 * Full-screen image added above the Unity view. onPause and onStop show it, and maskAnim fades
	 * it out after every resume except the first.
	 */
	ImageView maskView;// 覆盖在unity画面上的遮罩
    /**
     * Set by parseDeepLink for a matching link; getUriDeepLink hands it out once and then clears
     * it.
     */
    private Uri uriDeepLink = null;

	/**
	 * Only logs changes. requestAudioFocus in muteAudio needs a listener object.
	 */
	private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			LogUtil.i("XBLPY_BASE","UnityPlayerActivity onAudioFocusChange--->focusChange:"+focusChange);
		}
	};

	/**
	 * Last dialog created by showDateDialog; it is checked so that a call made while it is showing
	 * does not open a second one.
	 */
	private Dialog dateDialog = null;
	/** unity Player */
	protected UnityPlayer mUnityPlayer;

	// Setup activity layout
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity onCreate--->begin!");
		super.onCreate(savedInstanceState);
		// Published first, so the SDK setup and the callbacks started below can reach this
		// activity through instance.
		instance = this;
		// The mask starts hidden; it is only shown from onPause or onStop.
		maskView = new ImageView(this);
		maskView.setImageResource(R.drawable.bg_main);
		maskView.setScaleType(ImageView.ScaleType.FIT_XY);
		maskView.setVisibility(View.GONE);

		// mainHandler must exist before BaseConst.initialize receives it and before the delayed
		// WHAT_GET_CONFIG message below is sent.
		BaseConst.initialize(this,mainHandler=new Handler(this));
		mUnityPlayer = new UnityPlayerNew(this);
        // A plain FrameLayout is the content root. addPermissionTipsContainer relies on the first
        // child of android.R.id.content being a FrameLayout so it can add its overlay there.
        FrameLayout contain_layout = new FrameLayout(this);
		setContentView(contain_layout);
        contain_layout.addView(mUnityPlayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Added after the player, so it draws on top of the Unity view.
        contain_layout.addView(maskView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		mUnityPlayer.requestFocus();
		// All five actions are handled in broadcastReceiver, which onDestroy unregisters.
		final String[] RECEIVER_ACTIONS = new String[] {"RECEIVE_LOGIN_WEIXIN","RECEIVE_CLIP_HEADIMG",
				"RECEIVE_CHECK_PHOTO","RECEIVE_PRIVACY_FINISH","RECEIVE_EXIT_APP"};
		LocalBroadcast.getLocalBroadcast(this).registerReceivers(RECEIVER_ACTIONS, broadcastReceiver);

		// 统计 进入点击
		NotifyPushUtil.reportNotifyShowTj(instance);
		NotifyPushUtil.reportNotifyClickTj(instance);
		LogReport.statLastApp();

		// 2.5秒后拉取基础配置
		mainHandler.sendEmptyMessageDelayed(WHAT_GET_CONFIG,2500);

		Utils.setNotChView(instance);
        Utils.setWindowFlags(instance);
		AppConst.initScreenSize(this);

		// Requests transient audio focus at start; onResume requests it again each time.
		muteAudio(true);
		Utils.initHonorSdk(this);
		MyApplication.INSTANCE.initXiaomiSdk(this);
		HonorPushHelper.getPushToken();

		LogUtil.i("XBLPY_BASE","UnityPlayerActivity onCreate--->end!");

		// Adds the debug test buttons only when LogUtil.DEBUG is true.
		Test(this);
        if (LogUtil.DEBUG){
            LogUtil.i("XBLPY_PAY","oppo联运日志->isOppoChannel:"+Utils.isOppoChannel()+" BaseConst.BaiduMobAd_CHANNEL："+BaseConst.BaiduMobAd_CHANNEL);
        }

        // On the preload channel, Unity is told at once that this login is supported.
        if (Utils.isOppoPreloadChannel()){
            responseSupportOppoLogin();
        }

        // sendAppInfo returns without sending anything while
        // MyApplication.INSTANCE.isYinSiXieiRead() is false.
        sendAppInfo(); // 通知Unity当前应用信息-debug 或release
        // parseDeepLink is called only here, so a link delivered later through onNewIntent is not
        // parsed until an onCreate runs again, as it does after sendRestartApp.
        parseDeepLink();
	}

	/**
	 * Keeps a link only when both its scheme and its host equal the two literals; any other link
	 * is only logged.
	 */
	private void parseDeepLink(){
        Uri uri = getIntent().getData();
        if (uri == null || TextUtils.isEmpty(uri.getScheme())) {
            LogUtil.i("XBLPY_BASE","未收到uri");
            return;
        }
        LogUtil.i("XBLPY_BASE","收到uri："+uri);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if ("ybpysc".equals(scheme) && "pinyin.app.example".equals(host)) {
            // Stored for Unity to fetch once through getUriDeepLink.
            uriDeepLink = uri;
            // A query parameter that is missing becomes a null value in the map.
            String action = uri.getQueryParameter("action");
            String from = uri.getQueryParameter("from");
            Map<String, String> map = new HashMap<>();
            map.put("action",action);
            map.put("from",from);
            // The event is sent through reflection. If the class or method is absent, the
            // exception is only printed, and the link stays stored.
            try {
                Method sendEvent = Class.forName("com.norvomex.main.sdklibrary.umeng.UMInitSDKHelper")
                        .getMethod("sendEvent", Context.class, String.class,  Map.class);
                sendEvent.invoke(null,instance,"UriDeepLink",map);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns the stored link as a string and clears it, so a second call returns an empty string
     * until parseDeepLink stores a new one. It reads through instance, not this.
     */
    public String getUriDeepLink(){
        String out ="";
        if (instance.uriDeepLink == null) return out;
        out = instance.uriDeepLink.toString();
        instance.uriDeepLink = null;
        return out;
    }

    /**
     * Finishes this activity, starts a fresh copy of it in a new task with the given link as its
     * data, then ends the whole process. The new activity's onCreate parses the link. The launch
     * is requested from the application context before killProcess, which ends this process.
     */
    public void sendRestartApp(Uri uri) {
        finish();
        Intent myIntent = new Intent();
        if (uri!=null){
            myIntent.setData(uri);
        }
        myIntent.setClass(this, UnityPlayerActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(myIntent);
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.killBackgroundProcesses("com.dorronex.xblpy");
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

	private void checkPermission() {
	}

	/**
	 * Logs each pointer action. A MOVE with more than one pointer down and action index 0 is
	 * consumed here and never reaches super; every other event goes on to super.onTouchEvent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		int index = event.getActionIndex();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				LogUtil.i("XBLPY_BASE","UnityPlayerActivity onTouchEvent ACTION_DOWN: "+ event.getPointerId(0));
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				LogUtil.i("XBLPY_BASE","UnityPlayerActivity onTouchEvent ACTION_POINTER_DOWN Index: " + index+",ID:"+event.getPointerId(index));
				break;
			case MotionEvent.ACTION_MOVE:
				LogUtil.i("XBLPY_BASE","UnityPlayerActivity onTouchEvent ACTION_MOVE Index: " + index+",ID:"+event.getPointerId(index));
				if (event.getPointerCount() > 1 && index == 0) {
					return true;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				LogUtil.i("XBLPY_BASE","UnityPlayerActivity onTouchEvent ACTION_POINTER_UP Index: " + index+",ID:"+event.getPointerId(index));
				break;
			case MotionEvent.ACTION_UP:
				LogUtil.i("XBLPY_BASE","UnityPlayerActivity onTouchEvent ACTION_UP Index: " + index+",ID:"+event.getPointerId(index));
				break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * true requests transient focus on the music stream, and false abandons focus. The result is
	 * true only when the system answers AUDIOFOCUS_REQUEST_GRANTED.
	 */
	public boolean muteAudio(boolean bMute) {
		boolean result = false;

		if (am == null) {
			am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}

		if (bMute) {
			int res = am.requestAudioFocus(mOnAudioFocusChangeListener,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			result = (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		} else {
			int res = am.abandonAudioFocus(null);
			result = (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		}
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity muteAudio--->bMute:"+bMute+",result:"+result);
		return result;
	}

	/**
	 * Dispatches the five local broadcast actions registered in onCreate.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("RECEIVE_LOGIN_WEIXIN")) {
				// RESULT defaults to 2, so a missing extra is handled as a failure.
				int result=intent.getIntExtra("RESULT", 2);
				if (result==1)
				{
					Toast.makeText(UnityPlayerActivity.this,"登录成功~~~,name:"+intent.getStringExtra("name"), Toast.LENGTH_SHORT).show();
				} else if (result==2||result==3)
				{
					intent.getStringExtra("FAILMSG");
					// Each of the four known FAILCODE values shows its own toast. Any other code,
					// including the default 0, shows nothing.
					int errorcode = intent.getIntExtra("FAILCODE",0);
					if (errorcode == 1284)
					{
						Toast.makeText(UnityPlayerActivity.this,"帐号或密码有误，请重新填写", Toast.LENGTH_SHORT).show();
					}
					else if (errorcode == 1285)
					{
						Toast.makeText(UnityPlayerActivity.this,"帐号已登录超过5个设备", Toast.LENGTH_SHORT).show();
					}
					else if (errorcode == 1282)
					{
						Toast.makeText(UnityPlayerActivity.this,"验证码错误", Toast.LENGTH_SHORT).show();
					}
					else if (errorcode == 1283)
					{
						Toast.makeText(UnityPlayerActivity.this,"验证码过期", Toast.LENGTH_SHORT).show();
					}
				}
			} else if (action.equals("RECEIVE_CLIP_HEADIMG")) {
				// Reports to Unity the fixed head-image path under MENU_INFO_DIRECTORY.
				responsePhotograph(BaseConst.MENU_INFO_DIRECTORY+"babyhead.jpg");
			} else if (action.equals("RECEIVE_CHECK_PHOTO")) {
				String path = intent.getStringExtra("path");
				if (!TextUtils.isEmpty(path)) {
					String outFile = BaseConst.MENU_INFO_DIRECTORY+"babyhead.jpg";
					// Starts a 1:1 crop of the chosen image into the same fixed file that
					// RECEIVE_CLIP_HEADIMG reports. An empty or missing path does nothing.
					Clipimage.prepare().aspectX(1).aspectY(1).inputPath(path).outputPath(outFile).start(UnityPlayerActivity.this);
				}
			}else if (action.equals("RECEIVE_PRIVACY_FINISH")) {
				// Passes "1" to Unity through ClosePrivacyPolicy.
				ClosePrivacyPolicy("1");
			}else if (action.equals("RECEIVE_EXIT_APP")) {
				// Finishes and then ends the whole process.
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		};
	};

    /**
     * datelist holds year, month and day; each is passed to the builder minus one. The date
     * listener is attached only on the first call, and each later call reuses that builder.
     */
    private void showDateDialog(List<Integer> datelist) {

		if (mDatePickerBuilder == null) {
			mDatePickerBuilder = new DatePickerDialog.Builder(this);
			mDatePickerBuilder
					.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
				@Override
				public void onDateSelected(int[] date) {
					// Pads month and day to two digits; date {Y, 3, 12} gives "Y-03-12", which
					// then parses with the yyyy-MM-dd formatter below.
					birthday = date[0]+"-"+((date[1]>9) ? date[1] : ("0"+date[1]))+"-"
							+((date[2]>9) ? date[2] : ("0"+date[2]));

					// The Chinese-form text keeps month and day without padding.
					birthdayZH = date[0]+"年"+(date[1])+"月"+(date[2])+"日";

					// 选择日期不能大于当前日期
					try {
						// A date after the current time is replaced by today's date string, and
						// birthdayZH is rebuilt from it. A parse error is swallowed, and the
						// unchecked date is sent as it is.
						SimpleDateFormat dateFormat = BaseUtils.getFormatter("yyyy-MM-dd");
						Date selectedDate = dateFormat.parse(birthday);
						long selectedDateTs = selectedDate.getTime();
						long todayTs = System.currentTimeMillis();
						if (selectedDateTs > todayTs) {
							birthday = BaseUtils.getCurrDateStr();
							List<Integer> datelist = DateUtil.getDateForString(birthday);
							birthdayZH = datelist.get(0)+"年"+datelist.get(1)+"月"+datelist.get(2)+"日";
						}
					} catch (Exception e) {}
					// Sent to Unity for every selection, whether or not it was corrected.
					responseOpenClock(birthday);
				}

				@Override
				public void onCancel() {

				}
			});
        }

		// Skipped only while the previous dialog is still showing.
		if (dateDialog == null || !dateDialog.isShowing()) {
			mDatePickerBuilder.setSelectYear(datelist.get(0)-1).setSelectMonth(datelist.get(1)-1)
					.setSelectDay(datelist.get(2)-1);

			// Caps the picker at today's year, month and day.
			mDatePickerBuilder.setMaxYear(DateUtil.getYear());
			mDatePickerBuilder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
			mDatePickerBuilder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));

			// Each showing gets a new dialog from the shared builder.
			dateDialog = mDatePickerBuilder.create();
			dateDialog.show();
		}
	}

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    protected void onDestroy ()
	{
        // The receiver is unregistered before the player quits.
        LocalBroadcast.getLocalBroadcast(this).unregisterReceiver(broadcastReceiver);

        mUnityPlayer.quit();
    	super.onDestroy();
	}

	// Pause Unity
	protected void onPause()
	{
		// The mask covers the Unity view before the player is paused.
		maskView.setAlpha(1f);
		maskView.setVisibility(View.VISIBLE);
    	super.onPause();
    	mUnityPlayer.pause();
	}

	// Resume Unity
    @Override
	protected void onResume()
    {
        super.onResume();
		// Focus is requested again on every resume.
		muteAudio(true);
        mUnityPlayer.resume();

		// Posted to the player view's queue, so maskAnim runs after the resume calls above.
		mUnityPlayer.post(() -> {
			maskAnim();
		});
    }

	/**
	 * Makes maskAnim skip the fade on the first resume, when the mask is still hidden from
	 * onCreate.
	 */
	private boolean isFirstResume = true;

	/**
	 * On every resume after the first, shows the mask fully opaque, fades it from alpha 1 to 0.1
	 * over 1000 ms, and hides it when the animation ends.
	 */
	private void maskAnim(){
		if (!isFirstResume && maskView != null){
			maskView.setAlpha(1f);
			maskView.setVisibility(View.VISIBLE);
			AlphaAnimation animation = new AlphaAnimation(1f, 0.1f);
			animation.setAnimationListener(new AlphaAnimation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					//动画执行结束后隐藏该视图
					if (maskView != null) {
						maskView.setVisibility(View.GONE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			animation.setDuration(1000); // 设置动画持续时间，单位为毫秒
			// A factor of 2.0 keeps the fade slow at first and fast near its end.
			animation.setInterpolator(new AccelerateInterpolator(2.0f)); // 设置动画
			if (maskView != null) {
				maskView.startAnimation(animation);
			}
		}
		// Cleared after the first call, whether or not a fade ran.
		isFirstResume = false;
	}

    @Override
	protected void onStart()
    {
        super.onStart();
		mUnityPlayer.start();
    }

	// Stop Unity
    @Override
	protected void onStop()
    {
		// Like onPause, the mask covers the player before it stops.
		maskView.setAlpha(1f);
		maskView.setVisibility(View.VISIBLE);
		super.onStop();
		mUnityPlayer.stop();
	}

	/**
	 * Copies the decor view's drawing cache and drops the rows above the visible window frame.
	 * With a view 2400 pixels tall and a frame top of 80, the bitmap holds the 2320 rows below.
	 */
	private Bitmap captureActivityScreenshot(Activity activity) {
		// 获取根视图
		View rootView = activity.getWindow().getDecorView();
		// 设置视图是否支持绘制缓存
		rootView.setDrawingCacheEnabled(true);
		rootView.buildDrawingCache();
		// 获取包含状态栏的完整屏幕区域
		Rect onScreenRect = new Rect();
		rootView.getWindowVisibleDisplayFrame(onScreenRect);
		// 获取状态栏高度
		int statusBarHeight = onScreenRect.top;
		// 创建 bitmap 截图，裁剪掉状态栏区域
		Bitmap fullScreenshot = Bitmap.createBitmap(rootView.getDrawingCache(), 0, statusBarHeight, rootView.getWidth(), rootView.getHeight() - statusBarHeight);
		// 取消绘制缓存，释放资源
		rootView.setDrawingCacheEnabled(false);
		return fullScreenshot; // 返回裁剪后的截图
	}

    public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    /**
     * Only TRIM_MEMORY_RUNNING_CRITICAL reaches the player; other levels go to super only.
     */
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

	// Trigger Unity methods

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

	/**
	 * Only ACTION_MULTIPLE events go straight to the player; other events take the normal path
	 * into onKeyDown and onKeyUp below.
	 */
	public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
        {
            return  mUnityPlayer.injectEvent(event);
        }
		return super.dispatchKeyEvent(event);
    }

	/**
	 * Every key up goes to the player, whose return value decides whether it was consumed;
	 * super.onKeyUp is not called.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity onKeyDown--->keyCode:"+keyCode+",event:"+event);
		return mUnityPlayer.injectEvent(event);
	}

	/*API12*/ public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

	/**
	 * Builds one JSON object of device and build details and sends it to
	 * GameHelper.ResponseAppInfo, then flushes any pending go-to content. An exception at any step
	 * stops the rest and is only printed.
	 */
	public void sendAppInfo(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendAppInfo--->");
		try {
		    if (!MyApplication.INSTANCE.isYinSiXieiRead()) { // 未同意隐私协议前不发送
                return;
            }
			JSONObject _appInfo = new JSONObject();

			_appInfo.put("deviceId", "");

			//udid=androidId
			_appInfo.put("udid", BaseUtil.getAndroidId(this));

			//oaid
			_appInfo.put("oaid", OAIDManager.oaid);
			// An empty or null oaid sets OAIDManager.needLoginAgan.
			if (TextUtils.isEmpty(OAIDManager.oaid)) OAIDManager.needLoginAgan = true;

            _appInfo.put("hwTrackId", OAIDManager.trackIdJson);

			// 0 when LogUtil.DEBUG is true, 1 otherwise.
			_appInfo.put("debug", (LogUtil.DEBUG) ? 0 : 1);
			// 1 on API 23 and above, where runtime permissions apply.
			_appInfo.put("permission", (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? 1 : 0);
			_appInfo.put("wechat", 1);
			_appInfo.put("channel", BaseConst.BaiduMobAd_CHANNEL);
			// Available MB of the first AppConst.storageList entry, cut to an int; 0 when the list
			// is null or empty.
			_appInfo.put("freeSpace", (AppConst.storageList!=null && AppConst.storageList.size()>0) ? (int) AppConst.storageList.get(0).getDriveAvailableMB() : 0);

			// productid is sent only for channels whose name contains that text, with a null ID
			// turned into an empty string.
			if (BaseConst.BaiduMobAd_CHANNEL.contains("youxuepai")){
				String productid = BaseUtils.getProductID();
				productid = TextUtils.isEmpty(productid) ? "" : productid;
				_appInfo.put("productid", productid);
			}

			_appInfo.put("manufacturer", BaseUtils.getDeviceManufacturer().toLowerCase());
			UnitySendMessage("GameHelper", "ResponseAppInfo", _appInfo.toString());
			LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendAppInfo--->json:"+_appInfo.toString());

            // 有待跳转的内容时通知Unity跳转
            String goToContent = MyApplication.INSTANCE.getGoToContent();
            // The stored content is sent once and then cleared, so a later sendAppInfo does not
            // send it again.
            if (!TextUtils.isEmpty(goToContent)) {
                UnitySendMessage("GameHelper", "GotoContent", goToContent);
                MyApplication.INSTANCE.setGoToContent("");
            }
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 1 while RecordManager reports recording, 0 otherwise.
	 */
	public int ReponseMicrophoneRecordingState(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity ReponseMicrophoneRecordingState--->");
		return RecordManager.getInstance().isRecording()?1:0;
	}

	public float GetRecordVolume(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity GetRecordVolume--->");
		return RecordManager.getInstance().getdB();
	}

	/**
	 * A uid that is not a number is printed and ignored, and the stored uid stays unchanged.
	 */
	public void sendUID(String uid){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendUID--->uid:"+uid);
		try {
			int userId = Integer.parseInt(uid);
			MyApplication.INSTANCE.setUid(userId);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same rule as sendUID: a gender that is not a number leaves Settings.gender as it was.
	 */
	public void sendGender(String gender){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendGender--->gender:"+gender);
		try {
			Settings.gender = Integer.parseInt(gender);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens no page; it tells Unity ClosePrivacyPolicy with "1" right away.
	 */
	public void OpenvPrivacyPolicy(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity OpenvPrivacyPolicy--->");
		UnitySendMessage("GameHelper", "ClosePrivacyPolicy","1");
	}

	public void ClosePrivacyPolicy(String value){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity ClosePrivacyPolicy--->result:"+value);
		UnitySendMessage("GameHelper", "ClosePrivacyPolicy", value);
	}

	/**
	 * Opens PrivacyActivity on the URL from Utils.getUserXieyi; the next two methods differ only
	 * in where the URL comes from.
	 */
	public void OpenUserServiceProtocol(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity OpenUserServiceProtocol--->");
		Intent intent = new Intent();
		intent.putExtra("startUrl",Utils.getUserXieyi());
		intent.setClass(this,PrivacyActivity.class);
		this.startActivity(intent);
	}

	public void OpenUserPrivacyProtectionPolic(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity OpenUserPrivacyProtectionPolic--->");
		Intent intent = new Intent();
		intent.putExtra("startUrl",Utils.getPrivacyXieyi());
		intent.setClass(this,PrivacyActivity.class);
		this.startActivity(intent);
	}

	public void OpenMemberServiceAgreement(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity OpenMemberServiceAgreement--->");
		Intent intent = new Intent();
		intent.putExtra("startUrl",Utils.getMemberXieyi());
		intent.setClass(this,PrivacyActivity.class);
		this.startActivity(intent);
	}

	public void sendNick(String nick){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendNick--->nick:"+nick);
		Settings.nickname = nick;
	}

	public void sendBabyName(String babyname){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendBabyName--->babyname:"+babyname);
		Settings.babyName = babyname;
	}

	public void sendBirthday(String birthday){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendBirthday--->birthday:"+birthday);
		Settings.birthday = birthday;
	}

	public void sendLoginType(String loginType){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendLoginType--->loginType:"+loginType);
		Settings.loginType = loginType;
	}

	/**
	 * Starts PrivacyActivity without a startUrl extra.
	 */
	public void sendOpenPrivacyAgreement(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendOpenPrivacyAgreement--->");
		startActivity(new Intent(this,PrivacyActivity.class));
	}

	public void responseOpenPrivacyAgreement(String status){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity responseOpenPrivacyAgreement--->result:"+status);
		UnitySendMessage("GameHelper", "ResponseOpenPrivacyAgreement", status);
	}

	/**
	 * On API 23 and above, collects every entry of photoPermissions not yet granted and requests
	 * them together under REQUEST_CAMERA_HEAD, whose result is handled in
	 * onRequestPermissionsResult. Nothing is requested when all are held or below API 23.
	 */
	public void sendApplyCamera(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendApplyCamera--->");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPermissionList.clear();
            boolean showSystemSetting = false;
            for (int i = 0; i < photoPermissions.length; i++) {
                if (ContextCompat.checkSelfPermission(this, photoPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(photoPermissions[i]);
                    if (!showSystemSetting) {
                        showSystemSetting = ActivityCompat.shouldShowRequestPermissionRationale(this, photoPermissions[i]);
                    }
                }
            }
            if (!mPermissionList.isEmpty()) {
                String[] permissions = mPermissionList.toArray(new String[0]);//将List转为数组
                ActivityCompat.requestPermissions(this, permissions, AppConst.REQUEST_CAMERA_HEAD);
            }
        }
	}

	/**
	 * Prepares an empty file named by the current second under the app's external Pictures
	 * directory and has the system camera write to it. It returns after a toast when no activity
	 * handles capture or the device lacks the camera feature.
	 */
	private void takePhoto() {
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity takePhoto--->");
		if (mSimpleDateFormat == null) {
			mSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss"); //年月日时分秒
		}

		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			PackageManager packageManager = getPackageManager();
			if (intent.resolveActivity(packageManager) == null || !packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				Toast.makeText(UnityPlayerActivity.this, "当前设备不支持拍照", Toast.LENGTH_SHORT).show();
				return;
			}

			dcimJpgpath = getExternalFilesDir(Environment.DIRECTORY_PICTURES)+ File.separator +mSimpleDateFormat.format(new Date()) + ".jpg";
			// Any existing file with that name is deleted before an empty one is created, so the
			// camera writes into a fresh file.
			if (new File(dcimJpgpath).exists()) {
				new File(dcimJpgpath).delete();
			}
			File out = new File(dcimJpgpath);
			if (out.exists()) {
				out.delete();
			}
			// TAKEPHOTO_FOLDER is created if missing; the output file itself lives in the Pictures
			// directory chosen above.
			if (! new File(BaseConst.TAKEPHOTO_FOLDER).exists()) {
				new File(BaseConst.TAKEPHOTO_FOLDER).mkdirs();
			}
			out.createNewFile();
			Uri uri;
			// From API 24 the camera app gets a content URI through the FileProvider authority,
			// because file URIs can't be passed to other apps there; older versions use a plain
			// file URI.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(this, "com.dorronex.xblpy.fileprovider", out);
			} else {
				uri = Uri.fromFile(out);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

			// Only RESULT_OK moves on to TransScreen with this same dcimJpgpath.
			startActivityForResult(intent, REQUEST_ID_GET_CONTENT);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Prompt dialog whose right button opens this app's system details page; the left button keeps
	 * the adapter's default.
	 */
	private void showSdPermissionGuide(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity showSdPermissionGuide--->");
		DialogFactory.showSimplePromptDialog(UnityPlayerActivity.this,new DialogAdapter() {
			@Override
			public void onRightClick() {
				Intent intent = new Intent();
				intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
			}
		}.putParameter("prompt", "需要sd卡权限才能选取照片，\n是否前往设置?")
				.putParameter("leftColor", Color.parseColor("#000000")).putParameter("promptSize", 40)
				.putParameter("leftCommandRid", R.string.cancel)
				.putParameter("rightCommand", "设置").putParameter("rightColor", Color.parseColor("#ff0000"))
				.putParameter("fontBold", true));
	}

	/**
	 * API 33 and above use the system photo picker, and older versions use ACTION_PICK on external
	 * images. From API 30 the intent starts without a resolve check, because package visibility
	 * can hide resolvers; below that an intent nothing can handle leads to the settings guide
	 * instead.
	 */
	private void openPhotoGallery(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity openPhotoGallery--->");

		Intent intent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
		} else {
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
			startActivityForResult(intent, REQUEST_ID_GET_GALLERY);
		} else {
			showSdPermissionGuide();
		}
	}

	/**
	 * Requests whichever of the two storage permissions are missing under code 104; nothing is
	 * requested when both are held.
	 */
	private void applySdPermission(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity applySdPermission--->");
		List<String> arrayList = new ArrayList();
		if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			arrayList.add("android.permission.READ_EXTERNAL_STORAGE");
		}
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			arrayList.add("android.permission.WRITE_EXTERNAL_STORAGE");
		}
		if (!arrayList.isEmpty()) {
			ActivityCompat.requestPermissions(this, arrayList.toArray(new String[0]), 104);
		}
	}

	/**
	 * Same for the three media permissions of API 33, also under code 104, so the result handler
	 * sorts the cases by OS level, not by request.
	 */
	private void applySdPermissionForAndroid13() {
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity applySdPermissionForAndroid13--->");
		List<String> arrayList = new ArrayList();
		if (ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") != PackageManager.PERMISSION_GRANTED) {
			arrayList.add("android.permission.READ_MEDIA_IMAGES");
		}
		if (ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_VIDEO") != PackageManager.PERMISSION_GRANTED) {
			arrayList.add("android.permission.READ_MEDIA_VIDEO");
		}
		if (ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_AUDIO") != PackageManager.PERMISSION_GRANTED) {
			arrayList.add("android.permission.READ_MEDIA_AUDIO");
		}
		if (!arrayList.isEmpty()) {
			ActivityCompat.requestPermissions(this, arrayList.toArray(new String[0]), 104);
		}
	}

	/**
	 * Branches by OS. API 33 and above with target 33 check READ_MEDIA_IMAGES. API 23 to 28 check
	 * READ_EXTERNAL_STORAGE and use applySdShouldShow: -1 asks directly, 1 explains first, and any
	 * other value sends the user to settings. Every other case opens the gallery directly.
	 */
	private void selectPhoto(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity selectPhoto--->applySdShouldShow:" + BaseConst.applySdShouldShow);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
				if (ContextCompat.checkSelfPermission(UnityPlayerActivity.this, "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED) {
					openPhotoGallery(); // readMediaImages granted
				} else { // readMediaImages not granted
					applySdPermissionForAndroid13();
				}
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) { // for Android6/7/8/9
				if (ContextCompat.checkSelfPermission(UnityPlayerActivity.this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
					openPhotoGallery(); // for Android6/7/8/9
				} else { // Android6/7/8/9 readExternalStorage not granted
					if (BaseConst.applySdShouldShow == -1){ // 首次
						applySdPermission(); // 申请sd权限
					} else if (BaseConst.applySdShouldShow == 1) { // 再次申请
						DialogFactory.showSimplePromptDialog(UnityPlayerActivity.this,new DialogAdapter(){
							@Override
							public void onRightClick() {
								applySdPermission(); // 申请sd权限
							}

							@Override
							public void onLeftClick() {
								showSdPermissionGuide();
							}
						}.putParameter("prompt", "需要sd卡权限才能选取照片")
								.putParameter("leftColor", Color.parseColor("#000000")).putParameter("promptSize", 40)
								.putParameter("leftCommandRid", R.string.cancel)
								.putParameter("rightCommand", "我知道了").putParameter("rightColor", Color.parseColor("#ff0000"))
								.putParameter("fontBold", true));

					} else { // 需要引导用户前往设置页
						showSdPermissionGuide();
					}
				}
			} else { // for Android5 or lower
				openPhotoGallery();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes on to the static permission-aware path, which runs on the UI thread.
	 */
	public void sendPhotograph(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendPhotograph--->");

		applyCameraPermissionWithDialog();
	}

	/**
	 * Runs through execOnUiThread, so nothing happens while instance is null; both task arguments
	 * are null on this path.
	 */
	public static void applyCameraPermissionWithDialog(){
		execOnUiThread(() -> instance.checkCamerPermissionWithTask(null,null));
	}
	/**
	 * With the camera permission held, opens the camera and reports "1". Otherwise it prepares the
	 * overlay, then either requests the permission (applyCameraShouldShow -1 or 1) or shows the
	 * settings guide.
	 */
	private void checkCamerPermissionWithTask(Runnable acceptedTask,Runnable endTask){
		try {
			if (PermissionUtil.hasCameraPermission(instance)) {
				takePhoto();
				responseCameraStatus("1");
			}else{
				// Both add calls are made; each returns early unless the orientation matches, so
				// only the overlay for the current orientation is created.
				addPermissionTipsContainer();
				addPermissionTipsContainerH();
				if (AppConst.applyCameraShouldShow == -1 || AppConst.applyCameraShouldShow == 1) { // 首次/二次申请
					LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendPhotograph--->开始申请【摄像头权限】权限1");
					showPermissionTipsContainer("摄像头权限","用于通过拍照方式来上传头像");
					PermissionUtil.sendApplyCamera(this,AppConst.REQUEST_CAMERA_HEAD); // 主动申请摄像头权限
				}else{ // 需要引导用户前往App详情设置
					LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendPhotograph--->开始申请【摄像头权限】权限2");
					showRecordOrCameraPermissionGuide(false);
				}
				// Unity gets "-1" as soon as permission is missing, even while the system request
				// is still pending. The final "1" or "-1" comes from the REQUEST_CAMERA_HEAD result.
				responseCameraStatus("-1");
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void responsePhotograph(String path){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity responsePhotograph--->result:"+path);
		UnitySendMessage("GameHelper", "ResponsePhotograph", path);
	}

	public void sendUsePhotoAlbum(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendUsePhotoAlbum--->");
		selectPhoto();
	}

	public void responseUsePhotoAlbum(String path){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity responseUsePhotoAlbum--->result:"+path);
		UnitySendMessage("GameHelper", "ResponseUsePhotoAlbum", path);
	}

	public void responseRecordStatus(String value){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity responseRecordStatus--->status:"+value);
		UnitySendMessage("GameHelper", "ResponseRecordStatus", value);
	}

	public void responseCameraStatus(String value){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity responseCameraStatus--->status:"+value);
		UnitySendMessage("GameHelper", "ResponseCameraStatus", value);
	}

	/**
	 * The stored birthday sets the picker's start; an empty value or the epoch-start string falls
	 * back to today's date.
	 */
	public void sendOpenClock(String birthday){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendOpenClock--->");
		this.birthday = birthday;
		// isEmpty is checked first, so a null birthday never reaches equals.
		if (!TextUtils.isEmpty(birthday) && !this.birthday.equals("1970-01-01")) {
			showDateDialog(DateUtil.getDateForString(this.birthday));
		} else {
			showDateDialog(DateUtil.getDateForString(BaseUtils.getCurrDateStr()));
		}
	}

	public void responseOpenClock(String birthday){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity responseOpenClock--->");
		UnitySendMessage("GameHelper", "ResponseOpenClock", birthday);
	}

	/**
	 * Counts one occurrence of the event with the Baidu StatService.
	 */
	public void sendStaticsBaidu(String eventCategory, String eventName){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendStaticsBaidu--->eventCategory:"+eventCategory+",eventName:"+eventName);
		StatService.onEvent(this, eventCategory, eventName, 1);
	}

	/**
	 * Asks PaymentManager for an ID and adds "oppo_" when it lacks that prefix: "123" becomes
	 * "oppo_123", while "oppo_123" stays the same. The ID goes to Unity 100 ms later; a failure
	 * only shows a toast on the UI thread.
	 */
	public void sendOppoLogin(){
	    PaymentManager.getInstance().getOppoID(this, new CallBackListener() {
            @Override
            public void onSuccess(String oppoId) {
                final String id = !oppoId.startsWith("oppo_") ? "oppo_" + oppoId : oppoId;
                // new Handler() binds to the looper of the thread that runs this callback, so that
                // thread must have one.
                new Handler().postDelayed(() -> responseOppoLogin(id), 100);
            }

            @Override
            public void onFail(String message) {
                runOnUiThread(() -> Toast.makeText(UnityPlayerActivity.this, message, Toast.LENGTH_SHORT).show());
            }
        });
	}

	/**
	 * Logs in at once if MyApplication marks the SDK as initialized. Otherwise it initializes the
	 * SDK through reflection, stores the result, and logs in only when init reports success. A
	 * missing service class is only printed.
	 */
	public void sendXiaoMiLogin(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendXiaoMiLogin--->");

	    if (MyApplication.INSTANCE.isXiaoMiInit()){
	        loginXiaomi();
        } else {
            try {
                Method method = Class.forName("com.norvomex.main.sdklibrary.XiaomiService").getMethod("initXiaomiSdk", Activity.class, InitListener.class);
                method.invoke(null, this, new InitListener() {
                    @Override
                    public void initResult(boolean result) {
                        LogUtil.i("XBLPY_BASE","Xiaomi sdk Init--->result:"+result);
                        MyApplication.INSTANCE.setXiaoMiInit(result);
                        if (result){
                            loginXiaomi();
                        }
                    }
                });
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * On success, sends JSON holding uid and session to Unity and sets AppConst.isXiaomiLoginSucc;
	 * on failure it only shows a toast. userId and miNick are not passed on.
	 */
	public void loginXiaomi(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity loginXiaomi--->");
        try {
            Method method = Class.forName("com.norvomex.main.sdklibrary.XiaomiService").getMethod("startLogin", Activity.class, XmLoginListener.class);
            method.invoke(null, this, new XmLoginListener() {
                @Override
                public void loginResult(boolean flag, String userId, String uid, String session, String miNick) { // 第三个参数是用户id
                    if (flag){
                        JSONObject json = new JSONObject();
                        try {
                            json.put("uid", uid);
                            json.put("session", session);
                        } catch (JSONException e) {}
                        responseXiaoMiLogin(json.toString());
                        AppConst.isXiaomiLoginSucc = true;
                    } else {
                        Toast.makeText(UnityPlayerActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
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
	 * Without the client installed, the user is told to use QR login and nothing starts.
	 * sendWeChatBinding below is the same except that it passes false.
	 */
	public void sendWeChatLogin(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendWeChatLogin--->");

		// 检测是否安装微信
		if (!BaseUtils.isWeixinInstalled(this)) {
			Toast.makeText(UnityPlayerActivity.this, "未安装微信，请使用微信扫码登录", Toast.LENGTH_SHORT).show();
			return;
		}
		BaseUtils.startWeixinLogin(this, true);
	}

    public void responseWeChatLogin(String json){
        LogUtil.i("XBLPY_BASE","UnityPlayerActivity responseWeChatLogin--->");
        UnitySendMessage("GameHelper", "ResponseWeChatLogin", json);
    }

	public void sendWechatQRCodeLogin(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendWechatQRCodeLogin--->");
	    // type 1 opens the scan screen for login; sendWeChatQRCodeBinding passes 0 for binding.
	    startActivity(new Intent(UnityPlayerActivity.this, WechatScanLogin.class).putExtra("type", 1));
	}

	public void responseXiaoMiLogin(String result){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity responseXiaoMiLogin--->result:"+result);
		UnitySendMessage("GameHelper", "ResponseXiaoMiLogin", result);
	}

	public void responseOppoLogin(String oppoId){
	    LogUtil.i("XBLPY_PAY","oppo联运日志->传递oppoId到Unity - UnityPlayerActivity ResponseOppoLogin--->oppoId:"+oppoId);
		UnitySendMessage("GameHelper", "ResponseOppoLogin", oppoId);
	}

	public void sendQueryIsSupportOppoLogin(){
	    LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendQueryIsSupportOppoLogin--->");
	    // "1" or "0" according to Utils.isOppoOrPreloadChannel.
	    UnitySendMessage("GameHelper", "ResponseIsSupportOppoLogin", Utils.isOppoOrPreloadChannel() ? "1" : "0");
    }

    public void sendQueryIsSupportHonorLogin() {
        LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendQueryIsSupportHonorLogin--->");
	    // "1" only when the device check, the channel check and AppConst.honorInitSucc all hold.
	    UnitySendMessage("GameHelper", "ResponseIsSupportHonorLogin", (Utils.isHonorDevice() && Utils.isHonorChannel() && AppConst.honorInitSucc) ? "1" : "0");
	}
	public void responseSupportOppoLogin(){
	    LogUtil.i("XBLPY_BASE","UnityPlayerActivity honor-sdk ResponseSupportOppoLogin--->");
        // Also called from onCreate for the preload channel; the payload is always empty.
        UnitySendMessage("GameHelper", "ResponseSupportOppoLogin", "");
    }

    public void responseSupportHonorLogin(){
        LogUtil.i("XBLPY_BASE","UnityPlayerActivity honor-sdk responseSupportHonorLogin--->");
        UnitySendMessage("GameHelper", "ResponseSupportHonorLogin", "");

    }

	public void responseWeChatQRCodeLogin(String json){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity responseWeChatQRCodeLogin--->");
		UnitySendMessage("GameHelper", "ResponseWeChatQRCodeLogin", json);
	}

	public void sendWeChatBinding(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendWeChatBinding--->");

		// 检测是否安装微信
		if (!BaseUtils.isWeixinInstalled(this)) {
			Toast.makeText(UnityPlayerActivity.this, "未安装微信，请使用微信扫码登录", Toast.LENGTH_SHORT).show();
			return;
		}
		BaseUtils.startWeixinLogin(this, false);
	}

	public void responseWeChatBinding(String json){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity responseWeChatBinding--->");
		UnitySendMessage("GameHelper", "ResponseWeChatBinding", json);
	}

	public void sendWeChatQRCodeBinding(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendWeChatQRCodeBinding--->");
		startActivity(new Intent(UnityPlayerActivity.this, WechatScanLogin.class).putExtra("type", 0));
	}

	public void sendHonorLogin(){
        LogUtil.i("XBLPY_BASE","UnityPlayerActivity honor-sdk sendHonorLogin--->");
	    Utils.startHonorLogin(this);
	}

    public void responseHonorLogin(String uuid){
        LogUtil.i("XBLPY_BASE","UnityPlayerActivity honor-sdk responseHonorLogin--->uuid:"+uuid);
        UnitySendMessage("GameHelper", "ResponseHonorLogin", uuid);
    }

    public void sendHonorBind(){
        LogUtil.i("XBLPY_BASE","UnityPlayerActivity honor-sdk sendHonorBind--->");
        Utils.startHonorBind(this);
    }

    public void responseHonorBinding(String uuid){
        LogUtil.i("XBLPY_BASE","UnityPlayerActivity honor-sdk responseHonorBinding--->uuid:"+uuid);
        UnitySendMessage("GameHelper", "ResponseHonorBinding", uuid);
    }

	public void responseWeChatQRCodeBinding(String status){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity responseWeChatQRCodeBinding--->result:"+status);
		UnitySendMessage("GameHelper", "ResponseWeChatQRCodeBinding", status);
	}


	public void ResponseOpenSummerActivity(String status){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity ResponseOpenSummerActivity--->");
		UnitySendMessage("GameHelper", "ResponseOpenSummerActivity", status);
	}

	public void sendOpenSummerActivity(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendOpenSummerActivity--->");
		// BaseConst.screen_orientation 1 picks the H activity and any other value the V one; debug
		// builds add "test" before the host.
		startActivity(new Intent(UnityPlayerActivity.this,(BaseConst.screen_orientation == 1)?ShoppingWebviewH.class:ShoppingWebviewV.class)
				.putExtra("webUrl",(LogUtil.DEBUG ? "https://test" : "https://")+"shop.app.example/app/newbuy.html?from=summer"));
		UnityPlayerActivity.this.overridePendingTransition(R.anim.slide_in_bottom, 0);
	}

	public void sendOpenShop(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendOpenShop--->");

		// Unlike sendOpenSummerActivity, this adds FLAG_ACTIVITY_NEW_TASK.
		startActivity(new Intent(UnityPlayerActivity.this,(BaseConst.screen_orientation == 1)?ShoppingWebviewH.class:ShoppingWebviewV.class)
				.putExtra("webUrl",(LogUtil.DEBUG ? "https://test" : "https://")+"shop.app.example/app/newbuy.html?from=mall").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		UnityPlayerActivity.this.overridePendingTransition(R.anim.slide_in_bottom, 0);
	}

	public void sendOpenSetting(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendOpenSetting--->收到打开设置页指令");
		Intent intent = new Intent(this, SettingWebViewActivity.class);
		// Loads a bundled asset page with fixed app and device query values plus the channel and
		// the version name.
		String settingUrl = "file:///android_asset/setting.html?app=8&device=1&channel=" + BaseConst.BaiduMobAd_CHANNEL + "&version=" + BaseUtils.getAppVersionName(MyApplication.INSTANCE);
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendOpenSetting--->url:"+settingUrl);
		intent.putExtra("webUrl", settingUrl);
		startActivity(intent);
		this.overridePendingTransition(R.anim.slide_in_bottom, 0);
	}

	public void sendOpenWebView(String url){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendOpenWebView--->收到打开其他web页指令 url:"+url);
		Intent intent = new Intent(this, SettingWebViewActivity.class);
		intent.putExtra("webUrl", url);
		startActivity(intent);
		this.overridePendingTransition(R.anim.slide_in_bottom, 0);
	}

	public void sendOpenShoppingWebview(String url){
		// Goes through instance, not this, so it acts on the last created activity.
		instance.startActivity(new Intent(instance,(BaseConst.screen_orientation == 1)?ShoppingWebviewH.class:ShoppingWebviewV.class)
				.putExtra("webUrl", url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		instance.overridePendingTransition(R.anim.slide_in_bottom, 0);
	}

	public void sendOpenVoucher(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendOpenVoucher--->");
		startActivity(new Intent(UnityPlayerActivity.this,(BaseConst.screen_orientation == 1)?ShoppingWebviewH.class:ShoppingWebviewV.class)
				.putExtra("webUrl",(LogUtil.DEBUG ? "https://test" : "https://")+"coupon.app.example/api-go/appstatic/page/cash_coupon.htm"));
		UnityPlayerActivity.this.overridePendingTransition(R.anim.slide_in_bottom, 0);
	}

	public void SendOpenAdActivity(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity SendOpenAdActivity--->");
		// Same builder as sendOpenXBLAppRecommendView, plus a start URL.
		PopularizeHActivity.start(this, PopularizeActivity.Builder.create().setUserId(Settings.uid).setAppIconRid(R.drawable.app_icon)
				.setDownloadDir(BaseConst.SD_DOWNLOAD_PATH).setWebDir(BaseConst.WEB_PRIVATE_DIRECTORY)
				.setWeixinAppId(BaseConst.WEIXIN_APPID).setStartUrl("https://m.app.example/xblpy/index.php"));
	}

	public void SendOpenSystemBrowser(String url){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity SendOpenSystemBrowser--->url:"+url);
		// Hands the URL to whatever app handles ACTION_VIEW for it, in a new task.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	public void sendOpenXBLAppRecommendView(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendOpenXBLAppRecommendView--->");
		PopularizeHActivity.start(this, PopularizeActivity.Builder.create().setUserId(Settings.uid).setAppIconRid(R.drawable.app_icon)
				.setDownloadDir(BaseConst.SD_DOWNLOAD_PATH).setWebDir(BaseConst.WEB_PRIVATE_DIRECTORY)
				.setWeixinAppId(BaseConst.WEIXIN_APPID));
	}

	public void GotoContent(String content) {
        LogUtil.i("XBLPY_BASE", "UnityPlayerActivity GotoContent--->");
        UnitySendMessage("GameHelper", "GotoContent", content);
    }

	public void responseOpenShop(String value){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity responseOpenShop--->");
		UnitySendMessage("GameHelper", "ResponseOpenShop", value);
	}

	public void responseUpdateVip(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity responseUpdateVip--->");
		UnitySendMessage("GameHelper", "ResponseUpdateVip", "");
	}

	/**
	 * Builds the missing-permission list by API level: the microphone always, storage read and
	 * write below API 29, and READ_MEDIA_AUDIO on API 33 and above with target 33. The request
	 * uses code 1; onRequestPermissionsResult reacts to it only if it equals one of the codes it
	 * tests.
	 */
	public void sendApplyRecord() {
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendApplyRecord--->");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mPermissionList.clear();
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(Manifest.permission.RECORD_AUDIO);
			}
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // 安卓10以下申请sd卡读/写权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) { // 安卓13以上申请音频读取权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(Manifest.permission.READ_MEDIA_AUDIO);
                }
            }
			if (!mPermissionList.isEmpty()) {
				String[] permissions = mPermissionList.toArray(new String[0]);//将List转为数组
				ActivityCompat.requestPermissions(this, permissions, 1);
			}
		}
	}

    public void sendRecordStatus() {
        LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendRecordStatus--->");
        // Reports "1" or "0" without requesting anything.
        responseRecordStatus(PermissionUtil.hasRecordPermission(this) ? "1" : "0");
    }

    /**
     * Static entry used by sendOpenRecordPermission and by the sendStartRecord overload without
     * arguments; it does nothing while instance is null.
     */
    public static void applyRecordPermissionWithDialog() {
        execOnUiThread(() -> instance.checkRecordPermissionWithTask(null,null));
    }

    /**
     * With the microphone granted, runs acceptedTask and reports "1". Otherwise endTask runs
     * first, which is where sendStartRecord stores recordTask, then either the system request
     * (applyRecordShouldShow -1 or 1) or the settings guide. The denied path sends no status here;
     * it comes later from the permission result or the guide dialog.
     */
    private void checkRecordPermissionWithTask(Runnable acceptedTask,Runnable endTask) {
        try {
		    if (PermissionUtil.hasRecordPermission(this)) {
		        if (acceptedTask !=null) acceptedTask.run();
                responseRecordStatus("1");
            } else {
		        if (endTask!=null) endTask.run();
                addPermissionTipsContainer();
                addPermissionTipsContainerH();
				if (AppConst.applyRecordShouldShow == -1 || AppConst.applyRecordShouldShow == 1) { // 首次/二次申请
					LogUtil.i("XBLPY_BASE","UnityPlayerActivity checkRecordPermissionWithTask--->开始申请【麦克风】权限1");
					showPermissionTipsContainer("麦克风权限","用户小伴龙使用过程中的语音识别环节");
					PermissionUtil.applyRecordPermission();
				} else { // 需要引导用户前往App详情设置
					LogUtil.i("XBLPY_BASE","UnityPlayerActivity checkRecordPermissionWithTask--->开始申请【麦克风】权限2");
	                showRecordOrCameraPermissionGuide(true);
	            }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Shows the overlay and a prompt for the microphone or the camera. Left reports "0" for the
	 * microphone if it is still denied, or "-1" for the camera. Right opens app settings and, for
	 * the microphone, sets isJumpRecordSetting.
	 */
	private void showRecordOrCameraPermissionGuide(boolean isRecordPermission){
		LogUtil.i("XBLPY_BASE", "UnityPlayerActivity showRecordPermissionGuide--->checkSoundTimeoutSeconds:" + checkSoundTimeoutSeconds);

		addPermissionTipsContainer();
		addPermissionTipsContainerH();

		// Stay time is (timeout, or maxSeconds when the timeout is not -1 and below 6) times 1000.
		// A timeout of 3 gives 8000, 10 gives 10000, and the -1 set by sendStartRecord passes
		// through as -1000.
		int maxSeconds = 8;
		showPermissionTipsContainer(isRecordPermission ? "麦克风权限" : "摄像头权限", isRecordPermission ? "用户小伴龙使用过程中的语音识别环节" : "用于通过拍照方式来上传头像");
		DialogFactory.showSimplePromptDialog(UnityPlayerActivity.this, new DialogAdapter() {

			@Override
			public void onDismissDialog() {
				hidePermissionTipsContainer();
				if (isRecordPermission && checkSoundTimeoutSeconds > 0){
					LogUtil.i("XBLPY_BASE", "UnityPlayerActivity showRecordPermissionGuide onDismissDialog acceptedVoiceOnGlThread--->checkSoundTimeoutSeconds:" + checkSoundTimeoutSeconds);
					responseRecordStatus("0");
				}
			}

			@Override
			public void onLeftClick() {
				if (isRecordPermission) {
					if (!(PermissionUtil.hasRecordPermission(UnityPlayerActivity.this)))
						responseRecordStatus("0");
				}else{
					responseCameraStatus("-1");
				}
			}

			@Override
			public void onRightClick() {
				if (isRecordPermission) isJumpRecordSetting = true;
				Intent intent = new Intent();
				intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
			}
		}.putParameter("leftColor", Color.parseColor("#000000"))
				.putParameter("leftCommandRid", R.string.cancel)
				.putParameter("rightColor", Color.parseColor("#ff0000"))
				.putParameter("rightCommand", "设置").putParameter("fontBold", true)
				.putParameter("promptSize", 11).putParameter("textGravity", Gravity.CENTER)
				.putParameter("KEY_HAS_SHADOW_EFFECT", false).putParameter("KEY_STAY_DURATION", ((checkSoundTimeoutSeconds != -1 && checkSoundTimeoutSeconds < 6) ? maxSeconds : checkSoundTimeoutSeconds) * 1000)
				.putParameter("prompt", isRecordPermission ? "需要麦克风权限才能录音，\n是否前往设置?" : "需要相机权限才能拍照，\n是否前往设置?"));
	}


    public void sendOpenRecordPermission() {
        LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendOpenRecordPermission--->");
        applyRecordPermissionWithDialog();
    }


    /**
     * Sends to the same ResponseGetRecord method as responseGetRecord; handleMessage uses it for
     * the timeout result.
     */
    public void SoundCallBack(String result){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity SoundCallBack--->resultJson:"+result);
		UnitySendMessage("GameHelper", "ResponseGetRecord", result);
	}

	/**
	 * Drops the runnable without running it when no activity has been created yet.
	 */
	public static void execOnUiThread(Runnable runnable){
    	if (instance != null) {
            instance.runOnUiThread(runnable);
        }
	}

	/**
	 * Stores in recordTask a job that repeats the start steps of sendStartRecord. It checks the
	 * permission again when it runs and, if the permission is missing, asks again through
	 * PermissionUtil.
	 */
	private void createRecordTask(final String inputWords,final int langType,final int speechType){
		recordTask = new Runnable() {
			@Override
			public void run() {

			if (PermissionUtil.hasRecordPermission(UnityPlayerActivity.this)){
				// Removes any earlier timeout so only one is pending; AppConst.isSoundCallback is
				// reset here and set true when the timeout is handled.
				if (mainHandler.hasMessages(MSG_RECORD_TIMEOUT))
					mainHandler.removeMessages(MSG_RECORD_TIMEOUT);

				AppConst.isSoundCallback = false;
				// 8000 ms for speechType 0, 11000 ms for any other type.
				mainHandler.sendEmptyMessageDelayed(MSG_RECORD_TIMEOUT, (speechType == 0 ? 8 : 11) * 1000);

				// Stored so the timeout JSON in handleMessage can echo the words.
				AppConst.inputWords = inputWords;
				TaiSpeech.getInstance().startEvaluating(inputWords, langType, speechType);
			} else {
				PermissionUtil.sendApplyRecordOnUiThread();
            }
			}
		};
	}
	/**
	 * 开始录音（带权限拒绝引导）
	 *
	 * @param inputWords
	 * @param langType
	 * @param speechType
	 */
	public void sendStartRecord(final String inputWords,final int langType,final int speechType) {
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendStartRecord--->inputWords:"+inputWords+",langType:"+langType+",speechType:"+speechType);

		// 初始化timeout状态为“无效值”
		recordTask = null;
		// Cleared for each call; the permission check below then runs on the UI thread.
		checkSoundTimeoutSeconds = -1;

        // The permission check runs on the UI thread. If permission is already granted, the first
        // lambda starts evaluation at once. Otherwise the second lambda runs before the request
        // goes out and stores recordTask, which the grant result for REQUEST_RECORD_PERMISSION later
        // replays on the thread pool.
        runOnUiThread(() -> checkRecordPermissionWithTask(() -> {
						if (mainHandler.hasMessages(MSG_RECORD_TIMEOUT))
							mainHandler.removeMessages(MSG_RECORD_TIMEOUT);

						AppConst.isSoundCallback = false;
						mainHandler.sendEmptyMessageDelayed(MSG_RECORD_TIMEOUT, (speechType == 0 ? 8 : 11) * 1000);

						AppConst.inputWords = inputWords;
						TaiSpeech.getInstance().startEvaluating(inputWords, langType, speechType);

				}, () -> createRecordTask(inputWords,langType,speechType)));
    }

    /**
     * 结束录音
     */
    public void sendEndRecord() {
        LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendEndRecord--->");
        TaiSpeech.getInstance().stopEvaluate();
    }

	/**
	 * This overload without arguments only runs the permission check; it never starts evaluation.
	 */
	public void sendStartRecord(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendStartRecord--->");
		applyRecordPermissionWithDialog();
	}

	public void MicrophoneStartRecord(String path) {
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity MicrophoneStartRecord--->");
		// The path is also kept in amrPath for sendGetRecord.
		RecordManager.getInstance().setOutputPath(amrPath = path).startRecorder();
	}

	public void MicrophoneEndRecord() {
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity MicrophoneEndRecord--->");
		RecordManager.getInstance().stopRecorder();
	}

	/**
	 * Initializes the recognizer on the first call only, then queues the last recorded file.
	 * Results arrive through onRecogSuccess, onRecogFail and onRecogFatal, which all answer
	 * ResponseGetRecord.
	 */
	public void sendGetRecord(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendGetRecord--->");

		if (!isRecogInit) {
			isRecogInit = true;
			SpeechRecogHelper.initRecognizer(this);
		}

		SpeechRecogHelper.queueWaitSound(amrPath);
		SpeechRecogHelper.start();
	}

	public void responseGetRecord(String json){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity responseGetRecord--->result:"+json);
		UnitySendMessage("GameHelper", "ResponseGetRecord", json);
	}

	@Override
	public void onRecogSuccess(String voicefilePath, String messageText) {
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity onRecogSuccess--->voicefilePath:"+voicefilePath+",messageText:"+messageText);
		// Only the recognized text is passed on; the failure callbacks send an empty string.
		responseGetRecord(messageText);
	}

	@Override
	public void onRecogFail(int statusCode, String voicefilePath) {
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity onRecogFail--->statusCode:"+statusCode+",voicefilePath:"+voicefilePath);
		responseGetRecord("");
	}

	@Override
	public void onRecogFatal(int statusCode, String voicefilePath) {
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity onRecogFatal--->statusCode:"+statusCode+",voicefilePath:"+voicefilePath);
		responseGetRecord("");
	}

	public void sendClickEvent(String eventname,String stage){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendClickEvent--->eventname:"+eventname+",stage:"+stage);
        LogReport.click(eventname, stage);
		StatService.onEvent(this, eventname, stage, 1);
	}

	/**
	 * Records the event in LogReport and in StatService with status and duration as strings; ts
	 * 1000 and te 4500 give a duration of "3500".
	 */
	public void sendTimeEvent(String eventname,String stage,int status,int ts,int te){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendTimeEvent--->eventname:"+eventname+",stage:"+stage+",status:"+status+",ts:"+ts+",te:"+te);
		LogReport.time(eventname, stage, status, ts, te);
		Map<String,String> hash = new HashMap<>();
		hash.put("status",String.valueOf(status));
		hash.put("duration",String.valueOf(te - ts));
		StatService.onEvent(this, eventname, stage, 1,hash);
	}

	public void sendTimeStartEvent(String eventname,String eventparam){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendGetRecord--->eventname:"+eventname+",eventparam:"+eventparam);
		StatService.onEventStart(this, eventname, eventparam);
	}

	public void sendTimeEndEvent(String eventname,String stage,int status,int ts,int te){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendGetRecord--->eventname:"+eventname+",stage:"+stage+",ts:"+ts+",te:"+te);
		LogReport.time(eventname, stage, status, ts, te);
		StatService.onEventEnd(this, eventname, stage);
	}

    public void sendGameStart(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendGameStart--->");
        LogReport.statApp(true);
    }

    public void sendGameOver(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendGameOver--->");
        LogReport.statApp(false);
    }

    /**
     * Returns the string meta-data value stored under the key in the manifest. A missing key gives
     * null from the Bundle, while an exception, such as an absent meta-data bundle, leaves the
     * empty string.
     */
    public String sendGetMetaData(String keystring){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity sendGetMetaData--->key:"+keystring);
        String metaValue="";
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(
                    this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundleMetaData = info.metaData;
            metaValue = bundleMetaData.getString(keystring);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("sendGetMetaData", e.toString());
        }
		return metaValue;
    }

    /**
     * Request codes of takePhoto and openPhotoGallery.
     */
    private static final int REQUEST_ID_GET_CONTENT=100;
    private static final int REQUEST_ID_GET_GALLERY=101;
    /**
     * Both request codes end in TransScreen with dcimJpgpath. The camera case needs RESULT_OK,
     * while the gallery case needs only non-null data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
		    case REQUEST_ID_GET_CONTENT:
			    try {
				    if (resultCode == RESULT_OK) {
					    TransScreen.startActivity(this, TransScreen.TYPE_TAKE_PHOTO_2CLIP, dcimJpgpath);
				    }
			    } catch (Exception e) {
				    e.printStackTrace();
			    }
			    break;
			case REQUEST_ID_GET_GALLERY:
				try {
					// The DATA column is read only to confirm a path exists and to check its
					// extension; the bitmap itself is decoded from the content URI.
					if (data != null) {
						Uri selectpic = data.getData();
						String[] filepathcolumns = { MediaStore.Images.Media.DATA };

						Cursor cursor = getContentResolver().query(selectpic,filepathcolumns, null, null, null);
						cursor.moveToFirst();
						int columnindex = cursor.getColumnIndex(filepathcolumns[0]);
						String urlString = cursor.getString(columnindex);

						// 将选取的图片另存后进入裁剪
						if (selectpic!= null && !TextUtils.isEmpty(urlString)) {
							InputStream imageStream = getContentResolver().openInputStream(selectpic);
							Bitmap bit = BitmapFactory.decodeStream(imageStream);
							imageStream.close();

							if (mSimpleDateFormat == null) {
								mSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
							}
							// The copy goes to the app's external Pictures directory under a name
							// made from the current second, like takePhoto's output.
							dcimJpgpath = getExternalFilesDir(Environment.DIRECTORY_PICTURES)+ File.separator +mSimpleDateFormat.format(new Date()) + ".jpg";
							String picturesDir = ""+getExternalFilesDir(Environment.DIRECTORY_PICTURES);
							// A ".jpg" or ".jpeg" anywhere in the source path saves as JPEG, and
							// anything else as PNG, both given quality 80, which PNG ignores.
							if (saveFile(bit,(urlString.toLowerCase().contains(".jpeg") || urlString.toLowerCase().contains(".jpg")),
									picturesDir,dcimJpgpath)) {
								TransScreen.startActivity(this, TransScreen.TYPE_TAKE_PHOTO_2CLIP, dcimJpgpath);
							}
						}
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
        }
    }

	/**
	 * Creates the directory if missing (mkdir makes one level only), writes the bitmap in the
	 * chosen format and returns true. An IOException returns false.
	 */
	public static boolean saveFile(Bitmap bitmap, boolean isJpg, String path, String filePath) {
		try {
			File dirFile = new File(path);
			if (!dirFile.exists()) {//如果文件夹不存在
				dirFile.mkdir();//创建文件夹
			}
			File myCaptureFile = new File(filePath);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			bitmap.compress((isJpg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG), 80, bos);
			bos.flush();
			bos.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Runs on the main thread for mainHandler messages and returns false for every message, known
	 * or not.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what){
			case MSG_RECORD_TIMEOUT:
				// Marks the sound callback as ended by timeout, then sends Unity a JSON object
				// with inputWords and resultCode 0 through SoundCallBack.
				AppConst.isSoundCallback = true;
				LogUtil.i("XBLPY_BASE","UnityPlayerActivity handleMessage--->MSG_RECORD_TIMEOUT");
				JSONObject json = new JSONObject();
				try {
					json.put("inputWords",AppConst.inputWords);
					json.put("resultCode",0);
				} catch (JSONException e) {
				}
				instance.SoundCallBack(json.toString());
				break;
			case WHAT_GET_CONFIG:
				LogUtil.i("XBLPY_BASE","UnityPlayerActivity MSG_GET_CONFIG--->");
				RequestUtil.obtainBaseConfig(this);
				break;
		}
		return false;
	}

	/**
	 * Codes 102, REQUEST_CAMERA_HEAD and 104 go through the switch. The microphone code is tested
	 * on its own afterwards, so it is handled even if its value matches a switch case.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity onRequestPermissionsResult--->");
		switch (requestCode) {
			// Counts as granted only with exactly two results, both granted; anything else logs a
			// warning.
			case 102: // 个推
				// 接收权限请求结果。如果权限被拒绝，可能会导致PushSDK无法正常工作
				if (grantResults.length == 2
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					Log.e("GetuiSdk", "init pushmanager in onRequestPermissionsResult of succ granted");
				} else {
					Log.e("GetuiSdk", "We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some functions will not work");
					Log.e("GetuiSdk", "init pushmanager in onRequestPermissionsResult of not granted");
				}
				break;
			case AppConst.REQUEST_CAMERA_HEAD: // 摄像头
				hidePermissionTipsContainer();
				// Checks the current permission state, not grantResults, so a grant made in
				// settings meanwhile also counts.
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					takePhoto();
					responseCameraStatus("1");
				} else {
					boolean shouldShowRationale = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
							? false : ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
					// 1 when the system would still show a rationale, 0 when it would not; 0 makes
					// the next checkCamerPermissionWithTask show the settings guide instead of
					// requesting.
					AppConst.applyCameraShouldShow = shouldShowRationale ? 1 : 0;
					showRecordOrCameraPermissionGuide(false);
					responseCameraStatus("-1");
				}
				break;
			// On API 33 and above with target 33, a grant opens the gallery and a denial does
			// nothing. On API 23 to 28, a denial stores applySdShouldShow from the WRITE
			// permission's rationale and shows the settings guide.
			case 104:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(UnityPlayerActivity.this, "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED) {
                        openPhotoGallery(); // readMediaImages granted
                    }
                    break;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) { // for Android6/7/8/9
					if (ContextCompat.checkSelfPermission(UnityPlayerActivity.this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
						openPhotoGallery(); // for Android6/7/8/9
						break;
					} else { // Android6/7/8/9 readExternalStorage not granted
						// Same rule as the camera case: 0 sends the next selectPhoto straight to
						// the settings guide.
						boolean shouldShowRationale = ContextCompat.checkSelfPermission(UnityPlayerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
								? false : ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
						BaseConst.applySdShouldShow = shouldShowRationale ? 1 : 0;
						LogUtil.e("XBLPY_BASE", "onRequestPermissionsResult--->applySdShouldShow:" + BaseConst.applySdShouldShow);
						showSdPermissionGuide();
					}
				}
				break;
		}

		if (requestCode == AppConst.REQUEST_RECORD_PERMISSION) { // 麦克风
			hidePermissionTipsContainer();
			// Needs exactly one granted result; then any pending recordTask runs on ThreadPoolUtil
			// and Unity gets "1".
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if(recordTask!=null)  ThreadPoolUtil.execute(recordTask);
				responseRecordStatus("1");
			} else {
				boolean shouldShowRationale = ContextCompat.checkSelfPermission(UnityPlayerActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
						? false : ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);
				// 0 makes the next checkRecordPermissionWithTask show the settings guide instead
				// of requesting.
				AppConst.applyRecordShouldShow = (shouldShowRationale ? 1 : 0);
				showRecordOrCameraPermissionGuide(true);
			}
		}
    }

	/** 双击退出应用的 计时 */
	private long backTime = 0;

	/**
	 * True for 5 s after a first back press; a second press inside that window finishes the
	 * activity.
	 */
	private boolean hasPressKeyBackOnece = false;

	@Override
	public void onBackPressed() {
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity onBackPressed--->");
		long currentTime = System.currentTimeMillis();
		// A press less than 1000 ms after the last counted one is dropped without updating
		// backTime. After a first press, a press at 0.5 s is ignored, one at 2 s finishes, and one
		// after 5 s, once the flag has reset, counts as a new first press.
		boolean isDoubleClick = currentTime - backTime < 1000; // 是否略过双击
		if (isDoubleClick) {
			return;
		}
		backTime = currentTime;
		if (hasPressKeyBackOnece) {
			finish();
		} else {

			hasPressKeyBackOnece = true;
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					hasPressKeyBackOnece = false;
				}
			}, 5000);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(UnityPlayerActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Portrait overlay, created once by addPermissionTipsContainer and reused; the _h fields hold
	 * the landscape one.
	 */
	private View permissionTipsContainer;//镜像的widget
	private TextView tv_prompt_title;
	private TextView tv_prompt_memo;

	private View permissionTipsContainer_h;//镜像的widget横屏
	private TextView tv_prompt_title_h;
	private TextView tv_prompt_memo_h;

	/**
	 * In portrait only, and only once, inflates the tips layout hidden, adds it over the root
	 * FrameLayout made in onCreate, and caches its two text views. If the root is not a
	 * FrameLayout, nothing is added and the field stays null. An exception resets the field so a
	 * later call can try again.
	 */
	private void addPermissionTipsContainer() {
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity addPermissionTipsContainer--->");
		if (!Utils.isOrientationPortrait(this)) return;
		if (null != permissionTipsContainer) return;
		try {
			ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
			FrameLayout contentView = decorView.findViewById(android.R.id.content);
			View rootView = contentView.getChildAt(0);

			if (rootView instanceof FrameLayout) {
				FrameLayout containerFrameLayout = (FrameLayout) rootView;

				permissionTipsContainer = LayoutInflater.from(this).inflate(R.layout.layout_permission_tips, null);
				permissionTipsContainer.setVisibility(View.GONE);

				containerFrameLayout.addView(permissionTipsContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				permissionTipsContainer.setBackgroundColor(Color.TRANSPARENT);

				tv_prompt_title = permissionTipsContainer.findViewById(R.id.tv_prompt_title);
				tv_prompt_memo = permissionTipsContainer.findViewById(R.id.tv_prompt_memo);
			}
		} catch (Exception e) {
			permissionTipsContainer = null;
			e.printStackTrace();
		}

	}

	/**
	 * Landscape counterpart with its own layout and fields, made only when the orientation is not
	 * portrait.
	 */
	private void addPermissionTipsContainerH() {
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity addPermissionTipsContainerH--->");
		if (Utils.isOrientationPortrait(this)) return;
		if (null != permissionTipsContainer_h) return;
		try {
			ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
			FrameLayout contentView = decorView.findViewById(android.R.id.content);
			View rootView = contentView.getChildAt(0);

			if (rootView instanceof FrameLayout) {
				FrameLayout containerFrameLayout = (FrameLayout) rootView;

				permissionTipsContainer_h = LayoutInflater.from(this).inflate(R.layout.layout_permission_tips_h, null);
				permissionTipsContainer_h.setVisibility(View.GONE);

				containerFrameLayout.addView(permissionTipsContainer_h, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				permissionTipsContainer_h.setBackgroundColor(Color.TRANSPARENT);

				tv_prompt_title_h = permissionTipsContainer_h.findViewById(R.id.tv_prompt_title);
				tv_prompt_memo_h = permissionTipsContainer_h.findViewById(R.id.tv_prompt_memo);
			}
		} catch (Exception e) {
			permissionTipsContainer_h = null;
			e.printStackTrace();
		}

	}

	/**
	 * Hides both overlays, then shows the one for the current orientation with the given title and
	 * memo. If that overlay was never created, nothing becomes visible.
	 */
	private void showPermissionTipsContainer(String title,String memo){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity showPermissionTipsContainer--->");
		hidePermissionTipsContainer();
		if (Utils.isOrientationPortrait(this)){
			if (null != permissionTipsContainer) {
				permissionTipsContainer.setVisibility(View.VISIBLE);

				tv_prompt_title.setText(title);
				tv_prompt_memo.setText(memo);
			}
			if (null != permissionTipsContainer_h)
				permissionTipsContainer_h.setVisibility(View.GONE);
		} else {
			if (null != permissionTipsContainer)
				permissionTipsContainer.setVisibility(View.GONE);
			if (null != permissionTipsContainer_h){
				permissionTipsContainer_h.setVisibility(View.VISIBLE);

				tv_prompt_title_h.setText(title);
				tv_prompt_memo_h.setText(memo);
			}
		}

	}

	/**
	 * Hides whichever overlays exist; null fields are skipped.
	 */
	private void hidePermissionTipsContainer(){
		LogUtil.i("XBLPY_BASE","UnityPlayerActivity hidePermissionTipsContainer--->");
		if (null != permissionTipsContainer) {
			permissionTipsContainer.setVisibility(View.GONE);
		}
		if (null != permissionTipsContainer_h) {
			permissionTipsContainer_h.setVisibility(View.GONE);
		}
	}

	/**
	 * Debug builds only. Adds a button that saves a screenshot to the public Pictures folder, and
	 * one that shows the channel in a toast and plays a 0.8-to-0.1 fade on the mask.
	 */
	private void Test(Activity activity){
		if (!LogUtil.DEBUG) return;
        BaseUtils.creatTestButtonToActivity(activity,"截图",150, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Bitmap bitmap = captureActivityScreenshot(UnityPlayerActivity.this);
				saveBitmapToFile(bitmap);
            }
        });

		Utils.creatTestButtonToActivity(this,"测试",200, view -> {
			Toast.makeText(this,BaseConst.BaiduMobAd_CHANNEL,Toast.LENGTH_SHORT).show();
			if (maskView == null) return;
			AlphaAnimation animation = new AlphaAnimation(0.8f, 0.1f);
			animation.setDuration(1000);
			maskView.startAnimation(animation);
		});
    }

	/**
	 * Writes JPEG at quality 100 to the shared Pictures directory under a name stamped with the
	 * current millisecond. try-with-resources closes the stream, a toast shows the path, and a
	 * write error is only printed.
	 */
	private void saveBitmapToFile(Bitmap bitmap) {
		// 获取公共图片目录
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// 创建文件
		File imageFile = new File(storageDir, "screenshot_" + System.currentTimeMillis() + ".jpg");

		try (FileOutputStream out = new FileOutputStream(imageFile)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			Toast.makeText(this,"截图保存至: " + imageFile.getAbsolutePath(),Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


}
