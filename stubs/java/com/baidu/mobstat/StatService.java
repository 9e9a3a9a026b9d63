package com.baidu.mobstat;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Baidu Mobile Statistics SDK (mobstat). Nothing is uploaded: the settings it is
 * given and every event it receives are kept in {@link #events} and the static fields below.
 */
public class StatService {

    /** One event as the app reported it. */
    public static class Event {
        public final String kind; // "event", "start", "end" or "duration"
        public final String id;
        public final String label;
        public final int acc;
        public final Map<String, String> attributes;
        public final long duration;

        Event(String kind, String id, String label, int acc, Map<String, String> attributes, long duration) {
            this.kind = kind;
            this.id = id;
            this.label = label;
            this.acc = acc;
            this.attributes = attributes;
            this.duration = duration;
        }

        @Override
        public String toString() {
            return kind + " " + id + "/" + label + " acc=" + acc + " attrs=" + attributes + " duration=" + duration;
        }
    }

    public static final List<Event> events = new ArrayList<>();
    public static boolean authorized;
    public static boolean deviceMacEnabled = true;
    public static boolean started;
    public static String oaid;
    private static final Map<String, Long> startTimes = new HashMap<>();

    public static void setAuthorizedState(Context context, boolean state) {
        authorized = state;
    }

    public static void setOaid(Context context, String value) {
        oaid = value;
    }

    public static void enableDeviceMac(Context context, boolean enable) {
        deviceMacEnabled = enable;
    }

    /**
     * Only sets started here. In the Baidu SDK, start begins the statistics session and its
     * reporting.
     */
    public static void start(Context context) {
        started = true;
    }

    public static void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, 1, null);
    }

    public static void onEvent(Context context, String eventId, String label, int acc) {
        onEvent(context, eventId, label, acc, null);
    }

    public static void onEvent(Context context, String eventId, String label, int acc, Map<String, String> attributes) {
        add(new Event("event", eventId, label, acc, attributes == null ? null : new HashMap<>(attributes), 0));
    }

    public static void onEventStart(Context context, String eventId, String label) {
        synchronized (startTimes) {
            startTimes.put(eventId + "\n" + label, SystemClock.elapsedRealtime());
        }
        add(new Event("start", eventId, label, 1, null, 0));
    }

    /** Ends a timed event; the duration runs from the matching onEventStart (0 if none). */
    public static void onEventEnd(Context context, String eventId, String label) {
        Long begin;
        synchronized (startTimes) {
            begin = startTimes.remove(eventId + "\n" + label);
        }
        add(new Event("end", eventId, label, 1, null, begin == null ? 0 : SystemClock.elapsedRealtime() - begin));
    }

    public static void onEventDuration(Context context, String eventId, String label, long milliseconds) {
        add(new Event("duration", eventId, label, 1, null, milliseconds));
    }

    private static void add(Event event) {
        System.out.println("StatService " + event);
        synchronized (events) {
            events.add(event);
        }
    }
}
