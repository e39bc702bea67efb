/*
 * Turns the group heating screen into a screen for one device. Before the parent's onCreate runs,
 * the device row from the intent is rewritten into the group extras; then the title and the more
 * button are set up. Each resume asks the device for its status. Each matching socket status,
 * whether a command reply or a 180 push, refreshes the name, the dial's range and the set
 * temperature. The screen closes when the more screen reports that the device was removed.
 */
package com.dorreren.creat.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorreren.creat.home.R;
import com.dorreren.creat.home.bean.EquipmentListBean;
import com.dorreren.creat.home.bean.MessageEvent;
import com.dorreren.creat.home.bean.SocketListRequestBean;
import com.dorreren.creat.home.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 地暖/温控器控制: the group heating screen for one device ("dataBean"); save sends its type 2
 * message, and the dial shows the device's set temperature from its status.
 */
public class ControlHeatingActivity extends ControlGroupListHeatingActivity {

    private EquipmentListBean.DataBean dataBean;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the group extras are already in the intent when the
        // parent screen starts.
        dataBean = DeviceControl.toGroupExtras(getIntent());
        super.onCreate(savedInstanceState);
        title = findViewById(R.id.eq_detail_name);
        title.setText(dataBean.getEqName());
        View more = findViewById(R.id.more);
        more.setVisibility(View.VISIBLE);
        // Opens the more screen with request code 999, which onActivityResult checks.
        more.setOnClickListener(v -> DeviceControl.openMore(this, dataBean));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asked on every resume, including after returning from the more screen, so the dial shows
        // fresh values. The type 7 reply comes back through Event.
        DeviceControl.askStatus(this, dataBean);
    }

    /** One device has no group temperature to store: the type 2 reply confirms the save. */
    @Override
    protected void saveTemp() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void Event(MessageEvent messageEvent) {
        SocketListRequestBean.DataBean status = DeviceControl.status(messageEvent, dataBean.getMacAddr());
        // Null when the message carries no status for this MAC, or when the server refused a
        // command; in that case DeviceControl.status has already shown a toast.
        if (status == null) {
            return;
        }
        // Only a type 2 reply, the answer to a save, gets the success toast. Status queries and
        // pushes update the screen silently.
        if (messageEvent.getMessage().equals("2")) {
            ToastUtils.showToast(getString(R.string.setting_success));
        }
        title.setText(status.getEqName());
        tempLower = status.getLower();
        tempUpper = status.getUpper();
        // The dial's lower and upper bounds are set from the status before its current value is
        // set.
        tptdial.setDialValue(tempLower, tempUpper);
        curTemp = status.getSTemp();
        circleTemp.setText(String.valueOf(curTemp));
        tptdial.setCurrentValue(curTemp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999: the device was removed in DeviceMoreInfoActivity.
        if (resultCode == RESULT_OK && requestCode == 999) {
            finish();
        }
    }
}
