/*
 * Robolectric tests for two dialogs opened from UnityPlayerActivity: the camera-permission guide
 * shown after an earlier denial, and the date picker whose chosen date is sent back to Unity. Each
 * test starts from NewProcess.start and calls setYinSiXieYiRead(true) before building the
 * activity. It then clears UnityPlayer.messages so the assertions see only what the step under
 * test sends.
 */
package com.dorronex.xblpy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dorronex.xbl.dialog.DialogFactory;
import com.dorronex.xbl.widget.picker.DateUtil;
import com.dorronex.xblpy.util.AppConst;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private UnityPlayerActivity upa;

    @Before
    public void setUp() {
        NewProcess.start();
        MyApplication.INSTANCE.setYinSiXieYiRead(true);
        upa = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Runs whatever the activity posted during setup, so those messages are cleared on the
        // next line rather than showing up inside a test.
        shadowOf(getMainLooper()).idle();
        UnityPlayer.messages.clear();
    }

    private Dialog cameraGuide() {
        AppConst.applyCameraShouldShow = 0; // denied before: the guide to settings
        // With the flag at 0, the guide dialog appears instead of the camera. Idling lets the
        // posted dialog show.
        upa.sendPhotograph();
        shadowOf(getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void permissionGuidePrompt() {
        Dialog d = cameraGuide();
        assertEquals("需要相机权限才能拍照，是否前往设置?", text(d, R.id.tv_prompt_info));
        assertEquals("取消", text(d, R.id.tv_left_button));
        assertEquals("设置", text(d, R.id.tv_right_button));
        d.findViewById(R.id.tv_right_button).performClick();
        // The settings button opens the app's details page in system settings and closes the
        // guide.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(upa).getNextStartedActivity().getAction());
        assertFalse(d.isShowing());

        d = cameraGuide();
        UnityPlayer.messages.clear();
        d.findViewById(R.id.tv_left_button).performClick();
        // Cancelling reports -1 to Unity through ResponseCameraStatus.
        assertEquals(List.of("GameHelper.ResponseCameraStatus(-1)"), UnityPlayer.messages);
        assertFalse(d.isShowing());

        d = cameraGuide();
        // The guide is the dialog that dismissSimplePromptDialog closes.
        DialogFactory.dismissSimplePromptDialog();
        assertFalse(d.isShowing());
    }

    private DatePicker openClock(String birthday) {
        upa.sendOpenClock(birthday);
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.date_picker);
    }

    private String choose() {
        UnityPlayer.messages.clear();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_date_confirm).performClick();
        return UnityPlayer.messages.toString();
    }

    private static String ymd(DatePicker p) {
        // DatePicker months start at 0, hence the +1; e.g. updateDate(2021, 0, 15) reads back as
        // 2021-01-15.
        return String.format("%d-%02d-%02d", p.getYear(), p.getMonth() + 1, p.getDayOfMonth());
    }

    @Test
    public void datePicker() {
        DatePicker p = openClock("2020-03-07");
        assertEquals("2020-03-07", ymd(p));
        p.updateDate(2021, 0, 15);
        assertEquals("[GameHelper.ResponseOpenClock(2021-01-15)]", choose());

        // Read once, before the dialogs open, so all three checks compare against the same day.
        String today = DateUtil.getToday();
        openClock("2999-12-31");
        // A future birthday is not kept: the picker opens on today, and confirming sends today.
        assertEquals("[GameHelper.ResponseOpenClock(" + today + ")]", choose());
        // An empty birthday also opens the picker on today.
        assertEquals(today, ymd(openClock("")));
        choose();
        // 1970-01-01 is not kept either; the picker opens on today.
        assertEquals(today, ymd(openClock("1970-01-01")));
    }
}
