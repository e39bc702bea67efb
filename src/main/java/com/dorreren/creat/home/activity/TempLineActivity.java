/*
 * Fetches temp_record for the device's MAC and fills the page with one formatted line per reading.
 * The shared Page handler takes care of the loading dialog and errors.
 */
package com.dorreren.creat.home.activity;

import com.dorreren.creat.home.R;
import com.dorreren.creat.home.bean.TempRecordBean;
import com.dorreren.creat.home.utils.Constant;

/** 温度曲线: the device's temperature readings over time (temp_record), one line each. */
public class TempLineActivity extends DeviceDetailActivity {

    @Override
    protected void show() {
        title.setText(R.string.lb_temp_line);
        load(Constant.API_BASE + Constant.temp_record + commonBean.getMacAddr(), new Page<TempRecordBean>() {
            @Override
            protected String text(TempRecordBean bean) {
                StringBuilder lines = new StringBuilder();
                for (TempRecordBean.DataBean reading : bean.getData()) {
                    lines.append(getString(R.string.device_temp_reading, reading.getDatetime(), String.valueOf(reading.getmTemp()))).append('\n');
                }
                // An empty list gives the no-data text; otherwise the trailing newline is trimmed.
                // For example, two readings give two lines with no final line break.
                return lines.length() == 0 ? getString(R.string.lb_no_data) : lines.toString().trim();
            }
        });
    }
}
