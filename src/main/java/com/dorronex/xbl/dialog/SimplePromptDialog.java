/*
 * Shows a prompt dialog from R.layout.dialog_common_layout with an optional title and one or two
 * buttons, all configured from a DialogAdapter. show() runs super.show(), sizes the panel from the
 * screen width, fills in texts and colors, and wires each button to call the adapter and then
 * dismiss. The static lastDialog remembers the most recent instance whose show() completed, so
 * dismissLastDialog can close it from anywhere.
 */
package com.dorronex.xbl.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorronex.xbl.R;
import com.dorronex.xbl.util.BaseConst;

public class SimplePromptDialog extends AbstractDialog {
    /**
     * Only one instance is remembered; each completed show() overwrites it.
     */
    private static SimplePromptDialog lastDialog;

    public SimplePromptDialog(Context context, DialogAdapter dialogAdapter) {
        super(context, R.layout.dialog_common_layout, dialogAdapter.getBoolean(DialogAdapter.KEY_HAS_SHADOW_EFFECT, true));

        if (dialogAdapter != null) {
            setDialogAdapter(dialogAdapter);
        }
    }

    /**
     * Does nothing unless a dialog is recorded and its commonDialog exists; clearing the field
     * afterwards makes a second call do nothing.
     */
    public static void dismissLastDialog() {
        if (lastDialog != null && lastDialog.commonDialog != null) {
            lastDialog.dismiss();
            lastDialog = null;
        }
    }

    @Override
    protected void show() {
        super.show();
        // Panel height as a fraction of its width: 0.52 without a title, 0.62 with one.
        float DialogHeightScale = 0.52f;
        ViewGroup.LayoutParams dialogRlLayoutParams = (viewHolder.findViewById(R.id.rl_dialog_content)).getLayoutParams();
        View buttonsView = viewHolder.findViewById(R.id.ll_buttons);
        TextView promptInfoTv = viewHolder.findViewById(R.id.tv_prompt_info);
        View aboveButtonView = viewHolder.findViewById(R.id.view_above_button);
        aboveButtonView.setBackgroundColor(Color.TRANSPARENT);
        View belowButtonView = viewHolder.findViewById(R.id.view_below_button);
        belowButtonView.setBackgroundColor(Color.TRANSPARENT);
        // Tapping the strips above and below the buttons closes the dialog only when
        // KEY_CLOSE_ENABLED is true; the default is false.
        if (dialogAdapter.getBoolean(DialogAdapter.KEY_CLOSE_ENABLED)) {
            aboveButtonView.setOnClickListener(closeListener);
            belowButtonView.setOnClickListener(closeListener);
        }

        TextView leftButtonTv = viewHolder.findViewById(R.id.tv_left_button);
        TextView rightButtonTv = viewHolder.findViewById(R.id.tv_right_button);
        leftButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseConst.X_DENSITY * 46);

        // 设置标题,若有
        if (dialogAdapter.getBoolean(DialogAdapter.KEY_HAS_TITLE)) {
            TextView titleName = viewHolder.findViewById(R.id.tv_dialog_title);
            titleName.setVisibility(View.VISIBLE);
            titleName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseConst.X_DENSITY * 46);
            if (dialogAdapter.containsKey(DialogAdapter.KEY_PROMPT_TITLE)) {
                titleName.setText(dialogAdapter.getString(DialogAdapter.KEY_PROMPT_TITLE));
            }
            DialogHeightScale = 0.62f;
        }

        // Hiding the right button also swaps the left button's background to
        // R.drawable.rect_blbr_corner.
        if (dialogAdapter.getBoolean(DialogAdapter.KEY_HIDE_ONEBUTTON, false)) {
            rightButtonTv.setVisibility(View.GONE);
            leftButtonTv.setBackgroundResource(R.drawable.rect_blbr_corner);
        } else {
            rightButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseConst.X_DENSITY * 46);
            // Literal text wins over the resource id under KEY_RIGHT_COMMAND_RID; one of the two
            // must be set.
            if (dialogAdapter.containsKey(DialogAdapter.KEY_RIGHT_COMMAND)) {
                rightButtonTv.setText(dialogAdapter.getString(DialogAdapter.KEY_RIGHT_COMMAND));
            } else {
                rightButtonTv.setText(mContext.getString(dialogAdapter.getInt(DialogAdapter.KEY_RIGHT_COMMAND_RID)));
            }
            if (dialogAdapter.containsKey(DialogAdapter.KEY_RIGHT_COLOR)) {
                rightButtonTv.setTextColor(dialogAdapter.getInt(DialogAdapter.KEY_RIGHT_COLOR));
            }
            rightButtonTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogAdapter != null) {
                        dialogAdapter.onRightClick();
                    }
                    SimplePromptDialog.this.dismiss();
                }
            });
        }

        ViewGroup.LayoutParams buttonLayoutParams = buttonsView.getLayoutParams();
        // For a 1080 px screen this gives a width of 864, a height of 449 (535 with a title) and a
        // 140 px button row.
        dialogRlLayoutParams.width = (int) (BaseConst.SCREEN_WIDTH * 0.80f);
        dialogRlLayoutParams.height = (int) (DialogHeightScale * dialogRlLayoutParams.width);
        buttonLayoutParams.height = (int) (BaseConst.SCREEN_WIDTH * 0.13);

        if (dialogAdapter.containsKey(DialogAdapter.KEY_LEFT_COLOR)) {
            leftButtonTv.setTextColor(dialogAdapter.getInt(DialogAdapter.KEY_LEFT_COLOR));
        }

        if (dialogAdapter.containsKey(DialogAdapter.KEY_LEFT_COMMAND)) {
            leftButtonTv.setText(dialogAdapter.getString(DialogAdapter.KEY_LEFT_COMMAND));
        } else {
            leftButtonTv.setText(mContext.getString(dialogAdapter.getInt(DialogAdapter.KEY_LEFT_COMMAND_RID)));
        }

        if (dialogAdapter.containsKey(DialogAdapter.KEY_PROMPT)) {
            promptInfoTv.setText(dialogAdapter.getString(DialogAdapter.KEY_PROMPT));
        } else {
            promptInfoTv.setText(mContext.getString(dialogAdapter.getInt(DialogAdapter.KEY_PROMPT_RID)));
        }

        // KEY_PROMPT_SIZE must hold an Integer. That value, or the default 46, is multiplied by
        // X_DENSITY, so 40 at density 1.5 gives 60 px.
        float size = dialogAdapter.containsKey(DialogAdapter.KEY_PROMPT_SIZE) ? dialogAdapter.getInt(DialogAdapter.KEY_PROMPT_SIZE) : 46;
        promptInfoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * BaseConst.X_DENSITY);
        // Bold applies to the prompt and both buttons but not to the title.
        if (dialogAdapter.containsKey(DialogAdapter.KEY_FONT_BOLD) && dialogAdapter.getBoolean(DialogAdapter.KEY_FONT_BOLD)) {
            promptInfoTv.getPaint().setFakeBoldText(true);
            leftButtonTv.getPaint().setFakeBoldText(true);
            rightButtonTv.getPaint().setFakeBoldText(true);
        }

        leftButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogAdapter != null) {
                    dialogAdapter.onLeftClick();
                }
                SimplePromptDialog.this.dismiss();
            }
        });
        // Recorded only after every step above succeeds, so a show() that throws leaves the
        // previous dialog recorded.
        lastDialog = this;
    }

}
