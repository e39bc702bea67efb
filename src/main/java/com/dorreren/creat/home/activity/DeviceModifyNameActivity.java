/*
 * A form built on the device detail page. show() reveals the edit fields and the save button, then
 * hands over to init(), which subclasses override to choose the title, the hints and which fields
 * appear. save() checks the input and builds the request data. update() adds the uuid and the MAC
 * and posts to update_equipment. post() sends any body to any endpoint and handles the reply the
 * same way for every subclass.
 */
package com.dorreren.creat.home.activity;

import android.view.View;
import android.widget.EditText;

import com.chome.sdk.okhttpconfig.response.GsonResponseHandler;
import com.chome.sdk.okhttpconfig.util.GsonUtil;
import com.dorreren.creat.home.R;
import com.dorreren.creat.home.bean.BaseResultBean;
import com.dorreren.creat.home.bean.MessageEvent;
import com.dorreren.creat.home.bean.UpdateThermostatNameBean;
import com.dorreren.creat.home.utils.Constant;
import com.dorreren.creat.home.utils.OkHttpUtils;
import com.dorreren.creat.home.utils.ToastUtils;
import com.dorreren.creat.home.utils.UserMsgUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改设备名称: posts UpdateThermostatNameBean to update_equipment. The password and recovery
 * screens are this form with other fields.
 */
public class DeviceModifyNameActivity extends DeviceDetailActivity {

    protected EditText first;
    /**
     * Hidden unless a subclass's init() makes it visible.
     */
    protected EditText second;

    @Override
    protected void show() {
        // Overrides the parent's show(), so the device info text is never filled in. This runs
        // from the parent's onCreate after the title and content views are found.
        first = findViewById(R.id.device_edit_1);
        second = findViewById(R.id.device_edit_2);
        first.setVisibility(View.VISIBLE);
        View save = findViewById(R.id.device_save);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(v -> save());
        init();
    }

    protected void init() {
        title.setText(R.string.lb_modify_name);
        first.setHint(R.string.hint_input_eq_name);
        // Starts from the current name taken from the dataBean extra.
        first.setText(commonBean.getEqName());
    }

    protected void save() {
        // Trimmed, so a name of only spaces counts as empty. It is refused with the hint as a
        // toast, and nothing is sent.
        String name = first.getText().toString().trim();
        if (name.isEmpty()) {
            ToastUtils.showToast(getString(R.string.hint_input_eq_name));
            return;
        }
        UpdateThermostatNameBean.DataBean data = new UpdateThermostatNameBean.DataBean();
        data.setEqName(name);
        update(data);
    }

    protected void update(UpdateThermostatNameBean.DataBean data) {
        UpdateThermostatNameBean bean = new UpdateThermostatNameBean();
        bean.setUuid(UserMsgUtils.getUuId(this));
        // The MAC is set here rather than in each save(), so every request built through update()
        // targets the device passed in.
        data.setMacAddr(commonBean.getMacAddr());
        bean.setData(data);
        post(Constant.update_equipment, bean, R.string.toast_modify_success);
    }

    /** On 200: the done toast, the lists reload and the screen closes; otherwise the server's message. */
    protected void post(String endpoint, Object body, int done) {
        // The loading dialog blocks the form until either callback dismisses it.
        showLoadingDialog();
        OkHttpUtils.getInstancePost().url(Constant.API_BASE + endpoint).jsonParams(GsonUtil.toJson(body, false)).tag(this)
                .enqueue(new GsonResponseHandler<BaseResultBean>() {
                    @Override
                    public void onSuccess(int statusCode, BaseResultBean bean) {
                        dismissLoadingDialog();
                        // With no parsed body, the load-failure toast shows and the form stays
                        // open.
                        if (bean == null) {
                            ToastUtils.showToast(getString(R.string.data_load_fail));
                        } else if (bean.getCode() == 200) {
                            ToastUtils.showToast(getString(done));
                            EventBus.getDefault().post(new MessageEvent("reload"));
                            finish();
                        } else {
                            ToastUtils.showToast(bean.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        dismissLoadingDialog();
                        // A network failure shows the raw error text and keeps the form open, so
                        // the user can retry.
                        ToastUtils.showToast(error_msg);
                    }
                });
    }
}
