/*
 * Checks the radio button for the current locale's language. A tap on either button stores that
 * language through LanguageUtil and closes the screen. If the language actually changed, the task
 * is rebuilt as home with settings on top, so both are created again in the new locale. Back just
 * closes.
 */
package com.dorreren.creat.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.dorreren.creat.home.R;
import com.dorreren.creat.home.base.BaseActivity;
import com.dorreren.creat.home.utils.LanguageUtil;

/**
 * 语言选择: Chinese (res/values) or English (res/values-en). The choice is kept; home and settings,
 * drawn in the old language, start again in the new one.
 */
public class LanguageSelectActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_select);
        RadioButton zh = findViewById(R.id.language_zh);
        RadioButton en = findViewById(R.id.language_en);
        // Any locale other than English checks the Chinese button.
        boolean english = "en".equals(getResources().getConfiguration().locale.getLanguage());
        (english ? en : zh).setChecked(true);
        zh.setOnClickListener(this);
        en.setOnClickListener(this);
        findViewById(R.id.activity_back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.activity_back_btn) {
            String language = v.getId() == R.id.language_en ? "en" : "zh";
            // Compared with the running configuration, so tapping the language already in use
            // saves it but restarts nothing.
            boolean changed = !language.equals(getResources().getConfiguration().locale.getLanguage());
            LanguageUtil.setLanguage(this, language);
            if (changed) {
                Intent home = new Intent(this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivities(new Intent[]{home, new Intent(this, SettingActivity.class)});
            }
        }
        // Reached on every click, so each choice, and back, closes this screen.
        finish();
    }
}
