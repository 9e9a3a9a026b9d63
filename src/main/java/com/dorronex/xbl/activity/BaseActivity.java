package com.dorronex.xbl.activity;

import android.app.Activity;
import android.app.Dialog;

/**
 * Base of the xbl screens; holds the screen's progress indicator.
 */
public class BaseActivity extends Activity {
    /** The progress indicator while it is shown, else null. */
    protected Dialog processDialog;

    /** Hides the progress indicator if one is showing. */
    public void dismissProcess() {
        if (processDialog != null) {
            if (processDialog.isShowing()) {
                processDialog.dismiss();
            }
            processDialog = null;
        }
    }
}
