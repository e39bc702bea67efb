/*
 * Fills the detail page with the device's total power. show() sets the title and requests
 * query_total_power for the MAC; the Page callback formats the reply's total into the
 * device_total_power string.
 */
package com.dorreren.creat.home.activity;

import com.dorreren.creat.home.R;
import com.dorreren.creat.home.bean.QueryTotalPowerBean;
import com.dorreren.creat.home.utils.Constant;

/** 能耗: the device's total power (query_total_power). */
public class EnergyActivity extends DeviceDetailActivity {

    @Override
    protected void show() {
        title.setText(R.string.lb_device_energy);
        load(Constant.API_BASE + Constant.query_total_power + commonBean.getMacAddr(), new Page<QueryTotalPowerBean>() {
            @Override
            protected String text(QueryTotalPowerBean bean) {
                // Called only when the reply code is 200. The number is converted to text before
                // formatting.
                return getString(R.string.device_total_power, String.valueOf(bean.getData().getTotalPower()));
            }
        });
    }
}
