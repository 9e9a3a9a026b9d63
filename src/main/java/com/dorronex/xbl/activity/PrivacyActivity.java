package com.dorronex.xbl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorronex.xbl.R;
import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xbl.util.LocalBroadcast;

/**
 * Shows an agreement page (extra "startUrl", else the privacy policy). Agreeing sends
 * RECEIVE_PRIVACY_FINISH, declining sends RECEIVE_EXIT_APP.
 */
public class PrivacyActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        String startUrl = getIntent().getStringExtra("startUrl");
        WebView webView = findViewById(R.id.wv_privacy_page);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(TextUtils.isEmpty(startUrl) ? BaseConst.URL_XBL_PRIVACY : startUrl);
        findViewById(R.id.btn_agree).setOnClickListener(this);
        findViewById(R.id.btn_disagree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String action = v.getId() == R.id.btn_agree ? "RECEIVE_PRIVACY_FINISH" : "RECEIVE_EXIT_APP";
        LocalBroadcast.getLocalBroadcast(this).sendBroadcast(new Intent(action));
        finish();
    }
}
