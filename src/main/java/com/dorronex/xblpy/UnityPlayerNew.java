package com.dorronex.xblpy;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * The app's Unity player view.
 */
public class UnityPlayerNew extends UnityPlayer {

    public UnityPlayerNew(Activity activity) {
        super(activity);
    }
}
