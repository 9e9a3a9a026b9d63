/*
 * Exercises MainActivity's buttons under Robolectric. Each click runs one part of the app:
 * permission requests, WeChat login and payment, recording and playback, the date picker, taking
 * and clipping a photo, and speech evaluation. setUp puts the app in its state after consent, with
 * the SDKs started and a uid set, builds UnityPlayerActivity, opens MainActivity over it, and
 * clears Unity's messages so each test sees only its own. Started screens are read from the
 * application's shadow, and toasts, popups and dialogs from Robolectric's shadows. Results that
 * arrive later are waited for with Phone.await.
 */
package com.dorronex.xblpy.activity;

import com.dorronex.xblpy.Phone;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.*;
import android.os.*;
import android.provider.MediaStore;
import android.widget.*;

import com.dorronex.server.AppServer;
import com.dorronex.xbl.activity.*;
import com.dorronex.xbl.util.LocalBroadcast;
import com.dorronex.xbl.widget.picker.DateUtil;
import com.dorronex.xblpy.*;
import com.dorronex.xblpy.util.*;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.unity3d.player.UnityPlayer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;

/** Issue 11: the test screen; each button runs the part its id names. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() {
        NewProcess.start();
        AppServer.start();
        MyApplication.INSTANCE.setYinSiXieYiRead(true);
        MyApplication.INSTANCE.initAllSdk();
        Settings.uid = 1001;
        // the app runs; the test screen is opened over Unity's by its explicit intent
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Cleared after both activities are up, so messages sent while they start do not count in
        // the tests.
        UnityPlayer.messages.clear();
    }

    private void click(int id) { main.findViewById(id).performClick(); }

    /** The latest screen started; drops older ones. */
    private Intent next() {
        // Keeps the first read, then drains the intents still queued, so a later next() returns
        // only screens started after this one.
        Intent last = shadowOf(app).getNextStartedActivity();
        while (shadowOf(app).getNextStartedActivity() != null) { }
        return last;
    }

    private static String toast() { return ShadowToast.getTextOfLatestToast(); }

    private String popup() {
        PopupWindow w = shadowOf(app).getLatestPopupWindow();
        // Returns null when there is no popup or it is closed, else the text of its
        // tv_prompt_info, which lets tests wait for one prompt text.
        return w == null || !w.isShowing() ? null : ((TextView) w.getContentView().findViewById(R.id.tv_prompt_info)).getText().toString();
    }

    @Test
    public void permissionsLoginAndPay() throws Exception {
        click(R.id.btn_check_permission);
        // All three permissions are requested together, in exactly this order.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA}, shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // Installed first so the login button has WeChat to start.
        Phone.installWeChat();
        click(R.id.btn_login_weixin);
        Intent toWx = next();
        assertEquals("com.tencent.mm", toWx.getComponent().getPackageName());
        // The extras of the intent sent to WeChat decode back into the auth request, whose scope
        // is checked.
        assertEquals("snsapi_userinfo", new SendAuth.Req(toWx.getExtras()).scope);
        click(R.id.btn_login_scan);
        assertEquals(WechatScanLogin.class.getName(), next().getComponent().getClassName());
        click(R.id.btn_wxscan_pay);
        assertEquals(WechatScanPay.class.getName(), next().getComponent().getClassName());

        // WeChat pay: the pay server's order goes to WeChat; once paid, the order is confirmed
        click(R.id.btn_wx_pay);
        // A one-element array lets the lambda keep the intent it found; the pay intent does not
        // exist right after the click, so the test waits for it.
        Intent[] sent = new Intent[1];
        Phone.await(() -> (sent[0] = next()) != null);
        PayReq req = new PayReq();
        req.fromBundle(sent[0].getExtras());
        assertEquals("1900000000", req.partnerId);
        assertTrue(AppServer.received("/pay/weixin/prepare").toString().contains("goods_setid=101011"));
        // The order is marked paid on the server before the result broadcast, so the confirmation
        // that follows the broadcast finds it paid.
        AppServer.markPaid(AppServer.lastBid());
        // what WXPayEntryActivity sends when WeChat reports the payment done
        LocalBroadcast.getLocalBroadcast(app).sendBroadcast(new Intent("ACTION_WXPAY_RESULT").putExtra("RESULT", 1));
        // Passes only once the popup shows this exact confirmation text.
        Phone.await(() -> "订单已确认,正在为您刷新购买信息……".equals(popup()));
    }

    @Test
    public void recordPlayAndDate() {
        // The path the recorder is expected to write to.
        String amr = Environment.getExternalStorageDirectory().getAbsolutePath() + "/test.amr";
        Button rec = main.findViewById(R.id.btn_record_amr);
        // One button starts and stops recording, and its label changes each time.
        rec.performClick();
        assertEquals("停止录音", rec.getText().toString());
        // The recorder is read from RecordManager's private mMediaRecorder field by reflection, so
        // renaming that field breaks this check.
        assertEquals(amr, shadowOf((MediaRecorder) ReflectionHelpers.getField(RecordManager.getInstance(), "mMediaRecorder")).getOutputPath());
        rec.performClick();
        assertEquals("开始录音", rec.getText().toString());
        assertFalse(RecordManager.getInstance().isRecording());

        // Robolectric's MediaPlayer plays only sources with registered media info, here a 1000 ms
        // clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(amr), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // The create listener captures the player the app creates, because the test has no other
        // handle on it.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        click(R.id.btn_play_amr);
        assertEquals(DataSource.toDataSource(amr), shadowOf(player[0]).getDataSource());
        assertTrue(player[0].isPlaying());

        // the picker opens on today, then on the date chosen
        click(R.id.btn_select_date);
        DatePicker p = ShadowDialog.getLatestDialog().findViewById(R.id.date_picker);
        // DatePicker months are zero-based, hence getMonth() + 1 when comparing with
        // DateUtil.getToday's year-month-day text.
        assertEquals(DateUtil.getToday(), String.format("%d-%02d-%02d", p.getYear(), p.getMonth() + 1, p.getDayOfMonth()));
        // Month 0 is January, so confirming toasts the date with month 01.
        p.updateDate(2021, 0, 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_date_confirm).performClick();
        assertEquals("2021-01-05", toast());
        click(R.id.btn_select_date);
        p = ShadowDialog.getLatestDialog().findViewById(R.id.date_picker);
        // Reopening shows the chosen date rather than today; the raw fields give month 0.
        assertEquals("2021-0-5", p.getYear() + "-" + p.getMonth() + "-" + p.getDayOfMonth());
    }

    @Test
    public void photoClipsIntoPortrait() throws Exception {
        // as on a phone, DCIM lies in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // DCIM is created in advance inside the redirected public directory.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        click(R.id.btn_take_photo);
        ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // the camera app writes through the FileProvider uri
        OutputStream os = app.getContentResolver().openOutputStream(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        os.close();
        // Delivering RESULT_OK makes MainActivity start Clipimage; that intent is then built into
        // the activity and confirmed.
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
        Robolectric.buildActivity(Clipimage.class, next()).setup().get().findViewById(R.id.tv_clip_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap head = ((BitmapDrawable) main.findViewById(R.id.iv_portrait).getBackground()).getBitmap();
        // The clipped portrait comes out square, 200x200 from the 300x200 photo.
        assertEquals("200x200", head.getWidth() + "x" + head.getHeight());

        click(R.id.btn_check_photo);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Checkphoto.class.getName(), pick.intent.getComponent().getClassName());
        // The path the picker returns is passed on as inputPath of the next screen started.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/x.jpg"));
        assertEquals("/x.jpg", next().getStringExtra("inputPath"));
    }

    @Test
    public void microphoneAndEvaluation() throws Exception {
        click(R.id.btn_req_record);   // never asked yet: no rationale, only the toast
        assertEquals("请先打开录音权限!", toast());
        // With a rationale to show, the second click requests the permission with request code
        // 101.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        click(R.id.btn_req_record);
        assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);
        // Starting evaluation without the permission requests it with code 1000 instead.
        click(R.id.btn_tai_start);
        assertEquals(1000, shadowOf(main).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(RECORD_AUDIO);
        // Once granted, evaluation records for 200 ms of real time before it is stopped.
        click(R.id.btn_tai_start);
        Thread.sleep(200);
        click(R.id.btn_tai_stop);
        // The result reaches Unity later, so the test waits for the first message: a
        // ResponseGetRecord JSON with resultCode 1 and the expected inputWords.
        Phone.await(() -> !UnityPlayer.messages.isEmpty());
        String m = UnityPlayer.messages.get(0);
        assertTrue(m, m.startsWith("GameHelper.ResponseGetRecord({") && m.contains("\"inputWords\":\"小伴龙\",\"resultCode\":1"));
    }
}
