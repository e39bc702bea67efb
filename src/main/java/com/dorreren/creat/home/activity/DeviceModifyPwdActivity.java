/*
 * Reuses the name form for a password change. init() shows the second field for the new password.
 * save() requires both fields, then update() posts them with the device MAC to update_equipment,
 * as a name change does.
 */
package com.dorreren.creat.home.activity;

import android.view.View;

import com.dorreren.creat.home.R;
import com.dorreren.creat.home.bean.UpdateThermostatNameBean;
import com.dorreren.creat.home.utils.ToastUtils;

/** 修改连接密码: the old and the new password in UpdateThermostatNameBean. */
public class DeviceModifyPwdActivity extends DeviceModifyNameActivity {

    @Override
    protected void init() {
        title.setText(R.string.lb_modify_pwd);
        first.setHint(R.string.hint_old_pwd);
        // Unlike the name form, nothing is prefilled, so both fields start empty.
        second.setHint(R.string.hint_new_pwd);
        second.setVisibility(View.VISIBLE);
    }

    @Override
    protected void save() {
        String oldPwd = first.getText().toString().trim();
        String newPwd = second.getText().toString().trim();
        // Both values are trimmed first, so input of only spaces is refused with the a11 toast and
        // nothing is sent.
        if (oldPwd.isEmpty() || newPwd.isEmpty()) {
            ToastUtils.showToast(getString(R.string.a11));
            return;
        }
        UpdateThermostatNameBean.DataBean data = new UpdateThermostatNameBean.DataBean();
        data.setEqOldPassword(oldPwd);
        data.setEqNewPassword(newPwd);
        update(data);
    }
}
