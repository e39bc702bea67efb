/*
 * Shows a device's extra-settings screen from the SettingCommonBean passed in under "dataBean" and
 * routes each row and button through onClick. Most rows open a sub-screen and pass it the same
 * bean, and the remove button opens a confirmation dialog. Each time the screen resumes,
 * getEquipment fetches the device by MAC address, copies fresh name, firmware, SSID and serial
 * values onto the shared bean, and shows the password row only to the device's first user.
 * Confirming removal sends the uuid, MAC and password to the unbind endpoint, and on code 200 the
 * screen broadcasts "reload", sets RESULT_OK and closes.
 */
package com.dorreren.creat.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.chome.sdk.okhttpconfig.response.GsonResponseHandler;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.dorreren.creat.home.R;
import com.dorreren.creat.home.base.BaseActivity;
import com.dorreren.creat.home.bean.BindCommonBean;
import com.dorreren.creat.home.bean.GetEquipmentBean;
import com.dorreren.creat.home.bean.MessageEvent;
import com.dorreren.creat.home.bean.SettingCommonBean;
import com.dorreren.creat.home.utils.Constant;
import com.dorreren.creat.home.utils.Logger;
import com.dorreren.creat.home.utils.OkHttpUtils;
import com.dorreren.creat.home.utils.ToastUtils;
import com.dorreren.creat.home.utils.UserMsgUtils;
import com.dorreren.creat.home.utils.WordUtil;
import com.dorreren.creat.home.view.Dialog;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * 更多信息-->改名称、详情、重置、密码、删除
 *
 */
public class DeviceMoreInfoActivity extends BaseActivity implements View.OnClickListener  {
    private RelativeLayout backBtn;
    private RelativeLayout deviceInfo;
    private RelativeLayout modifyName;  //修改名称
    private RelativeLayout modifyPassword;  //修改连接密码
    private RelativeLayout deviceReset; //重置
    private Button mBtnRemove;
    /**
     * Shared device state: read from the intent in onCreate, updated by getEquipment, and handed
     * to every sub-screen and to unbindEquipment.
     */
    private SettingCommonBean commonBean;
    private RelativeLayout device_energy,scheduled_tasks,tempLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view setup because the eqType check below depends on it; if the extra is
        // absent, commonBean is null and that check throws.
        commonBean = (SettingCommonBean) getIntent().getSerializableExtra("dataBean");
        setContentView(R.layout.activity_device_more);
        backBtn = findViewById(R.id.activity_back_btn);
        backBtn.setOnClickListener(this);

        deviceInfo = findViewById(R.id.device_info);
        deviceInfo.setOnClickListener(this);

        modifyName = findViewById(R.id.modify_name);
        modifyName.setOnClickListener(this);
        modifyPassword = findViewById(R.id.modify_password);
        modifyPassword.setOnClickListener(this);
        deviceReset = findViewById(R.id.device_reset);
        deviceReset.setOnClickListener(this);

        mBtnRemove = findViewById(R.id.mBtnRemove);
        mBtnRemove.setOnClickListener(this);

        device_energy = findViewById(R.id.device_energy);
        scheduled_tasks = findViewById(R.id.scheduled_tasks);
        tempLine = findViewById(R.id.device_temp_line);
        device_energy.setOnClickListener(this);
        scheduled_tasks.setOnClickListener(this);
        tempLine.setOnClickListener(this);

        // The energy row is hidden for eqType "0", "2", "3" and "4" and stays visible for any
        // other value, such as "1".
        if(commonBean.getEqType().equals("0")||commonBean.getEqType().equals("2")||commonBean.getEqType().equals("3")||commonBean.getEqType().equals("4")){
            device_energy.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume means returning from a sub-screen such as the rename screen
        // refreshes the bean before it is forwarded again.
        getEquipment();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.activity_back_btn:
                finish();
                break;
            case R.id.device_info:
                intent = new Intent(this, DeviceDetailActivity.class);
                intent.putExtra("dataBean", commonBean);
                startActivity(intent);
                break;
            case R.id.device_reset:
                intent = new Intent(this, DeviceRecoveryByPwdActivity.class);
                intent.putExtra("dataBean", commonBean);
                startActivity(intent);
                break;
            case R.id.modify_name:
                intent = new Intent(this, DeviceModifyNameActivity.class);
                intent.putExtra("dataBean", commonBean);
                startActivity(intent);
                break;
            case R.id.modify_password:
                intent = new Intent(this, DeviceModifyPwdActivity.class);
                intent.putExtra("dataBean", commonBean);
                startActivity(intent);
                break;
            // Removal goes through the confirmation dialog, which uses the stored eqPassword
            // rather than asking the user to type one.
            case R.id.mBtnRemove:
                //是否删除设备
                createDialog(WordUtil.getString(R.string.dialog_remove_device));
                break;
            case R.id.device_temp_line:
                intent = new Intent(this, TempLineActivity.class);
                intent.putExtra("dataBean", commonBean);
                startActivity(intent);
                break;
            case R.id.scheduled_tasks:
                intent = new Intent(this, ScheduledListActivity.class);
                intent.putExtra("isGroup","0");
                intent.putExtra("dataBean", commonBean);
                startActivity(intent);
                break;
            case R.id.device_energy:
                intent = new Intent(this, EnergyActivity.class);
                intent.putExtra("dataBean", commonBean);
                startActivity(intent);
                break;

        }
    }

    /**
     * The positive button unbinds the device using the bean's eqPassword, while the negative
     * button only dismisses, so no request is sent on cancel.
     */
    private void createDialog(String message){
        Dialog.Builder builder = new Dialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButtonTextColor(getResources().getColor(R.color.main_blue));
        builder.setNegativeButtonTextColor(getResources().getColor(R.color.gray_05));
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
            unbindEquipment(commonBean.getEqPassword());
        });

        builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
            dialogInterface .dismiss();
        });

        builder.create().show();
    }

    //输入连接密码
    private void showInputDialog() {
        // Prompts for the connection password and passes the typed text straight to
        // unbindEquipment as the eqPassword.
        InputDialog.show(this, WordUtil.getString(R.string.dialog_remove_device),
                WordUtil.getString(R.string.hint_input_pwd),
                WordUtil.getString(R.string.ok), WordUtil.getString(R.string.cancel)).setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v, String inputText) {
                unbindEquipment(inputText);
                return false;
            }
        }).show();

    }

    /*通过mac获取设备*/
    private void getEquipment() {
        // The request URL is the base, the get_equipment path and the raw MAC address joined with
        // no separator, so Constant.get_equipment must end where the MAC belongs.
        Logger.d("wiww-get_equipment", Constant.API_BASE + Constant.get_equipment + commonBean.getMacAddr());
        showLoadingDialog();
        OkHttpUtils.getInstanceGet().url(Constant.API_BASE + Constant.get_equipment + commonBean.getMacAddr()).tag(this).enqueue(new GsonResponseHandler<GetEquipmentBean>() {
            @Override
            public void onSuccess(int statusCode, GetEquipmentBean info) {
                Logger.d("wiww", JSON.toJSONString(info, false));
                // The loading dialog opened before the request is closed on both the success and
                // failure paths.
                dismissLoadingDialog();
                // A null parsed body is treated as a load failure: a toast is shown and nothing on
                // the screen or bean changes.
                if (info == null) {
                    ToastUtils.showToast(getString(R.string.data_load_fail));
                    return;
                }
                if (info.getCode() == 200) {
                    // The password row is visible only when the device's firstUserUuid is set and
                    // equals the stored user uuid; a null or different uuid hides it.
                    if(info.getData().getFirstUserUuid()!=null &&info.getData().getFirstUserUuid().equals(UserMsgUtils.getUuId(DeviceMoreInfoActivity.this))){
                        modifyPassword.setVisibility(View.VISIBLE);
                    } else {
                        modifyPassword.setVisibility(View.GONE);
                    }

                    // Only these four fields are overwritten, and every other bean field keeps the
                    // value received from the intent.
                    commonBean.setEqName(info.getData().getEqName());
                    commonBean.setFirmwareVersion(info.getData().getFirmwareVersion());
                    commonBean.setWifiMacSsid(info.getData().getWifiMacSsid());
                    commonBean.setSerialNumber(info.getData().getSerialNumber());

                } else {
                    // For any code other than 200, the server's message is shown and the bean is
                    // left unchanged.
                    ToastUtils.showToast(info.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                // A transport failure is only logged, so the user sees the loading dialog close
                // with no message.
                dismissLoadingDialog();
                Logger.d("wiww", errorMessage);
            }
        });
    }

    /*解除绑定*/
    private void unbindEquipment(String pwd) {
        showLoadingDialog();
        // The request body nests the password and MAC inside a data object alongside the top-level
        // user uuid, and fastjson serialises it for the POST.
        BindCommonBean bean = new BindCommonBean();
        bean.setUuid(UserMsgUtils.getUuId(this));
        BindCommonBean.DataBean dataBean = new BindCommonBean.DataBean();
        dataBean.setEqPassword(pwd);
        dataBean.setMacAddr(commonBean.getMacAddr());
        bean.setData(dataBean);

        Logger.d("wiww-UnbindEquipment", Constant.API_BASE + Constant.unbind_equipment);
        OkHttpUtils.getInstancePost().url(Constant.API_BASE + Constant.unbind_equipment).tag(this).jsonParams(JSON.toJSONString(bean)).enqueue(new GsonResponseHandler<GetEquipmentBean>() {
            @Override
            public void onSuccess(int statusCode, GetEquipmentBean info) {
                Logger.d("wiww", JSON.toJSONString(info, false));
                dismissLoadingDialog();
                if (info == null) {
                    ToastUtils.showToast(getString(R.string.data_load_fail));
                    return;
                }
                // Only code 200 counts as a successful unbind; any other code shows the server
                // message and leaves the screen open.
                if (info.getCode() == 200) {
                    // The "reload" event goes to every EventBus subscriber, and RESULT_OK tells a
                    // caller that started this screen for a result that the device was removed
                    // before the screen finishes.
                    EventBus.getDefault().post(new MessageEvent("reload"));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showToast(info.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                // As with getEquipment, a failed unbind only closes the loading dialog and logs,
                // and the screen stays open.
                dismissLoadingDialog();
                Logger.d("wiww", errorMessage);
            }
        });
    }
}
