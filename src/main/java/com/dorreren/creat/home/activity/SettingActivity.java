/*
 * Settings screen that shows the app version and the bound phone number, and reflects three stored
 * on/off preferences (vibration, ring sound, grouping) in switches. Tapping a row flips its switch
 * and saves the new state as "1" or "0", so the switches show the same state the next time the
 * screen opens. The other rows open their own screens. Tapping the version label five times within
 * one second opens AboutPhoneActivity. The phone label is set again in onResume, so a number
 * changed on the bind screen shows up on return.
 */
package com.dorreren.creat.home.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorreren.creat.home.R;
import com.dorreren.creat.home.base.BaseActivity;
import com.dorreren.creat.home.utils.GroupUtil;
import com.dorreren.creat.home.utils.MediaUtil;
import com.dorreren.creat.home.utils.SystemUtils;
import com.dorreren.creat.home.utils.UserMsgUtils;
import com.dorreren.creat.home.utils.VibrateUtil;
import com.dorreren.creat.home.view.Dialog;

import crossoverone.statuslib.StatusUtil;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout activity_setting_about_us;
    private RelativeLayout activity_setting_wo_lo_ll;
    private RelativeLayout activity_setting_bind_phone;
    private RelativeLayout backBtn;
    private RelativeLayout activity_setting_feed_us;
    private RelativeLayout activity_setting_language;

    private Switch voice_switch;
    private Switch shock_switch;
    private Switch group_switch;
    private RelativeLayout shock_switch_rl;
    private RelativeLayout group_switch_rl;
    private RelativeLayout voice_switch_rl;
    private TextView versionTv;
    private TextView phoneTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusUtil.setUseStatusBarColor(this, Color.TRANSPARENT, ContextCompat.getColor(this, R.color.white));
        StatusUtil.setSystemStatus(this, true, false);
        setContentView(R.layout.activity_setting);
        activity_setting_bind_phone = findViewById(R.id.activity_setting_bind_phone);
        activity_setting_feed_us = findViewById(R.id.activity_setting_feed_us);
        activity_setting_language = findViewById(R.id.activity_setting_language);
        activity_setting_about_us = findViewById(R.id.activity_setting_about_us);
        activity_setting_wo_lo_ll = findViewById(R.id.activity_setting_wo_lo_ll);

        backBtn = findViewById(R.id.activity_back_btn);

        versionTv = findViewById(R.id.version);
        phoneTv = findViewById(R.id.phone);
        // The version text is the localized "version" label followed directly by the app's version
        // name.
        versionTv.setText(getString(R.string.version) + SystemUtils.getVersionName(this));
        versionTv.setOnClickListener(this);


        voice_switch = findViewById(R.id.voice_switch_btn);
        shock_switch = findViewById(R.id.shock_switch_btn);
        group_switch = findViewById(R.id.group_switch_btn);
        shock_switch_rl = findViewById(R.id.shock_switch_rl);
        voice_switch_rl = findViewById(R.id.voice_switch_rl);
        group_switch_rl = findViewById(R.id.group_switch_rl);

        // 获取开关状态，保持app重启后状态保持一致
        if (VibrateUtil.isShowShock(this)) {
            shock_switch.setChecked(true);
        } else {
            shock_switch.setChecked(false);
        }
        // Each switch is set from its stored flag before any listener is attached, so loading the
        // state saves nothing.
        if (MediaUtil.isShowPlayRing(this)) {
            voice_switch.setChecked(true);
        } else {
            voice_switch.setChecked(false);
        }
        if (GroupUtil.isShowGroup(this)) {
            group_switch.setChecked(true);
        } else {
            group_switch.setChecked(false);
        }

        // The whole row handles the tap, not the switch; the new state is saved as the string "1"
        // for on and "0" for off.
        group_switch_rl.setOnClickListener(view -> {
            if (group_switch.isChecked()) {

                group_switch.setChecked(false);
                GroupUtil.setGroup(this, "0");
            } else {

                GroupUtil.setGroup(this, "1");
                group_switch.setChecked(true);
            }
        });

        shock_switch_rl.setOnClickListener(view -> {
            if (shock_switch.isChecked()) {

                shock_switch.setChecked(false);
                VibrateUtil.setShock(this, "0");
            } else {

                VibrateUtil.setShock(this, "1");
                shock_switch.setChecked(true);
            }
        });

        // Same toggle-and-save pattern as the rows above; the anonymous class needs
        // SettingActivity.this where the lambdas use this.
        voice_switch_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (voice_switch.isChecked()) {

                    voice_switch.setChecked(false);
                    MediaUtil.setPlayRing(SettingActivity.this, "0");
                } else {

                    voice_switch.setChecked(true);
                    MediaUtil.setPlayRing(SettingActivity.this, "1");
                }
            }
        });


        activity_setting_bind_phone.setOnClickListener(this);
        activity_setting_feed_us.setOnClickListener(this);
        activity_setting_language.setOnClickListener(this);
        activity_setting_about_us.setOnClickListener(this);
        activity_setting_wo_lo_ll.setOnClickListener(this);


        backBtn.setOnClickListener(this);

        // With no stored phone number the label shows the bind prompt instead.
        String phone = UserMsgUtils.getPhone(this);
        if (phone.equals("")) {
            phoneTv.setText(getString(R.string.please_bind_phone));
        } else {
            phoneTv.setText(phone);
        }
    }

    /**
     * 连续点按5次版本号须在规定时间内完成，超时则不算。
     */
    static final int COUNTS = 5;// 点击次数
    static final long DURATION = 1000;// 规定有效时间
    /**
     * Uptime in ms of the last COUNTS version taps, oldest first; it starts as all zeros, so fewer
     * than five real taps never pass the check.
     */
    long[] mHits = new long[COUNTS];

    @Override
    public void onResume() {
        // Set again here because the user may have bound or changed the number in
        // BindPhoneActivity before returning.
        String phone = UserMsgUtils.getPhone(this);
        if (phone.equals("")) {
            phoneTv.setText(getString(R.string.please_bind_phone));
        } else {
            phoneTv.setText(phone);
        }
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default back handling does not run after
        // the custom exit animation.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            //结束后带退出动画
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goToBind() {
        Dialog.Builder builder = new Dialog.Builder(this);
        builder.setTitle(getString(R.string.change_phone));
        builder.setMessage(getString(R.string.change_phone_ok) + phoneTv.getText() + getString(R.string.change_phone_ok1));
        builder.setPositiveButtonTextColor(getResources().getColor(R.color.main_blue));
        builder.setNegativeButtonTextColor(getResources().getColor(R.color.main_blue));
        builder.setPositiveButton(getString(R.string.change), (dialogInterface, i) -> {
            startActivity(new Intent(this, BindPhoneActivity.class));
            dialogInterface.dismiss();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss());
        Dialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.activity_setting_bind_phone:
                startActivity(new Intent(this, BindPhoneActivity.class));
                break;
            case R.id.activity_setting_feed_us:
                startActivity(new Intent(this, DisclaimerActivity.class));
                break;
            case R.id.activity_setting_about_us:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.version:
                // Shifts the window one slot left, dropping the oldest tap, and the next line
                // stores the current tap last. For example, taps at 1000, 1200, 1400, 1600 and
                // 1800 leave mHits[0] = 1000, which is at least 1800 - 1000, so the check passes.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                // mHits[0] is the tap four taps before this one, so the check passes only if all
                // five taps fall within DURATION.
                if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                    startActivity(new Intent(this, AboutPhoneActivity.class));
                }
                break;
            case R.id.activity_setting_language:
                startActivity(new Intent(this, LanguageSelectActivity.class));
                break;
            case R.id.activity_back_btn:
                finish();
                //结束后带退出动画
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }
    }
}
