/*
 * Shows a full-screen popup that asks whether to save an image from a URL, with a bottom button
 * panel that slides in. A tag on the content view acts as a one-shot flag shared by the save and
 * cancel listeners: it is set once the popup is shown and cleared by whichever listener runs
 * first, so later taps are ignored. Saving starts the download on a new thread and dismisses at
 * once, while cancelling slides the panel out and dismisses 200 ms later.
 */
package com.dorronex.xblpy.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xbl.util.BaseUtils;
import com.dorronex.xbl.util.FileUtils;
import com.dorronex.xblpy.R;

public class PopwinUtil {
    /**
     * 保存图片
     */
    public static synchronized void showSaveimgDialog(final Activity context, final String url) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View contentView = inflater.inflate(R.layout.dialog_saveimg, null);
        final PopupWindow adPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adPopupWindow.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        adPopupWindow.setContentView(contentView);
        adPopupWindow.setAnimationStyle(R.anim.slidingactivity_chu_left);
        adPopupWindow.setFocusable(true);
        adPopupWindow.setTouchable(true);
        // Alpha 0x44 over black gives a translucent dim behind the button panel.
        adPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#44000000")));
        // Width takes the larger screen side and height the smaller, so the popup is sized for
        // landscape: with SCREEN_WIDTH 1080 and SCREEN_HEIGHT 1920 it becomes 1920 wide and 1080
        // high.
        adPopupWindow.setWidth(BaseConst.SCREEN_WIDTH > BaseConst.SCREEN_HEIGHT ? BaseConst.SCREEN_WIDTH : BaseConst.SCREEN_HEIGHT);
        adPopupWindow.setHeight(BaseConst.SCREEN_HEIGHT > BaseConst.SCREEN_WIDTH ? BaseConst.SCREEN_WIDTH : BaseConst.SCREEN_HEIGHT);
        adPopupWindow.update();
        // Hides the status and navigation bars in sticky immersive mode and lays content out
        // behind them, so the dim covers the whole screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int flag = View.SYSTEM_UI_FLAG_FULLSCREEN;
            flag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            flag |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            adPopupWindow.getContentView().setSystemUiVisibility(flag);
        }
        adPopupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
        // tag 不为空表示弹窗尚未被处理
        contentView.setTag(new Object());

        final View container = contentView.findViewById(R.id.container);
        final View rl_buttons = contentView.findViewById(R.id.rl_buttons);
        final TextView cancelButton = contentView.findViewById(R.id.tv_cancel_button);
        final TextView saveButton = contentView.findViewById(R.id.tv_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the tag before any work makes a second tap, or a later tap on the
                // cancel path, return early.
                Object tag = contentView.getTag();
                if (tag == null) {
                    //已经处理过了
                    return;
                }
                contentView.setTag(null);
                // Saving runs off the UI thread and is not waited for; the popup closes right
                // after the thread starts.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.saveImagebyUrl(context, url, true);
                    }
                }).start();
                adPopupWindow.dismiss();
            }
        });

        // 动画
        final Animation slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        final Animation slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
        // Fill-after keeps the panel at the animation's end position instead of snapping back when
        // it finishes.
        slideInAnimation.setFillAfter(true);
        slideOutAnimation.setFillAfter(true);
        rl_buttons.startAnimation(slideInAnimation);

        // 取消
        View.OnClickListener onclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = contentView.getTag();
                if (tag == null) {
                    //已经处理过了
                    return;
                }
                contentView.setTag(null);
                rl_buttons.startAnimation(slideOutAnimation);
                // Dismissal waits 200 ms so the slide-out animation can play before the window
                // disappears.
                rl_buttons.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adPopupWindow.dismiss();
                    }
                }, 200);
            }
        };
        // Taps on the dimmed container outside the buttons cancel the same way as the cancel
        // button.
        container.setOnClickListener(onclick);
        cancelButton.setOnClickListener(onclick);
        TextView[] texts = {cancelButton, saveButton};
        for (TextView text : texts) {
            BaseUtils.scalParamFix(text, 57);
        }
        adPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Object tag = contentView.getTag();
                if (tag == null) {
                    return;
                }
            }
        });
    }
}
