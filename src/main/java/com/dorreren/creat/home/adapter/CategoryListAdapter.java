/*
 * Lists category summaries. Each row shows the category name, its set temperature in degrees
 * Celsius, and its device count, on a background chosen by equipment type. Taps and long presses
 * on a row go to an OnRecyclerItemClickListener with the row position. refresh swaps in a new list
 * and loadMore appends to the current one, and each then redraws every row.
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
import com.dorreren.creat.home.bean.CategoryListBean;
import com.dorreren.creat.home.interfaces.OnRecyclerItemClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyclerViewAdapter
 */

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder>  {
    private List<CategoryListBean.DataBean> mDataList;
    private LayoutInflater mInflater;
    private Context mContext;
    private OnRecyclerItemClickListener mItemClickListener;
    /**
     * Starts empty and is only handed out by getSelectMap. Nothing in this class reads or writes
     * its entries, so callers decide what it holds.
     */
    private Map<String, String> selectMap = new HashMap<>();

    public Map<String, String> getSelectMap() {
        return selectMap;
    }

    public CategoryListAdapter(Context context, List<CategoryListBean.DataBean> mDataList) {
        this.mContext = context;
        this.mDataList = mDataList;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (mDataList != null) {

            holder.mTv_Name.setText(mDataList.get(position).getCategoryName());
            holder.temp.setText(mDataList.get(position).getSetTemp() + "°C");
            Integer eqType = mDataList.get(position).getEqType();
            // The count is joined directly to the localized devices string with no separator added
            // here. A count of 3, for example, gives "3" followed by that string.
            holder.mTvCount.setText(mDataList.get(position).getEqCount() + mContext.getString(R.string.devices));
            // Type 0 gets one background, types 1, 2 and 3 share a second, and any other value
            // falls back to the plain shape.
            if (eqType == 0) {
                holder.mRL_Item.setBackgroundResource(R.drawable.shape_item_bg0);
            } else if (eqType == 1 || eqType == 2 || eqType == 3) {
                holder.mRL_Item.setBackgroundResource(R.drawable.shape_item_bg1);
            } else {
                holder.mRL_Item.setBackgroundResource(R.drawable.shape_item_bg);
            }

            // Handlers are attached only if a listener is registered at bind time. Rows bound
            // before setOnRecyclerItemClickListener is called get no tap handling until they are
            // bound again.
            if (mItemClickListener != null) {
                holder.mRL_Item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemClickListener.onItemClick(v, position);
                    }
                });
                holder.mRL_Item.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mItemClickListener.onItemLong(v,position);
                        // Returning true consumes the long press, so releasing the finger does not
                        // also fire the click handler.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mRL_Item;
        private TextView mTv_Name;
        private TextView mTvCount;
        private TextView temp;

        ViewHolder(View itemView) {
            super(itemView);
            mRL_Item = itemView.findViewById(R.id.mRL_Item);
            mTv_Name = itemView.findViewById(R.id.mTvDeviceName);
            mTvCount = itemView.findViewById(R.id.mTvCount);
            temp = itemView.findViewById(R.id.temp);
        }
    }

    /**
     * 更新数据
     */
    public void refresh(List<CategoryListBean.DataBean> mDataList) {
        // Keeps the caller's list reference rather than a copy, so later changes the caller makes
        // to that list appear on the next bind.
        this.mDataList = mDataList;
        notifyDataSetChanged();
    }

    /**
     * 加载更多
     */
    public void loadMore(List<CategoryListBean.DataBean> list) {
        // Appends into whatever list is current. After refresh that is the caller's own list,
        // which grows as well.
        mDataList.addAll(list);
        notifyDataSetChanged();
    }
}
