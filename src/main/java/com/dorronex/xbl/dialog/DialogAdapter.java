/*
 * Carries a dialog's settings as a string-keyed map, plus click callbacks that callers override.
 * Callers chain putParameter with the KEY_* constants. A dialog then reads values through the
 * typed getters, which fall back to 0, an empty string or false when the map or key is missing,
 * and it calls onLeftClick or onRightClick before dismissing itself.
 */
package com.dorronex.xbl.dialog;

import java.util.HashMap;
import java.util.Map;

public class DialogAdapter {
    public static final String KEY_DIALOG_WIDTH = "dialogWidth";
    public static final String KEY_DIALOG_HEIGHT = "dialogHeight";

    public static final String KEY_BUTTON_MARGIN_BOTTOM = "buttonMarginBottom";

    // left button
    public static final String KEY_LEFT_COMMAND = "leftCommand";
    /**
     * Dialogs use the literal string under a *_COMMAND or KEY_PROMPT key when present, and
     * otherwise load the string resource whose id is stored under the matching *_RID key.
     */
    public static final String KEY_LEFT_COMMAND_RID = "leftCommandRid";
    public static final String KEY_LEFTBUTTON_WIDTH = "leftButtonWidth";
    public static final String KEY_LEFTBUTTON_HEIGHT = "leftButtonHeight";
    public static final String KEY_LEFT_COLOR = "leftColor";
    public static final String KEY_LEFT_COLOR_ALERT = "leftColorAlert";

    // right button
    public static final String KEY_RIGHT_COMMAND = "rightCommand";
    public static final String KEY_RIGHT_COMMAND_RID = "rightCommandRid";
    public static final String KEY_RIGHTTBUTTON_WIDTH = "rightButtonWidth";
    public static final String KEY_RIGHTTBUTTON_HEIGHT = "rightButtonHeight";
    public static final String KEY_RIGHT_COLOR = "rightColor";
    public static final String KEY_RIGHT_COLOR_ALERT = "rightColorAlert";

    /**
     * When true, dialogs hide the right button and change the left button's background.
     */
    public static final String KEY_HIDE_ONEBUTTON = "hideOneButton";

    // prompt
    public static final String KEY_PROMPT = "prompt";
    public static final String KEY_PROMPT_SIZE = "promptSize";
    public static final String KEY_PROMPT_TITLE = "promptTitle";
    public static final String KEY_PROMPT_RID = "promptRId";

    // title
    public static final String KEY_HAS_TITLE = "hasTitle";
    public static final String KEY_PROMPT_TITLE_SIZE = "promptTitleSize";



    /**
     * Read with a default of true, so a dialog has the shadow effect unless this is set to false.
     */
    public static final String KEY_HAS_SHADOW_EFFECT = "KEY_HAS_SHADOW_EFFECT";
    public static final String KEY_STAY_DURATION = "KEY_STAY_DURATION";
    public static final String KEY_CLOSE_ENABLED = "closeEnabled";
    public static final String KEY_TEXT_GRAVITY = "textGravity";
    public static final String KEY_FONT_BOLD = "fontBold";

    public static final String KEY_DIALOG_BG_RID = "dialogBgrid";
    public static final String KEY_LEFTBUTTON_BG_RID = "leftButtonBgrid";
    public static final String KEY_RIGHTBUTTON_BG_RID = "rightButtonBgrid";
    public static final String KEY_RIGHTBUTTON_SIZE = "rightButtonSize";
    public static final String KEY_LEFTBUTTON_SIZE = "leftButtonSize";
    public static final String KEY_PROMPT_ISHTML = "promptIsHtml";
    public static final String KEY_HEIGHT_OFWIDTH = "hwScale";

    /**
     * Created on the first putParameter call; stays null for an adapter that never received a
     * value.
     */
    private Map<String, Object> params;

    public DialogAdapter() {
        super();
    }

    /**
     * Returns this for chaining; putting an existing key replaces its value.
     */
    public DialogAdapter putParameter(String key, Object param) {
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        params.put(key, param);
        return this;
    }

    public boolean containsKey(String key) {
        if (params != null) {
            return params.containsKey(key);
        }
        return false;
    }

    /**
     * The stored value must be an Integer; unboxing another boxed type, such as a Long, throws
     * ClassCastException.
     */
    public int getInt(String key) {
        if (params != null && params.containsKey(key)) {
            return (int) params.get(key);
        }
        return 0;
    }

    /**
     * Returns null, not the empty string, when the key was stored with a null value.
     */
    public String getString(String key) {
        if (params != null && params.containsKey(key)) {
            return (String) params.get(key);
        }
        return "";
    }

    public boolean getBoolean(String key) {
        if (params != null && params.containsKey(key)) {
            return (boolean) params.get(key);
        }
        return false;
    }

    /**
     * Unlike the one-argument form, lets the caller choose the result for a missing key.
     */
    public boolean getBoolean(String key, boolean defaultVal) {
        if (params == null) {
            return defaultVal;
        } else {
            if (params.containsKey(key)) {
                return (boolean) params.get(key);
            }
        }
        return defaultVal;
    }

    /**
     * Needs a stored Float: an Integer such as 5 under this key throws ClassCastException rather
     * than converting.
     */
    public float getFloat(String key) {
        if (params != null && params.containsKey(key)) {
            return (float) params.get(key);
        }
        return 0;
    }

    /**
     * dialog关闭回调
     */
    public void onCloseClick() {

    }

    /**
     * dialog左侧按钮回调
     */
    public void onLeftClick() {

    }

    /**
     * dialog右侧按钮回调
     */
    public void onRightClick() {

    }

    /**
     * dialog隐藏时回调
     */
    public void onDismissDialog() {
    }
}
