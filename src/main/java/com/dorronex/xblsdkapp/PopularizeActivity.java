package com.dorronex.xblsdkapp;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorronex.xblpy.R;
import com.dorronex.xblpy.util.LogUtil;

/**
 * The recommend page: shows the start URL from the extra "key_starturl" in a WebView, or the
 * recommend home page when none is given.
 */
public class PopularizeActivity extends Activity {

    public static final String DEFAULT_START_URL = "https://m.app.example/xblpy/index.php";

    protected WebView mWebView;

    /** What the caller knows about the app that opens the recommend page. */
    public static class Builder {
        public int userId;
        public int appIconRid;
        public String downloadDir;
        public String webDir;
        public String weixinAppId;
        public String startUrl;

        public static Builder create() {
            return new Builder();
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setAppIconRid(int appIconRid) {
            this.appIconRid = appIconRid;
            return this;
        }

        public Builder setDownloadDir(String downloadDir) {
            this.downloadDir = downloadDir;
            return this;
        }

        public Builder setWebDir(String webDir) {
            this.webDir = webDir;
            return this;
        }

        public Builder setWeixinAppId(String weixinAppId) {
            this.weixinAppId = weixinAppId;
            return this;
        }

        public Builder setStartUrl(String startUrl) {
            this.startUrl = startUrl;
            return this;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_layout);
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String url = getIntent().getStringExtra("key_starturl");
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_START_URL;
        }
        LogUtil.i("XBLPY_BASE", "PopularizeActivity onCreate--->url:" + url);
        mWebView.loadUrl(url);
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
        mWebView.destroy();
        super.onDestroy();
    }
}
