/*
 * Shows a fixed notice for users who receive no verification code, sized in proportion to the
 * screen and with a single confirm button. Tapping the account name inside the text copies it to
 * the clipboard, opens a simple prompt telling the user so, and then closes this dialog. The
 * confirm button and the areas around the buttons all use closeListener.
 */
package com.dorronex.xbl.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorronex.xbl.R;
import com.dorronex.xbl.util.BaseConst;

/**
 * 无法接收短信dialog
 * 更改公众号弹出框
 */
public class UnReceivesmsDialog extends AbstractDialog {
	
	public UnReceivesmsDialog(Context context, DialogAdapter dialogAdapter) {
		super(context, R.layout.dialog_common_layout, dialogAdapter.getBoolean("KEY_HAS_SHADOW_EFFECT", true));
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

		// Font sizes here are 10 × X_DENSITY pixels, so they scale with that constant rather than
		// staying at fixed pixel counts.
		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10 * BaseConst.X_DENSITY);

		rightButton.setVisibility(View.GONE);
		leftButton.setBackgroundResource(R.drawable.rect_blbr_corner);

		ViewGroup.LayoutParams layoutParamsButtons = layoutButtons.getLayoutParams();
		
		// Sizes follow SCREEN_WIDTH: the width is 0.8 of it, the height is 0.52 of that width,
		// and the button row is 0.13 of it.
		layoutParamsContent.width = (int) (0.8f * BaseConst.SCREEN_WIDTH);
		// With a 1080 px SCREEN_WIDTH: the width is 864, the height is (int) 449.28 = 449, and the
		// button row is (int) 140.4 = 140.
		layoutParamsContent.height = (int) (layoutParamsContent.width*0.52f);
		layoutParamsButtons.height = (int) (0.13 * BaseConst.SCREEN_WIDTH);
		
		leftButton.setText("好");
		
		String contentStr = "如果您长时间收不到验证码，请微信添加公众号\"乐乐熊\"联系我们。";
		// The span runs from index 22 up to but not including 25, which are the three characters
		// between the quotes. This matches the text copied in the click handler, so any edit to
		// the sentence has to move these indices too.
		SpannableString spanString = new SpannableString(contentStr);
		// 点击公众号名称时复制到剪切板并提示
		spanString.setSpan(new Clickable(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager copy = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				copy.setText("乐乐熊");
				DialogFactory.showSimplePromptDialog(
						mContext,
						new DialogAdapter()
								.putParameter("closeEnabled",
										true)
								.putParameter(
										"hideOneButton",
										true)
								.putParameter(
										"leftCommand",
										"知道了")
								.putParameter(
										"prompt",
										"已复制“乐乐熊”到剪切板\n打开微信，粘贴搜索公众号可完成关注"));
				dismiss();
			}
			
		}), 22, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvPromptInfo.setText(spanString);
		// LinkMovementMethod is what delivers taps to the clickable span; without it the name
		// would not respond. The transparent highlight colour keeps the tapped range from being
		// tinted.
		tvPromptInfo.setMovementMethod(LinkMovementMethod.getInstance());
		tvPromptInfo.setHighlightColor(mContext.getResources().getColor(R.color.transparent));
		tvPromptInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseConst.X_DENSITY  * 10);
		
		leftButton.setOnClickListener(closeListener);
	}

}
