/*
 * Shows a titled prompt dialog from R.layout.downloadfile with one or two buttons, taking every
 * text, color and flag from its DialogAdapter. The constructor only hands the adapter to
 * AbstractDialog. show() first runs super.show(), then finds the views through viewHolder, sizes
 * the panel from the screen width and wires the buttons. Each button runs its adapter callback and
 * then dismisses the dialog, and taps on the strips above and below the buttons go to
 * closeListener.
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

public class DownloadFileDialog extends AbstractDialog {

    public DownloadFileDialog(Context context, DialogAdapter dialogAdapter) {
        // The shadow effect is on unless the adapter sets KEY_HAS_SHADOW_EFFECT to false.
        super(context, R.layout.downloadfile, dialogAdapter.getBoolean(DialogAdapter.KEY_HAS_SHADOW_EFFECT, true));

        if (dialogAdapter != null) {
            setDialogAdapter(dialogAdapter);
        }
    }

    @Override
    protected void show() {
        super.show();
        ViewGroup.LayoutParams dialogRlLayoutParams = (viewHolder.findViewById(R.id.rl_dialog_content)).getLayoutParams();
        View buttonsView = viewHolder.findViewById(R.id.ll_buttons);
        TextView promptTitleTv = viewHolder.findViewById(R.id.tv_prompt_title);
        TextView promptInfoTv = viewHolder.findViewById(R.id.tv_prompt_info);
        View aboveButtonView = viewHolder.findViewById(R.id.view_above_button);
        // Both strips are made transparent and, unlike in SimplePromptDialog, always close the
        // dialog when tapped.
        aboveButtonView.setBackgroundColor(Color.TRANSPARENT);
        View belowButtonView = viewHolder.findViewById(R.id.view_below_button);
        belowButtonView.setBackgroundColor(Color.TRANSPARENT);

        aboveButtonView.setOnClickListener(closeListener);
        belowButtonView.setOnClickListener(closeListener);

        TextView leftButtonTv = viewHolder.findViewById(R.id.tv_left_button);
        TextView rightButtonTv = viewHolder.findViewById(R.id.tv_right_button);
        // Text sizes are pixels scaled by BaseConst.X_DENSITY: 9 for buttons, 10 for the title and
        // 8 for the prompt, so with X_DENSITY 3 a button gets 27 px.
        leftButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseConst.X_DENSITY * 9);
        if (dialogAdapter.getBoolean(DialogAdapter.KEY_HIDE_ONEBUTTON)) {
            rightButtonTv.setVisibility(View.GONE);
            leftButtonTv.setBackgroundResource(R.drawable.rect_blbr_corner);
        } else {
            rightButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseConst.X_DENSITY * 9);
            // Literal text wins; otherwise the resource id under KEY_RIGHT_COMMAND_RID is loaded,
            // so one of the two keys must be set, since getInt returns 0 for a missing id.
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
                    DownloadFileDialog.this.dismiss();
                }
            });
        }

        ViewGroup.LayoutParams buttonLayoutParams = buttonsView.getLayoutParams();
        // Panel width is 83% of the screen width and its height 67% of that width; for a 1080 px
        // screen this gives 896 wide, 600 high and a 129 px button row.
        dialogRlLayoutParams.width = (int) (BaseConst.SCREEN_WIDTH * 0.83f);
        dialogRlLayoutParams.height = (int) (dialogRlLayoutParams.width * 0.67f);
        buttonLayoutParams.height = (int) (BaseConst.SCREEN_WIDTH * 0.12);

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

        if (dialogAdapter.containsKey(DialogAdapter.KEY_PROMPT_TITLE)) {
            promptTitleTv.setText(dialogAdapter.getString(DialogAdapter.KEY_PROMPT_TITLE));
        }

        // The title is always shown; without KEY_PROMPT_TITLE its text is left unchanged.
        promptTitleTv.setVisibility(View.VISIBLE);
        promptTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseConst.X_DENSITY * 10);
        promptInfoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseConst.X_DENSITY * 8);

        promptTitleTv.getPaint().setFakeBoldText(true);

        leftButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogAdapter != null) {
                    dialogAdapter.onLeftClick();
                }
               DownloadFileDialog.this.dismiss();
            }
        });

        rightButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogAdapter != null) {
                    dialogAdapter.onRightClick();
                }
                DownloadFileDialog.this.dismiss();
            }
        });
    }
}
