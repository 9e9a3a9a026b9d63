/*
 * Robolectric tests of what the app reports and logs. They cover Baidu stat events sent from the
 * Unity bridge, a Umeng deep-link event, push messages turned into notifications, push counts
 * reported at the next start, the Honor push token request, and crash and error log files. unity
 * marks the privacy agreement read, initialises the SDKs, then builds a UnityPlayerActivity.
 * Results are read from the static lists StatService.events and MobclickAgent.events and from
 * files on disk. Because those lists are static, tests clear them right before the step they
 * check.
 */
package com.dorronex.xblpy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.baidu.mobstat.StatService;
import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xbl.util.BaseUtils;
import com.dorronex.xblpy.consistent.NotifyPushUtil;
import com.dorronex.xblpy.util.ErrorLogSave;
import com.hihonor.push.sdk.HonorPushClient;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Issue 10: stats events, notifications, Honor push token, crash and error logs. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Before
    public void setUp() {
        NewProcess.start();
    }


    /**
     * A null intent builds the activity with its default launch intent. Each call creates another
     * activity, so startup work runs again every time.
     */
    private static UnityPlayerActivity unity(Intent intent) {
        MyApplication.INSTANCE.setYinSiXieYiRead(true);
        MyApplication.INSTANCE.initAllSdk();
        return Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup().get();
    }

    private static List<String> baidu() {
        List<String> out = new ArrayList<>();
        for (StatService.Event e : StatService.events) {
            // Each event is flattened to "kind id/label acc duration", for example "end quiz/q1 1
            // 3000", so whole sequences compare as strings.
            out.add(e.kind + " " + e.id + "/" + e.label + " " + e.acc + " " + e.duration);
        }
        return out;
    }

    @Test
    public void statsEventsReachBaidu() {
        UnityPlayerActivity unity = unity(null);
        // Cleared after startup, so only the events sent below are compared.
        StatService.events.clear();
        unity.sendStaticsBaidu("home", "open");
        unity.sendClickEvent("lesson", "tap");
        unity.sendTimeEvent("lesson", "play", 1, 100, 160);
        unity.sendTimeStartEvent("quiz", "q1");
        // The 3 s passed on the main looper's clock between start and end show up as the end
        // event's duration of 3000 ms.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        unity.sendTimeEndEvent("quiz", "q1", 1, 0, 3);
        assertEquals(Arrays.asList("event home/open 1 0", "event lesson/tap 1 0", "event lesson/play 1 0",
                "start quiz/q1 1 0", "end quiz/q1 1 3000"), baidu());
        // The time event keeps its own duration at 0 and carries status 1 and 160 - 100 = 60 as
        // string attributes.
        assertEquals(Map.of("status", "1", "duration", "60"), StatService.events.get(2).attributes);
    }

    @Test
    public void deepLinkEventReachesUmeng() {
        MobclickAgent.events.clear();
        unity(new Intent(Intent.ACTION_VIEW, Uri.parse("ybpysc://pinyin.app.example?action=lesson&from=sms")));
        // Only the link to pinyin.app.example counts and the second host records nothing; the
        // single event's attributes are the first link's query parameters.
        unity(new Intent(Intent.ACTION_VIEW, Uri.parse("ybpysc://other.app.example?action=lesson")));
        assertEquals(1, MobclickAgent.events.size());
        assertEquals("UriDeepLink", MobclickAgent.events.get(0).id);
        assertEquals(Map.of("action", "lesson", "from", "sms"), MobclickAgent.events.get(0).attributes);
    }

    /** Delivers a push data message as the push SDK does: starts the service that the manifest declares for it. */
    private static void push(String data) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to the app's own manifest, and get(0) throws if no service
        // there handles the messaging action.
        Intent msg = new Intent("com.hihonor.push.action.MESSAGING_EVENT").setPackage(app.getPackageName()).putExtra("data", data);
        ResolveInfo service = app.getPackageManager().queryIntentServices(msg, 0).get(0);
        // The service class is loaded by the name the manifest gives, then created and started
        // with flags 0 and start id 1, as the system would start it.
        Robolectric.buildService(Class.forName(service.serviceInfo.name).asSubclass(Service.class), msg).create().startCommand(0, 1);
    }

    /** Taps the notification with this title; returns what the tap started. */
    private static Intent tap(String title) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // Every posted notification must carry a title, because a missing one makes toString
            // throw here.
            if (title.equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())) {
                n.contentIntent.send();
                // Sending the PendingIntent only queues the start; idling lets it reach the
                // application's started-activity list.
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(app).getNextStartedActivity();
            }
        }
        throw new AssertionError("no notification " + title);
    }

    @Test
    public void pushMessagesPostNotificationsEachOpeningItsTarget() throws Exception {
        push("{\"title\":\"今日课程\",\"content\":\"Come and read\",\"action\":\"web\",\"url\":\"www.app.example/lesson3\"}");
        push("{\"title\":\"打卡提醒\",\"action\":\"xuetang\",\"url\":\"lesson/7\"}");
        Intent web = tap("今日课程");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // A url given without a scheme is opened as https.
        assertEquals(Uri.parse("https://www.app.example/lesson3"), web.getData());
        Intent game = tap("打卡提醒");
        // A non-web action opens the game activity and passes it the action and url as extras.
        assertEquals(UnityPlayerActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("xuetang", game.getStringExtra(NotifyPushUtil.key_action));
        assertEquals("lesson/7", game.getStringExtra(NotifyPushUtil.key_url));
    }

    @Test
    public void notifyCountsReportedAtNextStartAndReset() {
        Application app = RuntimeEnvironment.getApplication();
        // Two shows and one red-dot click are stored before the app starts.
        NotifyPushUtil.saveNotifyShowTj(app);
        NotifyPushUtil.saveNotifyShowTj(app);
        NotifyPushUtil.saveRedpotClickTj(app);
        StatService.events.clear();
        unity(null);
        assertTrue(baidu().containsAll(Arrays.asList("event push/getuishow 2 0", "event push/redpotclick 1 0")));
        // No click was saved, so no getuiclick event is reported; a zero count is not sent.
        assertFalse(baidu().toString().contains("getuiclick"));
        StatService.events.clear();
        unity(null);
        // The second start reports nothing under push/, so the counts were reset after being
        // reported.
        assertFalse(baidu().toString().contains("push/"));
    }

    @Test
    public void honorPushTokenFetchedOnHonorDeviceAndChannel() {
        HonorPushClient push = HonorPushClient.getInstance();
        // The manufacturer is forced through reflection; the finally block restores empty values
        // so other tests see no Honor device.
        ReflectionHelpers.setStaticField(BaseUtils.class, "deviceManufacturer", "HONOR");
        try {
            // The client is a shared instance whose counter keeps earlier tests' requests, so the
            // check is relative to before.
            int before = push.tokenRequests;
            BaseConst.BaiduMobAd_CHANNEL = "xblpy_honor";
            unity(null);
            assertEquals(before + 1, push.tokenRequests);
            assertNotNull(push.token);
            BaseConst.BaiduMobAd_CHANNEL = "xblpy_official";
            // Same device, different channel: there is no new token request, so both the
            // manufacturer and the channel must match.
            Robolectric.buildActivity(UnityPlayerActivity.class).setup();
            assertEquals(before + 1, push.tokenRequests);
        } finally {
            ReflectionHelpers.setStaticField(BaseUtils.class, "deviceManufacturer", "");
            BaseConst.BaiduMobAd_CHANNEL = "";
        }
    }

    @Test
    public void uncaughtExceptionWrittenToCrashLog() throws Exception {
        unity(null);
        SecurityManager before = System.getSecurityManager();
        // Every permission check passes but System.exit throws, so an exit on the crash path
        // cannot end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            Thread t = new Thread(new Runnable() {
                @Override public void run() { throw new IllegalStateException("lesson crash 42"); }
            });
            // The exception goes uncaught on its own thread and reaches whatever default handler
            // is installed; join waits at most 10 s.
            t.start();
            t.join(10000);
        } finally {
            System.setSecurityManager(before);
        }
        // The crash log's file name is "log", then today's date as yyyy-MM-dd, then ".txt".
        File log = new File(BaseConst.CRASH_LOG, "log" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("lesson crash 42"));
    }

    @Test
    public void errorLogWritesTodayAndDropsWeekOldFiles() throws Exception {
        unity(null);
        File dir = new File(BaseConst.CATCH_LOGO);
        dir.mkdirs();
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        long now = new Date().getTime(), oneDay = 24 * 3600 * 1000L;
        // File names are dates in yyyyMMdd form; one file is 8 days old and one 6 days old, on
        // either side of a week.
        File old = new File(dir, day.format(new Date(now - 8 * oneDay)) + ".log");
        File recent = new File(dir, day.format(new Date(now - 6 * oneDay)) + ".log");
        assertTrue(old.createNewFile() && recent.createNewFile());
        ErrorLogSave.logSave("parse failed", new RuntimeException("bad json"));
        String text = new String(Files.readAllBytes(new File(dir, day.format(new Date()) + ".log").toPath()), "UTF-8");
        // Today's file holds the message, the exception text and the field |1.0|.
        assertTrue(text.contains("parse failed") && text.contains("bad json") && text.contains("|1.0|"));
        ErrorLogSave.init();
        // Removal is awaited rather than assumed, polling up to 40 × 50 ms = 2 s.
        for (int i = 0; i < 40 && old.exists(); i++) Thread.sleep(50);
        assertFalse(old.exists());
        // The 6-day-old file survives, so the cut-off falls between 6 and 8 days.
        assertTrue(recent.exists());
    }
}
