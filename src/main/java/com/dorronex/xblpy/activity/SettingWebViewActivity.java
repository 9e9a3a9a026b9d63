/*
 * Loads one page into a WebView with JavaScript and DOM storage turned on, and keeps link
 * navigation in the view through a plain WebViewClient. onCreate gets the address from the
 * overridable startUrl, so subclasses change only where the URL comes from. A null or empty URL
 * leaves the view blank. The close button finishes the activity. Back walks the page history
 * first, and onDestroy tears the WebView down before the activity goes.
 */
package com.dorronex.xblpy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorronex.xblpy.R;
import com.dorronex.xblpy.util.LogUtil;

/**
 * Shows the page named by the extra "webUrl": the settings page (assets/setting.html) or any page
 * Unity asks for. Links stay inside the view; back steps back in the page history, then leaves.
 */
public class SettingWebViewActivity extends Activity {

    protected WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_layout);
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String url = startUrl();
        LogUtil.i("XBLPY_BASE", getClass().getSimpleName() + " onCreate--->url:" + url);
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string, and in either
        // case loadUrl is never called.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Subclasses override this hook, as PopularizeActivity does to fall back to a default address.
     * Here the result is null when the extra is absent.
     */
    protected String startUrl() {
        return getIntent().getStringExtra("webUrl");
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources. Nothing may use mWebView after this point.
        mWebView.destroy();
        super.onDestroy();
    }
}
