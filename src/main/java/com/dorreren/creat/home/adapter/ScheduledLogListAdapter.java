/*
 * Shows scheduled-execution log entries in a RecyclerView, one row per DataBean with its execute
 * time, device name, on/off action and result. The caller builds it with a list and can then swap
 * that list through refresh or append to it through loadMore. Both of those call
 * notifyDataSetChanged, so every visible row is bound again. Each bind reads its row's values from
 * the list and reports clicks and long clicks by adapter position to the
 * OnRecyclerItemClickListener.
 */
package com.dorreren.creat.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorreren.creat.home.R;
import com.dorreren.creat.home.bean.ScheduledLogListBean;
import com.dorreren.creat.home.interfaces.OnRecyclerItemClickListener;

import java.util.List;

public class ScheduledLogListAdapter extends RecyclerView.Adapter<ScheduledLogListAdapter.ViewHolder> {
    /**
     * Backing list for the rows. refresh replaces the reference and loadMore appends into whatever
     * list is held, so a list passed in stays shared with the caller.
     */
    private List<ScheduledLogListBean.DataBean> mDataList;
    private Context mContext;
    private LayoutInflater mInflater;
    private OnRecyclerItemClickListener mItemClickListener;
    private boolean canOpen = true;

    public void setCanOpen(boolean canOpen) {
        this.canOpen = canOpen;
    }

    public ScheduledLogListAdapter(Context context, List<ScheduledLogListBean.DataBean> list) {
        this.mContext = context;
        this.mDataList = list;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener clickListener) {
        this.mItemClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scheduled_log_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if(mDataList != null) {
                holder.mTv_Time.setText(mDataList.get(position).getExecuteDatetime());
                holder.mTvName.setText(mDataList.get(position).getEqName());
                // A getOnOff of 1 shows the switch-on text; any other value, such as 0, shows the
                // switch-off text.
                if (mDataList.get(position).getOnOff() == 1) {
                    holder.mTvOperate.setText(R.string.tv_switch_on);
                } else {
                    holder.mTvOperate.setText(R.string.tv_switch_off);
                }
                Integer executeStatus = mDataList.get(position).getExecuteStatus();
                // The status maps 0 to the failure text, 1 to the success text and any other
                // value, such as 2, to the offline text.
                if(executeStatus==0){
                    holder.mTvExecuteStatus.setText(R.string.execution_fail);
                } else if(executeStatus==1) {
                    holder.mTvExecuteStatus.setText(R.string.execution_succeeded);
                }else{
                    holder.mTvExecuteStatus.setText(R.string.execution_unonline);
                }
                //长按事件
                holder.mRL_Item.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The listener field is read when the long press happens, so a listener
                        // set after binding still receives it.
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemLong(v,position);
                        }
                        // Returning true consumes the long press, so Android does not also deliver
                        // a click for the same touch.
                        return true;
                    }
                });
                // 点击事件
                if(mItemClickListener != null){
                    // Unlike the long-press listener, this one is attached only if a listener was
                    // already set at bind time. Rows bound before setOnRecyclerItemClickListener
                    // get it only when they are bound again, for example after refresh.
                    holder.mRL_Item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mItemClickListener.onItemClick(v,position);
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
    public void refresh(List<ScheduledLogListBean.DataBean> list) {
        // Swaps in the new list reference rather than copying it, then rebinds every row against
        // it.
        this.mDataList = list;
        notifyDataSetChanged();
    }

    /**
     * 加载更多
     */
    public void loadMore(List<ScheduledLogListBean.DataBean> list) {
        // Appends into the list object currently held, so a list must have been given before. If
        // the caller passed its own list, that list grows too.
        this.mDataList.addAll(list);
        notifyDataSetChanged();
    }

    // ViewHolder
    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mRL_Item;
        private TextView mTv_Time,mTvName,mTvOperate,mTvExecuteStatus;

        ViewHolder(View view) {
            super(view);
            mRL_Item = view.findViewById(R.id.mRL_Item);
            mTv_Time = view.findViewById(R.id.mTvDeviceTime);
            mTvName = view.findViewById(R.id.mTvName);
            mTvOperate = view.findViewById(R.id.mTvOperate);
            mTvExecuteStatus = view.findViewById(R.id.mTvExecuteStatus);
        }
    }
}
