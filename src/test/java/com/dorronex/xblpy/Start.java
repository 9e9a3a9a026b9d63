/*
 * Drives the app end to end from one JUnit method. It sets a device id, then reaches
 * UnityPlayerActivity either from a deep link or by starting SplashActivity through the launcher
 * intent. On the launcher path it answers the consent page by invoking the page's JS interface
 * reflectively. It then replays the Unity calls parsed from -Dcalls. After each call, run advances
 * the main looper so posted work lands, and shown prints what appeared, keeping the last dialog
 * and toast in static fields so repeats are not printed twice.
 */
package com.dorronex.xblpy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.dorronex.server.AppServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric as a phone does: MyApplication, the launcher intent, the consent
 * page, then UnityPlayerActivity, and makes the Unity calls given in -Dcalls, as Unity's scripts
 * would. Every UnitySendMessage is printed. Not part of the test run; see the README.
 * <p>
 * -Dcalls="method(arg,arg);method()" the Unity calls, in order
 * -Dconsent=agree|decline   the answer on the consent page (default agree)
 * -Dstarts=N                how many times the launcher is started (default 1)
 * -Duri=...                 launch UnityPlayerActivity from this deep link instead of the launcher
 * -Dwait=SECONDS            how long the app runs after the calls (default 3)
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Prints rather than asserts, so the run fails only when something throws, such as an unknown
     * call or a missing consent page.
     */
    @Test
    public void start() throws Exception {
        // Started before any activity is built, ahead of everything the launch below sets off.
        AppServer.start();
        // A phone has an ANDROID_ID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Activity unity = null;
        // An empty uri, the default, selects the launcher path; any other value skips the splash
        // and consent screens entirely.
        String uri = System.getProperty("uri", "");
        if (!uri.isEmpty()) {
            // A deep link passes no consent page, so its flag is set by hand and the SDKs are
            // started before UnityPlayerActivity is built.
            MyApplication.INSTANCE.setYinSiXieYiRead(true);
            MyApplication.INSTANCE.initAllSdk();
            unity = Robolectric.buildActivity(UnityPlayerActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        }
        // starts=2 launches twice and keeps the second UnityPlayerActivity; the loop also checks
        // uri, so starts has no effect when a deep link was given.
        int starts = Integer.parseInt(System.getProperty("starts", "1"));
        for (int i = 1; i <= starts && uri.isEmpty(); i++) {
            System.out.println("== start " + i);
            unity = launch();
        }
        // unity stays null when the last launch returned null, that is, when SplashActivity
        // started nothing, as after a declined consent.
        if (unity == null) {
            System.out.println("== the app left without starting UnityPlayerActivity");
            return;
        }
        System.out.println("== UnityPlayerActivity started");
        // Calls are split on ';' and blank pieces skipped, so the default empty string and a
        // trailing ';' produce no call.
        for (String call : System.getProperty("calls", "").split(";")) {
            if (!call.trim().isEmpty()) {
                call(unity, call.trim());
            }
        }
        // wait is in seconds: the default 3 becomes run(3000), which is 60 steps of run's loop.
        run(Integer.parseInt(System.getProperty("wait", "3")) * 1000L);
        // Counts everything collected in UnityPlayer.messages during the run; nothing here clears
        // the list.
        System.out.println("== Unity received " + UnityPlayer.messages.size() + " messages");
    }

    /**
     * Builds SplashActivity from the real launcher intent and returns the UnityPlayerActivity it
     * leads to, or null if it leads nowhere.
     */
    private static Activity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Half a second lets the splash decide: either it starts the next screen or it shows the
        // consent page.
        run(500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // No started activity while the splash is still alive means the consent page is up; a
        // finishing splash with no intent has left the app.
        if (next == null && !splash.isFinishing()) {
            // Needs the dialog fragment attached under that tag with its view created; otherwise
            // this throws NullPointerException.
            WebView page = splash.getFragmentManager().findFragmentByTag("PrivacyProtocolDialog")
                    .getView().findViewById(R.id.wv_privacy);
            System.out.println("== consent page shown: " + shadowOf(page).getLastLoadedUrl());
            // The object registered as XBL gets finish for agree and exitApp for decline, as the
            // page's buttons would; any consent value other than decline counts as agree.
            Object xbl = shadowOf(page).getJavascriptInterface("XBL");
            boolean agree = !"decline".equals(System.getProperty("consent", "agree"));
            System.out.println("== consent: " + (agree ? "agree" : "decline"));
            xbl.getClass().getMethod(agree ? "finish" : "exitApp").invoke(xbl);
            // Runs again so the intent started after the answer is recorded before it is read.
            run(500);
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            return null;
        }
        // Robolectric records started intents without creating the activity, so the intent is
        // replayed into a new UnityPlayerActivity.
        return Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();
    }

    /**
     * Parses one call, such as name(1,abc), into a name and its comma-separated arguments. It
     * picks the first public UnityPlayerActivity method with that name and argument count,
     * converts each argument with value, invokes the method, then prints the result and what the
     * call opened.
     */
    private static void call(Activity unity, String call) throws Exception {
        int open = call.indexOf('(');
        String name = open < 0 ? call : call.substring(0, open);
        // The arguments run to the last ')', so f(a(b)) passes the single argument a(b).
        String inner = open < 0 ? "" : call.substring(open + 1, call.lastIndexOf(')'));
        // Empty parentheses mean no arguments; the -1 limit keeps trailing empty strings, so f(a,)
        // has two arguments, a and "".
        String[] args = inner.isEmpty() ? new String[0] : inner.split(",", -1);
        for (Method m : UnityPlayerActivity.class.getMethods()) {
            // Overloads with the same parameter count are not told apart: the first one getMethods
            // returns wins, and its parameter types decide the conversions.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = value(m.getParameterTypes()[i], args[i].trim());
                }
                System.out.println("== Unity calls " + call);
                Object result = m.invoke(unity, values);
                if (m.getReturnType() != void.class) {
                    System.out.println("== " + name + " returned " + result);
                }
                // 300 ms of run lets posted work finish before shown inspects the results.
                run(300);
                shown(unity);
                return;
            }
        }
        // Reached only when no method matched both the name and the argument count; the exception
        // ends the whole run.
        throw new IllegalArgumentException("UnityPlayerActivity has no " + name + " with " + args.length + " arguments");
    }

    /** Prints what the call opened: a screen, a dialog, a toast. */
    private static void shown(Activity unity) {
        // getNextStartedActivity removes the intent it returns, so each screen is printed once.
        Intent started = shadowOf(unity).getNextStartedActivity();
        if (started != null) {
            System.out.println("== opened " + started + (started.getExtras() == null ? "" : " " + started.getExtras()));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog keeps returning the same dialog after it first appears, so a dialog is
        // printed only while showing and when it differs from the one seen last.
        if (dialog != null && dialog.isShowing() && dialog != lastDialog) {
            System.out.println("== dialog shown: " + dialog.getClass().getName());
        }
        lastDialog = dialog;
        // A toast is printed only when its text differs from the last one printed, so two toasts
        // in a row with the same text print once.
        if (ShadowToast.getLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(lastToast)) {
            lastToast = ShadowToast.getTextOfLatestToast();
            System.out.println("== toast: " + lastToast);
        }
    }

    /**
     * Static so they carry over between calls; both start null, so the first dialog and the first
     * toast always count as new.
     */
    private static Dialog lastDialog;
    private static String lastToast;

    /**
     * Converts an argument to the int, long, float, boolean or Uri that the parameter takes; every
     * other type, String included, receives the text unchanged. A bad number throws
     * NumberFormatException, and any boolean text but "true" (in any case) gives false.
     */
    private static Object value(Class<?> type, String text) {
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        if (type == Uri.class) return Uri.parse(text);
        return text;
    }

    /** Lets the app run for about this long: worker threads in real time, the main looper beside them. */
    static void run(long millis) throws InterruptedException {
        // Each step sleeps 20 ms of real time, then moves the main looper 50 ms; run(500) is thus
        // 10 steps, about 200 ms of real time for 500 ms of looper time.
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // A final idle runs whatever is due at the current looper time, including work posted
        // during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
