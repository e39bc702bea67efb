/*
 * Shows the disclaimer web page inside the about screen's layout, changing only the title text.
 * The back button closes it.
 */
package com.dorreren.creat.home.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dorreren.creat.home.R;
import com.dorreren.creat.home.base.BaseActivity;
import com.dorreren.creat.home.base.BaseWebView;

/**
 * 免责声明: the disclaimer page, shown like the about page (same layout, its page beside about.html).
 */
public class DisclaimerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ((TextView) findViewById(R.id.title)).setText(R.string.lb_disclaimer);
        findViewById(R.id.activity_back_btn).setOnClickListener(v -> finish());
        BaseWebView webView = findViewById(R.id.activity_disclaimer_webview);
        // The web view's settings are applied before loadUrl, so the page is requested with the
        // view already set up.
        webView.initSetting("");
        webView.loadUrl("https://www.app-host.example/html/disclaimer.html");
    }
}
