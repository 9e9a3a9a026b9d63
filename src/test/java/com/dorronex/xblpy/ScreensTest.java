/*
 * Robolectric tests of the screens Unity can open: the settings and web pages, the recommend
 * pages, and the system browser. They also cover the back-key exit rules and restarting the app.
 * Each test builds a UnityPlayerActivity through unity, calls one of its send methods, then checks
 * the next activity it started. shown builds that activity and reads the URL its WebView loaded.
 * The back-key tests move the wall clock and the main looper's clock separately, because the two
 * rules read different clocks.
 */
package com.dorronex.xblpy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.dorronex.xblpy.activity.SettingWebViewActivity;
import com.dorronex.xblsdkapp.PopularizeActivity;
import com.dorronex.xblsdkapp.PopularizeHActivity;
import com.dorronex.xblsdkapp.util.PopularizeConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

/** Issue 9: settings, web, recommend and browser pages, back key and restart. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        NewProcess.start();
    }


    private static UnityPlayerActivity unity() {
        MyApplication.INSTANCE.setYinSiXieYiRead(true);
        MyApplication.INSTANCE.initAllSdk();
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Drains every activity started during launch, so getNextStartedActivity afterwards
        // returns only what the test itself triggered.
        while (shadowOf(unity).getNextStartedActivity() != null) { }
        return unity;
    }

    /** Starts the screen Unity asked for and returns the URL its WebView loaded. */
    private static String shown(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(expected, next).setup().get();
        // Every screen checked this way must have a WebView with the id web_view.
        return shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void settingsPageCarriesChannelAndVersion() throws Exception {
        UnityPlayerActivity unity = unity();
        unity.sendOpenSetting();
        // The settings URL adds the app, device, channel and version query parameters to the local
        // asset page.
        assertEquals("file:///android_asset/setting.html?app=8&device=1&channel=xblpy_official&version=1.0",
                shown(unity, SettingWebViewActivity.class));
        // open throws if setting.html is missing from the assets, so this proves the URL points at
        // a real file.
        RuntimeEnvironment.getApplication().getAssets().open("setting.html").close();
    }

    @Test
    public void webViewOpensGivenUrl() {
        UnityPlayerActivity unity = unity();
        unity.sendOpenWebView("https://www.app.example/help.html");
        assertEquals("https://www.app.example/help.html", shown(unity, SettingWebViewActivity.class));
    }

    @Test
    public void recommendPagesOpenLandscapeOnTheirStartUrl() throws Exception {
        UnityPlayerActivity unity = unity();
        // Reset first, so the assertion shows that opening the ad page turned landscape on.
        PopularizeConst.isLandscapeScreen = false;
        unity.SendOpenAdActivity();
        assertEquals("https://m.app.example/xblpy/index.php", shown(unity, PopularizeHActivity.class));
        assertTrue(PopularizeConst.isLandscapeScreen);
        unity.sendOpenXBLAppRecommendView();
        // Both recommend calls open PopularizeHActivity, and the second one starts on the default
        // start URL.
        assertEquals(PopularizeActivity.DEFAULT_START_URL, shown(unity, PopularizeHActivity.class));
        ActivityInfo info = unity.getPackageManager().getActivityInfo(new ComponentName(unity, PopularizeHActivity.class), 0);
        // Landscape is also fixed in the manifest entry, read back here through the package
        // manager.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.screenOrientation);
    }

    @Test
    public void systemBrowserGetsTheUrl() {
        UnityPlayerActivity unity = unity();
        unity.SendOpenSystemBrowser("https://www.app.example/news?id=3");
        Intent next = shadowOf(unity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse("https://www.app.example/news?id=3"), next.getData());
    }

    /** The app reads the wall clock (1 s rule), the 5 s reset runs on the main looper's clock. */
    private static void later(long wallMillis, long looperMillis) throws InterruptedException {
        // Order matters: wall time passes first, then the looper runs its delayed tasks.
        Thread.sleep(wallMillis);
        ShadowLooper.idleMainLooper(looperMillis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void secondBackWithinFiveSecondsLeaves() throws Exception {
        UnityPlayerActivity unity = unity();
        unity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The first press only shows a toast and arms the exit.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(unity.isFinishing());
        // 1.1 s of wall time is past the 1 s rule, and 2 s of looper time is under the 5 s reset,
        // so the next press leaves.
        later(1100, 2000);
        unity.onBackPressed();
        assertTrue(unity.isFinishing());
    }

    @Test
    public void backRules() throws Exception {
        // A press under 1 s after the counted one is ignored; after 5 s the exit is disarmed.
        UnityPlayerActivity unity = unity();
        unity.onBackPressed();
        later(300, 300);
        // Only 300 ms after the counted press, so this press is ignored.
        unity.onBackPressed();
        assertFalse(unity.isFinishing());
        // 6 s of looper time passes the 5 s reset, so the next press counts as a first press again
        // and shows a toast, making two toasts in all.
        later(1100, 6000);
        unity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(unity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void restartLaunchesTheAppAnew() {
        UnityPlayerActivity unity = unity();
        SecurityManager before = System.getSecurityManager();
        // System.exit throws instead of ending the JVM; catching the SecurityException proves the
        // app tried to exit.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        Uri link = Uri.parse("ybpysc://pinyin.app.example?action=open");
        try {
            unity.sendRestartApp(link);
            fail("the process should exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(unity.isFinishing());
        // The new launch is read from the application rather than the activity; Android requires
        // FLAG_ACTIVITY_NEW_TASK for a start from a non-activity context, which is asserted below.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        // The deep link passed in is carried to the new launch as its data.
        assertEquals(link, next.getData());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
