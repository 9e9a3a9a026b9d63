package com.dorronex.xblpy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorronex.xblpy.dialog.PrivacyProtocolDialog;

/**
 * Launcher: asks for consent to the agreements once, then opens the game.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.INSTANCE.isYinSiXieiRead()) {
            startGame();
            return;
        }
        PrivacyProtocolDialog dialog = new PrivacyProtocolDialog();
        dialog.setOnClickListener(new PrivacyProtocolDialog.OnClickListener() {
            @Override
            public void exitapp() {
                finish();
            }

            @Override
            public void finishDialog() {
                MyApplication.INSTANCE.setYinSiXieYiRead(true);
                MyApplication.INSTANCE.initAllSdk();
                startGame();
            }
        });
        dialog.show(getFragmentManager(), PrivacyProtocolDialog.TAG);
    }

    private void startGame() {
        startActivity(new Intent(this, UnityPlayerActivity.class));
        finish();
    }
}
