package com.dorronex.xbl.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process broadcasts. Senders may be on any thread; every receiver runs on the main thread.
 */
public class LocalBroadcast {
    private static LocalBroadcast instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<BroadcastReceiver, String[]> receivers = new HashMap<BroadcastReceiver, String[]>();

    private LocalBroadcast(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized LocalBroadcast getLocalBroadcast(Context context) {
        if (instance == null) {
            instance = new LocalBroadcast(context);
        }
        return instance;
    }

    public synchronized void registerReceivers(String[] actions, BroadcastReceiver receiver) {
        receivers.put(receiver, actions);
    }

    /**
     * A receiver that was never registered is ignored.
     */
    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public void sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
        synchronized (this) {
            for (Map.Entry<BroadcastReceiver, String[]> entry : receivers.entrySet()) {
                for (String action : entry.getValue()) {
                    if (action.equals(intent.getAction())) {
                        targets.add(entry.getKey());
                        break;
                    }
                }
            }
        }
        for (final BroadcastReceiver receiver : targets) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Skips a receiver that was unregistered after the broadcast was sent.
                    synchronized (LocalBroadcast.this) {
                        if (!receivers.containsKey(receiver)) {
                            return;
                        }
                    }
                    receiver.onReceive(appContext, intent);
                }
            });
        }
    }
}
