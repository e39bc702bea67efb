/*
 * Shows the scheduled tasks of either a device group or a single device, and lets the user open a
 * task's log, edit or delete a task, or add one. The "isGroup" extra picks which of the two lists
 * is loaded. onCreate reads the SettingCommonBean and "isGroup" extras, wires up the list,
 * pull-to-refresh and buttons, then calls baseRequestList. baseRequestList runs again on refresh,
 * on onRestart and after a successful delete. mDataList is shared by the adapter and every click
 * handler, so adapter positions index straight into it. Add and edit both open
 * ScheduledAddTaskActivity with the same bean, told apart by opType "1" or "2".
 */
package com.dorreren.creat.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.dorreren.creat.home.adapter.ScheduledListAdapter;
import com.dorreren.creat.home.base.BaseActivity;
import com.dorreren.creat.home.bean.BaseResultBean;
import com.dorreren.creat.home.bean.ScheduledListBean;
import com.dorreren.creat.home.bean.SettingCommonBean;
import com.dorreren.creat.home.interfaces.OnRecyclerItemClickListener;
import com.dorreren.creat.home.utils.Constant;
import com.dorreren.creat.home.utils.Logger;
import com.dorreren.creat.home.utils.OkHttpUtils;
import com.dorreren.creat.home.utils.ToastUtils;
import com.dorreren.creat.home.view.Dialog;
import com.dorreren.creat.home.view.SelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduledListActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backBtn;

    public RecyclerView mRecyclerView;

    public ScheduledListAdapter mAdapter;
    public SmartRefreshLayout mRefreshLayout;
    public TextView wifi_eq_list_name;
    public LinearLayout messageChatEmptyRl;
    private List<String> eqList = new ArrayList<>();
    public Button mBtnAdd;
    private SettingCommonBean commonBean;
    public List<ScheduledListBean.DataBean> mDataList = new ArrayList<>();
    private Map<String, String> eqMap = new HashMap<>();
    private List<String> editName=new ArrayList<>();
    /**
     * The default "0" is replaced in onCreate by whatever getStringExtra returns, so callers must
     * pass "isGroup", because baseRequestList calls equals on it.
     */
    private String isGroup="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers must pass this bean. It supplies the group id or MAC address for the list URL,
        // and it is handed on unchanged or updated to ScheduledAddTaskActivity.
        commonBean=(SettingCommonBean) getIntent().getSerializableExtra("dataBean");
        isGroup=getIntent().getStringExtra("isGroup");
        setContentView(R.layout.activity_scheduled_list);

        backBtn= findViewById(R.id.activity_back_btn);
        backBtn.setOnClickListener(this);
        mBtnAdd= findViewById(R.id.mBtnAdd);
        mBtnAdd.setOnClickListener(this);
        mRefreshLayout = findViewById(R.id.mRefreshLayout);
        wifi_eq_list_name = findViewById(R.id.wifi_eq_list_name);
        messageChatEmptyRl = findViewById(R.id.message_chat_empty_rl);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        mAdapter = new ScheduledListAdapter(this, mDataList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int which) {
                Intent intent=new Intent(ScheduledListActivity.this,ScheduledLogListActivity.class);
                // which is the adapter position, used as an index into mDataList.
                // ScheduledLogListActivity reads this extra with getIntExtra and a default of 0.
                intent.putExtra("id",mDataList.get(which).getId());
                startActivity(intent);
            }
            @Override
            public void onItemLong(View view, int which) {
                updateTaskDialog(which);
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Ends the pull animation after 2000 ms whatever the request's outcome, since the
                // request shows its own loading dialog.
                mRefreshLayout.finishRefresh(2000);
                baseRequestList();
            }
        });
        // The order must match the switch in updateTaskDialog: index 0 is edit, index 1 is
        // delete.
        editName.add(getString(R.string.edit));
        editName.add(getString(R.string.delete));
        // First load. onRestart reloads again, so changes made on the add or edit screens show up
        // when the user comes back.
        baseRequestList();
    }

    /**
     * The task id is looked up from the row at position in mDataList.
     */
    private void updateTaskDialog(int position) {
        // The tapped index i of the editName labels picks the action. position was captured at
        // long-press time, so if the list reloads before the choice, it indexes the refreshed
        // mDataList.
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0: {
                        Intent intent=new Intent(ScheduledListActivity.this,ScheduledAddTaskActivity.class);
                        // Writing the task id into the shared commonBean before passing it is how
                        // the add-task screen learns which task is being edited.
                        commonBean.setScheduledId(mDataList.get(position).getId());
                        intent.putExtra("dataBean",commonBean);
                        // opType "2" marks an edit, against "1" for a new task in onClick. The
                        // current time, on/off state and schedule type are sent so the form can
                        // start from them.
                        intent.putExtra("opType","2");
                        intent.putExtra("isGroup",isGroup);
                        intent.putExtra("time",mDataList.get(position).getScheduleTime());
                        intent.putExtra("onOff",mDataList.get(position).getOnOff());
                        intent.putExtra("scheduleType",mDataList.get(position).getScheduleType());
                        startActivity(intent);
                        break;
                    }
                    case 1: {
                        // The id is turned into a String here because del appends it directly to
                        // the delete URL.
                        delDialog(getString(R.string.scheduled_delete),String.valueOf(mDataList.get(position).getId()));
                        break;
                    }
                }

            }

        }, editName);
    }

    /**
     * Only the positive button calls del; cancelling just closes the dialog and sends nothing.
     */
    private void delDialog(String message,String id) {
        Dialog.Builder builder = new Dialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButtonTextColor(getResources().getColor(R.color.main_blue));
        builder.setNegativeButtonTextColor(getResources().getColor(R.color.gray_05));
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            del(id);
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

        Dialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Sends a DELETE for one task. Code 200 reloads the list, any other code shows the server
     * message, and a null body shows the load-failure toast. A transport failure hides the loader,
     * logs and shows the load-failure toast.
     */
    public void del(String id) {
        showLoadingDialog();
        // The task id is concatenated straight onto the delete path. The tag ties the call to this
        // activity.
        OkHttpUtils.getInstanceDelete()
                .url(Constant.API_BASE + Constant.scheduled_delete+id)
                .tag(this)
                .enqueue(new GsonResponseHandler<BaseResultBean>() {
                    @Override
                    public void onSuccess(int statusCode, BaseResultBean bean) {
                        Logger.d("wiww-categoryList", JSON.toJSONString(bean, false));
                        dismissLoadingDialog();
                        if (bean == null) {
                            ToastUtils.showToast(getString(R.string.data_load_fail));
                            return;
                        }
                        // On success the whole list is fetched again from the server rather than
                        // dropping the row locally, so mDataList matches the server.
                        if (bean.getCode() == 200) {
                            ToastUtils.showToast(getString(R.string.yichu));
                            baseRequestList();
                            return;
                        } else {
                            ToastUtils.showToast(bean.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        dismissLoadingDialog();
                        Logger.d("wiww", message);
                        ToastUtils.showToast(getString(R.string.data_load_fail));
                    }
                });
    }




    @Override
    protected void onRestart() {
        super.onRestart();
        baseRequestList();
    }

    public void baseRequestList() {
        String url;
        // For example, isGroup "1" gives API_BASE + scheduled_list_ca + group id. Any other value,
        // including the default "0", gives API_BASE + scheduled_list_eq + MAC address.
        if (isGroup.equals("1")){
            url= Constant.API_BASE + Constant.scheduled_list_ca+commonBean.getGroupId();
        }else {
            url=Constant.API_BASE + Constant.scheduled_list_eq+commonBean.getMacAddr();
        }
        // The list is emptied and refilled only when a reply comes, so the rows shown stay those of
        // mDataList while the request is pending or after it failed.
        showLoadingDialog();
        OkHttpUtils.getInstanceGet()
                .url(url)
                .tag(this)
                .enqueue(new GsonResponseHandler<ScheduledListBean>() {
                    @Override
                    public void onSuccess(int statusCode, ScheduledListBean bean) {
                        Logger.d("wiww-equipment_list-rq", JSON.toJSONString(bean, false));
                        dismissLoadingDialog();
                        if (bean == null) {
                            ToastUtils.showToast(getString(R.string.data_load_fail));
                            return;
                        }
                        // Cleared for any non-null reply, so a reply whose code is not 200 leaves
                        // an empty list with the empty view and the server message.
                        mDataList.clear();
                        if (bean.getCode()==200) {
                            mDataList.addAll(bean.getData());
                            // For example, 3 returned tasks hide the empty view and 0 tasks show
                            // it. notifyDataSetChanged then redraws from the refilled mDataList.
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
                        dismissLoadingDialog();
                        ToastUtils.showToast(getString(R.string.data_load_fail));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; these two views are the only ones given this
        // listener in onCreate.
        switch (v.getId()){
            case R.id.activity_back_btn:
                finish();
                break;
            case R.id.mBtnAdd:
                Intent intent=new Intent(this,ScheduledAddTaskActivity.class);
                intent.putExtra("dataBean",commonBean);
                // opType "1" asks ScheduledAddTaskActivity for a new task. The bean and isGroup
                // tell it which device or group the task belongs to.
                intent.putExtra("opType","1");
                intent.putExtra("isGroup",isGroup);
                startActivity(intent);
                break;
        }
    }
}
