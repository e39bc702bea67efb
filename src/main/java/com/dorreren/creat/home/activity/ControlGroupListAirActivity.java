/*
 * Controls a group of air devices as one unit. Every command built here is serialized with
 * fastjson and sent over the app's shared Netty TCP client, once for each MAC address in the
 * eqList intent extra. The activity keeps its own copy of the group's state in fields: mode, fan
 * speed, on/off flag, key lock, set temperature and dial bounds. Click and dial handlers change
 * those fields, send the matching socket message to each device, then call socketData, which
 * redraws the dial, labels and button icons from the fields alone. The current set temperature can
 * also be saved over HTTP against the group id passed in the intent.
 */
package com.dorreren.creat.home.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.chome.sdk.okhttpconfig.response.GsonResponseHandler;
import com.chome.sdk.okhttpconfig.util.GsonUtil;
import com.dorreren.creat.home.R;
import com.dorreren.creat.home.app.EspTouchApp;
import com.dorreren.creat.home.base.BaseActivity;
import com.dorreren.creat.home.bean.BaseResultBean;
import com.dorreren.creat.home.bean.MessageEvent;
import com.dorreren.creat.home.bean.SaveGroupTempBean;
import com.dorreren.creat.home.bean.SettingCommonBean;
import com.dorreren.creat.home.bean.SocketAirSpeedBean;
import com.dorreren.creat.home.bean.SocketAirTempBean;
import com.dorreren.creat.home.bean.SocketEqDetailRequestBean;
import com.dorreren.creat.home.bean.SocketEqKeyStateBean;
import com.dorreren.creat.home.bean.SocketEqOnOffBean;
import com.dorreren.creat.home.bean.SocketHeatWorkModeBean;
import com.dorreren.creat.home.bean.TempRestBean;
import com.dorreren.creat.home.utils.ClickUtil;
import com.dorreren.creat.home.utils.Constant;
import com.dorreren.creat.home.utils.Logger;
import com.dorreren.creat.home.utils.OkHttpUtils;
import com.dorreren.creat.home.utils.ToastUtils;
import com.dorreren.creat.home.utils.UserMsgUtils;
import com.dorreren.creat.home.view.DrawableTextView;
import com.dorreren.creat.home.view.SelectDialog;
import com.dorreren.creat.home.view.TptDialView;

import crossoverone.statuslib.StatusUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener so that one onClick switch handles the save, back, power, mode,
 * speed, lock and plus/minus buttons. EventBus subscriptions tie the activity to messages posted
 * elsewhere in the app.
 */
public class ControlGroupListAirActivity extends BaseActivity implements View.OnClickListener {

    private TextView eqDetailName;
    private TptDialView tptdial;
    private LinearLayout infoLl;
    private LinearLayout circleLl;
    private RelativeLayout backTv;
    private RelativeLayout activitySaveBtn;
    private ImageView more;
    private ImageView mImgLock;
    private ImageView runStateIv;
    private TextView runStateTv;
    private TextView circleTemp;
    private TextView info_wind_speed;
    private TextView model;
    private TextView windSpeed;
    private TextView settingTemp;
    private TextView circle_temp1;
    private TextView indoorTemp;
    private RelativeLayout addMinuxRl;
    private TextView minus;
    private TextView add;
    private TextView select_info;

    private DrawableTextView bottom1;
    private DrawableTextView bottom2;
    private DrawableTextView bottom3;
    private DrawableTextView bottom4;

    /**
     * Dial bounds in degrees. socketData applies them to the dial on every refresh, and initMaxMin
     * replaces them with the server's values on a 200 response.
     */
    public int airUpper = 30;
    public int airLower = 5;
    /**
     * Local set temperature. It starts from the "temp" intent extra and is stepped by the
     * plus/minus buttons or taken from the dial. Every temperature command carries it, and
     * saveTemp posts it.
     */
    protected int curTemp = 5;
    /**
     * Current work mode as an index into the mode lists, with -1 meaning no mode chosen yet. While
     * it is -1 the plus/minus buttons refuse to act, and sendAddMinusTemp and airSpeed fill in
     * none of their mode-specific fields.
     */
    protected int workMode = -1;
    /**
     * Last fan speed sent. At -1 none of the speed branches in socketData match, so the speed
     * labels keep whatever text they already had.
     */
    protected int airSpeed = -1;
    /**
     * The onClick guards treat 1 as closed: mode, speed and temperature changes are refused while
     * it is 1. Because it starts at 1, the power button has to be pressed before the other
     * controls do anything.
     */
    protected int onOff = 1;
    /**
     * Key lock flag toggled between 0 and 1 by the fourth bottom button and sent to each device
     * with type 11.
     */
    protected int keyState = 0;
    /**
     * Mode names for eqType 2 and 4. Their order matches workMode 0 to 3, so a dialog position is
     * sent directly as the mode.
     */
    private List<String> workModeList2 = new ArrayList<>();
    /**
     * Six mode names for eqType 3, mapped by position to workMode 0 to 5.
     */
    private List<String> workModeList3 = new ArrayList<>();
    /**
     * Speed names where position equals the speed value sent: 0 auto, then 1 to 3.
     */
    private List<String> airSpeedNames = new ArrayList<>();
    /**
     * Speed names without auto. Dialog position i is sent as speed i + 1, so the first entry sends
     * 1.
     */
    private List<String> windNames = new ArrayList<>();
    /**
     * Six-entry speed list for eqType 4, where position equals the speed value 0 to 5.
     */
    private List<String> airSpeedNames4 = new ArrayList<>();
    /**
     * Five-entry list for eqType 4 without auto. Position i sends speed i + 1, giving the range 1
     * to 5.
     */
    private List<String> windNames4 = new ArrayList<>();

    /**
     * Group display name, shown in the title view.
     */
    private String name;      //设备名称
    /**
     * Device type parsed from a string extra. It selects the dialog lists and speed labels, and it
     * is sent in every command payload.
     */
    private int eqType;     //设备类型
    /**
     * Group id as a string. saveTemp parses it with Integer.parseInt into caId.
     */
    private String id;          //设备ID
    /**
     * MAC addresses of the group's devices. Every command loop iterates over it, so a missing
     * extra (null) makes those loops throw NullPointerException.
     */
    private ArrayList<String> eqList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusUtil.setUseStatusBarColor(this, ContextCompat.getColor(this, R.color.main_home_two_select), Color.parseColor("#33000000"));
        setContentView(R.layout.activity_group_list_air_control);
        // Fills the name lists before any dialog can open, because the mode and speed dialogs show
        // these lists.
        initData();
        name = getIntent().getStringExtra("name");
        eqType = Integer.parseInt(getIntent().getStringExtra("eqType"));
        id = getIntent().getStringExtra("id");
        eqList = getIntent().getStringArrayListExtra("eqList");
        curTemp = Integer.parseInt(getIntent().getStringExtra("temp"));
        // Registers the @Subscribe methods. onDestroy unregisters them, so the two calls must stay
        // paired.
        EventBus.getDefault().register(this);//注册
        activitySaveBtn = findViewById(R.id.activity_save_btn);
        activitySaveBtn.setOnClickListener(this);
        eqDetailName = findViewById(R.id.eq_detail_name);
        eqDetailName.setText(name);
        backTv = findViewById(R.id.activity_back_btn);
        more = findViewById(R.id.more);
        mImgLock = findViewById(R.id.mImgLock);
        runStateIv = findViewById(R.id.run_state_iv);
        runStateTv = findViewById(R.id.run_state_tv);
        tptdial = findViewById(R.id.tptdial);
        circleLl = findViewById(R.id.circle_ll);
        circleTemp = findViewById(R.id.circle_temp);
        model = findViewById(R.id.model);
        windSpeed = findViewById(R.id.wind_speed);
        info_wind_speed = findViewById(R.id.info_wind_speed);

        infoLl = findViewById(R.id.info_ll);
        settingTemp = findViewById(R.id.setting_temp);
        circle_temp1 = findViewById(R.id.circle_temp_1);
        indoorTemp = findViewById(R.id.indoor_temp);
        addMinuxRl = findViewById(R.id.add_minux_rl);
        minus = findViewById(R.id.minus);
        add = findViewById(R.id.add);
        select_info = findViewById(R.id.select_info);
        bottom1 = findViewById(R.id.bottom_1);
        bottom2 = findViewById(R.id.bottom_2);
        bottom3 = findViewById(R.id.bottom_3);
        bottom4 = findViewById(R.id.bottom_4);
        backTv.setOnClickListener(this);
        more.setOnClickListener(this);
        minus.setOnClickListener(this);
        add.setOnClickListener(this);
        bottom1.setOnClickListener(this);
        bottom2.setOnClickListener(this);
        bottom3.setOnClickListener(this);
        bottom4.setOnClickListener(this);


        // Disables dial dragging until a mode is known. socketData re-enables it only for modes 0,
        // 1, 4 and 5.
        tptdial.setCanTouch(false);
        // First refresh. workMode is still -1 here, so only the dial range, the dial value, the
        // temperature text and the icons come from the fields.
        socketData();
        // Runs when the user lifts a finger from the dial.
        tptdial.setOnTouchUpListener(new TptDialView.OnTouchUpListener() {
            @Override
            public void onTouchUp(int index, float value) {
                // The dial value is a float and the cast truncates it: 23.7 becomes 23. That
                // integer is what is shown and what is sent.
                curTemp = (int) value;
                circleTemp.setText(String.valueOf(curTemp));
                // Sends the new temperature to each device in the group, then redraws.
                for (String macAddr : eqList) {
                    sendAddMinusTemp(curTemp, macAddr);
                }
                socketData();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Builds the localized name lists from string resources. Each list's order sets which value a
     * dialog position sends, so reordering entries changes the commands.
     */
    private void initData() {
        workModeList2.add(getString(R.string.tv_tab_hot));
        workModeList2.add(getString(R.string.tv_tab_refrigeration));
        workModeList2.add(getString(R.string.tv_tab_defrost));
        workModeList2.add(getString(R.string.tv_tab_aeration));
        workModeList3.add(getString(R.string.two_list1));
        workModeList3.add(getString(R.string.two_list2));
        workModeList3.add(getString(R.string.tv_defrost_mode));
        workModeList3.add(getString(R.string.two_list4));
        workModeList3.add(getString(R.string.two_list5));
        workModeList3.add(getString(R.string.two_list6));
        airSpeedNames.add(getString(R.string.tv_auto));
        airSpeedNames.add(getString(R.string.tv_low_speed));
        airSpeedNames.add(getString(R.string.tv_medium_speed));
        airSpeedNames.add(getString(R.string.tv_high_speed));
        windNames.add(getString(R.string.tv_low_speed));
        windNames.add(getString(R.string.tv_medium_speed));
        windNames.add(getString(R.string.tv_high_speed));

        airSpeedNames4.add(getString(R.string.tv_auto));
        airSpeedNames4.add(getString(R.string.air_speed1));
        airSpeedNames4.add(getString(R.string.air_speed2));
        airSpeedNames4.add(getString(R.string.air_speed3));
        airSpeedNames4.add(getString(R.string.air_speed4));
        airSpeedNames4.add(getString(R.string.air_speed5));
        windNames4.add(getString(R.string.air_speed1));
        windNames4.add(getString(R.string.air_speed2));
        windNames4.add(getString(R.string.air_speed3));
        windNames4.add(getString(R.string.air_speed4));
        windNames4.add(getString(R.string.air_speed5));

    }


    /**
     * Builds a type 7 request for one device, with the user's uuid, eqType and MAC, and writes it
     * as a JSON string to the shared TCP client. No reply is handled in this method.
     */
    private void sendMessage(String macAddr) {
        SocketEqDetailRequestBean bean = new SocketEqDetailRequestBean();
        bean.setUuid(UserMsgUtils.getUuId(ControlGroupListAirActivity.this));
        bean.setType(7);
        bean.setOsType("android");
        SocketEqDetailRequestBean.ContentBean contentBean = new SocketEqDetailRequestBean.ContentBean();
        contentBean.setEqType(eqType);
        contentBean.setMacAddr(macAddr);
        bean.setContent(contentBean);
        String msg = JSON.toJSONString(bean);
        EspTouchApp.mNettyTcpClient.sendMsgToServer(msg);
    }

    /*
     * 读取温度上下限
     * */
    protected void initMaxMin(String macAddr) {
        // Reads the temperature bounds for one device over HTTP GET, with macAddr and eqType as
        // query parameters.
        String maxMinUrl = Constant.API_BASE + Constant.air_reset;
        Logger.d("wiww_url", maxMinUrl);
        Map<String, String> map = new ArrayMap<>();
        map.put("macAddr", macAddr);
        map.put("eqType", String.valueOf(eqType));
        // The loading dialog is dismissed on both the success and the failure path below.
        showLoadingDialog();
        OkHttpUtils
                .getInstanceGet()
                .url(maxMinUrl)
                .params(map)
                .tag(this)
                .enqueue(new GsonResponseHandler<TempRestBean>() {
                    @Override
                    public void onSuccess(int statusCode, TempRestBean bean) {
                        // Logs the parsed response before it is checked, so a null body is logged
                        // as JSON null.
                        Logger.d("wiww-re", JSON.toJSONString(bean, false));
                        dismissLoadingDialog();
                        if (bean != null) {
                            // Only code 200 changes state. It stores both bounds in the fields, so
                            // later socketData calls keep them, and applies them to the dial right
                            // away.
                            if (bean.getCode() == 200) {
                                airUpper = bean.getData().getUpper();
                                airLower = bean.getData().getLower();
                                tptdial.setDialValue(bean.getData().getLower(), bean.getData().getUpper());
                            } else {
                                // Any other code shows the server's message and keeps the previous
                                // bounds.
                                ToastUtils.showToast(bean.getMessage());
                            }

                        } else {
                            ToastUtils.showToast(getString(R.string.data_load_fail));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Network or parse failures only log, so the default bounds of 5 to 30
                        // stay in place.
                        dismissLoadingDialog();
                        Logger.d("wiww", error_msg);

                    }
                });
    }

    /*
     * 设置工作模式
     * */
    private void setWorkMode(int workMode, String macAddr) {
        // Stores the mode before building the packet. airSpeed and sendAddMinusTemp read this
        // field to choose which fields to fill, and socketData reads it to pick labels. Because
        // every loop iteration assigns the same value, the state is the same after one device or
        // many.
        this.workMode = workMode;

        SocketHeatWorkModeBean bean = new SocketHeatWorkModeBean();
        bean.setUuid(UserMsgUtils.getUuId(ControlGroupListAirActivity.this));
        // Type 5 marks a work mode command. The payload holds eqType, the MAC and the mode number.
        bean.setType(5);
        bean.setOsType("android");
        SocketHeatWorkModeBean.ContentBean contentBean = new SocketHeatWorkModeBean.ContentBean();
        contentBean.setEqType(eqType);
        contentBean.setMacAddr(macAddr);
        contentBean.setWorkMode(workMode);
        bean.setContent(contentBean);
        String msg = JSON.toJSONString(bean);
        EspTouchApp.mNettyTcpClient.sendMsgToServer(msg);

    }

    /*
     * 设置开关模式
     *
     * */
    private void setOnOffMode(String macAddr) {
        // Sends the current onOff field without changing it. In the power-button handler it runs
        // before the toggle, so each device receives the value the field held before the click.
        SocketEqOnOffBean bean = new SocketEqOnOffBean();
        bean.setUuid(UserMsgUtils.getUuId(ControlGroupListAirActivity.this));
        // Type 9 marks an on/off command.
        bean.setType(9);
        bean.setOsType("android");
        SocketEqOnOffBean.ContentBean contentBean = new SocketEqOnOffBean.ContentBean();
        contentBean.setEqType(eqType);
        contentBean.setMacAddr(macAddr);
        contentBean.setOnOff(onOff);
        bean.setContent(contentBean);
        String msg = JSON.toJSONString(bean);
        EspTouchApp.mNettyTcpClient.sendMsgToServer(msg);


    }

    /*
     * 设置童锁状态
     * */
    private void setKeyState(String macAddr) {
        // Sends the keyState field as it stands. The lock handler toggles the field first, so
        // devices receive the new value.
        SocketEqKeyStateBean bean = new SocketEqKeyStateBean();
        bean.setUuid(UserMsgUtils.getUuId(ControlGroupListAirActivity.this));
        // Type 11 marks a key lock command.
        bean.setType(11);
        bean.setOsType("android");
        SocketEqKeyStateBean.ContentBean contentBean = new SocketEqKeyStateBean.ContentBean();
        contentBean.setEqType(eqType);
        contentBean.setMacAddr(macAddr);
        contentBean.setKeyState(keyState);
        bean.setContent(contentBean);
        String msg = JSON.toJSONString(bean);
        EspTouchApp.mNettyTcpClient.sendMsgToServer(msg);

    }

    /*
     * 设置风速
     * */
    private void airSpeed(int airSpeed, String macAddr) {
        // Remembered so that socketData can label the speed after the dialog closes.
        this.airSpeed = airSpeed;
        SocketAirSpeedBean bean = new SocketAirSpeedBean();
        bean.setUuid(UserMsgUtils.getUuId(ControlGroupListAirActivity.this));
        // Type 12 marks a fan speed command.
        bean.setType(12);
        bean.setOsType("android");
        SocketAirSpeedBean.ContentBean contentBean = new SocketAirSpeedBean.ContentBean();
        contentBean.setEqType(eqType);
        contentBean.setMacAddr(macAddr);
        // Example: with workMode 1 and speed 2, coolFanSpeed is 2 and the defrost, hot and
        // ventilate fields are 255. Mode 5 writes the hot field, the same as mode 0.
        if (workMode == 0) {
            contentBean.setCoolFanSpeed(255);
            contentBean.setDefrostFanSpeed(255);
            contentBean.setHotFanSpeed(airSpeed);
            contentBean.setVentilateFanSpeed(255);
        } else if (workMode == 1) {
            contentBean.setCoolFanSpeed(airSpeed);
            contentBean.setDefrostFanSpeed(255);
            contentBean.setHotFanSpeed(255);
            contentBean.setVentilateFanSpeed(255);
        } else if (workMode == 2) {
            contentBean.setCoolFanSpeed(255);
            contentBean.setDefrostFanSpeed(airSpeed);
            contentBean.setHotFanSpeed(255);
            contentBean.setVentilateFanSpeed(255);
        } else if (workMode == 3) {
            contentBean.setCoolFanSpeed(255);
            contentBean.setDefrostFanSpeed(255);
            contentBean.setHotFanSpeed(255);
            contentBean.setVentilateFanSpeed(airSpeed);
        } else if (workMode == 4) {
            contentBean.setCoolFanSpeed(255);
            contentBean.setDefrostFanSpeed(255);
            contentBean.setHotFanSpeed(255);
            contentBean.setVentilateFanSpeed(255);
        } else if (workMode == 5) {
            contentBean.setCoolFanSpeed(255);
            contentBean.setDefrostFanSpeed(255);
            contentBean.setHotFanSpeed(airSpeed);
            // With workMode -1 or any value above 5 no branch runs, and the four fan fields are
            // left at their bean defaults.
            contentBean.setVentilateFanSpeed(255);
        }


        bean.setContent(contentBean);
        String msg = JSON.toJSONString(bean);
        EspTouchApp.mNettyTcpClient.sendMsgToServer(msg);


    }

    @Override
    public void onClick(View view) {
        if (ClickUtil.canClick()) {
            switch (view.getId()) {
                // Saves the current set temperature to the server for this group id.
                case R.id.activity_save_btn:
                    saveTemp();
                    break;
                case R.id.activity_back_btn:
                    finish();
                    break;
                // Power button. Commands go out before the toggle, then the local flag flips and
                // the status line changes. socketData is not called here, so the bottom icons keep
                // their old state until the next refresh.
                case R.id.bottom_1:
                    for (String macAddr : eqList) {
                        setOnOffMode(macAddr);
                    }
                    // The text shown after the flip: flag 1 shows the off text and flag 0 shows
                    // the running text.
                    if (onOff == 0) {
                        onOff = 1;
                        select_info.setText(getString(R.string.tv_switch_off));
                    } else {
                        onOff = 0;
                        select_info.setText(getString(R.string.run));
                    }
                    break;
                // Mode button, refused while the flag reads closed.
                case R.id.bottom_2:

                    if (onOff == 1) {
                        ToastUtils.showToast(getString(R.string.eq_closed));
                        return;
                    }

                    // eqType 2 and 4 share the four-mode list and eqType 3 gets six modes. Any
                    // other type only shows an error toast.
                    if (eqType == 2 || eqType == 4) {


                        // The dialog position is used directly as the mode. Each choice sends the
                        // mode to every device and then redraws.
                        showDialog(new SelectDialog.SelectDialogListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                switch (i) {
                                    case 0:
                                        //制热
                                        for (String macAddr : eqList) {
                                            setWorkMode(0, macAddr);
                                        }
                                        socketData();
                                        break;
                                    case 1:
                                        //制冷
                                        for (String macAddr : eqList) {
                                            setWorkMode(1, macAddr);
                                        }
                                        socketData();
                                        break;
                                    case 2:
                                        //除霜
                                        for (String macAddr : eqList) {
                                            setWorkMode(2, macAddr);
                                        }
                                        socketData();
                                        break;
                                    case 3:
                                        //通风
                                        for (String macAddr : eqList) {
                                            setWorkMode(3, macAddr);
                                        }
                                        socketData();
                                        break;
                                }
                            }
                        }, workModeList2);
                    } else if (eqType == 3) {
                        // Six modes for eqType 3. Positions 4 and 5 send modes 4 and 5, which
                        // airSpeed and socketData handle separately.
                        showDialog(new SelectDialog.SelectDialogListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                switch (i) {
                                    case 0:
                                        for (String macAddr : eqList) {
                                            setWorkMode(0, macAddr);
                                        }
                                        socketData();
                                        break;
                                    case 1:
                                        for (String macAddr : eqList) {
                                            setWorkMode(1, macAddr);
                                        }
                                        socketData();
                                        break;
                                    case 2:
                                        //除霜
                                        for (String macAddr : eqList) {
                                            setWorkMode(2, macAddr);
                                        }
                                        socketData();
                                        break;
                                    case 3:
                                        for (String macAddr : eqList) {
                                            setWorkMode(3, macAddr);
                                        }
                                        socketData();
                                        break;

                                    case 4:
                                        for (String macAddr : eqList) {
                                            setWorkMode(4, macAddr);
                                        }
                                        socketData();
                                        break;

                                    case 5:
                                        for (String macAddr : eqList) {
                                            setWorkMode(5, macAddr);
                                        }
                                        socketData();
                                        break;
                                }

                            }
                        }, workModeList3);
                    } else {
                        ToastUtils.showToast(getString(R.string.eq_type_error));
                    }
                    break;
                // Fan speed button, refused while closed. The list shown depends on both eqType
                // and workMode.
                case R.id.bottom_3:


                    if (onOff == 1) {
                        ToastUtils.showToast(getString(R.string.eq_closed));
                        return;
                    }

                    // eqType 2: modes 0 to 2 offer auto plus three speeds, and mode 3 offers the
                    // three speeds without auto. Modes 4, 5 and -1 open no dialog.
                    if (eqType == 2) {
                        if (workMode == 0 || workMode == 1 || workMode == 2) {
                            // Position equals the speed value: choosing the second entry sends 1.
                            showDialog(new SelectDialog.SelectDialogListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    switch (i) {
                                        case 0:
                                            //自动
                                            for (String macAddr : eqList) {
                                                airSpeed(0, macAddr);
                                            }
                                            socketData();

                                            break;
                                        case 1:
                                            //低速
                                            for (String macAddr : eqList) {
                                                airSpeed(1, macAddr);
                                            }
                                            socketData();
                                            break;
                                        case 2:
                                            //中速
                                            for (String macAddr : eqList) {
                                                airSpeed(2, macAddr);
                                            }
                                            socketData();

                                            break;
                                        case 3:
                                            //高速
                                            for (String macAddr : eqList) {
                                                airSpeed(3, macAddr);
                                            }
                                            socketData();

                                            break;


                                    }

                                }
                            }, airSpeedNames);
                        } else if (workMode == 3) {

                            // The list has no auto entry, so position i sends speed i + 1.
                            // Choosing the first entry sends 1.
                            showDialog(new SelectDialog.SelectDialogListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    switch (i) {
                                        case 0:
                                            //低速
                                            for (String macAddr : eqList) {
                                                airSpeed(1, macAddr);
                                            }
                                            socketData();

                                            break;
                                        case 1:
                                            //中速
                                            for (String macAddr : eqList) {
                                                airSpeed(2, macAddr);
                                            }
                                            socketData();

                                            break;
                                        case 2:
                                            //高速
                                            for (String macAddr : eqList) {
                                                airSpeed(3, macAddr);
                                            }
                                            socketData();

                                            break;


                                    }

                                }
                            }, windNames);

                        }
                    } else if (eqType == 3) {

                        // eqType 3 repeats the eqType 2 lists and adds mode 5 with the auto list.
                        // Mode 4 deliberately shows nothing, matching its off speed icon.
                        if (workMode == 0 || workMode == 1 || workMode == 2) {
                            showDialog(new SelectDialog.SelectDialogListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    switch (i) {
                                        case 0:
                                            //自动
                                            for (String macAddr : eqList) {
                                                airSpeed(0, macAddr);
                                            }
                                            socketData();

                                            break;
                                        case 1:
                                            //低速
                                            for (String macAddr : eqList) {
                                                airSpeed(1, macAddr);
                                            }
                                            socketData();

                                            break;
                                        case 2:
                                            //中速
                                            for (String macAddr : eqList) {
                                                airSpeed(2, macAddr);
                                            }
                                            socketData();

                                            break;
                                        case 3:
                                            //高速
                                            for (String macAddr : eqList) {
                                                airSpeed(3, macAddr);
                                            }
                                            socketData();

                                            break;


                                    }

                                }
                            }, airSpeedNames);
                        } else if (workMode == 3) {

                            showDialog(new SelectDialog.SelectDialogListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    switch (i) {
                                        case 0:
                                            //低速
                                            for (String macAddr : eqList) {
                                                airSpeed(1, macAddr);
                                            }
                                            socketData();

                                            break;
                                        case 1:
                                            //中速
                                            for (String macAddr : eqList) {
                                                airSpeed(2, macAddr);
                                            }
                                            socketData();

                                            break;
                                        case 2:
                                            //高速
                                            for (String macAddr : eqList) {
                                                airSpeed(3, macAddr);
                                            }
                                            socketData();

                                            break;


                                    }

                                }
                            }, windNames);

                        } else if (workMode == 4) {

                        } else if (workMode == 5) {
                            // Mode 5 uses the auto list. In airSpeed the choice is written to the
                            // hot fan field.
                            showDialog(new SelectDialog.SelectDialogListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    switch (i) {
                                        case 0:
                                            //自动
                                            for (String macAddr : eqList) {
                                                airSpeed(0, macAddr);
                                            }
                                            socketData();

                                            break;
                                        case 1:
                                            //低速
                                            for (String macAddr : eqList) {
                                                airSpeed(1, macAddr);
                                            }
                                            socketData();

                                            break;
                                        case 2:
                                            //中速
                                            for (String macAddr : eqList) {
                                                airSpeed(2, macAddr);
                                            }
                                            socketData();

                                            break;
                                        case 3:
                                            //高速
                                            for (String macAddr : eqList) {
                                                airSpeed(3, macAddr);
                                            }
                                            socketData();

                                            break;


                                    }

                                }
                            }, airSpeedNames);
                        }
                    } else if (eqType == 4) {

                        // eqType 4 uses the six-level lists: the auto list maps positions 0 to 5
                        // straight to speeds, and the mode 3 list maps positions 0 to 4 to speeds
                        // 1 to 5.
                        if (workMode == 0 || workMode == 1 || workMode == 2) {
                            showDialog(new SelectDialog.SelectDialogListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    switch (i) {
                                        case 0:
                                            //自动
                                            for (String macAddr : eqList) {
                                                airSpeed(0, macAddr);
                                            }
                                            socketData();

                                            break;
                                        case 1:
                                            for (String macAddr : eqList) {
                                                airSpeed(1, macAddr);
                                            }
                                            socketData();
                                            break;
                                        case 2:
                                            for (String macAddr : eqList) {
                                                airSpeed(2, macAddr);
                                            }
                                            socketData();

                                            break;
                                        case 3:
                                            for (String macAddr : eqList) {
                                                airSpeed(3, macAddr);
                                            }
                                            socketData();

                                            break;
                                        case 4:
                                            for (String macAddr : eqList) {
                                                airSpeed(4, macAddr);
                                            }
                                            socketData();
                                            break;
                                        case 5:
                                            for (String macAddr : eqList) {
                                                airSpeed(5, macAddr);
                                            }
                                            socketData();
                                            break;

                                    }

                                }
                            }, airSpeedNames4);
                        } else if (workMode == 3) {

                            // Example: choosing the last of the five entries sends speed 5.
                            showDialog(new SelectDialog.SelectDialogListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    switch (i) {
                                        case 0:
                                            for (String macAddr : eqList) {
                                                airSpeed(1, macAddr);
                                            }
                                            socketData();

                                            break;
                                        case 1:
                                            for (String macAddr : eqList) {
                                                airSpeed(2, macAddr);
                                            }
                                            socketData();

                                            break;
                                        case 2:
                                            for (String macAddr : eqList) {
                                                airSpeed(3, macAddr);
                                            }
                                            socketData();

                                            break;
                                        case 3:
                                            for (String macAddr : eqList) {
                                                airSpeed(4, macAddr);
                                            }
                                            socketData();
                                            break;
                                        case 4:
                                            for (String macAddr : eqList) {
                                                airSpeed(5, macAddr);
                                            }
                                            socketData();
                                            break;


                                    }

                                }
                            }, windNames4);

                        }
                        // Runs right after a dialog is shown, before any choice is made, so it
                        // redraws from the current fields. Each choice triggers its own refresh
                        // later.
                        socketData();


                    } else {
                        ToastUtils.showToast(getString(R.string.eq_type_error));
                    }


                    break;
                // Key lock button. Unlike the power button it is not blocked while closed. It
                // flips the flag first and then sends the new value to each device.
                case R.id.bottom_4:
                    if (keyState == 0) {
                        keyState = 1;
                        select_info.setText(getString(R.string.c_lock) + getString(R.string.select_mode_info_open));
                    } else {
                        keyState = 0;
                        select_info.setText(getString(R.string.c_lock) + getString(R.string.select_mode_info_close));
                    }
                    for (String macAddr : eqList) {
                        setKeyState(macAddr);
                    }

                    break;
                // Raises the set temperature by one degree. It needs a chosen mode and an open
                // state, and is bounded by the dial's maximum.
                case R.id.add:


                    if (workMode == -1) {
                        ToastUtils.showToast(getString(R.string.select_mode));
                        return;
                    }
                    if (onOff == 1) {
                        ToastUtils.showToast(getString(R.string.eq_closed));
                        return;
                    }
                    // Example: at 29 with a dial maximum of 30 it steps to 30 and sends 30. A
                    // further press at 30 only shows the upper-limit toast.
                    if (curTemp < tptdial.getMaxValue()) {
                        curTemp++;
                        for (String macAddr : eqList) {
                            sendAddMinusTemp(curTemp, macAddr);
                        }
                        // socketData rewrites select_info, so the set temperature text has to be
                        // written after this call to stay visible.
                        socketData();
                        //温度加
                        select_info.setText(getString(R.string.tv_air_set_temp) + curTemp + "℃");

                    } else {
                        ToastUtils.showToast(getString(R.string.toast_temp_upper));
                    }
                    break;


                // Mirror of the add case, bounded below by the dial's minimum.
                case R.id.minus:
                    if (workMode == -1) {
                        ToastUtils.showToast(getString(R.string.select_mode));
                        return;
                    }
                    if (onOff == 1) {
                        ToastUtils.showToast(getString(R.string.eq_closed));
                        return;
                    }
                    // Example: at 6 with a dial minimum of 5 it steps to 5 and sends 5. At 5 only
                    // the lower-limit toast is shown.
                    if (curTemp > tptdial.getMinValue()) {
                        curTemp--;
                        //温度减
                        for (String macAddr : eqList) {
                            sendAddMinusTemp(curTemp, macAddr);
                        }
                        socketData();

                        select_info.setText(getString(R.string.tv_air_set_temp) + curTemp + "℃");
                    } else {
                        ToastUtils.showToast(getString(R.string.toast_temp_lower));
                    }
                    break;
            }
        }
    }

    /*
     *
     * 设置设置温度
     * */
    private void sendAddMinusTemp(int curTemp, String macAddr) {
        SocketAirTempBean bean = new SocketAirTempBean();
        bean.setOsType("android");
        // Type 3 marks a set temperature command.
        bean.setType(3);
        bean.setUuid(UserMsgUtils.getUuId(ControlGroupListAirActivity.this));
        SocketAirTempBean.ContentBean contentBean = new SocketAirTempBean.ContentBean();
        contentBean.setEqType(eqType);
        contentBean.setMacAddr(macAddr);
        // Defrost (2) and ventilation (3) show and set the heating setpoint too.
        if (workMode == 0 || workMode == 2 || workMode == 3 || workMode == 4 || workMode == 5) {
            contentBean.setSetCoolTemp(255);
            contentBean.setSetHotTemp(curTemp);
        } else if (workMode == 1) {
            contentBean.setSetCoolTemp(curTemp);
            contentBean.setSetHotTemp(255);
        }
        bean.setContent(contentBean);
        String msg = JSON.toJSONString(bean);
        EspTouchApp.mNettyTcpClient.sendMsgToServer(msg);

    }

    @Subscribe(threadMode = ThreadMode.MAIN) // 在ui线程执行
    public void Event(MessageEvent eventBean) {
        String msg = eventBean.getMessage();
        if (msg.equals("7")) {

        } else if (msg.equals("180")) {

        } else if (msg.equals("4")) {

        } else if (msg.equals("3")) {

        } else if (msg.equals("5")) {

        } else if (msg.equals("9")) {

        } else if (msg.equals("11")) {

        } else if (msg.equals("12")) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 999) {
            finish();
        }
    }

    /*
     *
     * socket数据
     * */
    protected void socketData() {
        // Bounds are applied before the current value on every refresh, so bounds loaded by
        // initMaxMin persist across redraws.
        tptdial.setDialValue(airLower, airUpper);
        tptdial.setCurrentValue(curTemp);
        circleTemp.setText(String.valueOf(curTemp));
        // Modes 0, 1, 4 and 5 allow dial dragging, while defrost, ventilation and an unset mode
        // disable it. The plus/minus row stays visible in every case.
        if (workMode == 0) {

            model.setText(getString(R.string.mode) + getString(R.string.two_list1));
            runStateIv.setImageResource(R.mipmap.air_work_mode_0);
            addMinuxRl.setVisibility(View.VISIBLE);

            tptdial.setCanTouch(true);
        } else if (workMode == 1) {

            model.setText(getString(R.string.mode) + getString(R.string.two_list2));
            runStateIv.setImageResource(R.mipmap.air_work_mode_1);
            addMinuxRl.setVisibility(View.VISIBLE);
            tptdial.setCanTouch(true);
        } else if (workMode == 2) {

            model.setText(getString(R.string.mode) + getString(R.string.tv_tab_defrost));
            runStateIv.setImageResource(R.mipmap.air_work_mode_2);
            addMinuxRl.setVisibility(View.VISIBLE);
            tptdial.setCanTouch(false);
        } else if (workMode == 3) {

            model.setText(getString(R.string.mode) + getString(R.string.tv_tab_aeration));
            runStateIv.setImageResource(R.mipmap.air_work_mode_3);
            addMinuxRl.setVisibility(View.VISIBLE);
            tptdial.setCanTouch(false);
        } else if (workMode == 4) {
            tptdial.setCanTouch(true);

            model.setText(getString(R.string.mode) + getString(R.string.two_list5));
            runStateIv.setImageResource(R.mipmap.air_work_mode_0);
            addMinuxRl.setVisibility(View.VISIBLE);
        } else if (workMode == 5) {
            tptdial.setCanTouch(true);

            model.setText(getString(R.string.mode) + getString(R.string.two_list6));
            runStateIv.setImageResource(R.mipmap.air_work_mode_0);
            addMinuxRl.setVisibility(View.VISIBLE);
        } else {
            tptdial.setCanTouch(false);

            addMinuxRl.setVisibility(View.VISIBLE);
        }
        // select_info is rebuilt from the mode label each time, which discards any text the click
        // handlers set before this call.
        select_info.setText(model.getText().toString());


        // eqType 4 labels speeds 1 to 5 as multipliers such as "2x". Other types use the auto,
        // low, medium and high names, which cover only speeds 0 to 3.
        if (eqType == 4) {

            if (airSpeed == 0) {

                windSpeed.setText(getString(R.string.wind_speed) + getString(R.string.tv_auto));
                info_wind_speed.setText(getString(R.string.wind_speed) + getString(R.string.tv_auto));
            } else if (airSpeed == 1) {
                windSpeed.setText(getString(R.string.wind_speed) + "1x");
                info_wind_speed.setText(getString(R.string.wind_speed) + "1x");
            } else if (airSpeed == 2) {
                windSpeed.setText(getString(R.string.wind_speed) + "2x");
                info_wind_speed.setText(getString(R.string.wind_speed) + "2x");
            } else if (airSpeed == 3) {
                windSpeed.setText(getString(R.string.wind_speed) + "3x");
                info_wind_speed.setText(getString(R.string.wind_speed) + "3x");

            } else if (airSpeed == 4) {
                windSpeed.setText(getString(R.string.wind_speed) + "4x");
                info_wind_speed.setText(getString(R.string.wind_speed) + "4x");
            } else if (airSpeed == 5) {
                windSpeed.setText(getString(R.string.wind_speed) + "5x");
                info_wind_speed.setText(getString(R.string.wind_speed) + "5x");

            }
            // Appends the speed label after three spaces. Example: mode label, then three spaces,
            // then the wind speed label with its value.
            select_info.setText(select_info.getText().toString() + "   " + windSpeed.getText().toString());
        } else {
            if (airSpeed == 0) {

                windSpeed.setText(getString(R.string.wind_speed) + getString(R.string.tv_auto));
                info_wind_speed.setText(getString(R.string.wind_speed) + "   " + getString(R.string.tv_auto));
            } else if (airSpeed == 1) {
                windSpeed.setText(getString(R.string.wind_speed) + getString(R.string.tv_low_speed));
                info_wind_speed.setText(getString(R.string.wind_speed) + getString(R.string.tv_low_speed));
            } else if (airSpeed == 2) {
                windSpeed.setText(getString(R.string.wind_speed) + getString(R.string.tv_medium_speed));
                info_wind_speed.setText(getString(R.string.wind_speed) + getString(R.string.tv_medium_speed));
            } else if (airSpeed == 3) {
                windSpeed.setText(getString(R.string.wind_speed) + getString(R.string.tv_high_speed));
                info_wind_speed.setText(getString(R.string.wind_speed) + getString(R.string.tv_high_speed));

            }
            select_info.setText(select_info.getText().toString() + "   " + windSpeed.getText().toString());
        }

        // Closed (local onOff 1) uses the _off icons for the mode and speed buttons.
        if (onOff == 1) {
            bottom2.setTopDrawable(ContextCompat.getDrawable(this, R.mipmap.air_detail_2_off));
            bottom3.setTopDrawable(ContextCompat.getDrawable(this, R.mipmap.air_detail_3_off));
        } else {
            bottom2.setTopDrawable(ContextCompat.getDrawable(this, R.mipmap.air_detail_2));
            
            if(workMode==4){
                bottom3.setTopDrawable(ContextCompat.getDrawable(this, R.mipmap.air_detail_3_off));
            }else {
                bottom3.setTopDrawable(ContextCompat.getDrawable(this, R.mipmap.air_detail_3));
            }
        }

        // Mode 4 resets both speed labels to the bare prefix and appends that prefix to the status
        // line again.
        if (workMode == 4) {
            windSpeed.setText(getString(R.string.wind_speed));
            info_wind_speed.setText(getString(R.string.wind_speed));
            select_info.setText(select_info.getText().toString() + "   " + windSpeed.getText().toString());
        }

    }

    /*
     * 保存设置温度
     * */
    private void saveTemp() {
        showLoadingDialog();
        SaveGroupTempBean bean = new SaveGroupTempBean();
        bean.setUuid(UserMsgUtils.getUuId(this));
        SaveGroupTempBean.DataBean dataBean = new SaveGroupTempBean.DataBean();
        // Integer.parseInt throws NumberFormatException if the id extra is null or not numeric,
        // which happens before any request is sent.
        dataBean.setCaId(Integer.parseInt(id));
        dataBean.setSetTemp(curTemp);
        bean.setData(dataBean);
        Logger.d("wiww-params-validCodeBean", JSON.toJSONString(bean, false));

        OkHttpUtils
                .getInstancePost()
                .url(Constant.API_BASE + Constant.category_save_temp)
                .jsonParams(GsonUtil.toJson(bean, false))
                .tag(this)
                .enqueue(new GsonResponseHandler<BaseResultBean>() {
                    @Override
                    public void onSuccess(int statusCode, BaseResultBean bean) {
                        dismissLoadingDialog();
                       // Code 200 shows a success toast. Any other code shows the server's
                       // message.
                       if (bean.getCode() == 200) {
                           ToastUtils.showToast(getString(R.string.setting_success));
                       } else {
                           ToastUtils.showToast(bean.getMessage());
                       }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        dismissLoadingDialog();
                        // Failures show the error text returned by the HTTP layer.
                        ToastUtils.showToast(error_msg);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown, so no event is delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Main-thread subscriber for SettingCommonBean events posted while registered. It takes no
     * action on them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) // 在ui线程执行
    public void Event(SettingCommonBean eventBean) {

    }
}
