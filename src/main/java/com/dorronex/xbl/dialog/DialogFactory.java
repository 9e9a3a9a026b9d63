/*
 * Static shortcuts that each wrap the caller's DialogAdapter in one dialog class and show it at
 * once.
 */
package com.dorronex.xbl.dialog;

import android.content.Context;

public class DialogFactory {

    public static void showUnreceiveSmsDialog(Context context, DialogAdapter dialogAdapter) {
        (new UnReceivesmsDialog(context, dialogAdapter)).show();
    }

    public static void showVersionUpdateDialog(Context context, DialogAdapter dialogAdapter) {
        (new VersionUpdateDialog(context, dialogAdapter)).show();
    }

    /**
     * Shows SimplePromptDialogNew, the same class whose last instance dismissSimplePromptDialog
     * closes.
     */
    public static void showSimplePromptDialog(Context context, DialogAdapter dialogAdapter) {
        (new SimplePromptDialogNew(context, dialogAdapter)).show();
    }

    public static void showDownloadfileDialog(Context context, DialogAdapter dialogAdapter) {
        (new DownloadFileDialog(context, dialogAdapter)).show();
    }

    /**
     * Closes only the dialog SimplePromptDialogNew last recorded in show(). Does nothing when none is
     * recorded.
     */
    public static void dismissSimplePromptDialog() {
        SimplePromptDialogNew.dismissLastDialog();
    }
}
