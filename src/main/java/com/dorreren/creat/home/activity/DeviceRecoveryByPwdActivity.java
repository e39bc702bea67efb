/*
 * Reuses the single-field form to rebind the device. The typed password and the device MAC go into
 * a BindCommonBean, which the shared post() sends to rebind_equipment. On success, the a47 toast
 * shows, the reload event is posted and the screen closes.
 */
package com.dorreren.creat.home.activity;

import com.dorreren.creat.home.R;
import com.dorreren.creat.home.bean.BindCommonBean;
import com.dorreren.creat.home.utils.Constant;
import com.dorreren.creat.home.utils.ToastUtils;
import com.dorreren.creat.home.utils.UserMsgUtils;

/** 恢复设备: rebinds the device with the typed connection password (rebind_equipment). */
public class DeviceRecoveryByPwdActivity extends DeviceModifyNameActivity {

    @Override
    protected void init() {
        title.setText(R.string.lb_device_reset);
        first.setHint(R.string.input_new_password);
    }

    @Override
    protected void save() {
        String pwd = first.getText().toString().trim();
        if (pwd.isEmpty()) {
            ToastUtils.showToast(getString(R.string.a11));
            return;
        }
        // update() is bypassed because this body is a BindCommonBean, not the name bean, so the
        // uuid and the MAC are set here instead.
        BindCommonBean bean = new BindCommonBean();
        bean.setUuid(UserMsgUtils.getUuId(this));
        BindCommonBean.DataBean dataBean = new BindCommonBean.DataBean();
        dataBean.setMacAddr(commonBean.getMacAddr());
        dataBean.setEqPassword(pwd);
        bean.setData(dataBean);
        post(Constant.rebind_equipment, bean, R.string.a47);
    }
}
