/*
 * Shows a list of devices fetched from the server for the current user's phone number, and lets
 * the user bind any of them again. onCreate sets up the views and an adapter over the shared
 * mDataList, then calls baseRequestList, which also runs on each pull-to-refresh. Its callback
 * replaces the contents of mDataList and shows or hides the empty-state view. Tapping a row opens
 * a confirmation dialog whose positive button calls reBind with that row's position. On a 200
 * response reBind posts a "reload" EventBus message and drops the row, and every list change is
 * followed by notifyDataSetChanged because the adapter holds the same list instance.
 */
package com.dorreren.creat.home.activity;

import android.os.Bundle;
import android.view.View;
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
import com.dorreren.creat.home.adapter.RecoveryEqListAdapter;
import com.dorreren.creat.home.base.BaseActivity;
import com.dorreren.creat.home.bean.BindCommonBean;
import com.dorreren.creat.home.bean.BindCommonResultBean;
import com.dorreren.creat.home.bean.MessageEvent;
import com.dorreren.creat.home.bean.RecoveryEqBean;
import com.dorreren.creat.home.bean.SocketListRequestBean;
import com.dorreren.creat.home.interfaces.OnRecyclerItemClickListener;
import com.dorreren.creat.home.utils.Constant;
import com.dorreren.creat.home.utils.Logger;
import com.dorreren.creat.home.utils.OkHttpUtils;
import com.dorreren.creat.home.utils.ToastUtils;
import com.dorreren.creat.home.utils.UserMsgUtils;
import com.dorreren.creat.home.view.Dialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecoveryEqListActivity extends BaseActivity implements View.OnClickListener {


    public SmartRefreshLayout mRefreshLayout;
    public TextView recovery_eq_list_name;
    public LinearLayout messageChatEmptyRl;
    public RecyclerView mRecyclerView;
    public RecoveryEqListAdapter mAdapter;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled in place rather than
     * reassigned, letting notifyDataSetChanged pick up the new contents.
     */
    public List<RecoveryEqBean.DataBean> mDataList = new ArrayList<>();

    private RelativeLayout backBtn;
    /**
     * Read once in onCreate and then appended directly to the list URL in baseRequestList.
     */
    private String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery_eq_list);

        // 读取用户手机号
        phone = UserMsgUtils.getPhone(this);
        // An empty number only produces a toast; view setup and the list request still go ahead.
        if (phone.equals("")) {
            ToastUtils.showToast(getString(R.string.no_binded_success));
        }

        // 头部控件初始化
        backBtn = findViewById(R.id.activity_back_btn);
        backBtn.setOnClickListener(this);

        // 控件初始化
        mRefreshLayout = findViewById(R.id.mRefreshLayout);
        recovery_eq_list_name = findViewById(R.id.recovery_eq_list_name);
        messageChatEmptyRl = findViewById(R.id.message_chat_empty_rl);
        mRecyclerView = findViewById(R.id.mRecyclerView);

        // The adapter is built over mDataList before any data arrives, so it starts empty and is
        // filled by later callbacks.
        mAdapter = new RecoveryEqListAdapter(this, mDataList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // 设置点击事件
        mAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is the row index at tap time, and reBind later uses it to index
                // mDataList.
                showRecoveryDialog(position);
            }

            @Override
            public void onItemLong(View view, int position) {

            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Ends the refresh indicator after a fixed 2000 ms delay rather than when the
                // request returns.
                mRefreshLayout.finishRefresh(2000);
                baseRequestList();
            }
        });

        // 待绑定列表获取基础数据
        baseRequestList();
    }

    /**
     * Sends a GET to API_BASE + recovery_wifi_equipment_list + phone, with the loading dialog
     * shown until either callback runs.
     */
    public void baseRequestList(){
        showLoadingDialog();
        // 获取设备列表
        OkHttpUtils.getInstanceGet().url(Constant.API_BASE + Constant.recovery_wifi_equipment_list + phone).tag(this).enqueue(new GsonResponseHandler<RecoveryEqBean>() {
            @Override
            public void onSuccess(int statusCode, RecoveryEqBean bean) {
                Logger.d("wiww-equipment_list-rq", JSON.toJSONString(bean,false));
                dismissLoadingDialog();
                // A null body toasts a load failure, and code 200 replaces the list. Any other
                // code shows the empty view and the server message but leaves the old rows in
                // mDataList.
                if (bean == null) {
                    ToastUtils.showToast(getString(R.string.data_load_fail));
                } else if (bean.getCode() == 200) {
                    mDataList.clear();
                    // For example, 3 returned items give a size of 3 and hide the empty view,
                    // while 0 items show it; both branches notify the adapter.
                    mDataList.addAll(bean.getData());
                    if (mDataList.size() > 0) {
                        mAdapter.notifyDataSetChanged();
                        messageChatEmptyRl.setVisibility(View.GONE);
                    } else {
                        mAdapter.notifyDataSetChanged();
                        messageChatEmptyRl.setVisibility(View.VISIBLE);
                    }

                } else {
                    messageChatEmptyRl.setVisibility(View.VISIBLE);
                    ToastUtils.showToast(bean.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                // A network failure only closes the loading dialog; the list and the empty view
                // stay as they were.
                dismissLoadingDialog();
            }
        });
    }

    public void baseRefreshList(String message){
        // Parses the message as JSON into SocketListRequestBean, then clears mDataList and
        // notifies the adapter.
        SocketListRequestBean requestBean = JSON.parseObject(message, SocketListRequestBean.class);
        List<SocketListRequestBean.DataBean> dataBeans = requestBean.getData();
        mDataList.clear();

        for (int i = 0; i < dataBeans.size(); i++) {
            SocketListRequestBean.DataBean bean = dataBeans.get(i);
        }
        mAdapter.notifyDataSetChanged();
    }


    /**
     * position is final so that the positive-button lambda can pass it to reBind; the negative
     * button only dismisses the dialog.
     */
    private void showRecoveryDialog(final int position){
        Dialog.Builder builder = new Dialog.Builder(this);
        builder.setMessage(getString(R.string.recovery_eq));
        builder.setPositiveButtonTextColor(getResources().getColor(R.color.main_blue));
        builder.setNegativeButtonTextColor(getResources().getColor(R.color.main_blue));
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            reBind(position);
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }


    /**
     * 再次绑定设备
     *
     */
    public void reBind(final int position) {
        showLoadingDialog();
        // The request is built from the tapped row's name, MAC address and password plus the
        // stored uuid, and is POSTed as JSON to bind_equipment.
        BindCommonBean bindCommonBean = new BindCommonBean();
        BindCommonBean.DataBean dataBean = new BindCommonBean.DataBean();

        bindCommonBean.setUuid(UserMsgUtils.getUuId(this));
        dataBean.setEqName(mDataList.get(position).getEqName());
        dataBean.setMacAddr(mDataList.get(position).getEqMacAddr());
        dataBean.setEqPassword(mDataList.get(position).getEqPassword());
        bindCommonBean.setData(dataBean);
        OkHttpUtils.getInstancePost().url(Constant.API_BASE + Constant.bind_equipment).tag(this).jsonParams(JSON.toJSONString(bindCommonBean)).enqueue(new GsonResponseHandler<BindCommonResultBean>() {
            @Override
            public void onSuccess(int statusCode, BindCommonResultBean response) {
                Logger.d("wiww", JSON.toJSONString(response,false));
                dismissLoadingDialog();
                if (response == null){
                    ToastUtils.showToast(getString(R.string.data_load_fail));
                }else if (response.getCode()==200){
                    //重新调用列表
                    EventBus.getDefault().post(new MessageEvent("reload"));
                    // The "reload" event goes out to other subscribers first. Then the row at the
                    // position captured when the dialog opened is removed locally and the adapter
                    // is notified.
                    mDataList.remove(position);
                    mAdapter.notifyDataSetChanged();
                    ToastUtils.showToast(getString(R.string.a47));
                } else {
                    ToastUtils.showToast(response.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                // A failure only closes the dialog and logs the message, so the row stays and can
                // be tapped again.
                dismissLoadingDialog();
                Logger.d("wiww", message);
            }
        });
    }


    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener; any other id falls through to
        // default.
        switch (view.getId()) {

            // 返回键
            case R.id.activity_back_btn:
                this.finish();
                break;

            default:
                break;
        }
    }


}
