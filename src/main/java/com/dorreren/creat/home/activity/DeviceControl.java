package com.dorreren.creat.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.dorreren.creat.home.app.EspTouchApp;
import com.dorreren.creat.home.bean.EquipmentListBean;
import com.dorreren.creat.home.bean.MessageEvent;
import com.dorreren.creat.home.bean.SettingCommonBean;
import com.dorreren.creat.home.bean.SocketEqDetailRequestBean;
import com.dorreren.creat.home.bean.SocketEqDetailResultBean;
import com.dorreren.creat.home.bean.SocketListRequestBean;
import com.dorreren.creat.home.utils.ToastUtils;
import com.dorreren.creat.home.utils.UserMsgUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 单设备控制: what ControlHeatingActivity and ControlAirActivity share. Both are the group screens
 * for one device: the "dataBean" row becomes the group extras with eqList = [mac].
 */
final class DeviceControl {

    /** Socket replies whose data is one device's status. */
    private static final List<String> STATUS_REPLIES = Arrays.asList("2", "3", "5", "7", "8", "9", "11", "12");

    private DeviceControl() {
    }

    /** Puts the device ("dataBean") into the extras that the group screens read. */
    static EquipmentListBean.DataBean toGroupExtras(Intent intent) {
        EquipmentListBean.DataBean bean = (EquipmentListBean.DataBean) intent.getSerializableExtra("dataBean");
        intent.putExtra("name", bean.getEqName());
        intent.putExtra("eqType", String.valueOf(bean.getEqType()));
        intent.putExtra("temp", String.valueOf(bean.getsTemp()));
        intent.putStringArrayListExtra("eqList", new ArrayList<>(Arrays.asList(bean.getMacAddr())));
        return bean;
    }

    /** 查询设备状态 (type 7); the reply arrives as MessageEvent "7". */
    static void askStatus(Context context, EquipmentListBean.DataBean bean) {
        SocketEqDetailRequestBean request = new SocketEqDetailRequestBean();
        request.setUuid(UserMsgUtils.getUuId(context));
        request.setType(7);
        request.setOsType("android");
        SocketEqDetailRequestBean.ContentBean content = new SocketEqDetailRequestBean.ContentBean();
        content.setEqType(bean.getEqType());
        content.setMacAddr(bean.getMacAddr());
        request.setContent(content);
        EspTouchApp.mNettyTcpClient.sendMsgToServer(JSON.toJSONString(request));
    }

    /**
     * The device's status in a socket message (a command's reply or a 180 push), or null when the
     * message has none for this MAC. A refused command shows the server's message.
     */
    static SocketListRequestBean.DataBean status(MessageEvent event, String mac) {
        if (event.getMessage().equals("180")) {
            for (SocketListRequestBean.DataBean status : JSON.parseObject(event.getContent(), SocketListRequestBean.class).getData()) {
                if (mac.equals(status.getMacAddr())) {
                    return status;
                }
            }
        } else if (STATUS_REPLIES.contains(event.getMessage())) {
            SocketEqDetailResultBean reply = JSON.parseObject(event.getContent(), SocketEqDetailResultBean.class);
            if (reply.getCode() != 200) {
                ToastUtils.showToast(reply.getMessage());
            } else if (mac.equals(reply.getData().getMacAddr())) {
                return reply.getData();
            }
        }
        return null;
    }

    /** 更多: DeviceMoreInfoActivity for the device, request 999 (RESULT_OK once it is removed). */
    static void openMore(Activity activity, EquipmentListBean.DataBean bean) {
        SettingCommonBean commonBean = new SettingCommonBean();
        commonBean.setMacAddr(bean.getMacAddr());
        commonBean.setEqName(bean.getEqName());
        commonBean.setEqType(String.valueOf(bean.getEqType()));
        commonBean.setEqPassword(bean.getEqPassword());
        Intent intent = new Intent(activity, DeviceMoreInfoActivity.class);
        intent.putExtra("dataBean", commonBean);
        activity.startActivityForResult(intent, 999);
    }
}
