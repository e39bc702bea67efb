/*
 * Lists scheduled tasks. Each row shows the task's time, whether it repeats daily or runs once,
 * whether it switches on or off, its execution status, and a switch showing whether the task is
 * enabled. Tapping the switch area flips the switch at once and then sends a GET request to cancel
 * or resume that task by id. The response handlers set the switch back if the request fails or the
 * server does not answer with code 200. Row taps and long presses go to an
 * OnRecyclerItemClickListener, and the list can be replaced with refresh or extended with
 * loadMore.
 */
package com.dorreren.creat.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chome.sdk.okhttpconfig.response.GsonResponseHandler;
import com.dorreren.creat.home.R;
import com.dorreren.creat.home.bean.BaseResultBean;
import com.dorreren.creat.home.bean.ScheduledListBean;
import com.dorreren.creat.home.interfaces.OnRecyclerItemClickListener;
import com.dorreren.creat.home.utils.ClickUtil;
import com.dorreren.creat.home.utils.Constant;
import com.dorreren.creat.home.utils.Logger;
import com.dorreren.creat.home.utils.OkHttpUtils;
import com.dorreren.creat.home.utils.ToastUtils;
import com.dorreren.creat.home.utils.WordUtil;

import java.util.List;

/**
 * RecyclerViewAdapter
 */

public class ScheduledListAdapter extends RecyclerView.Adapter<ScheduledListAdapter.ViewHolder> {
    private List<ScheduledListBean.DataBean> mDataList;
    private LayoutInflater mInflater;
    private Context mContext;
    private OnRecyclerItemClickListener mItemClickListener;

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public ScheduledListAdapter(Context context, List<ScheduledListBean.DataBean> mDataList) {
        this.mContext = context;
        this.mDataList = mDataList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_scheduled_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (mDataList != null) {
            holder.mTv_Time.setText(mDataList.get(position).getScheduleTime());
            // scheduleType 1 is shown as every day; any other value is shown as a one-off task.
            if (mDataList.get(position).getScheduleType() == 1) {
                holder.mTvType.setText(R.string.every_day);
            } else {
                holder.mTvType.setText(R.string.once);
            }

            // onOff describes what the task does when it runs. A value of 1 shows as switching on,
            // and anything else shows as switching off.
            if (mDataList.get(position).getOnOff() == 1) {
                holder.mTvOperate.setText(R.string.tv_switch_on);
            } else {
                holder.mTvOperate.setText(R.string.tv_switch_off);
            }

            // taskFlag is the enabled state that cancel and open change on the server. A value of
            // 1 checks the switch, and anything else leaves it unchecked.
            if (mDataList.get(position).getTaskFlag() == 1) {
                holder.mImgSwitch.setChecked(true);
            } else {
                holder.mImgSwitch.setChecked(false);
            }

//          0 未执行  1 循环执行中 2 执行完毕
            Integer executeStatus = mDataList.get(position).getExecuteStatus();
            // Any status other than 0 or 1 is shown as executed.
            if (executeStatus == 0) {
                holder.mTvExecuteStatus.setText(R.string.unexecuted);
            } else if (executeStatus == 1) {
                holder.mTvExecuteStatus.setText(R.string.loop_execution);
            } else {
                holder.mTvExecuteStatus.setText(R.string.executed);
            }

            holder.mImgSwitch_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When ClickUtil.canClick() is false the tap does nothing: the switch stays as
                    // it is and no request is sent.
                    if (!ClickUtil.canClick()) {
                        return;
                    }
                    // The switch is flipped before the request is sent, and set back when the
                    // request fails or the server refuses the change.
                    if (holder.mImgSwitch.isChecked()) {
                        holder.mImgSwitch.setChecked(false);
                        // The task id is read at tap time from the position captured at bind. The
                        // holder's switch is passed along so the response handler can set it back.
                        cancel(mDataList.get(position).getId(), holder.mImgSwitch);
                    } else {
                        holder.mImgSwitch.setChecked(true);
                        open(mDataList.get(position).getId(), holder.mImgSwitch);
                    }
                }
            });

            // This handler is attached on every bind and checks for a listener only when the press
            // happens. The click handler below is attached only if a listener exists at bind time.
            // Returning true keeps the long press from also counting as a click.
            holder.mRL_Item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemLong(v, position);
                    }
                    return true;
                }
            });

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
     * 定时任务关闭
     */
    private void cancel(Integer id, Switch imgSwitch) {
        // The id is appended straight onto the cancel path. For id 42, the URL is the API base,
        // then the cancel path, then "42".
        String url = Constant.API_BASE + Constant.scheduled_task_cancel + id;
        Logger.d("wiww-cancel-url", url);
        // The request is asynchronous, and by now the switch already shows unchecked. Only the
        // error branches below touch it again.
        OkHttpUtils.getInstanceGet()
                .url(url)
                .tag(this)
                .enqueue(new GsonResponseHandler<BaseResultBean>() {
                    @Override
                    public void onSuccess(int statusCode, BaseResultBean response) {
                        Logger.d("wiww-cancel-rq", JSON.toJSONString(response, false));
                        // A null body, a code other than 200, or a transport failure all set the
                        // switch back to checked and show a toast. The toast uses the server's
                        // message for a non-200 code and the generic load-failure text otherwise.
                        if (response == null) {
                            imgSwitch.setChecked(true);
                            ToastUtils.showToast(WordUtil.getString(R.string.data_load_fail));
                        } else if (response.getCode() == 200) {
                            ToastUtils.showToast(WordUtil.getString(R.string.toast_modify_success));
                        } else {
                            imgSwitch.setChecked(true);
                            ToastUtils.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        imgSwitch.setChecked(true);
                        ToastUtils.showToast(WordUtil.getString(R.string.data_load_fail));
                    }
                });
    }

    /**
     * 定时任务开启
     */
    private void open(Integer id, Switch imgSwitch) {
        // Works like cancel but uses the resume path. Here the switch was already turned on, so
        // every error branch sets it back to unchecked.
        String url = Constant.API_BASE + Constant.scheduled_task_resume + id;
        Logger.d("wiww-open-url", url);
        OkHttpUtils.getInstanceGet()
                .url(url)
                .tag(this)
                .enqueue(new GsonResponseHandler<BaseResultBean>() {
                    @Override
                    public void onSuccess(int statusCode, BaseResultBean response) {
                        Logger.d("wiww-open-rq", JSON.toJSONString(response, false));
                        // A code of 200 leaves the switch checked and only shows the success
                        // toast.
                        if (response == null) {
                            imgSwitch.setChecked(false);
                            ToastUtils.showToast(WordUtil.getString(R.string.data_load_fail));
                        } else if (response.getCode() == 200) {
                            ToastUtils.showToast(WordUtil.getString(R.string.toast_modify_success));
                        } else {
                            imgSwitch.setChecked(false);
                            ToastUtils.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        imgSwitch.setChecked(false);
                        ToastUtils.showToast(WordUtil.getString(R.string.data_load_fail));
                    }
                });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * A non-static inner class whose fields are read directly by onBindViewHolder. Taps are
     * handled on mImgSwitch_rl and mRL_Item rather than on the switch itself.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mRL_Item;
        private TextView mTv_Time;
        private TextView mTvType;
        private TextView mTvOperate;
        private Switch mImgSwitch;
        private RelativeLayout mImgSwitch_rl;
        private TextView mTvExecuteStatus;

        ViewHolder(View itemView) {
            super(itemView);
            mRL_Item = itemView.findViewById(R.id.mRL_Item);
            mTv_Time = itemView.findViewById(R.id.mTvDeviceTime);
            // mTvType is looked up by R.id.mTvName and shows the repeat type text, every day or
            // once.
            mTvType = itemView.findViewById(R.id.mTvName);
            mTvOperate = itemView.findViewById(R.id.mTvOperate);
            mImgSwitch = itemView.findViewById(R.id.mImgSwitch);
            mImgSwitch_rl = itemView.findViewById(R.id.mImgSwitch_rl);
            mTvExecuteStatus = itemView.findViewById(R.id.mTvExecuteStatus);

        }
    }

    /**
     * 更新数据
     */
    public void refresh(List<ScheduledListBean.DataBean> mDataList) {
        // Keeps the caller's list reference, so loadMore later appends into that same list.
        this.mDataList = mDataList;
        notifyDataSetChanged();
    }

    /**
     * 加载更多
     */
    public void loadMore(List<ScheduledListBean.DataBean> list) {
        // Appends to the current list and then redraws every row.
        mDataList.addAll(list);
        notifyDataSetChanged();
    }
}
