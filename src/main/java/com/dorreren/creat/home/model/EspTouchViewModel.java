/*
 * Holds both the Wi-Fi setup screen's views and the values to show in them, so the screen can set
 * values and then push them to the views in one call.
 */
package com.dorreren.creat.home.model;

import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * 配网页面的状态: the screen sets the fields, then invalidateAll() shows them.
 */
public class EspTouchViewModel {

    public TextView apSsidTV;
    public TextView apBssidTV;
    public EditText apPasswordEdit;
    public EditText deviceCountEdit;
    public RadioGroup packageModeGroup;
    public TextView messageView;
    public Button confirmBtn;

    public String ssid;
    public byte[] ssidBytes;
    public String bssid;
    public CharSequence message;
    public boolean confirmEnable;

    /**
     * Copies only ssid, bssid, message and confirmEnable; the edits, the radio group and ssidBytes
     * are left alone, and a view still null here throws.
     */
    public void invalidateAll() {
        apSsidTV.setText(ssid);
        apBssidTV.setText(bssid);
        messageView.setText(message);
        confirmBtn.setEnabled(confirmEnable);
    }
}
