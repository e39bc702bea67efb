package com.dorreren.creat.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorreren.creat.home.R;
import com.dorreren.creat.home.bean.EquipmentListBean;
import com.dorreren.creat.home.bean.MessageEvent;
import com.dorreren.creat.home.bean.SocketListRequestBean;
import com.dorreren.creat.home.utils.ClickUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 空调控制: the group air screen for one device ("dataBean"), drawn from the device's own status.
 */
public class ControlAirActivity extends ControlGroupListAirActivity {

    private EquipmentListBean.DataBean dataBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dataBean = DeviceControl.toGroupExtras(getIntent());
        super.onCreate(savedInstanceState);
        // Every change is sent to the device at once; save only stores a group's temperature.
        findViewById(R.id.activity_save_btn).setVisibility(View.GONE);
        initMaxMin(dataBean.getMacAddr());
    }

    @Override
    public void onResume() {
        super.onResume();
        DeviceControl.askStatus(this, dataBean);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.more) {
            super.onClick(view);
        } else if (ClickUtil.canClick()) {
            DeviceControl.openMore(this, dataBean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void Event(MessageEvent eventBean) {
        SocketListRequestBean.DataBean status = DeviceControl.status(eventBean, dataBean.getMacAddr());
        if (status == null) {
            return;
        }
        ((TextView) findViewById(R.id.eq_detail_name)).setText(status.getEqName());
        // This screen's onOff 1 is "closed": the value the power button sends next.
        onOff = status.getOnOff() == 1 ? 0 : 1;
        keyState = status.getKeyState();
        workMode = status.getWorkMode();
        curTemp = workMode == 1 ? status.getSetCoolTemp() : status.getSetHotTemp();
        // The fan speed of the current mode, as airSpeed() sends it (mode 4 has none).
        int[] speeds = {status.getHotFanSpeed(), status.getCoolFanSpeed(), status.getDefrostFanSpeed(),
                status.getVentilateFanSpeed(), -1, status.getHotFanSpeed()};
        airSpeed = workMode >= 0 && workMode < speeds.length ? speeds[workMode] : -1;
        socketData();
        String state = getString(status.getOnOff() == 1 ? R.string.run : R.string.tv_switch_off);
        if (keyState == 1) {
            state += "  " + getString(R.string.c_lock);
        }
        ((TextView) findViewById(R.id.run_state_tv)).setText(state);
    }
}
