/*
 * Lets the user create or edit a scheduled switch task for a single device or for a group.
 * onCreate reads the target SettingCommonBean and the mode flags from the Intent, fills the
 * read-only rows, and seeds scheduleTime, onOff and scheduleType. The row click handlers then
 * overwrite those three fields through selection dialogs and a time picker. Saving sends them
 * through addTask when opType is "1" and through editTask otherwise, and a 200 response closes the
 * screen. initData must fill the option lists in a fixed order, because the dialog callbacks map
 * positions 0 and 1 to fixed codes.
 */
package com.dorreren.creat.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chome.sdk.okhttpconfig.response.GsonResponseHandler;
import com.dorreren.creat.home.R;
import com.dorreren.creat.home.base.BaseActivity;
import com.dorreren.creat.home.bean.GetEquipmentBean;
import com.dorreren.creat.home.bean.ScheduledAddTaskBean;
import com.dorreren.creat.home.bean.ScheduledEditTaskBean;
import com.dorreren.creat.home.bean.SettingCommonBean;
import com.dorreren.creat.home.utils.Constant;
import com.dorreren.creat.home.utils.DateTimeConvert;
import com.dorreren.creat.home.utils.Logger;
import com.dorreren.creat.home.utils.OkHttpUtils;
import com.dorreren.creat.home.utils.ToastUtils;
import com.dorreren.creat.home.utils.UserMsgUtils;
import com.dorreren.creat.home.view.SelectDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduledAddTaskActivity extends BaseActivity implements View.OnClickListener {


    private TextView tvTime, title;
    private TextView tvGroupId, tvDeviceId, tvName;
    private TextView tvOnOff, tvScheduleType;
    private RelativeLayout rlTime, rlScheduleType, rlOnOff, rlGroupId, rlName, rlDeviceId;
    private Button mBtnSave;
    /**
     * Sent as the task time. This literal is replaced in onCreate by the current time, and later
     * by the "time" extra or a picker selection.
     */
    private String scheduleTime = "00:00:00";
    /**
     * Overwritten from the Intent in onCreate; onClick treats "1" as add and any other value as
     * edit.
     */
    private String opType = "1";//1 添加 2 修改
    /**
     * 1 means on and 0 means off, matching the on/off dialog; stays 1 if the Intent has no "onOff"
     * extra.
     */
    private int onOff = 1;
    /**
     * 1 means every day and 0 means once, matching the repeat dialog; defaults to 1 when the extra
     * is missing.
     */
    private int scheduleType = 1;
    /**
     * Filled by initData. The dialog callbacks read indexes 0 and 1, so insertion order decides
     * which label goes with which code.
     */
    private List<String> onOffList = new ArrayList<>();
    private List<String> scheduleTypeList = new ArrayList<>();

    private SettingCommonBean commonBean;
    /**
     * Replaced by the "isGroup" extra; "1" shows the group name in place of the device name and
     * MAC rows.
     */
    private String isGroup = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // commonBean is dereferenced right after setContentView, so the "dataBean" extra must be
        // present for this screen to open.
        commonBean = (SettingCommonBean) getIntent().getSerializableExtra("dataBean");
        opType = getIntent().getStringExtra("opType");
        isGroup = getIntent().getStringExtra("isGroup");
        // Passing the field's own value as the default keeps 1 whenever the extra is absent.
        onOff = getIntent().getIntExtra("onOff", onOff);
        scheduleType = getIntent().getIntExtra("scheduleType", scheduleType);
        setContentView(R.layout.activity_scheduled_add_task);
        findViewById(R.id.activity_back_btn).setOnClickListener(this);

        rlDeviceId = findViewById(R.id.rl_device_id);
        tvDeviceId = findViewById(R.id.device_id);
        tvDeviceId.setText(commonBean.getMacAddr());//设备id

        tvName = findViewById(R.id.name);
        tvName.setText(commonBean.getEqName());//设备名称


        tvTime = findViewById(R.id.tv_time);

        // A new task starts at the moment the screen opens; in edit mode the "time" extra replaces
        // this value further down.
        scheduleTime = DateTimeConvert.toTimeSecond(new Date().getTime());
        tvTime.setText(scheduleTime);

        tvOnOff = findViewById(R.id.tv_onOff);
        tvScheduleType = findViewById(R.id.tv_schedule_type);
        tvGroupId = findViewById(R.id.tv_group_id);

        title = findViewById(R.id.title);

        rlTime = findViewById(R.id.rl_time);
        rlScheduleType = findViewById(R.id.rl_schedule_type);
        rlOnOff = findViewById(R.id.rl_onOff);
        rlGroupId = findViewById(R.id.rl_group_id);
        rlName = findViewById(R.id.rl_name);

        mBtnSave = findViewById(R.id.mBtnSave);
        mBtnSave.setOnClickListener(this);
        rlScheduleType.setOnClickListener(this);
        rlOnOff.setOnClickListener(this);
        rlTime.setOnClickListener(this);

        // Group mode hides the device name and device ID rows and fills the group name; device
        // mode hides the group row.
        if (isGroup.equals("1")) {
            rlName.setVisibility(View.GONE);
            rlDeviceId.setVisibility(View.GONE);
            tvGroupId.setText(commonBean.getCaName());//群组名称
        } else {
            rlGroupId.setVisibility(View.GONE);
        }
        // Only "2" changes the title and restores the saved time, switch state and repeat mode
        // into the labels; add mode leaves those labels untouched here.
        if (opType.equals("2")) {
            title.setText(getString(R.string.scheduled_edit));
            String time = getIntent().getStringExtra("time");
            tvTime.setText(time);
            // 未重新选择时间时保存原定时时间
            if (time != null) {
                scheduleTime = time;
            }

            // An onOff of 1 shows on and any other value shows off; likewise a scheduleType of 1
            // shows every day and anything else shows once.
            if (onOff == 1)
                tvOnOff.setText(R.string.tv_switch_on);
            else tvOnOff.setText(R.string.tv_switch_off);

            if (scheduleType == 1)
                tvScheduleType.setText(R.string.every_day);
            else tvScheduleType.setText(R.string.once);
        }

        //初始化选项列表
        initData();

    }


    /**
     * Index 0 is on and every day, and index 1 is off and once, matching the position-to-code
     * mapping in onClick.
     */
    private void initData() {
        onOffList.add(getString(R.string.tv_switch_on));
        onOffList.add(getString(R.string.tv_switch_off));

        scheduleTypeList.add(getString(R.string.every_day));
        scheduleTypeList.add(getString(R.string.once));
    }


    @Override
    public void onResume() {
        super.onResume();


    }


    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 返回键
            case R.id.activity_back_btn:
                ScheduledAddTaskActivity.this.finish();
                break;

            case R.id.mBtnSave:
                // "1" creates a new task; every other value, including "2", edits the existing
                // task by its scheduled id.
                if (opType.equals("1")) {
                    addTask();
                } else {
                    editTask();
                }
                break;
            case R.id.rl_onOff:
                showDialog(new SelectDialog.SelectDialogListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 (on) stores 1 and position 1 (off) stores 0; any other
                        // position changes nothing.
                        switch (position) {
                            case 0:
                                onOff = 1;
                                tvOnOff.setText(onOffList.get(0));
                                break;
                            case 1:
                                onOff = 0;
                                tvOnOff.setText(onOffList.get(1));
                                break;
                        }
                    }
                }, onOffList);
                break;
            case R.id.rl_schedule_type:
                showDialog(new SelectDialog.SelectDialogListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 (every day) stores 1 and position 1 (once) stores 0, so a
                        // save sends exactly what the label shows.
                        switch (position) {
                            case 0:
                                scheduleType = 1;
                                tvScheduleType.setText(scheduleTypeList.get(0));
                                break;
                            case 1:
                                scheduleType = 0;
                                tvScheduleType.setText(scheduleTypeList.get(1));
                                break;
                        }
                    }
                }, scheduleTypeList);
                break;
            case R.id.rl_time:
                // The picked Date goes through the same DateTimeConvert.toTimeSecond call used in
                // onCreate. Both the field and the label are updated, so a later save sends the
                // picked value.
                TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        scheduleTime = DateTimeConvert.toTimeSecond(date.getTime());
                        tvTime.setText(scheduleTime);
                    }
                }).setType(new boolean[]{false, false, false, true, true, true})// 只显示时分秒
                        .setLabel("年", "月", "日", "时", "分", "秒")
                        .build();
                pvTime.show();
                break;
        }
    }

    /**
     * POSTs the uuid plus the target's group id, MAC and name, together with the chosen time,
     * switch code and repeat code, to scheduled_task_add.
     */
    private void addTask() {
        showLoadingDialog();
        ScheduledAddTaskBean bean = new ScheduledAddTaskBean();
        bean.setUuid(UserMsgUtils.getUuId(this));
        ScheduledAddTaskBean.DataBean dataBean = new ScheduledAddTaskBean.DataBean();
        dataBean.setCaId(commonBean.getGroupId());
        dataBean.setMacAddr(commonBean.getMacAddr());
        dataBean.setEqName(commonBean.getEqName());
        dataBean.setScheduleTime(scheduleTime);
        dataBean.setOnOff(onOff);
        dataBean.setScheduleType(scheduleType);
        bean.setData(dataBean);
        OkHttpUtils.getInstancePost().url(Constant.API_BASE + Constant.scheduled_task_add).tag(this).jsonParams(JSON.toJSONString(bean)).enqueue(new GsonResponseHandler<GetEquipmentBean>() {
            @Override
            public void onSuccess(int statusCode, GetEquipmentBean bean) {
                Logger.d("wiww", JSON.toJSONString(bean, false));
                dismissLoadingDialog();
                // A null body or a non-200 code shows a toast and keeps the form open for another
                // try; 200 shows the success toast and finishes the activity.
                if (bean == null) {
                    ToastUtils.showToast(getString(R.string.data_load_fail));
                } else if (bean.getCode() == 200) {
                    ToastUtils.showToast(getString(R.string.toast_save_success));
                    finish();

                } else {
                    ToastUtils.showToast(bean.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                // A failure only closes the loading dialog and logs, so the form keeps its values.
                dismissLoadingDialog();
                Logger.d("wiww", message);
            }
        });
    }

    /**
     * Edits by scheduled id only: no device or group identifiers are sent, just the id plus the
     * current time, switch and repeat values. The response is handled the same way as in addTask.
     */
    private void editTask() {
        showLoadingDialog();
        ScheduledEditTaskBean bean = new ScheduledEditTaskBean();
        bean.setUuid(UserMsgUtils.getUuId(this));
        ScheduledEditTaskBean.DataBean dataBean = new ScheduledEditTaskBean.DataBean();
        dataBean.setId(commonBean.getScheduledId());
        dataBean.setScheduleTime(scheduleTime);
        dataBean.setOnOff(onOff);
        dataBean.setScheduleType(scheduleType);
        bean.setData(dataBean);
        OkHttpUtils.getInstancePost().url(Constant.API_BASE + Constant.scheduled_task_edit).tag(this).jsonParams(JSON.toJSONString(bean)).enqueue(new GsonResponseHandler<GetEquipmentBean>() {
            @Override
            public void onSuccess(int statusCode, GetEquipmentBean bean) {
                Logger.d("wiww", JSON.toJSONString(bean, false));
                dismissLoadingDialog();
                if (bean == null) {
                    ToastUtils.showToast(getString(R.string.data_load_fail));
                } else if (bean.getCode() == 200) {
                    ToastUtils.showToast(getString(R.string.toast_save_success));
                    finish();

                } else {
                    ToastUtils.showToast(bean.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                dismissLoadingDialog();
                Logger.d("wiww", message);
            }
        });
    }
}
