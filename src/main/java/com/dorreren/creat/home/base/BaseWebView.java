package com.dorreren.creat.home.base;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页: pages and the links in them open inside the view.
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** userAgentSuffix, when not empty, is added to the browser's user agent. */
    public void initSetting(String userAgentSuffix) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (userAgentSuffix != null && !userAgentSuffix.isEmpty()) {
            settings.setUserAgentString(settings.getUserAgentString() + " " + userAgentSuffix);
        }
        setWebViewClient(new WebViewClient());
    }
}
