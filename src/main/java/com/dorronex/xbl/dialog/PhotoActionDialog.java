/*
 * Shows a full-screen transparent popup whose bottom panel slides up with buttons to take a photo
 * or open the Checkphoto activity. show() puts a fresh object in contentView's tag, and the first
 * button click clears it, so later taps during dismissal return early. onDismiss drops the view
 * and activity references, but only when the tag is still set.
 */
package com.dorronex.xbl.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorronex.xbl.R;
import com.dorronex.xbl.activity.Checkphoto;
import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xbl.util.BaseUtils;

public class PhotoActionDialog extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    private View contentView = null;

    private Activity mContext = null;
    private boolean enableTouchOutside = true;

    private OnOperateListener mOnOperateListener = null;

    public PhotoActionDialog(Activity context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.cameraoption, null);

        // Fills the whole window, and the immersive flags hide the status and navigation bars; the
        // transparent background leaves the activity visible around the panel.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setContentView(contentView);
        getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Focusable, so the popup takes input ahead of the activity underneath.
        setFocusable(true);
        setTouchable(true);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        update();
    }

    public PhotoActionDialog setOperateListener(OnOperateListener listener) {
        mOnOperateListener = listener;
        return this;
    }

    /**
     * Read only inside show(), so it must be set before show() to take effect.
     */
    public PhotoActionDialog setTouchOutsideEnabled(boolean enabled) {
        enableTouchOutside = enabled;
        return this;
    }

    public static PhotoActionDialog newInstance(Activity context) {
        return new PhotoActionDialog(context);
    }

    public void show() {
        showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
        View optpanel = contentView.findViewById(R.id.rl_optpanel);
        // Starts the panel just below the screen and animates it over 400 ms to 280*X_DENSITY px
        // above the bottom; with SCREEN_HEIGHT 1920 and X_DENSITY 2 it stops at y 1360.
        optpanel.setY(BaseConst.SCREEN_HEIGHT);
        optpanel.animate().y(BaseConst.SCREEN_HEIGHT - (int) (280 * BaseConst.X_DENSITY)).setDuration(400).start();
        contentView.setTag(new Object());

        View menuContainer = contentView.findViewById(R.id.container);
        TextView takePhotoTv = contentView.findViewById(R.id.tv_takephoto_button);
        TextView checkPhotoTv = contentView.findViewById(R.id.tv_checkphoto_button);
        takePhotoTv.setOnClickListener(this);
        checkPhotoTv.setOnClickListener(this);
        TextView[] TvList = {takePhotoTv, checkPhotoTv};

        for (int i = 0; i < 2; i++) {
            BaseUtils.scalParamFix(TvList[i], 63);
        }

        // When enabled, a tap on the container dismisses the popup without choosing an action.
        if (enableTouchOutside) {
            menuContainer.setOnClickListener(this);
        }
        setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_checkphoto_button) {
            // A null tag means a button was already handled, so repeat taps are ignored.
            if (contentView.getTag() == null) {
                return;
            }
            contentView.setTag(null);
            // 查看照片
            mContext.startActivity(new Intent(mContext, Checkphoto.class));
            dismiss();
        } else if (v.getId() == R.id.tv_takephoto_button) {
            if (contentView.getTag() == null) {
                return;
            }
            contentView.setTag(null);
            // 拍照
            BaseUtils.takePhoto(mContext, null );
            dismiss();
        } else if (v.getId() == R.id.container) {
            if (contentView != null && contentView.getTag() == null) {
                return;
            }
            dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // After a button click the tag is already null, so this returns early and keeps the
        // references; a container tap or another dismissal clears them here.
        if (contentView != null && contentView.getTag() == null) {
            return;
        }
        contentView.setTag(null);
        contentView = null;
        mContext = null;
    }

    public interface OnOperateListener {
        void onOperate();
    }
}
