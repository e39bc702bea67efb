/*
 * Lets the user choose one heating temperature for a group of devices and push it to every device
 * in the group. The group id, device type, MAC list and starting temperature all come from Intent
 * extras. The dial and the plus/minus buttons keep curTemp and the centre label equal. Saving
 * sends one socket message per MAC through the app-wide Netty client, then posts the group
 * temperature to the HTTP API. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy, so server socket messages arrive on the main thread only while it exists.
 */
package com.dorreren.creat.home.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.dorreren.creat.home.bean.SocketEqDetailResultBean;
import com.dorreren.creat.home.bean.SocketHeatTempSetBean;
import com.dorreren.creat.home.utils.Constant;
import com.dorreren.creat.home.utils.Logger;
import com.dorreren.creat.home.utils.OkHttpUtils;
import com.dorreren.creat.home.utils.ToastUtils;
import com.dorreren.creat.home.utils.UserMsgUtils;
import com.dorreren.creat.home.view.TptDialView;

import crossoverone.statuslib.StatusUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//设备组暖温同控
public class ControlGroupListHeatingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These bounds set the dial's range in onCreate. The add and minus buttons check against the
     * dial's own max and min rather than reading these fields again.
     */
    public int tempUpper = 85;
    public int tempLower = 5;
    private RelativeLayout back;
    private RelativeLayout activitySaveBtn;
    protected TextView circleTemp;
    private TextView minus;
    private TextView add;
    protected TptDialView tptdial;
    private String name;
    private ArrayList<String> eqList;
    private String id;
    private int eqType;
    /**
     * This default is always overwritten by the "temp" extra in onCreate.
     */
    protected int curTemp = 5;

    @Override
    protected void onDestroy() {
        // This pairs with the register call in onCreate. Without it, EventBus would keep the
        // finished activity as a subscriber.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        StatusUtil.setUseStatusBarColor(ControlGroupListHeatingActivity.this, ContextCompat.getColor(ControlGroupListHeatingActivity.this, R.color.main_home_first_select), Color.parseColor("#33000000"));
        name = getIntent().getStringExtra("name");
        // Integer.parseInt throws NumberFormatException if the extra is missing or not numeric, so
        // the caller must pass eqType as a numeric string.
        eqType = Integer.parseInt(getIntent().getStringExtra("eqType"));
        id = getIntent().getStringExtra("id");
        eqList = getIntent().getStringArrayListExtra("eqList");
        // The starting temperature must also be a numeric string. It is shown on both the label
        // and the dial below.
        curTemp = Integer.parseInt(getIntent().getStringExtra("temp"));
        setContentView(R.layout.activity_group_list_heating_control);
        back = findViewById(R.id.activity_back_btn);
        activitySaveBtn = findViewById(R.id.activity_save_btn);
        tptdial = findViewById(R.id.tptdial);
        tptdial.setDialValue(tempLower, tempUpper);
        tptdial.setCanTouch(true);
        circleTemp = findViewById(R.id.circle_temp);
        circleTemp.setText(String.valueOf(curTemp));
        tptdial.setCurrentValue(curTemp);
        minus = findViewById(R.id.minus);
        add = findViewById(R.id.add);
        back.setOnClickListener(this);
        activitySaveBtn.setOnClickListener(this);
        minus.setOnClickListener(this);
        add.setOnClickListener(this);
        tptdial.setOnTouchUpListener(new TptDialView.OnTouchUpListener() {
            @Override
            public void onTouchUp(int position, float value) {
                // The float from the dial is truncated, not rounded, so a value of 42.7 becomes
                // 42.
                curTemp = (int) value;
                circleTemp.setText(String.valueOf(curTemp));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back_btn:
                finish();
                break;
            case R.id.activity_save_btn:
                // Each MAC gets its own socket message before the single HTTP save. An empty list
                // sends no socket messages but still saves the group temperature. A null list
                // throws before any request is made.
                for (String mac : eqList) {
                    save(mac);
                }
                saveTemp();
                break;
            case R.id.add:
                // Raising stops at the dial's maximum. For example, 84 becomes 85, and a further
                // tap at 85 only shows the upper-limit toast.
                if (curTemp < tptdial.getMaxValue()) {
                    curTemp++;
                    circleTemp.setText("" + curTemp);
                    tptdial.setCurrentValue(curTemp);
                } else {
                    ToastUtils.showToast(getString(R.string.toast_temp_upper));
                }
                break;
            case R.id.minus:
                // Lowering mirrors raising: 6 becomes 5, and a tap at 5 shows the lower-limit
                // toast.
                if (curTemp > tptdial.getMinValue()) {
                    curTemp--;
                    circleTemp.setText("" + curTemp);
                    tptdial.setCurrentValue(curTemp);
                } else {
                    ToastUtils.showToast(getString(R.string.toast_temp_lower));
                }
                break;
        }
    }

    /**
     * Stores the chosen temperature against the group, using the id extra parsed as caId and the
     * user's uuid. The loading dialog opened here is dismissed in both the success and failure
     * callbacks.
     */
    protected void saveTemp() {
        showLoadingDialog();
        SaveGroupTempBean saveGroupTempBean = new SaveGroupTempBean();
        saveGroupTempBean.setUuid(UserMsgUtils.getUuId(this));
        SaveGroupTempBean.DataBean dataBean = new SaveGroupTempBean.DataBean();
        dataBean.setCaId(Integer.parseInt(id));
        dataBean.setSetTemp(curTemp);
        saveGroupTempBean.setData(dataBean);
        Logger.d("wiww-params-validCodeBean", JSON.toJSONString(saveGroupTempBean, false));
        OkHttpUtils.getInstancePost().url(Constant.API_BASE + Constant.category_save_temp)
                .jsonParams(GsonUtil.toJson(saveGroupTempBean, false)).tag(this).enqueue(new GsonResponseHandler<BaseResultBean>() {
            @Override
            public void onSuccess(int statusCode, BaseResultBean resultBean) {
                dismissLoadingDialog();
                // Only code 200 counts as success. Any other code shows the server's own message.
                if (resultBean.getCode() == 200) {
                    ToastUtils.showToast(getString(R.string.setting_success));
                } else {
                    ToastUtils.showToast(resultBean.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                dismissLoadingDialog();
                ToastUtils.showToast(error_msg);
            }

        });
    }

    /**
     * Builds a type 2 command for one device. The temperature is read back from the label text; it
     * matches curTemp because every path that changes curTemp also sets the label.
     */
    private void save(String mac) {
        SocketHeatTempSetBean socketHeatTempSetBean = new SocketHeatTempSetBean();
        socketHeatTempSetBean.setOsType("android");
        socketHeatTempSetBean.setType(2);
        socketHeatTempSetBean.setUuid(UserMsgUtils.getUuId(this));
        SocketHeatTempSetBean.ContentBean contentBean = new SocketHeatTempSetBean.ContentBean();
        contentBean.setEqType(eqType);
        contentBean.setMacAddr(mac);
        contentBean.setSetTemp(Integer.valueOf(circleTemp.getText().toString()));
        socketHeatTempSetBean.setContent(contentBean);
        String params = JSON.toJSONString(socketHeatTempSetBean);
        // Uses the static Netty client held by the application, so messages go over whatever
        // connection that client currently has.
        EspTouchApp.mNettyTcpClient.sendMsgToServer(params);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        // Only events whose message is "2" are treated as server socket data. All others are
        // ignored here.
        if (messageEvent.getMessage().equals("2")) {  //收到服务器发过来的消息
            socketData(messageEvent.getContent());
        }
    }

    private void socketData(String result) {
        SocketEqDetailResultBean socketEqDetailResultBean = JSON.parseObject(result, SocketEqDetailResultBean.class);
    }

}
