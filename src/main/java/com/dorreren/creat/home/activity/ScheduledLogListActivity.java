/*
 * Shows the execution log of one scheduled task, whose id arrives as the int extra "id". onCreate
 * wires up the list and pull-to-refresh and then loads once. baseRequestList runs again on each
 * refresh and on onRestart. mDataList is shared with the adapter, and every reload replaces its
 * contents in place, so the adapter keeps the same list object.
 */
package com.dorreren.creat.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chome.sdk.okhttpconfig.response.GsonResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dorreren.creat.home.R;
import com.dorreren.creat.home.adapter.ScheduledLogListAdapter;
import com.dorreren.creat.home.base.BaseActivity;
import com.dorreren.creat.home.bean.ScheduledLogListBean;
import com.dorreren.creat.home.utils.Constant;
import com.dorreren.creat.home.utils.Logger;
import com.dorreren.creat.home.utils.OkHttpUtils;
import com.dorreren.creat.home.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ScheduledLogListActivity extends BaseActivity implements View.OnClickListener {


    public RecyclerView mRecyclerView;

    public ScheduledLogListAdapter mAdapter;
    public SmartRefreshLayout mRefreshLayout;
    public TextView wifi_eq_list_name;
    public LinearLayout messageChatEmptyRl;
    private List<String> eqList = new ArrayList<>();
    private int id;
    public List<ScheduledLogListBean.DataBean> mDataList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which is still appended to the request URL.
        id=getIntent().getIntExtra("id",0);
        setContentView(R.layout.activity_scheduled_log_list);

        findViewById(R.id.activity_back_btn).setOnClickListener(this);
        mRefreshLayout = findViewById(R.id.mRefreshLayout);
        wifi_eq_list_name = findViewById(R.id.wifi_eq_list_name);
        messageChatEmptyRl = findViewById(R.id.message_chat_empty_rl);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        // The adapter holds this same mDataList instance, so clearing and refilling it followed by
        // notifyDataSetChanged is enough to redraw.
        mAdapter = new ScheduledLogListAdapter(this, mDataList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Ends the pull animation after 2000 ms on its own; the request's loading dialog
                // covers the actual wait.
                mRefreshLayout.finishRefresh(2000);
                baseRequestList();
            }
        });

        // First load. onRestart reloads so the log is current when the user returns.
        baseRequestList();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        baseRequestList();
    }

    public void baseRequestList() {
        // For example, id 17 gives API_BASE + scheduled_task_log + "17". The full URL is also
        // logged before the request.
        String url= Constant.API_BASE + Constant.scheduled_task_log+id;
        Logger.d("wiww-equipment_list-rq url:",url);
        // Cleared only when a reply comes, and refilled only when it has code 200, so the entries
        // shown stay those of mDataList while the request is pending or after it failed.
        showLoadingDialog();
        OkHttpUtils.getInstanceGet()
                .url(url)
                .tag(this)
                .enqueue(new GsonResponseHandler<ScheduledLogListBean>() {
                    @Override
                    public void onSuccess(int statusCode, ScheduledLogListBean bean) {
                        Logger.d("wiww-equipment_list-rq", JSON.toJSONString(bean, false));
                        dismissLoadingDialog();
                        if (bean == null) {
                            ToastUtils.showToast(getString(R.string.data_load_fail));
                            return;
                        }
                        // Any non-null reply empties the list first, so a code other than 200 ends
                        // with no entries, the empty view and the server's message.
                        mDataList.clear();
                        if (bean.getCode()==200) {
                            mDataList.addAll(bean.getData());
                            // With one or more entries the empty view is hidden; an empty data
                            // list shows it instead.
                            if (mDataList.size() > 0) {
                                messageChatEmptyRl.setVisibility(View.GONE);
                            } else {
                                messageChatEmptyRl.setVisibility(View.VISIBLE);
                            }
                            mAdapter.notifyDataSetChanged();
                            return;
                        } else {
                            mAdapter.notifyDataSetChanged();
                            messageChatEmptyRl.setVisibility(View.VISIBLE);
                            ToastUtils.showToast(bean.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        // A transport failure hides the loader and says so; the list keeps its
                        // entries.
                        dismissLoadingDialog();
                        ToastUtils.showToast(getString(R.string.data_load_fail));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so it is the only case handled.
        switch (v.getId()){
            case R.id.activity_back_btn:
                finish();
                break;
        }
    }
}
