/*
 * Builds a prompt dialog from keys read out of a DialogAdapter: prompt text, optional title,
 * button labels, colours and an auto-close delay, with pixel sizes fixed in code. show() calls
 * super.show() first so that viewHolder holds the inflated layout before any view is looked up. A
 * button click runs the adapter's onLeftClick or onRightClick and then dismisses the dialog. A
 * static reference to the most recently shown instance lets dismissLastDialog close it from
 * anywhere.
 */
package com.dorronex.xbl.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.dorronex.xbl.R;
import com.dorronex.xbl.util.BaseUtils;

/**
 * 新的对话框
 */
public class SimplePromptDialogNew extends AbstractDialog {

	/**
	 * Shared by all instances. It is set at the end of each show() and cleared only by
	 * dismissLastDialog.
	 */
	private static  SimplePromptDialogNew  lastDialog;
	
	public SimplePromptDialogNew(Context context, DialogAdapter dialogAdapter) {
		super(context, R.layout.dialog_common_layout2, dialogAdapter.getBoolean("KEY_HAS_SHADOW_EFFECT", true));
		if(dialogAdapter != null) {
			setDialogAdapter(dialogAdapter);
		}
	}

	@Override
	protected void show() {
		super.show();
		
		ViewGroup.LayoutParams layoutParamsContent = viewHolder.findViewById(
				R.id.rl_dialog_content).getLayoutParams();
		
		// The content width defaults to 788 px. The single-button width further down is derived
		// from it, so it has to be set first.
		layoutParamsContent.width = dialogAdapter.containsKey("dialogWidth")
				?dialogAdapter.getInt("dialogWidth"):788;
		
		TextView tvPromptInfo = viewHolder
				.findViewById(R.id.tv_prompt_info);
		View viewAboveButton = viewHolder.findViewById(R.id.view_above_button);
		viewAboveButton.setBackgroundColor(Color.TRANSPARENT);
		View viewBelowButton = viewHolder.findViewById(R.id.view_below_button);
		viewBelowButton.setBackgroundColor(Color.TRANSPARENT);
		if(dialogAdapter.getBoolean("closeEnabled")) {
			viewAboveButton.setOnClickListener(closeListener);
			viewBelowButton.setOnClickListener(closeListener);			
		}
		
		TextView leftButton = viewHolder
				.findViewById(R.id.tv_left_button);
		TextView rightButton = viewHolder
				.findViewById(R.id.tv_right_button);

		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46);

		// A literal prompt takes priority over promptRId. Plain text has every newline removed, so
		// "a\nb" shows as "ab"; HTML text is passed to Html.fromHtml unchanged.
		if (dialogAdapter.containsKey("prompt")) {
			if(dialogAdapter.containsKey("promptIsHtml") && dialogAdapter.getBoolean("promptIsHtml")) {
				tvPromptInfo.setText(Html.fromHtml(dialogAdapter.getString("prompt")));
			} else {
				String prompt = dialogAdapter.getString("prompt");
				tvPromptInfo.setText(TextUtils.isEmpty(prompt)?"":prompt.replace("\n", ""));
			}
			
		} else {
			String prompt = mContext.getString(dialogAdapter
					.getInt("promptRId"));
			tvPromptInfo.setText(TextUtils.isEmpty(prompt)?"":prompt.replace("\n", ""));			
		}
		tvPromptInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 44);

		LayoutParams layoutParamsTextLayout = (LayoutParams) tvPromptInfo.getLayoutParams();
		// With a title, the prompt sits 45 px below it and is always left-top aligned. Without
		// one, the prompt gets a 70 px top margin and takes textGravity from the adapter when that
		// key is present.
		if(dialogAdapter.getBoolean("hasTitle")) {
			TextView tvDialogTitle = viewHolder
					.findViewById(R.id.tv_dialog_title);
			tvDialogTitle.setVisibility(View.VISIBLE);
			tvDialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 54);
			if(dialogAdapter.containsKey("promptTitle")){
				tvDialogTitle.setText(dialogAdapter.getString("promptTitle"));
			}
			layoutParamsTextLayout.addRule(RelativeLayout.BELOW, R.id.tv_dialog_title);
			layoutParamsTextLayout.topMargin = 45;
			tvPromptInfo.setGravity(Gravity.LEFT | Gravity.TOP);
		} else {
			layoutParamsTextLayout.topMargin = 70;
			tvPromptInfo.setGravity(dialogAdapter.containsKey("textGravity")?
					dialogAdapter.getInt("textGravity"):Gravity.LEFT | Gravity.TOP);
		}
		layoutParamsTextLayout.bottomMargin = 64;
		layoutParamsTextLayout.rightMargin = 73;
		layoutParamsTextLayout.leftMargin = 73;
		
		LayoutParams layoutParamsLeftBtn = (LayoutParams) leftButton.getLayoutParams();
		
		//如果只显示一个按钮
		if(dialogAdapter.getBoolean("hideOneButton")) {
			rightButton.setVisibility(View.GONE);
			leftButton.setBackgroundResource(R.drawable.coinbuy_selecter2);
			// The single button spans the content width minus 73 px on each side: with the default
			// width that is 788 - 146 = 642 px.
			layoutParamsLeftBtn.width = layoutParamsContent.width-146;
			layoutParamsLeftBtn.height = 101;
			layoutParamsLeftBtn.bottomMargin = 73;
			layoutParamsLeftBtn.addRule(RelativeLayout.CENTER_HORIZONTAL);
			leftButton.setTextColor(Color.WHITE);
		} else {
			// Two 301 px buttons with 73 px outer margins take up 748 px, which leaves a 40 px gap
			// between them at the default 788 px width.
			layoutParamsLeftBtn.width = 301;
			layoutParamsLeftBtn.height = 101;
			layoutParamsLeftBtn.leftMargin = 73;
			layoutParamsLeftBtn.bottomMargin = 73;
			layoutParamsLeftBtn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			LayoutParams layoutParamsRightBtn = (LayoutParams) rightButton.getLayoutParams();
			layoutParamsRightBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			layoutParamsRightBtn.width = 301;
			layoutParamsRightBtn.height = 101;
			layoutParamsRightBtn.rightMargin = 73;
			layoutParamsRightBtn.bottomMargin = 73;
			
			rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46);
			if(dialogAdapter.containsKey("rightCommand"))
				rightButton.setText(dialogAdapter.getString("rightCommand"));
			else
				rightButton.setText(mContext.getString(dialogAdapter
						.getInt("rightCommandRid")));
			
			// leftColorAlert gives the left button the alert style and the right button the
			// light-blue style. Otherwise the styles swap, and rightColorAlert changes only the
			// right button's background.
			if(dialogAdapter.containsKey("leftColorAlert") && dialogAdapter.getBoolean("leftColorAlert")) {
				leftButton.setTextColor(Color.WHITE);
				leftButton.setBackgroundResource(R.drawable.alertbtn_selecter);
				rightButton.setTextColor(0xFF5EA7EA);
				rightButton.setBackgroundResource(R.drawable.lightblue_selecter);
			} else {
				leftButton.setTextColor(0xFF5EA7EA);
				leftButton.setBackgroundResource(R.drawable.lightblue_selecter);
				rightButton.setTextColor(Color.WHITE);
				if(dialogAdapter.containsKey("rightColorAlert") && dialogAdapter.getBoolean("rightColorAlert")) {
					rightButton.setBackgroundResource(R.drawable.alertbtn_selecter);
				}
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
		
		// The left label is set after both branches, so even a single-button dialog needs
		// leftCommand or leftCommandRid.
		if(dialogAdapter.containsKey("leftCommand")) {
			leftButton.setText(dialogAdapter.getString("leftCommand"));
		} else {
			leftButton.setText(mContext.getString(dialogAdapter.getInt("leftCommandRid")));					
		}
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogAdapter != null) {
					dialogAdapter.onLeftClick();
				}
				dismiss();
			}
		});
		// The instance is recorded only after all setup above has run, so dismissLastDialog only
		// ever reaches a dialog whose show() has completed.
		lastDialog = this;
		BaseUtils.adaptationLayer(viewHolder);
		// A positive KEY_STAY_DURATION is a delay in milliseconds, as View.postDelayed takes it,
		// after which the dialog closes itself. Zero, a negative value or a missing key leaves the
		// dialog open.
		if(dialogAdapter.containsKey("KEY_STAY_DURATION") && dialogAdapter.getInt("KEY_STAY_DURATION") > 0) {
			viewHolder.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			}, dialogAdapter.getInt("KEY_STAY_DURATION"));
		}
	}

	/**
	 * 销毁上一个对话框
	 */
	public static void dismissLastDialog() {
		// The dialog is dismissed only while commonDialog is non-null. Otherwise the reference is
		// kept, so a later call checks it again.
		if(lastDialog!=null && lastDialog.commonDialog!=null) {
			lastDialog.dismiss();
			lastDialog = null;
		}
	}
	
}
