/*
 * Shows GroupBean entries as name tiles and passes taps, with their position, to the listener
 * given through setOnItemClickListener. The adapter keeps no selection of its own. On every bind
 * it reads the static positionSet of AddGroupActivity, so the activity updates that set and then
 * asks for a rebind. Selected rows get one of two highlight colours, chosen by the bean's type
 * string.
 */
package com.dorreren.creat.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorreren.creat.home.R;
import com.dorreren.creat.home.activity.AddGroupActivity;
import com.dorreren.creat.home.bean.GroupBean;

import java.util.List;

public class AddGroupAdapter extends RecyclerView.Adapter<AddGroupAdapter.ViewHolder> {

    /**
     * Taken from the first parent seen in onCreateViewHolder and later used to resolve colours in
     * onBindViewHolder.
     */
    private Context mContext;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private List<GroupBean> groupList;

    public AddGroupAdapter(List<GroupBean> groupList) {
        this.groupList = groupList;
    }

    @Override
    public AddGroupAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (mContext==null)mContext = viewGroup.getContext();
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_group, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AddGroupAdapter.ViewHolder holder, int position) {
        // Selection is keyed by adapter position, not by bean. Inserting or removing an entry in
        // groupList therefore shifts which bean looks selected, unless positionSet is changed to
        // match. Type "0" takes the first highlight colour and any other type takes the second.
        if (AddGroupActivity.positionSet.contains(position)) {
            if (groupList.get(position).getType().equals("0")) {
                holder.name.setBackgroundColor(ContextCompat.getColor(mContext,R.color.main_home_first_select));
            } else {
                holder.name.setBackgroundColor(ContextCompat.getColor(mContext,R.color.main_home_two_select));
            }
        } else {
            holder.name.setBackgroundColor(ContextCompat.getColor(mContext,R.color.main_home_clean));
        }
        GroupBean bean = groupList.get(position);
        holder.name.setText(bean.getName());
        // A new listener is set on each bind, so a recycled row reports the position it was last
        // bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return groupList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        FrameLayout itemLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            itemLayout = itemView.findViewById(R.id.item_layout);
        }
    }
}
