/*
 * Lists devices with a checkbox each so the user can pick which ones belong to a group, keeping
 * the picks in a map keyed by device MAC address. The constructor seeds that map from the group's
 * current devices, each bind sets its checkbox from the map, and checking or unchecking adds or
 * removes that row's MAC. Because the map holds the choice rather than the views, selections
 * survive scrolling, refresh and loadMore. The caller reads the result through getSelectMap. Row
 * clicks are passed on by position to the OnRecyclerItemClickListener.
 */
package com.dorreren.creat.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorreren.creat.home.R;
import com.dorreren.creat.home.bean.EquipmentListBean;
import com.dorreren.creat.home.bean.GroupListBean;
import com.dorreren.creat.home.interfaces.OnRecyclerItemClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectEqAdapter extends RecyclerView.Adapter<SelectEqAdapter.ViewHolder> {
    private List<EquipmentListBean.DataBean> mDataList;
    private Context mContext;
    private List<GroupListBean.DataBean> mSelectedDataList;
    private LayoutInflater mInflater;
    private OnRecyclerItemClickListener mItemClickListener;
    /**
     * Used as a set: key and value are both the MAC address, so a device picked twice is stored
     * once.
     */
    private Map<String, String> selectMap = new HashMap<>();

    /**
     * Returns the adapter's own map rather than a copy, so checkbox changes made later still show
     * through a reference taken earlier.
     */
    public Map<String, String> getSelectMap() {
        return selectMap;
    }

    public SelectEqAdapter(Context context, List<EquipmentListBean.DataBean> list, List<GroupListBean.DataBean> mSelectedDataList) {
        this.mContext = context;
        this.mDataList = list;
        this.mSelectedDataList = mSelectedDataList;
        mInflater = LayoutInflater.from(context);
        // 分组已有的设备先选中, also those not scrolled into view
        for (GroupListBean.DataBean dataBean : mSelectedDataList) {
            selectMap.put(dataBean.getEqMacAddr(), dataBean.getEqMacAddr());
        }
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener clickListener) {
        this.mItemClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_eq, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (mDataList != null) {
            holder.mTv_Name.setText(mDataList.get(position).getEqName());
            final String macAddr = mDataList.get(position).getMacAddr();
            // a recycled row: drop its old listener, then show this device's choice
            holder.checkBox.setOnCheckedChangeListener(null);
            // setChecked fires any attached listener, and the old one holds the previous device's
            // macAddr. Clearing it first stops a recycled row from adding or removing the wrong
            // device in selectMap.
            holder.checkBox.setChecked(selectMap.containsKey(macAddr));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking puts this row's MAC and unchecking removes it. macAddr is captured
                    // per bind, so the closure edits the device the row was last bound to.
                    if (isChecked) {
                        if(!selectMap.containsKey(macAddr)){
                            selectMap.put(macAddr, macAddr);
                        }
                    } else {
                        selectMap.remove(macAddr);
                    }
                }
            });
            //0、1 -> 地暖, 其他 -> 空调
            if (mDataList.get(position).getEqType() == 0 || mDataList.get(position).getEqType() == 1) {
                holder.mTvType.setText(R.string.heating);
                // The temperature colour follows the same split as the type label: the first home
                // colour for types 0 and 1, the second for any other type.
                holder.mTvTemp.setTextColor(ContextCompat.getColor(mContext, R.color.main_home_first_select));
            } else {
                holder.mTvType.setText(R.string.air);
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

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * 刷新数据
     */
    public void refresh(List<EquipmentListBean.DataBean> list) {
        // Replaces only the device list while selectMap is kept, so MACs picked earlier stay
        // checked when they appear in the new list.
        this.mDataList = list;
        notifyDataSetChanged();
    }

    /**
     * 加载更多
     */
    public void loadMore(List<EquipmentListBean.DataBean> datas) {
        // Appends into the list object currently held, which must be non-null; selections are left
        // as they are.
        mDataList.addAll(datas);
        notifyDataSetChanged();
    }

    // ViewHolder
    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mRL_Item, mImgSwitch_rl;
        private TextView mTvType;
        private TextView mTv_Name;
        private TextView mTvTemp;
        private CheckBox checkBox;

        ViewHolder(View view) {
            super(view);
            mRL_Item = view.findViewById(R.id.mRL_Item);
            mTv_Name = view.findViewById(R.id.mTvDeviceName);
            mTvType = view.findViewById(R.id.mTvType);
            mTvTemp = view.findViewById(R.id.mTvTemp);
            checkBox = view.findViewById(R.id.checkBox);
            mImgSwitch_rl = view.findViewById(R.id.mImgSwitch_rl);

        }
    }
}
