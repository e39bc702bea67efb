/*
 * Shows the devices of one eqType and keeps their rows current. onCreateView wires a RecyclerView
 * to mDataList and then calls baseRequestList. On a 200 reply, baseRequestList refills mDataList,
 * redraws and sends a socket subscription listing each row's macAddr. Status pushes handed to
 * baseRefreshList patch the matching rows in place and redraw. mDataList is final and shared by
 * the adapter, the click handler and both refresh paths, so it is cleared, refilled or edited but
 * never replaced.
 */
package com.dorreren.creat.home.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chome.sdk.okhttpconfig.response.GsonResponseHandler;
import com.dorreren.creat.home.R;
import com.dorreren.creat.home.activity.ControlAirActivity;
import com.dorreren.creat.home.activity.ControlHeatingActivity;
import com.dorreren.creat.home.adapter.ThermostatListAdapter;
import com.dorreren.creat.home.app.EspTouchApp;
import com.dorreren.creat.home.bean.EquipmentListBean;
import com.dorreren.creat.home.bean.SocketListBean;
import com.dorreren.creat.home.bean.SocketListRequestBean;
import com.dorreren.creat.home.interfaces.OnRecyclerItemClickListener;
import com.dorreren.creat.home.utils.Constant;
import com.dorreren.creat.home.utils.Logger;
import com.dorreren.creat.home.utils.OkHttpUtils;
import com.dorreren.creat.home.utils.ToastUtils;
import com.dorreren.creat.home.utils.UserMsgUtils;
import com.dorreren.creat.home.utils.WordUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设备列表: the devices of one type ("-1" for all) from the server, kept up to date by the
 * socket's status messages. The home screen's tabs are this list for different types.
 */
public class BaseFragment extends Fragment {

    /**
     * Sent as the eqType query value. setType only affects requests made after it, so it must run
     * before onCreateView to shape the first load.
     */
    private String type = "-1";
    /**
     * An instance field, so rows survive a recreated view and are redrawn by the first showList
     * call in onCreateView.
     */
    private final List<EquipmentListBean.DataBean> mDataList = new ArrayList<>();
    private ThermostatListAdapter mAdapter;
    private View emptyView;
    protected TextView allEqTv;

    public void setType(String type) {
        this.type = type;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eq_list, container, false);
        allEqTv = view.findViewById(R.id.all_eq_tv);
        emptyView = view.findViewById(R.id.eq_empty_view);
        RecyclerView recyclerView = view.findViewById(R.id.eq_recycler_view);
        // Created before showList runs, because showList does nothing while mAdapter is null.
        mAdapter = new ThermostatListAdapter(getContext(), mDataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // position indexes mDataList directly, so the list must stay in the order the
                // adapter shows.
                EquipmentListBean.DataBean dataBean = mDataList.get(position);
                // eqType 0 or 1 opens the heating control screen; any other value, such as 2,
                // opens the air control screen.
                Class<?> screen = dataBean.getEqType() == 0 || dataBean.getEqType() == 1
                        ? ControlHeatingActivity.class : ControlAirActivity.class;
                Intent intent = new Intent(getActivity(), screen);
                // The whole row travels as a Serializable extra under the key "dataBean".
                intent.putExtra("dataBean", dataBean);
                startActivity(intent);
            }

            @Override
            public void onItemLong(View v, int position) {
            }
        });
        showList();
        baseRequestList();
        return view;
    }

    /**
     * Guarded on mAdapter because baseRefreshList may be called before onCreateView. emptyView is
     * set in the same method as mAdapter, so it is non-null whenever the guard passes.
     */
    private void showList() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            emptyView.setVisibility(mDataList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** 重新加载列表, then asks the socket for the devices' status. */
    public void baseRequestList() {
        Map<String, String> params = new ArrayMap<>();
        params.put("eqType", type);
        OkHttpUtils.getInstanceGet().url(Constant.API_BASE + Constant.get_equipment_list).params(params).tag(this)
                .enqueue(new GsonResponseHandler<EquipmentListBean>() {
                    @Override
                    public void onSuccess(int statusCode, EquipmentListBean response) {
                        // A null reply shows a generic failure toast and leaves the old rows in
                        // place.
                        if (response == null) {
                            ToastUtils.showToast(WordUtil.getString(R.string.data_load_fail));
                            return;
                        }
                        // Any code other than 200 toasts the server's message; the rows are kept
                        // and no subscription is sent.
                        if (response.getCode() != 200) {
                            ToastUtils.showToast(response.getMessage());
                            return;
                        }
                        // Clear, then refill. A 200 reply with null data leaves the list empty,
                        // shows the empty view and makes subscribe send nothing.
                        mDataList.clear();
                        if (response.getData() != null) {
                            mDataList.addAll(response.getData());
                        }
                        showList();
                        // Runs after the refill so the subscription names exactly the rows now
                        // shown.
                        subscribe();
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        // Network failures are only logged; the list and the subscription stay as
                        // they were.
                        Logger.d("wiww-eqList", errorMsg);
                    }
                });
    }

    /** 订阅设备状态 (socket type 1) */
    private void subscribe() {
        // With no rows, no socket message is sent.
        if (mDataList.isEmpty()) {
            return;
        }
        List<String> macs = new ArrayList<>();
        for (EquipmentListBean.DataBean bean : mDataList) {
            macs.add(bean.getMacAddr());
        }
        SocketListBean bean = new SocketListBean();
        // The envelope holds the stored uuid, type 1, osType "android" and the MAC list as
        // content, serialized with fastjson.
        bean.setUuid(UserMsgUtils.getUuId(EspTouchApp.getInstance()));
        bean.setType(1);
        bean.setOsType("android");
        bean.setContent(macs);
        EspTouchApp.mNettyTcpClient.sendMsgToServer(JSON.toJSONString(bean));
    }

    /** 设备状态推送 (type 1 or 180): copies each device's status into its row. */
    public void baseRefreshList(String json) {
        // A push whose JSON has no data list returns without a redraw.
        SocketListRequestBean info = JSON.parseObject(json, SocketListRequestBean.class);
        if (info == null || info.getData() == null) {
            return;
        }
        // Every status is compared with every row. A MAC that matches two rows updates both, and a
        // MAC not in the list is ignored.
        for (SocketListRequestBean.DataBean status : info.getData()) {
            for (EquipmentListBean.DataBean row : mDataList) {
                if (row.getMacAddr().equals(status.getMacAddr())) {
                    // Copies seven fields, eqType included, so a push can change which screen a
                    // later click opens.
                    row.setEqType(status.getEqType());
                    row.setsTemp(status.getSTemp());
                    row.setmTemp(status.getMTemp());
                    row.setOnOff(status.getOnOff());
                    row.setKeyState(status.getKeyState());
                    row.setWorkMode(status.getWorkMode());
                    row.setOnlineFlag(status.isOnlineFlag());
                }
            }
        }
        // One redraw after all statuses are applied.
        showList();
    }
}
