/*
 * Shows a fixed about page from the app's web host inside a BaseWebView and closes when the back
 * button is tapped.
 */
package com.dorreren.creat.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorreren.creat.home.R;
import com.dorreren.creat.home.base.BaseActivity;
import com.dorreren.creat.home.base.BaseWebView;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backBtn;
    private BaseWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        this.backBtn = findViewById(R.id.activity_back_btn);
        backBtn.setOnClickListener(this);
        webView = findViewById(R.id.activity_disclaimer_webview);
        initWebView();
    }

    private void initWebView() {
        // initSetting runs before loadUrl, so whatever it sets up is already in place for the
        // first page load.
        webView.initSetting("");
        webView.loadUrl("https://www.app-host.example/html/about.html");
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Only the back button is registered with this listener, so any other id is ignored.
        if (vId==R.id.activity_back_btn){
            finish();
        }

    }
}
