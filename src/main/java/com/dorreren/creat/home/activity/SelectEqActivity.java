/*
 * Lets the user pick equipment from a server list, either to create a new equipment group or to
 * change the members of an existing one. The intent's "selectedGroupId" picks the mode: "-1" means
 * create, and any other value is the id of a group to edit. In edit mode the group's current
 * members are fetched into mSelectedDataList first. Only then is the adapter built and the full
 * equipment list for the "type" category loaded into mDataList. Both lists are handed to the
 * adapter by reference and refilled in place. On save, the adapter's select map is turned into
 * eqList and posted by add() (create) or addEq() (edit).
 */
package com.dorreren.creat.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chome.sdk.okhttpconfig.response.GsonResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.dorreren.creat.home.R;
import com.dorreren.creat.home.adapter.SelectEqAdapter;
import com.dorreren.creat.home.base.BaseActivity;
import com.dorreren.creat.home.bean.AddEqResultBean;
import com.dorreren.creat.home.bean.AddGroupBean;
import com.dorreren.creat.home.bean.AddGroupEqBean;
import com.dorreren.creat.home.bean.BindCommonResultBean;
import com.dorreren.creat.home.bean.CategoryListBean;
import com.dorreren.creat.home.bean.EquipmentListBean;
import com.dorreren.creat.home.bean.GroupListBean;
import com.dorreren.creat.home.utils.Constant;
import com.dorreren.creat.home.utils.Logger;
import com.dorreren.creat.home.utils.OkHttpUtils;
import com.dorreren.creat.home.utils.ToastUtils;
import com.dorreren.creat.home.utils.UserMsgUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class SelectEqActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backBtn;
    private TextView tvSave;
    private String type;//设备分类id
    public SmartRefreshLayout mRefreshLayout;
    public RecyclerView mRecyclerView;
    public LinearLayout messageChatEmptyRl;
    /**
     * Candidate equipment for the category; the adapter keeps this same list object, so it is only
     * ever cleared and refilled, never reassigned.
     */
    public List<EquipmentListBean.DataBean> mDataList = new ArrayList<>();
    /**
     * Current members of the group being edited; it stays empty in create mode, and the adapter
     * receives it alongside mDataList.
     */
    public List<GroupListBean.DataBean> mSelectedDataList = new ArrayList<>();
    public SelectEqAdapter mAdapter;
    /**
     * "-1" selects create mode; any other value must parse as an int, because addEq() sends it as
     * caId.
     */
    private String selectedGroupId;
    private CategoryListBean.DataBean categoryBean = null;
    /**
     * Reused for every save and cleared at the start of add() and addEq(), so repeated taps do not
     * pile up entries from earlier attempts.
     */
    private List<String> eqList = new ArrayList<>();
    private Map<String, String> eqMap = new HashMap<>();
    private String name;


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // selectedGroupId must be present, since onCreate and onClick call equals on it directly.
        selectedGroupId = getIntent().getStringExtra("selectedGroupId");
        name = getIntent().getStringExtra("name");
        type = getIntent().getStringExtra("type");
        setContentView(R.layout.activity_select_eq);
        backBtn = findViewById(R.id.activity_back_btn);
        backBtn.setOnClickListener(this);
        tvSave = findViewById(R.id.tv_save);
        tvSave.setOnClickListener(this);
        mRefreshLayout = findViewById(R.id.mRefreshLayout);
        mRefreshLayout.setEnableRefresh(false);//禁用下拉刷新
        messageChatEmptyRl = findViewById(R.id.message_chat_empty_rl);
        mRecyclerView = findViewById(R.id.mRecyclerView);

        // Stays up until a request callback dismisses it; on the edit path that may not happen
        // until baseRequestList's callback runs.
        showLoadingDialog();
        // Create mode has no members to fetch, so the adapter is built at once; in edit mode
        // baseSelectIdList builds it after the member request ends.
        if (selectedGroupId.equals("-1")) {
            mAdapter = new SelectEqAdapter(this, mDataList, mSelectedDataList);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            baseRequestList(type);
            return;
        }
        baseSelectIdList(selectedGroupId);
    }

    /**
     * Fetches all equipment for the category given as eqType; it needs mAdapter to exist already,
     * because onSuccess notifies it unconditionally.
     */
    public void baseRequestList(String eqType) {
        Map<String, String> params = new ArrayMap<>();
        params.put("eqType", eqType);
        Logger.d("wiww-get_equipment_list-eqType", eqType);
        OkHttpUtils.getInstanceGet()
                .url(Constant.API_BASE + Constant.get_equipment_list)
                .params(params)
                .tag(this)
                .enqueue(new GsonResponseHandler<EquipmentListBean>() {
                    @Override
                    public void onSuccess(int statusCode, EquipmentListBean response) {
                        Logger.d("wiww-get_equipment_list", JSON.toJSONString(response, false));
                        dismissLoadingDialog();
                        if (response != null) {
                            if (response.getCode() == 200) {
                                // Clearing and refilling keeps the list object the adapter holds,
                                // so notifyDataSetChanged shows the new rows.
                                mDataList.clear();
                                mDataList.addAll(response.getData());
                                mAdapter.notifyDataSetChanged();
                                if (mDataList.size() > 0) {
                                    messageChatEmptyRl.setVisibility(View.GONE);
                                } else {
                                    // With no equipment the save button is hidden, so an empty
                                    // selection cannot be posted from an empty list.
                                    messageChatEmptyRl.setVisibility(View.VISIBLE);
                                    tvSave.setVisibility(View.GONE);
                                }
                            } else {
                                // A non-200 code shows the server's message and leaves the list as
                                // it was.
                                ToastUtils.showToast(response.getMessage());
                            }
                        } else {
                            ToastUtils.showToast(getString(R.string.data_load_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        // A network failure only closes the dialog, so on the first load the list
                        // stays empty without showing the empty view.
                        dismissLoadingDialog();
                    }
                });
    }


    /**
     * Creates a new group named by the "name" extra, with category "type" and the chosen
     * equipment; "type" must be an integer string.
     */
    public void add() {
        eqList.clear();
        Map<String, String> selectMap = mAdapter.getSelectMap();
        if (selectMap != null) {
            Set<Map.Entry<String, String>> entries = selectMap.entrySet();
            // Only the map's values are sent, in the map's iteration order; its keys are ignored.
            for (Map.Entry<String, String> entry : entries) {
                eqList.add(entry.getValue().toString());
            }
        }
        showLoadingDialog();
        AddGroupBean addGroupBean = new AddGroupBean();
        addGroupBean.setUuid(UserMsgUtils.getUuId(this));
        AddGroupBean.DataBean dataBean = new AddGroupBean.DataBean();
        dataBean.setEqType(Integer.parseInt(type));
        dataBean.setCategoryName(name);
        dataBean.setEqList(eqList);
        addGroupBean.setData(dataBean);
        Logger.d("wiww-addGroupBean", JSON.toJSONString(addGroupBean, false));
        OkHttpUtils.getInstancePost()
                .url(Constant.API_BASE + Constant.add_group)
                .tag(this)
                .jsonParams(JSON.toJSONString(addGroupBean))
                .enqueue(new GsonResponseHandler<BindCommonResultBean>() {
                    @Override
                    public void onSuccess(int statusCode, BindCommonResultBean response) {
                        Logger.d("wiww", JSON.toJSONString(response, false));
                        dismissLoadingDialog();
                        if (response != null) {
                            if (response.getCode() == 200) {
                                ToastUtils.showToast(getString(R.string.add_group_success));
                                // The screen closes only on code 200; on any other result it stays
                                // open so the user can save again.
                                finish();
                            } else {
                                ToastUtils.showToast(response.getMessage());
                            }
                        } else {

                            ToastUtils.showToast(getString(R.string.data_load_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        dismissLoadingDialog();
                        Logger.d("wiww", errorMessage);
                    }
                });
    }



    /**
     * Sends the chosen equipment for the existing group selectedGroupId; unlike add(), it sends no
     * name or category.
     */
    public void addEq() {
        eqList.clear();
        Map<String, String> selectMap = mAdapter.getSelectMap();
        if (selectMap != null) {
            Set<Map.Entry<String, String>> entries = selectMap.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                eqList.add(entry.getValue().toString());
            }
        }
        showLoadingDialog();
        AddGroupEqBean addGroupBean = new AddGroupEqBean();
        addGroupBean.setUuid(UserMsgUtils.getUuId(this));
        AddGroupEqBean.DataBean dataBean = new AddGroupEqBean.DataBean();
        // Reached only when selectedGroupId is not "-1", because onClick routes "-1" to add().
        dataBean.setCaId(Integer.parseInt(selectedGroupId));
        dataBean.setEqList(eqList);
        addGroupBean.setData(dataBean);
        Logger.d("wiww-addGroupBean", JSON.toJSONString(addGroupBean, false));
        OkHttpUtils.getInstancePost()
                .url(Constant.API_BASE + Constant.add_group_eq)
                .tag(this)
                .jsonParams(JSON.toJSONString(addGroupBean))
                .enqueue(new GsonResponseHandler<AddEqResultBean>() {
                    @Override
                    public void onSuccess(int statusCode, AddEqResultBean response) {
                        Logger.d("wiww---addEq", JSON.toJSONString(response, false));
                        dismissLoadingDialog();
                        if (response != null) {
                            if (response.getCode() == 200) {
                                ToastUtils.showToast(getString(R.string.edit_group_success));
                                finish();
                            } else {

                                ToastUtils.showToast(response.getMessage());
                            }
                        } else {
                            ToastUtils.showToast(getString(R.string.data_load_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        dismissLoadingDialog();

                        Logger.d("wiww", errorMessage);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back_btn:
                finish();
                break;
            case R.id.tv_save:
                // Uses the same "-1" test as onCreate, so the save action always matches the mode
                // the screen was opened in.
                if (selectedGroupId.equals("-1")) {
                    add();
                } else {
                    addEq();
                }
                break;
        }
    }

    /**
     * Loads the current members of the group, then always builds the adapter and loads the full
     * list, whether the request succeeds or fails.
     */
    public void baseSelectIdList(String selectedGroupId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("id", selectedGroupId);
        OkHttpUtils.getInstanceGet()
                .url(Constant.API_BASE + Constant.category_eq_list)
                .params(params)
                .tag(this)
                .enqueue(new GsonResponseHandler<GroupListBean>() {
                    @Override
                    public void onSuccess(int statusCode, GroupListBean response) {
                        Logger.d("wiww-baseSelectIdList", JSON.toJSONString(response, false));
                        dismissLoadingDialog();
                        if (response != null) {
                            if (response.getCode() == 200) {
                                mSelectedDataList.clear();
                                // On a non-200 code nothing is copied, so the adapter starts with
                                // an empty member list.
                                mSelectedDataList.addAll(response.getData());
                                // the adapter is only created below on this path
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            ToastUtils.showToast(getString(R.string.data_load_fail));
                        }
                        // Built after mSelectedDataList is filled, so the adapter sees the
                        // current members when it first binds.
                        mAdapter = new SelectEqAdapter(SelectEqActivity.this, mDataList, mSelectedDataList);
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(SelectEqActivity.this));
                        mRecyclerView.setAdapter(mAdapter);
                        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                        baseRequestList(type);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        // On failure the screen still builds the adapter with whatever member list
                        // it has and loads the equipment list; the loading dialog stays up until
                        // baseRequestList's callback closes it.
                        mAdapter = new SelectEqAdapter(SelectEqActivity.this, mDataList, mSelectedDataList);
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(SelectEqActivity.this));
                        mRecyclerView.setAdapter(mAdapter);
                        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                        baseRequestList(type);
                    }
                });
    }
}
