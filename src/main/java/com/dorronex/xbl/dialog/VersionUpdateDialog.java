/*
 * Shows a version update prompt sized in proportion to the screen width, with a title from
 * R.string.updatetips, a message from the adapter, and one or two buttons. Labels, text colours
 * and the message come from adapter keys; the labels and message fall back to a string resource
 * id. The left button and the areas around the buttons are wired to closeListener, while the right
 * button calls onRightClick and then dismisses.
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

public class VersionUpdateDialog extends AbstractDialog {
	
	public VersionUpdateDialog(Context context, DialogAdapter dialogAdapter) {
		super(context, R.layout.versionupdate, dialogAdapter.getBoolean("KEY_HAS_SHADOW_EFFECT", true));
		if(dialogAdapter != null) {
			setDialogAdapter(dialogAdapter);
		}		
	}

	@Override
	protected void show() {
		super.show();		
		ViewGroup.LayoutParams layoutParamsContent = viewHolder.findViewById(
				R.id.rl_dialog_content).getLayoutParams();
		View layoutButtons = viewHolder.findViewById(R.id.ll_buttons);
		
		TextView tvPromptTitle = viewHolder
				.findViewById(R.id.tv_prompt_title);
		
		TextView tvPromptInfo = viewHolder
				.findViewById(R.id.tv_prompt_info);
		View viewAboveButton = viewHolder.findViewById(R.id.view_above_button);
		viewAboveButton.setBackgroundColor(Color.TRANSPARENT);
		View viewBelowButton = viewHolder.findViewById(R.id.view_below_button);
		viewBelowButton.setBackgroundColor(Color.TRANSPARENT);
		
		viewAboveButton.setOnClickListener(closeListener);
		
		viewBelowButton.setOnClickListener(closeListener);
		
		TextView leftButton = viewHolder
				.findViewById(R.id.tv_left_button);
		TextView rightButton = viewHolder
				.findViewById(R.id.tv_right_button);

		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10 * BaseConst.X_DENSITY);

		// hideOneButton hides the right button and gives the left button the rounded-bottom
		// background. The right button's label and colour are read only when both buttons are
		// shown.
		if(dialogAdapter.getBoolean("hideOneButton")) {
			rightButton.setVisibility(View.GONE);
			leftButton.setBackgroundResource(R.drawable.rect_blbr_corner);
		} else {
			
			rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10 * BaseConst.X_DENSITY);
			// A literal rightCommand takes priority; without it, rightCommandRid must name a
			// string resource.
			if(dialogAdapter.containsKey("rightCommand"))
				rightButton.setText(dialogAdapter.getString("rightCommand"));
			else
				rightButton.setText(mContext.getString(dialogAdapter
						.getInt("rightCommandRid")));
			
			if(dialogAdapter.containsKey("rightColor")) {
				rightButton.setTextColor(dialogAdapter.getInt("rightColor"));
			}
			
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialogAdapter != null) {
						dialogAdapter.onRightClick();
					}
					dismiss();
				}
			});
		}
		
		ViewGroup.LayoutParams layoutParamsButtons = layoutButtons.getLayoutParams();
		
		layoutParamsContent.width = (int) (0.83f * BaseConst.SCREEN_WIDTH);
		// With a 1080 px SCREEN_WIDTH: the width is (int) 896.4 = 896, the height is (int) 770.56
		// = 770, and the button row is 140.
		layoutParamsContent.height = (int) (layoutParamsContent.width*0.86f);
		layoutParamsButtons.height = (int) (0.13 * BaseConst.SCREEN_WIDTH);
		
		if(dialogAdapter.containsKey("leftColor")) {			
			leftButton.setTextColor(dialogAdapter.getInt("leftColor"));
		} 
		
		if(dialogAdapter.containsKey("leftCommand")) {			
			leftButton.setText(dialogAdapter.getString("leftCommand"));
		} else {
			leftButton.setText(mContext.getString(dialogAdapter.getInt("leftCommandRid")));					
		}
		
		if(dialogAdapter.containsKey("prompt")) {
			tvPromptInfo.setText(dialogAdapter.getString("prompt"));
		} else {
			tvPromptInfo.setText(mContext.getString(dialogAdapter.getInt("promptRId")));
		}
		
		// The title is always shown, from a fixed resource, and it is drawn with fake bold.
		tvPromptTitle.setText(mContext.getString(R.string.updatetips));
		tvPromptTitle.setVisibility(View.VISIBLE);
		tvPromptTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseConst.X_DENSITY  * 11);
		
		tvPromptInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseConst.X_DENSITY  * 10);
		tvPromptTitle.getPaint().setFakeBoldText(true);
		
		leftButton.setOnClickListener(closeListener);
		
		// This listener is set whether or not the right button is visible, and it replaces any
		// listener set in the branch above.
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogAdapter != null) {
					dialogAdapter.onRightClick();
				}
				dismiss();
			}
		});
	}

}
