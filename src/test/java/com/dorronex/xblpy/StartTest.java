/*
 * Checks the first-start flow under Robolectric: the consent page SplashActivity shows, what
 * agreeing and declining change, and how UnityPlayerActivity answers Unity for app info, meta
 * data, deep links and the agreement pages. Each test begins from setUp's reset state and a fixed
 * ANDROID_ID. Tests that start at the launcher go through the real launcher intent, and all of
 * them idle the main looper by hand, so posted work runs at known points.
 */
package com.dorronex.xblpy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.baidu.mobstat.StatService;
import com.dorronex.xbl.activity.PrivacyActivity;
import com.dorronex.xblpy.dialog.PrivacyProtocolDialog;
import com.dorronex.xblpy.util.Utils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Reset before each test; StatService.started is the static flag the tests read to see
        // whether agreeing started the SDKs, so a value left by an earlier test would break the
        // decline test.
        NewProcess.start();
        StatService.started = false;
        // This id must come back as udid in the app info that UnityPlayerActivity sends to Unity.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    private SplashActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dorronex.xblpy");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Idling lets the splash run its posted step: either a started activity or the consent
        // page.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /** The page calls its JS object on the WebView's bridge thread, not on the main thread. */
    private static void fromPage(Runnable call) throws Exception {
        // Runs the call on a thread named JavaBridge and waits for it; get rethrows anything the
        // call threw, wrapped in ExecutionException, so failures reach the test.
        FutureTask<Void> bridge = new FutureTask<>(call, null);
        new Thread(bridge, "JavaBridge").start();
        bridge.get();
    }

    private static PrivacyProtocolDialog consentPage(SplashActivity splash) {
        return (PrivacyProtocolDialog) splash.getFragmentManager().findFragmentByTag(PrivacyProtocolDialog.TAG);
    }

    @Test
    public void consentOnFirstStartThenStraightToTheGame() throws Exception {
        SplashActivity splash = launch();
        // On the first start nothing is started yet, because consent is pending.
        assertNull(shadowOf(splash).getNextStartedActivity());
        PrivacyProtocolDialog page = consentPage(splash);
        WebView web = page.getView().findViewById(R.id.wv_privacy);
        // The page URL carries app 8, device 1, the channel and the version as query parameters.
        assertEquals("file:///android_asset/protocol.html?app=8&device=1&channel=xblpy_official&version=1.0",
                shadowOf(web).getLastLoadedUrl());

        // Argument 1 selects the privacy policy link, which starts PrivacyXieYiActivity with the
        // policy URL in weburl.
        page.openlink(1); // the page's privacy policy link
        Intent link = shadowOf(splash).getNextStartedActivity();
        assertEquals(PrivacyXieYiActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(Utils.getPrivacyXieyi(), link.getStringExtra("weburl"));

        fromPage(page::finish); // the page's "agree": XBL.finish()
        // the bridge thread leaves the WebView to the main thread
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("file:///android_asset/protocol.html"));
        // Only idling the main looper runs what finish posted, so the next activity is read after
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(MyApplication.INSTANCE.isYinSiXieiRead());
        assertTrue(StatService.started);

        // Building the activity sends GameHelper.ResponseAppInfo(json) as Unity's first message;
        // the JSON is cut out between the first '(' and the final character.
        Robolectric.buildActivity(UnityPlayerActivity.class, next).setup();
        String info = UnityPlayer.messages.get(0);
        assertTrue(info, info.startsWith("GameHelper.ResponseAppInfo("));
        JSONObject json = new JSONObject(info.substring(info.indexOf('(') + 1, info.length() - 1));
        assertEquals("0123456789abcdef", json.getString("udid"));
        assertEquals("xblpy_official", json.getString("channel"));

        // A second start finds the flag already set, shows no consent page and goes straight to
        // UnityPlayerActivity.
        SplashActivity again = launch();
        assertNull(consentPage(again));
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningLeavesWithoutStartingTheSdks() throws Exception {
        SplashActivity splash = launch();
        // Declining from the bridge thread finishes the splash but starts nothing, and neither the
        // flag nor the SDKs change.
        fromPage(consentPage(splash)::exitApp); // the page's "disagree"
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(MyApplication.INSTANCE.isYinSiXieiRead());
        assertFalse(StatService.started);
    }

    @Test
    public void metaDataAndDeepLink() {
        // Set by hand so that UnityPlayerActivity starts as it would after consent.
        MyApplication.INSTANCE.setYinSiXieYiRead(true);
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ybpysc://pinyin.app.example?action=a&from=b"))).setup().get();
        assertEquals("xblpy_official", unity.sendGetMetaData("BaiduMobAd_CHANNEL"));
        assertEquals("ybpysc://pinyin.app.example?action=a&from=b", unity.getUriDeepLink());
        // getUriDeepLink hands the link out once; the second call already returns the empty
        // string.
        assertEquals("", unity.getUriDeepLink());
    }

    @Test
    public void agreementPagesOpenOnTheirUrlsAndAgreeingAnswersUnity() {
        MyApplication.INSTANCE.setYinSiXieYiRead(true);
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The four open methods and their expected URLs, in the same order; the last URL is fixed,
        // and the others come from Utils.
        Runnable[] opens = {unity::OpenUserServiceProtocol, unity::OpenUserPrivacyProtectionPolic,
                unity::OpenMemberServiceAgreement, unity::sendOpenPrivacyAgreement};
        String[] urls = {Utils.getUserXieyi(), Utils.getPrivacyXieyi(), Utils.getMemberXieyi(), "http://www.company.example/privacy.php"};
        // Keeps the last page opened; its agree button is clicked after the loop.
        PrivacyActivity page = null;
        for (int i = 0; i < opens.length; i++) {
            opens[i].run();
            Intent started = shadowOf(unity).getNextStartedActivity();
            assertEquals(PrivacyActivity.class.getName(), started.getComponent().getClassName());
            page = Robolectric.buildActivity(PrivacyActivity.class, started).setup().get();
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.wv_privacy_page)).getLastLoadedUrl());
        }
        // Cleared so the check below sees only what the agree click sends.
        UnityPlayer.messages.clear();
        page.findViewById(R.id.btn_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, agree has sent ClosePrivacyPolicy(1) to Unity and finished the
        // page.
        assertTrue(UnityPlayer.messages.contains("GameHelper.ClosePrivacyPolicy(1)"));
        assertTrue(page.isFinishing());
    }
}
