/*
 * Shows the user's thermostat devices with name, type, temperature and an on/off switch, and turns
 * a tap on the switch area into an on/off command sent to the server over the app's TCP client. A
 * tap passes three gates in order (canOpen, ClickUtil.canClick and the device's online flag)
 * before setOnOffMode builds a SocketEqOnOffBean, serializes it with fastjson and sends it. The
 * adapter sets the switch from each row's getOnOff during binding, and setOnOffMode only reads it.
 * Row clicks go by position to the OnRecyclerItemClickListener.
 */
package com.dorreren.creat.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dorreren.creat.home.R;
import com.dorreren.creat.home.app.EspTouchApp;
import com.dorreren.creat.home.bean.EquipmentListBean;
import com.dorreren.creat.home.bean.SocketEqOnOffBean;
import com.dorreren.creat.home.interfaces.OnRecyclerItemClickListener;
import com.dorreren.creat.home.utils.ClickUtil;
import com.dorreren.creat.home.utils.ToastUtils;
import com.dorreren.creat.home.utils.UserMsgUtils;

import java.util.List;

public class ThermostatListAdapter extends RecyclerView.Adapter<ThermostatListAdapter.ViewHolder> {
    private List<EquipmentListBean.DataBean> mDataList;
    private Context mContext;
    private LayoutInflater mInflater;
    private OnRecyclerItemClickListener mItemClickListener;
    /**
     * When false, taps on the switch area do nothing. Rows read it at tap time, so setCanOpen
     * takes effect without a rebind.
     */
    private boolean canOpen = true;

    public void setCanOpen(boolean canOpen) {
        this.canOpen = canOpen;
    }

    public ThermostatListAdapter(Context context, List<EquipmentListBean.DataBean> list) {
        this.mContext = context;
        this.mDataList = list;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener clickListener) {
        this.mItemClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_temp_control, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (mDataList != null) {
            holder.mTv_Name.setText(mDataList.get(position).getEqName());
            holder.mImgSwitch_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each gate returns before any message is built, so a blocked or throttled tap
                    // sends nothing.
                    if (!canOpen) return;

                    if (!ClickUtil.canClick()) return;

                    // An offline device gets a toast instead of a command.
                    if (mDataList.get(position).isOnlineFlag()) {
                        //设备在线
                        setOnOffMode(holder.mImgSwitch, mDataList.get(position));
                    } else {
                        //设备离线
                        ToastUtils.showToast(mContext.getString(R.string.toast_device_offline));
                    }
                }
            });
            // An onOff of 1 shows the switch checked and any other value unchecked. setOnOffMode
            // later reads this checked state to decide what to send.
            if (mDataList.get(position).getOnOff() == 1) {
                //开
                holder.mImgSwitch.setChecked(true);
            } else {
                //关
                holder.mImgSwitch.setChecked(false);
            }

            //0、1 -> 地暖, 其他 -> 空调
            if (mDataList.get(position).getEqType() == 0 || mDataList.get(position).getEqType() == 1) {
                // Types 0 and 1 get the track_bg switch track and the first colour; any other
                // type, such as 2, gets track_bg_air and the second colour.
                holder.mTvType.setText(R.string.heating);
                holder.mImgSwitch.setTrackDrawable(ContextCompat.getDrawable(mContext, R.drawable.track_bg));
                holder.mTvTemp.setTextColor(ContextCompat.getColor(mContext, R.color.main_home_first_select));
            } else {
                holder.mTvType.setText(R.string.air);
                holder.mImgSwitch.setTrackDrawable(ContextCompat.getDrawable(mContext, R.drawable.track_bg_air));
                holder.mTvTemp.setTextColor(ContextCompat.getColor(mContext, R.color.main_home_two_select));
            }

            // Appends the Celsius sign, so a temperature of 24 reads as 24℃.
            holder.mTvTemp.setText(mDataList.get(position).getmTemp() + "\u2103");
            // item点击事件
            if (mItemClickListener != null) {
                // Attached only if a listener was set before binding; rows bound earlier get it at
                // their next bind.
                holder.mRL_Item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemClickListener.onItemClick(v, position);
                    }
                });
            }
        }
    }

    /**
     * Sends the opposite of what the switch shows: unchecked gives onOff 1 and checked gives 0, so
     * tapping a row shown as off asks for on. The message carries the user's uuid and a type of 8
     * for eqType 0 or 1, or 9 otherwise. It also carries osType "android" and a content part with
     * the device's eqType, MAC and chosen onOff.
     */
    private void setOnOffMode(Switch mImgSwitch, EquipmentListBean.DataBean dataBean) {
        int onOffFlag;
        if (!mImgSwitch.isChecked()) {
            onOffFlag = 1; //开
        } else {
            onOffFlag = 0; //关
        }

        SocketEqOnOffBean socketEqOnOffBean = new SocketEqOnOffBean();
        socketEqOnOffBean.setUuid(UserMsgUtils.getUuId(mContext));
        if (dataBean.getEqType() == 0 || dataBean.getEqType() == 1) {
            socketEqOnOffBean.setType(8);//地暖开关TCP类型
        } else {
            socketEqOnOffBean.setType(9);    //空调开关TCP类型
        }
        socketEqOnOffBean.setOsType("android");
        SocketEqOnOffBean.ContentBean contentBean = new SocketEqOnOffBean.ContentBean();
        contentBean.setEqType(dataBean.getEqType());
        contentBean.setMacAddr(dataBean.getMacAddr());
        contentBean.setOnOff(onOffFlag);
        socketEqOnOffBean.setContent(contentBean);
        // The JSON string goes to the app-wide EspTouchApp.mNettyTcpClient. Neither the row nor
        // the list is changed here.
        String jsonString = JSON.toJSONString(socketEqOnOffBean);
        //给服务器发消息
        EspTouchApp.mNettyTcpClient.sendMsgToServer(jsonString);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * 刷新数据
     */
    public void refresh(List<EquipmentListBean.DataBean> list) {
        // Swaps in the new list reference rather than copying it, then rebinds every row.
        this.mDataList = list;
        notifyDataSetChanged();
    }

    /**
     * 加载更多
     */
    public void loadMore(List<EquipmentListBean.DataBean> datas) {
        // Appends into the list object currently held, so a list must have been given before; a
        // list shared with the caller grows too.
        this.mDataList.addAll(datas);
        notifyDataSetChanged();
    }

    // ViewHolder
    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mRL_Item, mImgSwitch_rl;
        private TextView mTvType;
        private TextView mTv_Name;
        private TextView mTvTemp;
        private Switch mImgSwitch;

        ViewHolder(View view) {
            super(view);
            mRL_Item = view.findViewById(R.id.mRL_Item);
            mTv_Name = view.findViewById(R.id.mTvDeviceName);
            mTvType = view.findViewById(R.id.mTvName);
            mTvTemp = view.findViewById(R.id.mTvTemp);
            mImgSwitch = view.findViewById(R.id.mImgSwitch);
            mImgSwitch_rl = view.findViewById(R.id.mImgSwitch_rl);

        }
    }
}
