/*
 * Sets text size in pixels from a design size given in layout attributes. The size is scaled by
 * the device's shorter screen side relative to a design screen width. The scale factor is computed
 * by the first instance and shared by all later ones through static fields.
 */
package com.dorronex.xblpy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorronex.xblpy.R;

// 设置一个字体的比例
public class ScaleFontTextView extends TextView {

    private static int initBaseScreenWidth;
    /**
     * -1 means not yet computed. The first instance sets it and every later instance reuses it.
     */
    public static float fontScaleDelta = -1;
    private int baseScreenWidth;

    public ScaleFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaleFontTextView);
        // Defaults are a 25 px design size and a 1080 px base width.
        int designFontSizePx = a.getInteger(R.styleable.ScaleFontTextView_design_fontSize_px, 25);
        baseScreenWidth = a.getInteger(R.styleable.ScaleFontTextView_baseScreenWidth, 1080);
        a.recycle();
        int fontSize = getFontSize(designFontSizePx);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    private int getFontSize(int designFontSizePx) {
        if (fontScaleDelta < 0.01f) {
            Context context = getContext();
            DisplayMetrics mertrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(mertrics);
            float realSize = mertrics.widthPixels < mertrics.heightPixels ? mertrics.widthPixels : mertrics.heightPixels;
            // Example: a 720 px shorter side with base 1080 gives 0.667, so a 30 px design size
            // becomes 20 px.
            fontScaleDelta = realSize / baseScreenWidth;

            initBaseScreenWidth = baseScreenWidth;
        }
        // A later view declaring a different base width is corrected by
        // initBaseScreenWidth/baseScreenWidth. On that same 720 px screen, a view with base 720
        // gets 30 * 0.667 * 1080/720 = 30 px. The result is truncated to an int.
        return (int) (designFontSizePx * fontScaleDelta * initBaseScreenWidth / baseScreenWidth);
    }
}
