package com.unity3d.player;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view. It runs no game: it is a plain View, and every
 * message that the app sends to Unity's scripts is printed and kept in {@link #messages}.
 */
public class UnityPlayer extends View {

    /** Each message sent to Unity, as "object.method(payload)". */
    public static final List<String> messages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String payload) {
        String message = gameObject + "." + method + "(" + payload + ")";
        System.out.println("UnitySendMessage " + message);
        synchronized (messages) {
            messages.add(message);
        }
    }

    /**
     * Does nothing in this stub; Unity's quit shuts the player down.
     */
    public void quit() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void start() {
    }

    public void stop() {
    }

    public void lowMemory() {
    }

    public void configurationChanged(android.content.res.Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /**
     * Always false in this stub, whereas Unity hands the event to its engine.
     */
    public boolean injectEvent(KeyEvent event) {
        return false;
    }

    public boolean injectEvent(MotionEvent event) {
        return false;
    }
}
