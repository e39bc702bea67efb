/*
 * Lists the devices of a group. Each row shows a name, a heating or air label, a temperature and
 * an on/off switch. A tap on the switch area does not set the switch here. Instead it builds a
 * SocketEqOnOffBean asking for the opposite state and sends it as JSON over the shared Netty TCP
 * client in EspTouchApp. The adapter sets the switch only from each device's onOff value when a
 * row is bound. Switch taps are dropped while canOpen is false or when ClickUtil refuses them, and
 * offline devices get a toast instead. Row taps go to the registered OnRecyclerItemClickListener.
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
import com.dorreren.creat.home.bean.GroupListBean;
import com.dorreren.creat.home.bean.SocketEqOnOffBean;
import com.dorreren.creat.home.interfaces.OnRecyclerItemClickListener;
import com.dorreren.creat.home.utils.ClickUtil;
import com.dorreren.creat.home.utils.ToastUtils;
import com.dorreren.creat.home.utils.UserMsgUtils;

import java.util.List;

/**
 * RecyclerViewAdapter
 */

public class GroupEqListAdapter extends RecyclerView.Adapter<GroupEqListAdapter.ViewHolder>  {
    private List<GroupListBean.DataBean> mDataList;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Checked on every switch tap. Calling setCanOpen(false) blocks all on/off commands from this
     * list without needing a rebind.
     */
    private boolean canOpen = true;

    public void setCanOpen(boolean canOpen) {
        this.canOpen = canOpen;
    }

    private OnRecyclerItemClickListener mItemClickListener;

    public GroupEqListAdapter(Context context, List<GroupListBean.DataBean> mDataList) {
        this.mContext = context;
        this.mDataList = mDataList;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_group_eq_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (mDataList != null) {
            holder.mTv_Name.setText(mDataList.get(position).getEqName());
            holder.mImgSwitch_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!canOpen){
                        return;
                    }
                    // Checked after canOpen, so a tap already refused by canOpen never reaches
                    // ClickUtil.
                    if (!ClickUtil.canClick()){
                        return;
                    }
                    // The online flag is read from the data at tap time, not when the row was
                    // bound.
                    if (mDataList.get(position).isOnlineFlag()) {  //  如果在线  点击可以开关   否则就是离线状态  不能点 并提示 设备离线
                        setOnOffMode(holder.mImgSwitch, mDataList.get(position));
                    } else {
                        ToastUtils.showToast(mContext.getString(R.string.toast_device_offline));
                    }
                }
            });
            // onOff 1 checks the switch; any other value, including 0, leaves it unchecked.
            if (mDataList.get(position).getOnOff() == 1) {
                holder.mImgSwitch.setChecked(true);
            } else {
                holder.mImgSwitch.setChecked(false);
            }

            Integer eqType = mDataList.get(position).getEqType();
            // Types 0 and 1 are shown as heating, with the warm track drawable and the first text
            // colour. Every other type is shown as air. The same split picks the message type in
            // setOnOffMode.
            if (eqType == 0 || eqType == 1) {
                holder.mTvType.setText(R.string.heating);
                holder.mImgSwitch.setTrackDrawable(ContextCompat.getDrawable(mContext, R.drawable.track_bg));
                holder.mTvTemp.setTextColor(ContextCompat.getColor(mContext, R.color.main_home_first_select));
            } else {
                holder.mTvType.setText(R.string.air);
                holder.mImgSwitch.setTrackDrawable(ContextCompat.getDrawable(mContext, R.drawable.track_bg_air));
                holder.mTvTemp.setTextColor(ContextCompat.getColor(mContext, R.color.main_home_two_select));
            }

            holder.mTvTemp.setText(mDataList.get(position).getmTemp() + "℃");

            // The row tap handler is attached only if a listener exists at bind time. A listener
            // set later reaches only rows bound after that.
            if (mItemClickListener != null) {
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
     * The target is the inverse of the switch's current state: a checked switch sends 0 and an
     * unchecked one sends 1. The message type is 8 for equipment types 0 and 1 and 9 for all
     * others. The uuid comes from UserMsgUtils for this context, and the device is addressed by
     * its MAC address.
     */
    private void setOnOffMode(Switch mImgSwitch, GroupListBean.DataBean groupListBean) {
        int target=!mImgSwitch.isChecked()?1:0;
        SocketEqOnOffBean socketEqOnOffBean = new SocketEqOnOffBean();
        socketEqOnOffBean.setUuid(UserMsgUtils.getUuId(mContext));
        if(groupListBean.getEqType() == 0||groupListBean.getEqType() == 1){
            socketEqOnOffBean.setType(8);
        }else {
            socketEqOnOffBean.setType(9);
        }
        socketEqOnOffBean.setOsType("android");
        SocketEqOnOffBean.ContentBean contentBean = new SocketEqOnOffBean.ContentBean();
        contentBean.setEqType(groupListBean.getEqType());
        contentBean.setMacAddr(groupListBean.getEqMacAddr());
        contentBean.setOnOff(target);
        socketEqOnOffBean.setContent(contentBean);
        // fastjson turns the bean into one JSON string. The message is sent and no reply is
        // handled in this adapter, so the switch changes only when fresh data is bound.
        String json = JSON.toJSONString(socketEqOnOffBean);
        EspTouchApp.mNettyTcpClient.sendMsgToServer(json);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mRL_Item;
        private TextView mTv_Name;
        private TextView mTvType;
        private TextView mTvTemp;
        private Switch mImgSwitch;
        private RelativeLayout mImgSwitch_rl;

        ViewHolder(View itemView) {
            super(itemView);
            mRL_Item = itemView.findViewById(R.id.mRL_Item);
            mTv_Name = itemView.findViewById(R.id.mTvDeviceName);
            mTvType = itemView.findViewById(R.id.mTvType);
            mTvTemp = itemView.findViewById(R.id.mTvTemp);
            mImgSwitch = itemView.findViewById(R.id.mImgSwitch);
            mImgSwitch_rl = itemView.findViewById(R.id.mImgSwitch_rl);

        }
    }

    /**
     * 更新数据
     */
    public void refresh(List<GroupListBean.DataBean> mDataList) {
        // Keeps the passed reference, so loadMore later appends into this same list.
        this.mDataList = mDataList;
        notifyDataSetChanged();
    }

    /**
     * 加载更多
     */
    public void loadMore(List<GroupListBean.DataBean> list) {
        // Appends to the current list and redraws every row, not just the new ones.
        mDataList.addAll(list);
        notifyDataSetChanged();
    }
}
