package com.dorreren.creat.home.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.chome.sdk.okhttpconfig.response.GsonResponseHandler;
import com.dorreren.creat.home.R;
import com.dorreren.creat.home.base.BaseActivity;
import com.dorreren.creat.home.bean.DataResultBean;
import com.dorreren.creat.home.bean.SettingCommonBean;
import com.dorreren.creat.home.utils.Logger;
import com.dorreren.creat.home.utils.OkHttpUtils;
import com.dorreren.creat.home.utils.ToastUtils;

/**
 * 设备详情: the device's name, MAC, firmware, Wi-Fi and serial number from "dataBean". The other
 * screens of DeviceMoreInfoActivity are this page too, with text from the server or a form.
 */
public class DeviceDetailActivity extends BaseActivity {

    protected SettingCommonBean commonBean;
    protected TextView title;
    protected TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonBean = (SettingCommonBean) getIntent().getSerializableExtra("dataBean");
        setContentView(R.layout.activity_device_page);
        findViewById(R.id.activity_back_btn).setOnClickListener(v -> finish());
        title = findViewById(R.id.device_title);
        content = findViewById(R.id.device_text);
        show();
    }

    protected void show() {
        title.setText(R.string.lb_device_info);
        content.setText(getString(R.string.device_detail, commonBean.getEqName(), commonBean.getMacAddr(),
                commonBean.getFirmwareVersion(), commonBean.getWifiMacSsid(), commonBean.getSerialNumber()));
    }

    /** GET url; the reply's text goes on the page. */
    protected void load(String url, Page<?> page) {
        showLoadingDialog();
        OkHttpUtils.getInstanceGet().url(url).tag(this).enqueue(page);
    }

    /** A reply to show: its data as text on code 200, else a toast. */
    protected abstract class Page<T extends DataResultBean<?>> extends GsonResponseHandler<T> {

        protected abstract String text(T bean);

        @Override
        public void onSuccess(int statusCode, T bean) {
            dismissLoadingDialog();
            if (bean == null) {
                ToastUtils.showToast(getString(R.string.data_load_fail));
            } else if (bean.getCode() == 200) {
                content.setText(text(bean));
            } else {
                ToastUtils.showToast(bean.getMessage());
            }
        }

        @Override
        public void onFailure(int statusCode, String error_msg) {
            dismissLoadingDialog();
            Logger.d("wiww", error_msg);
        }
    }
}
