package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Umeng analytics' MobclickAgent. Nothing is uploaded: each custom event is kept in
 * {@link #events} as its id and a copy of its attributes.
 */
public class MobclickAgent {

    public static class Event {
        public final String id;
        public final Map<String, Object> attributes;

        Event(String id, Map<String, Object> attributes) {
            this.id = id;
            this.attributes = attributes;
        }
    }

    public static final List<Event> events = new ArrayList<>();

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        System.out.println("MobclickAgent " + eventId + " " + map);
        synchronized (events) {
            events.add(new Event(eventId, new HashMap<>(map)));
        }
    }
}
