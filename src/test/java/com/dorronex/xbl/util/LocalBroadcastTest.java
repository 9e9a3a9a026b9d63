/*
 * Checks three things about LocalBroadcast: a broadcast sent from a worker thread is delivered on
 * the main looper, only registered actions reach the receiver, and nothing arrives after
 * unregistering.
 */
package com.dorronex.xbl.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalBroadcastTest {

    @Test
    public void workerBroadcastReachesMainThread() throws Exception {
        final LocalBroadcast lb = LocalBroadcast.getLocalBroadcast(RuntimeEnvironment.getApplication());
        final List<String> got = new ArrayList<>();
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction() + "/" + intent.getIntExtra("RESULT", 0) + "/" + (Looper.myLooper() == getMainLooper()));
            }
        };
        // Unregistering a receiver that was never registered must not throw.
        lb.unregisterReceiver(r);
        lb.registerReceivers(new String[]{"A", "B"}, r);
        Thread t = new Thread(() -> {
            lb.sendBroadcast(new Intent("B").putExtra("RESULT", 2));
            lb.sendBroadcast(new Intent("C"));
        });
        t.start();
        t.join();
        // Delivery waits on the main looper, so nothing arrives until it is idled. The receiver
        // records whether it ran there.
        shadowOf(getMainLooper()).idle();
        // C was never registered and A was not sent, so only B arrives, carrying its extra 2.
        assertEquals(List.of("B/2/true"), got);

        lb.unregisterReceiver(r);
        lb.sendBroadcast(new Intent("A"));
        shadowOf(getMainLooper()).idle();
        // After unregistering, A is dropped and the list keeps its single entry.
        assertEquals(1, got.size());
    }
}
