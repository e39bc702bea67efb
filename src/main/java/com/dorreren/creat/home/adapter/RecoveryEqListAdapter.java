/*
 * Lists devices by name and MAC address and passes row taps, with their position, to an
 * OnRecyclerItemClickListener. Data comes in through the constructor. It can later be replaced
 * with refresh or extended with loadMore, and each is followed by a full redraw.
 */
package com.dorreren.creat.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dorreren.creat.home.R;
import com.dorreren.creat.home.bean.RecoveryEqBean;
import com.dorreren.creat.home.interfaces.OnRecyclerItemClickListener;
import com.dorreren.creat.home.utils.Logger;

import java.util.List;

/**
 * RecyclerViewAdapter
 */

public class RecoveryEqListAdapter extends RecyclerView.Adapter<RecoveryEqListAdapter.ViewHolder> {
    private List<RecoveryEqBean.DataBean> mDataList;
    private LayoutInflater mInflater;
    private Context mContext;
    private OnRecyclerItemClickListener mItemClickListener;

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public RecoveryEqListAdapter(Context context, List<RecoveryEqBean.DataBean> mDataList) {
        this.mContext = context;
        this.mDataList = mDataList;
        mInflater = LayoutInflater.from(context);
        // Logs the starting list as JSON once, at construction. Lists passed later through refresh
        // or loadMore are not logged.
        Logger.d("wiwww:onBindViewHolder", JSON.toJSONString(mDataList));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_temp_recovery_eq, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (mDataList != null) {
            holder.mTv_Name.setText(mDataList.get(position).getEqName());
            holder.mTvDeviceMac.setText(mDataList.get(position).getEqMacAddr());
            // Tap handling is attached only if a listener was set before this bind. Rows bound
            // earlier get it only when they are bound again.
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

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter. onBindViewHolder
     * reads its fields directly.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mRL_Item;
        private TextView mTv_Name;
        private TextView mTvDeviceMac;

        ViewHolder(View itemView) {
            super(itemView);
            mRL_Item = itemView.findViewById(R.id.mRL_Item);
            mTv_Name = itemView.findViewById(R.id.mTvDeviceName);
            mTvDeviceMac = itemView.findViewById(R.id.mTvDeviceMac);


        }
    }

    /**
     * 更新数据
     */
    public void refresh(List<RecoveryEqBean.DataBean> mDataList) {
        // Stores the caller's list itself, so later loadMore calls add into that same list.
        this.mDataList = mDataList;
        notifyDataSetChanged();
    }

    /**
     * 加载更多
     */
    public void loadMore(List<RecoveryEqBean.DataBean> list) {
        // Adds to whichever list was last given, by the constructor or by refresh.
        mDataList.addAll(list);
        notifyDataSetChanged();
    }
}
