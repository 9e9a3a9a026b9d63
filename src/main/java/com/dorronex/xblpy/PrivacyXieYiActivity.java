/*
 * Shows the page named by the "weburl" intent extra in a WebView with a close button. onCreate
 * sets up the view and settings, then loads the URL and registers a receiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS. The receiver closes the page when the home key is pressed.
 * onDestroy unregisters the receiver and drops the WebView. The static INSTANCE points to the live
 * activity between onCreate and onDestroy.
 */
package com.dorronex.xblpy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dorronex.xblpy.util.LogUtil;

public class PrivacyXieYiActivity extends Activity implements View.OnClickListener{

		 public static PrivacyXieYiActivity INSTANCE;
		 private String TAG = getClass().getName();
		 private WebView mWebview;
		 private WebSettings webSettings;
		 private String mWebUrl;
		 private ImageView mCloseBtn;
		 private HomePressReceiver mBroadcastReceiver;
			
	 @Override
	 protected void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_privacy_layout);
			// initView must follow setContentView because it looks up web_view; the URL read
			// afterwards is used by initWebView.
			initView();
			INSTANCE = this;
			mWebUrl = getIntent().getStringExtra("weburl");
			
			mCloseBtn = findViewById(R.id.btn_close);
			mCloseBtn.setOnClickListener(this);
			
			initWebView();
			registBroast();
			
	}
			
		/**
		 * Called once from onCreate; onDestroy unregisters this same receiver object.
		 */
		private void registBroast(){
			if (mBroadcastReceiver == null) {
				mBroadcastReceiver = new HomePressReceiver();
			}
			IntentFilter homeFilter = new IntentFilter();
			homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			registerReceiver(mBroadcastReceiver, homeFilter);
		}
		
		private void initView(){
			mWebview = findViewById(R.id.web_view);
			webSettings = mWebview.getSettings();
			webSettings.setJavaScriptEnabled(true);// 设置是否支持Javacript
			webSettings
					.setPluginState(android.webkit.WebSettings.PluginState.ON);
			// 设置是否支持缩放
			webSettings.setSupportZoom(true);
			// 设置屏幕缩放尺寸
			webSettings.setTextZoom(100);
			// 设置是否允许访问文件数据
			webSettings.setAllowFileAccess(false);
			// 获取焦点
			mWebview.requestFocus();
		}
		
		private void initWebView(){
    	// Only non-empty strings matching Patterns.WEB_URL are loaded; anything else leaves the
    	// WebView blank.
    	if(!TextUtils.isEmpty(mWebUrl)&&Patterns.WEB_URL.matcher(mWebUrl).matches()){
    		mWebview.loadUrl(mWebUrl);
    	}
    }

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_close){
				finish();
			}
		}
		@Override
		protected void onDestroy() {
			try {
					super.onDestroy();
					INSTANCE = null;
					// An empty URL is loaded before the reference is dropped; any exception in
					// this block is only logged.
					mWebview.loadUrl("");
					mWebview = null;
					if (mBroadcastReceiver != null) {
						unregisterReceiver(mBroadcastReceiver);
					}
			} catch (Exception e) {
				LogUtil.e(TAG, "onDestory " + e.getMessage());
			}
		}

		
		@Override
		public void onBackPressed() {
			// Back first walks the WebView history and closes the activity only when there is
			// none.
			if (mWebview.canGoBack()) {
				mWebview.goBack();
			} else {
				super.onBackPressed();
			}
		
		}
		
		class HomePressReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					String action = intent.getAction();
					LogUtil.e(TAG, "action = " + action);
					// A "reason" extra of "homekey" closes the page and "recentapps" is only
					// logged; a missing or other reason does nothing.
					if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
						String reason = intent.getStringExtra("reason");
						if (reason != null && reason.equals("homekey")) {
							finish();
						} else if (reason != null && reason.equals("recentapps")) {
							LogUtil.e(TAG, "recentapps  ");
						}
					}
				} catch (Exception e) {
					LogUtil.e(TAG, "error " + e.getMessage());
				}

			}
		}
}
