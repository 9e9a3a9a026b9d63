/*
 * Shows a full-screen transparent dialog holding a WebView that loads a bundled protocol page,
 * with app, device, channel and version in the query string. The page calls back through a
 * JavaScript bridge named "XBL". exitApp and finish dismiss the dialog on the main thread, notify
 * the registered listener and blank the WebView. openlink launches PrivacyXieYiActivity with one
 * of three agreement URLs. The back key is swallowed, so it cannot close the dialog.
 */
package com.dorronex.xblpy.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorronex.xbl.core.XblsdkBase;
import com.dorronex.xbl.util.BaseUtils;
import com.dorronex.xblpy.MyApplication;
import com.dorronex.xblpy.PrivacyXieYiActivity;
import com.dorronex.xblpy.R;
import com.dorronex.xblpy.util.LogUtil;
import com.dorronex.xblpy.util.Utils;

public class PrivacyProtocolDialog extends DialogFragment implements View.OnClickListener {
	public static final String TAG = "PrivacyProtocolDialog";

	private WebView mWebView;

	/**
	 * initView replaces this with the same path plus query parameters, and initWebView loads
	 * whatever value it then holds.
	 */
	private String URL_Uni_Privacy = "file:///android_asset/protocol.html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	WebSettings webSettings = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Window features must be requested before the dialog's content is set, which
		// DialogFragment does after onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().setCancelable(true);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent ev) {
				// swallow the back key
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Both the down and up events of back are consumed, so back never cancels the
					// dialog despite setCancelable(true). Other keys return false and get default
					// handling.
					return true;
				}

				return false;
			}
		});
		setCancelable(true);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent)));// 背景变为透明
		View view = inflater.inflate(R.layout.dialog_privacy_protocol, null);
		// initView must run first because it builds the URL and creates mWebView, and initWebView
		// skips loading while mWebView is null.
		initView(view);
		initWebView();
		return view;
	}

	private void initView(View v) {
		if (v == null) {
			return;
		}
		URL_Uni_Privacy = "file:///android_asset/protocol.html" + "?app=8&device=1&channel="
				+ XblsdkBase.initChannel(MyApplication.INSTANCE)
				+ "&version=" + BaseUtils.getAppVersionName(MyApplication.INSTANCE);
		mWebView = v.findViewById(R.id.wv_privacy);
		mWebView.setWebViewClient(new WebViewClient());
		webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setSupportZoom(true);
		webSettings.setTextZoom(100);
		mWebView.requestFocus();
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		// Exposes this fragment to the page as window.XBL. Only its @JavascriptInterface methods
		// (exitApp, finish and openlink) can be called from script.
		mWebView.addJavascriptInterface(this, "XBL");
	}

	private void initWebView() {
		if (!TextUtils.isEmpty(URL_Uni_Privacy) && mWebView != null) {
			mWebView.loadUrl(URL_Uni_Privacy);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			if (window != null) {
				// Runs in onStart, once the dialog window exists, so the dialog is stretched to
				// fill the screen each time it starts.
				window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	private void onDestroyDialog() {
		// Loads a blank page to stop the protocol page before the reference is dropped. Both
		// bridge callbacks call this after dismiss and the listener.
		mWebView.loadUrl("about:blank");
		mWebView = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void show(FragmentManager fragmentManager, String tag) {
		try {
			FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
			// Removes any earlier placement of this fragment before showing it again. Failures
			// from either step are logged, not thrown.
			beginTransaction.remove(this).commit();
			super.show(fragmentManager, tag);
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}

	private OnClickListener mOnClickListener;

	public OnClickListener getOnClickListener() {
		return mOnClickListener;
	}

	public void setOnClickListener(OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

	/**
	 * Receives the page's buttons: exitapp after exitApp and finishDialog after finish. Each runs
	 * on the main thread after dismiss and is skipped when no listener is set.
	 */
	public interface OnClickListener {
		public void exitapp();

		public void finishDialog();
	}

	@JavascriptInterface
	public void exitApp() {
		// The page calls on the WebView's bridge thread; the dialog and the WebView are handled
		// on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				dismiss();
				if (mOnClickListener != null) {
					mOnClickListener.exitapp();
				}
				onDestroyDialog();
			}
		});
	}

	@JavascriptInterface
	public void finish() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				dismiss();
				if (mOnClickListener != null) {
					mOnClickListener.finishDialog();
				}
				onDestroyDialog();
			}
		});
	}

	@JavascriptInterface
	public void openlink(int state) {
		startXieYi(state);
	}

	/**
	 * 参数：0是用户协议，1是隐私政策，2是会员服务协议
	 * Protocol type: 0: user protocol,1: privacy services,2:member agreement
	 * @param protocol
	 */
	public void startXieYi(int protocol) {
		Intent intent = new Intent(MyApplication.getContext(), PrivacyXieYiActivity.class);
		// For example, openlink(1) from the page opens the URL from Utils.getPrivacyXieyi(). Any
		// value other than 0, 1 or 2 leaves "weburl" unset but still starts the activity.
		switch (protocol) {
		case 0:
			intent.putExtra("weburl", Utils.getUserXieyi());
			break;
		case 1:
			intent.putExtra("weburl", Utils.getPrivacyXieyi());
			break;
		case 2:
			intent.putExtra("weburl", Utils.getMemberXieyi());
			break;
		default:
			break;
		}

		// Fragment.startActivity goes through the host activity, so the fragment must still be
		// attached when the page calls openlink.
		startActivity(intent);
	}
}
