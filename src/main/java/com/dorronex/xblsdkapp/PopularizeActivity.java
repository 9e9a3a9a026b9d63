/*
 * Reuses SettingWebViewActivity's WebView, close button and back handling, and changes only where
 * the first address comes from: the extra key_starturl, or DEFAULT_START_URL when that extra is
 * missing or empty. Builder is a plain holder whose setters return it for chaining. Nothing in
 * this class reads its fields.
 */
package com.dorronex.xblsdkapp;

import android.text.TextUtils;

import com.dorronex.xblpy.activity.SettingWebViewActivity;

/**
 * The recommend page: shows the start URL from the extra "key_starturl" in a WebView, or the
 * recommend home page when none is given.
 */
public class PopularizeActivity extends SettingWebViewActivity {

    public static final String DEFAULT_START_URL = "https://m.app.example/xblpy/index.php";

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

        /**
         * Only stored on the builder; startUrl reads the intent extra, not this field.
         */
        public Builder setStartUrl(String startUrl) {
            this.startUrl = startUrl;
            return this;
        }
    }

    @Override
    protected String startUrl() {
        // Example: with no extra the value is null, isEmpty is true and the default address loads.
        // An extra of "" takes the same path.
        String url = getIntent().getStringExtra("key_starturl");
        return TextUtils.isEmpty(url) ? DEFAULT_START_URL : url;
    }
}
