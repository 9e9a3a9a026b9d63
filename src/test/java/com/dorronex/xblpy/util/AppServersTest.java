/*
 * Robolectric tests that start UnityPlayerActivity against AppServer and check what reaches the
 * server. They cover the getverconfig request made on start and how it sets the screen
 * orientation, the JSON event reports posted to LOG, and a start report that is kept in Settings
 * when its upload fails and sent again on the next start. Each test counts AppServer.received
 * entries for a path before it acts and reads only the entries after that index, so requests from
 * setup or earlier tests are never counted. Answers come back on other threads, so the tests poll
 * with await while they run the main looper.
 */
package com.dorronex.xblpy.util;

import com.dorronex.xblpy.NewProcess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.dorronex.server.AppServer;
import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xblpy.MyApplication;
import com.dorronex.xblpy.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Issue 3: the app's servers (config and log upload) reached through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppServersTest {
    /**
     * Request path of the log server. Every body received there is expected to be JSON whose
     * "header" array holds the report kind at index 0.
     */
    static final String LOG = "/xblpinyin.php";

    /**
     * Runs before each test, so every test begins with AppServer listening.
     * failedStartReportIsResentOnNextStart stops the server and starts it again in its finally
     * block.
     */
    @Before
    public void setUp() {
        AppServer.start();
        NewProcess.start();
        MyApplication.INSTANCE.setYinSiXieYiRead(true);
    }

    /** Waits up to 5 s of real time for the network, running the main looper meanwhile. */
    static void await(BooleanSupplier ok) throws InterruptedException {
        // 200 rounds of 25 ms make up the 5 s limit. The condition is checked before each sleep,
        // so a condition that is already true returns at once.
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(ok.getAsBoolean());
    }

    @Test
    public void baseConfigSetsOrientation() throws Exception {
        // The server is told to answer 0 while the app starts at 1, so a change to 0 can only come
        // from the config answer. The finally block sets landscape back to 1 for the other tests.
        AppServer.landscape = 0;
        BaseConst.screen_orientation = 1;
        try {
            int before = AppServer.received("/config/getverconfig").size();
            long t0 = SystemClock.uptimeMillis();
            Robolectric.buildActivity(UnityPlayerActivity.class).setup();
            // Subtracts the uptime that setup already used, so the looper reaches 2400 ms after t0
            // in all. For example, if setup moved the clock 400 ms, it idles 2000 ms more.
            ShadowLooper.idleMainLooper(2400 - (SystemClock.uptimeMillis() - t0), TimeUnit.MILLISECONDS);
            // Real time for any request already sent to reach the server before it is counted.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            // No config request may have arrived yet, so the app must schedule it later than 2400
            // ms after the activity starts.
            assertEquals(before, AppServer.received("/config/getverconfig").size());
            // 100 ms more of looper time must send the request. await then waits for the answer to
            // set screen_orientation to the server's 0.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            await(() -> BaseConst.screen_orientation == 0);
            // The first request after before is the one this start made, and its query must carry
            // app=8.
            assertTrue(AppServer.received("/config/getverconfig").get(before).contains("app=8"));
            // XblsdkBase reads it back on the next start.
            assertEquals(0, PreferenceManager.getDefaultSharedPreferences(MyApplication.INSTANCE)
                    .getInt("KEY_SCREEN_ORIENTATION", -1));
        } finally {
            AppServer.landscape = 1;
        }
    }

    @Test
    public void unityEventsReachLogServer() throws Exception {
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        int before = AppServer.received(LOG).size();
        unity.sendBirthday("2019-05-20");
        unity.sendGameStart();
        unity.sendClickEvent("btn_shop", "main");
        unity.sendTimeEvent("lesson", "a1", 1, 100, 160);
        unity.sendGameOver();
        // Keyed by header[0], so a repeated kind replaces the earlier body. A size of 4 therefore
        // means four distinct kinds arrived: 1, 6, 5 and 2.
        Map<Integer, JSONObject> byKind = new HashMap<>();
        await(() -> {
            List<String> got = AppServer.received(LOG);
            // Every new body is parsed again on each poll. A body that is not JSON fails at once,
            // with the body as the message.
            for (String b : got.subList(before, got.size())) {
                try {
                    JSONObject j = new JSONObject(b);
                    byKind.put(j.getJSONArray("header").getInt(0), j);
                } catch (Exception e) {
                    throw new AssertionError(b, e);
                }
            }
            // The exit report is only read once Settings.lastExitStatJson is empty as well.
            return byKind.size() == 4 && Settings.lastExitStatJson.isEmpty();
        });
        JSONObject start = byKind.get(1), click = byKind.get(6), time = byKind.get(5), exit = byKind.get(2);
        assertEquals("xblpy", start.getJSONArray("header").getString(1));
        assertTrue(start.has("model") && start.has("channel"));
        // Expected age is the current calendar year minus 2019, the year passed to sendBirthday.
        // The month and day play no part in it.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 2019), start.getString("age"));
        assertEquals("btn_shop main 0", click.getString("name") + " " + click.getString("type") + " " + click.getString("status"));
        assertEquals(click.getString("ts"), click.getString("te"));
        // The time report carries the arguments of sendTimeEvent in order: name, type, status, ts,
        // te.
        assertEquals("lesson a1 1 100 160", time.getString("name") + " " + time.getString("type") + " "
                + time.getString("status") + " " + time.getString("ts") + " " + time.getString("te"));
        assertTrue(exit.has("te"));
    }

    @Test
    public void failedStartReportIsResentOnNextStart() throws Exception {
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // With the server stopped the upload of the start report fails, and the report must then
        // be kept in Settings.lastStartStatJson. The finally block starts the server even if await
        // fails, so the rest of the test and later tests have it.
        AppServer.stop();
        try {
            unity.sendGameStart();
            await(() -> !Settings.lastStartStatJson.isEmpty());
        } finally {
            AppServer.start();
        }
        String kept = Settings.lastStartStatJson;
        assertEquals(1, new JSONObject(kept).getJSONArray("header").getInt(0));
        // Next start: a new process knows only what was stored.
        Settings.lastStartStatJson = "";
        MyApplication.INSTANCE.loadSettings();
        int before = AppServer.received(LOG).size();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Waits for both a new log body and the kept report being cleared. The first body after
        // before must equal the kept JSON exactly.
        await(() -> AppServer.received(LOG).size() > before && Settings.lastStartStatJson.isEmpty());
        assertEquals(kept, AppServer.received(LOG).get(before));
    }
}
