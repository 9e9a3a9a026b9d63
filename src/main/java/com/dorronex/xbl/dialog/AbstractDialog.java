package com.dorronex.xbl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the xbl dialogs: a full-screen transparent window holding the inflated layout. Subclasses
 * call super.show() and then fill viewHolder.
 */
public abstract class AbstractDialog {
    protected Context mContext;
    protected View viewHolder;
    protected DialogAdapter dialogAdapter;
    /** Non-null while the dialog is open. */
    protected Dialog commonDialog;
    private final boolean hasShadowEffect;

    /** Calls onCloseClick, then closes the dialog. */
    protected View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialogAdapter != null) {
                dialogAdapter.onCloseClick();
            }
            dismiss();
        }
    };

    public AbstractDialog(Context context, int layoutResId, boolean hasShadowEffect) {
        mContext = context;
        this.hasShadowEffect = hasShadowEffect;
        viewHolder = LayoutInflater.from(context).inflate(layoutResId, null);
    }

    public void setDialogAdapter(DialogAdapter dialogAdapter) {
        this.dialogAdapter = dialogAdapter;
    }

    protected void show() {
        commonDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        commonDialog.setContentView(viewHolder, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = commonDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (hasShadowEffect) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // A back-key cancel closes through dismiss() too, so onDismissDialog always runs.
        commonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AbstractDialog.this.dismiss();
            }
        });
        commonDialog.show();
    }

    /**
     * Closes the dialog and calls onDismissDialog once; later calls do nothing.
     */
    public void dismiss() {
        Dialog dialog = commonDialog;
        if (dialog == null) {
            return;
        }
        commonDialog = null;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialogAdapter != null) {
            dialogAdapter.onDismissDialog();
        }
    }
}
