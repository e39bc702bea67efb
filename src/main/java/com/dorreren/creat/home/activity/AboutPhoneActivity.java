/*
 * Shows the phone and app details that EspTouchApp.initSystemInfo stored in the shared systemInfo
 * map as one block of text. The back button closes the screen.
 */
package com.dorreren.creat.home.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dorreren.creat.home.R;
import com.dorreren.creat.home.app.EspTouchApp;
import com.dorreren.creat.home.base.BaseActivity;

import java.util.Map;

/**
 * 手机信息 (hidden, five taps on the version): what EspTouchApp.initSystemInfo gathered, one line an item.
 */
public class AboutPhoneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_phone);
        findViewById(R.id.activity_back_btn).setOnClickListener(v -> finish());
        StringBuilder info = new StringBuilder();
        // The map is a LinkedHashMap, so the lines follow the order in which initSystemInfo put
        // them. If initSystemInfo never ran, the map is empty and the text view stays blank.
        for (Map.Entry<String, String> item : EspTouchApp.systemInfo.entrySet()) {
            // Each entry becomes "label: value" plus a newline, so the text ends with a trailing
            // line break.
            info.append(item.getKey()).append(": ").append(item.getValue()).append('\n');
        }
        ((TextView) findViewById(R.id.about_phone_info)).setText(info);
    }
}
