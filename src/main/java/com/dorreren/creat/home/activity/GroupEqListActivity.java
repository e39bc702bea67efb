/*
 * Shows the devices of one group, loads them by the group id passed in the intent and keeps their
 * live state current from socket pushes. onCreate registers with EventBus first and then calls
 * baseRequestList. When that request succeeds it fills mDataList and the parallel macLists, then
 * sends a socket subscription for those MACs after two seconds. Type-180 messages then arrive
 * through Event, and baseRefreshList merges them into the rows by MAC address. Taps on a row
 * either open a control screen or the rebind/remove dialog, and the header buttons send group
 * on/off commands or open the group menu, all using macLists.
 */
package com.dorreren.creat.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chome.sdk.okhttpconfig.response.GsonResponseHandler;
import com.example.zhouwei.library.CustomPopWindow;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.dorreren.creat.home.R;
import com.dorreren.creat.home.adapter.GroupEqListAdapter;
import com.dorreren.creat.home.app.EspTouchApp;
import com.dorreren.creat.home.base.BaseActivity;
import com.dorreren.creat.home.bean.BindCommonBean;
import com.dorreren.creat.home.bean.EquipmentListBean;
import com.dorreren.creat.home.bean.GetEquipmentBean;
import com.dorreren.creat.home.bean.GroupListBean;
import com.dorreren.creat.home.bean.MessageEvent;
import com.dorreren.creat.home.bean.SettingCommonBean;
import com.dorreren.creat.home.bean.SocketAllOnOffBean;
import com.dorreren.creat.home.bean.SocketListBean;
import com.dorreren.creat.home.bean.SocketListRequestBean;
import com.dorreren.creat.home.interfaces.OnRecyclerItemClickListener;
import com.dorreren.creat.home.utils.Constant;
import com.dorreren.creat.home.utils.Logger;
import com.dorreren.creat.home.utils.OkHttpUtils;
import com.dorreren.creat.home.utils.SoundVibrateUtils;
import com.dorreren.creat.home.utils.ToastUtils;
import com.dorreren.creat.home.utils.UserMsgUtils;
import com.dorreren.creat.home.utils.WordUtil;
import com.dorreren.creat.home.view.Dialog;
import com.dorreren.creat.home.view.DrawableTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupEqListActivity extends BaseActivity implements View.OnClickListener {

    public RecyclerView mRecyclerView;
    public SmartRefreshLayout mRefreshLayout;
    /**
     * The adapter is built over this same list instance, so the code changes it in place (clear,
     * addAll, remove, setters) and then calls notifyDataSetChanged instead of replacing the list.
     */
    public List<GroupListBean.DataBean> mDataList = new ArrayList<>();
    public GroupEqListAdapter mAdapter;
    public LinearLayout messageChatEmptyRl;
    private RelativeLayout backBtn;

    private String id;
    private String name;
    private String temp;
    private String eqType;
    private ImageView wifi_eq_list_set_tmp;
    private CustomPopWindow mPopWindow;
    public DrawableTextView all_open_tv;
    public DrawableTextView all_close_tv;

    /**
     * MAC addresses of the loaded rows, in row order. They are the subscription list for the
     * socket, the targets of all-on and all-off, and the "eqList" extra for group control screens.
     * Unbinding a device removes its MAC here as well as its row.
     */
    private ArrayList<String> macLists = new ArrayList<>();

    //注销事件订阅
    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate; without it EventBus would keep a reference to
        // the finished activity and keep calling Event on it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * Returns the parsed object, or null whenever fastjson throws, so callers test for null
     * instead of catching. Event relies on this to drop content that is not JSON.
     */
    public JSONObject isJSONValid(String test) {
        try {
            return JSONObject.parseObject(test);
        } catch (Exception ex) {
            return null;
        }
    }
    /**
     * Merges a type-180 push into existing rows by MAC. For each pushed entry, every row whose
     * eqMacAddr equals its macAddr gets type, both temperatures, on/off, key state, work mode and
     * online flag overwritten. Pushed entries with no matching row are ignored and no row is added
     * or removed, so the list size and order stay the same. The cost is pushed entries times rows,
     * for example 5 pushed by 20 rows gives 100 comparisons.
     */
    public void baseRefreshList(String content) {

        SocketListRequestBean info = JSON.parseObject(content, SocketListRequestBean.class);
        List<SocketListRequestBean.DataBean> data = info.getData();

        for (int i=0;i<data.size();i++){
            SocketListRequestBean.DataBean dataBean = data.get(i);
            for (int j=0;j<mDataList.size();j++){
                GroupListBean.DataBean bean = mDataList.get(j);
                // Offline entries are copied too, so the row shows the device offline.
                if (dataBean.getMacAddr().equals(bean.getEqMacAddr())){
                    bean.setEqType(dataBean.getEqType());
                    bean.setsTemp(dataBean.getSTemp());
                    bean.setmTemp(dataBean.getMTemp());
                    bean.setOnOff(dataBean.getOnOff());
                    bean.setKeyState(dataBean.getKeyState());
                    bean.setWorkMode(dataBean.getWorkMode());
                    bean.setOnlineFlag(dataBean.isOnlineFlag());
                }

            }
        }
        // A single full refresh after all merges, instead of one notification per changed row.
        mAdapter.notifyDataSetChanged();
    }
    //订阅事件回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        Logger.LongE("socket-GroupEqListActivity:", event.getMessage() + "--" + event.getContent());
        String content = event.getContent();
        JSONObject retJsonObject = isJSONValid(content);
        if (retJsonObject != null) {
            if (retJsonObject.containsKey("type")) {
                String code = retJsonObject.get("type").toString();
                // The type text is turned into an int for the sound lookup, for example "180"
                // becomes 180, before the string switch below.
                SoundVibrateUtils.playSoundVibrate(this, Integer.valueOf(code));
                switch (code) {
                    case "180":
                        baseRefreshList(content);
                        break;

                }
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the list request, so pushes that follow the subscription sent after
        // loading can reach Event.
        EventBus.getDefault().register(this);
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        eqType = getIntent().getStringExtra("eqType");
        temp = getIntent().getStringExtra("temp");

        setContentView(R.layout.activity_groupt_eq_list);

        TextView wifi_eq_list_name = this.findViewById(R.id.wifi_eq_list_name);
        wifi_eq_list_name.setText(name);
        wifi_eq_list_set_tmp = this.findViewById(R.id.wifi_eq_list_set_tmp);
        wifi_eq_list_set_tmp.setOnClickListener(this);
        backBtn = this.findViewById(R.id.activity_back_btn);
        backBtn.setOnClickListener(this);

        mRefreshLayout = findViewById(R.id.mRefreshLayout);
        // Pull-to-refresh stays off; rows come only from baseRequestList and from socket merges.
        mRefreshLayout.setEnableRefresh(false);//是否启用下拉刷新
        messageChatEmptyRl = findViewById(R.id.message_chat_empty_rl);

        mRecyclerView = findViewById(R.id.mRecyclerView);
        mAdapter = new GroupEqListAdapter(this, mDataList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        all_open_tv = this.findViewById(R.id.all_open_tv);
        all_close_tv = this.findViewById(R.id.all_close_tv);
        all_open_tv.setOnClickListener(this);
        all_close_tv.setOnClickListener(this);

        // The adapter is already attached at this point, so the notifyDataSetChanged in the async
        // callback shows the loaded rows.
        baseRequestList(id);

        mAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // bindFlag 0 opens the rebind/remove dialog, and any other value opens a control
                // screen. eqType 0 or 1 goes to the heating screen and any other type to the air
                // screen. Both get a new EquipmentListBean.DataBean holding only MAC, name and
                // type under "dataBean".
                if (mDataList.get(position).getBindFlag() == 0) {
                    showInputDialog(position);
                } else {
                    if (mDataList.get(position).getEqType() == 0 || mDataList.get(position).getEqType() == 1){
                        Intent mIntent = new Intent(GroupEqListActivity.this, ControlHeatingActivity.class);
                        EquipmentListBean.DataBean dataBean = new EquipmentListBean.DataBean();
                        dataBean.setMacAddr(mDataList.get(position).getEqMacAddr());
                        dataBean.setEqName(mDataList.get(position).getEqName());
                        dataBean.setEqType(mDataList.get(position).getEqType());
                        mIntent.putExtra("dataBean", dataBean);
                        startActivity(mIntent);
                    }else {
                        EquipmentListBean.DataBean dataBean = new EquipmentListBean.DataBean();
                        dataBean.setMacAddr(mDataList.get(position).getEqMacAddr());
                        dataBean.setEqName(mDataList.get(position).getEqName());
                        dataBean.setEqType(mDataList.get(position).getEqType());
                        Intent intent = new Intent(GroupEqListActivity.this, ControlAirActivity.class);
                        intent.putExtra("dataBean",dataBean);

                        startActivity(intent);
                    }

                }
            }

            @Override
            public void onItemLong(View view, int position) {

            }
        });
    }

    /**
     * Dialog for a device whose bindFlag is 0. OK sends the typed password to reBind, and the
     * extra button opens a removal confirmation for the same row position.
     */
    private void showInputDialog(final int pos) {
        InputDialog.show(this, WordUtil.getString(R.string.dialog_rebind_device), WordUtil.getString(R.string.input_new_password),
                WordUtil.getString(R.string.ok), WordUtil.getString(R.string.cancel), WordUtil.getString(R.string.btn_remove_device))
                .setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                        // trim makes input such as "   " count as empty, so it only shows a toast
                        // and sends no request.
                        if (inputStr.trim().equals("")) {
                            ToastUtils.showToast(WordUtil.getString(R.string.a11));
                        } else {

                            reBind(pos, inputStr);
                        }
                        return false;
                    }
                })
                .setOnOtherButtonClickListener(new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                        createDialog(pos, WordUtil.getString(R.string.dialog_remove_device));
                        return false;
                    }
                })
                .show();
    }

    /**
     * Builds a drop-down menu under the settings icon. For group eqType "2", "3" or "4" only the
     * control entry is shown, otherwise only set-temp, and both go through the same branch of the
     * click handler.
     */
    private void showPopBottom() {
        final View mView = LayoutInflater.from(this).inflate(R.layout.layout_grouplist_popwin, null);
        TextView set_temp = mView.findViewById(R.id.set_temp);
        TextView control = mView.findViewById(R.id.control);

        if (eqType.equals("2") || eqType.equals("3") || eqType.equals("4")){
            set_temp.setVisibility(View.GONE);
        }else {
            control.setVisibility(View.GONE);
        }

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.set_temp || v.getId() == R.id.control) {
                    mPopWindow.dissmiss();
                    Intent intent;
                    // The screen is chosen again from eqType: "0" or "1" opens the heating group
                    // screen and any other value the air group screen. Each gets eqType, name, id,
                    // temp and the current macLists.
                    if (eqType.equals("0") || eqType.equals("1")){
                        intent = new Intent(GroupEqListActivity.this, ControlGroupListHeatingActivity.class);
                    }else {
                        intent = new Intent(GroupEqListActivity.this, ControlGroupListAirActivity.class);
                    }
                    intent.putExtra("eqType",eqType);
                    intent.putExtra("name", name);
                    intent.putExtra("id", id);
                    intent.putExtra("temp", temp);
                    intent.putStringArrayListExtra("eqList", macLists);
                    startActivity(intent);
                } else if (v.getId() == R.id.scheduled_tasks) {
                    mPopWindow.dissmiss();
                    SettingCommonBean bean = new SettingCommonBean();
                    bean.setGroupId(id);
                    bean.setCaName(name);
                    Intent intent = new Intent(GroupEqListActivity.this, ScheduledListActivity.class);
                    intent.putExtra("isGroup", "1");
                    intent.putExtra("dataBean", bean);
                    startActivity(intent);
                }
            }
        };
        mView.findViewById(R.id.set_temp).setOnClickListener(click);
        mView.findViewById(R.id.control).setOnClickListener(click);
        mView.findViewById(R.id.scheduled_tasks).setOnClickListener(click);
        // A new popup is built on every tap, and mPopWindow is reassigned so the click handler
        // dismisses the one being shown.
        mPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(mView)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .create();
        mPopWindow.showAsDropDown(wifi_eq_list_set_tmp, 0, 0);


    }

    /**
     * Confirmation dialog for removing the row at position. The negative button only dismisses it.
     */
    private void createDialog(final int position, String content) {
        Dialog.Builder builder = new Dialog.Builder(this);
        builder.setMessage(content);
        builder.setPositiveButtonTextColor(getResources().getColor(R.color.main_blue));
        builder.setNegativeButtonTextColor(getResources().getColor(R.color.gray_05));
        // Confirming does not close the dialog here. unbindEquipment closes it only when the
        // server answers 200, so on failure or another code it stays open.
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> unbindEquipment(position, dialog));
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Sends the user uuid, plus the row's stored MAC and device password, as JSON to the unbind
     * endpoint. The loading dialog shown first is dismissed in both callbacks. The position
     * captured when the dialog opened is used again in the callback to remove that row.
     */
    private void unbindEquipment(final int position, final DialogInterface dialog) {
        showLoadingDialog();
        BindCommonBean bean = new BindCommonBean();

        bean.setUuid(UserMsgUtils.getUuId(this));
        BindCommonBean.DataBean dataBean = new BindCommonBean.DataBean();
        dataBean.setEqPassword(mDataList.get(position).getEqPassword());
        dataBean.setMacAddr(mDataList.get(position).getEqMacAddr());
        bean.setData(dataBean);
        Logger.d("wiww-UnbindEquipment", Constant.API_BASE + Constant.unbind_equipment);
        OkHttpUtils.getInstancePost().url(Constant.API_BASE + Constant.unbind_equipment).tag(this)
                .jsonParams(JSON.toJSONString(bean)).enqueue(new GsonResponseHandler<GetEquipmentBean>() {

            @Override
            public void onSuccess(int statusCode, GetEquipmentBean response) {
                Logger.d("wiww", JSON.toJSONString(response, false));
                dismissLoadingDialog();

                // A null body counts as a load failure. A non-200 code shows the server message
                // and keeps both the row and the dialog.
                if (response == null) {
                    ToastUtils.showToast(getString(R.string.data_load_fail));
                } else {
                    if (response.getCode() == 200) {
                        ToastUtils.showToast(getString(R.string.yichu));
                        // Removes the row and its MAC locally instead of reloading the list, then
                        // broadcasts "reload" to other subscribers. This activity's own Event handler
                        // also receives it.
                        macLists.remove(mDataList.remove(position).getEqMacAddr());
                        mAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new MessageEvent("reload"));
                        dialog.dismiss();
                    } else {
                        ToastUtils.showToast(response.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                dismissLoadingDialog();
                Logger.d("wiww", responseString);
            }
        });

    }

    /**
     * Rebinds the row's MAC with the password the user typed, plus the user uuid, through the
     * rebind endpoint. On code 200 the row's bindFlag becomes 2, so a later tap on that row opens
     * a control screen instead of the dialog.
     */
    public void reBind(final int position, String eqPassword) {

        showLoadingDialog();
        BindCommonBean bean = new BindCommonBean();
        BindCommonBean.DataBean dataBean = new BindCommonBean.DataBean();
        bean.setUuid(UserMsgUtils.getUuId(this));
        dataBean.setMacAddr(mDataList.get(position).getEqMacAddr());
        dataBean.setEqPassword(eqPassword);
        bean.setData(dataBean);
        OkHttpUtils.getInstancePost().url(Constant.API_BASE + Constant.rebind_equipment).tag(this)
                .jsonParams(JSON.toJSONString(bean)).enqueue(new GsonResponseHandler<GetEquipmentBean>() {

            @Override
            public void onSuccess(int statusCode, GetEquipmentBean response) {
                Logger.d("wiww", JSON.toJSONString(response, false));
                dismissLoadingDialog();
                if (response == null) {
                    ToastUtils.showToast(getString(R.string.data_load_fail));
                } else {
                    if (response.getCode() == 200) {
                        mDataList.get(position).setBindFlag(2);
                    } else {
                        ToastUtils.showToast(response.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                dismissLoadingDialog();
                Logger.d("wiww", responseString);
            }
        });

    }

    /**
     * Fetches the group's devices with a GET carrying "id". On code 200 it replaces the rows,
     * appends their MACs, schedules the subscription and toggles the empty view. A non-200 code
     * shows the server message, and null or transport failure shows the load-failure toast.
     */
    public void baseRequestList(String id) {

        showLoadingDialog();
        Map<String, String> params = new ArrayMap<>();
        params.put("id", id);
        OkHttpUtils.getInstanceGet().url(Constant.API_BASE + Constant.category_eq_list).params(params).tag(this)
                .enqueue(new GsonResponseHandler<GroupListBean>() {

                    @Override
                    public void onSuccess(int statusCode, GroupListBean response) {

                        Logger.d("wiww-baseRequestList", JSON.toJSONString(response, false));
                        dismissLoadingDialog();
                        if (response == null) {
                            ToastUtils.showToast(getString(R.string.data_load_fail));
                        } else {
                            if (response.getCode() == 200) {
                                // Clearing and refilling the same list object keeps the adapter's
                                // reference valid.
                                mDataList.clear();
                                mDataList.addAll(response.getData());
                                mAdapter.notifyDataSetChanged();

                                // MACs are appended in row order. Since macLists starts empty and
                                // this method is called only from onCreate in this class, it
                                // mirrors mDataList after the load.
                                for (int i = 0; i < mDataList.size(); i++) {
                                    macLists.add(mDataList.get(i).getEqMacAddr());
                                }

                                // The Handler uses the calling thread's looper. The runnable fires
                                // 2000 ms later and sends whatever macLists holds at that moment.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendSocketMsg(macLists);
                                    }
                                },2000);

                                // The empty view shows only when the server returned no devices,
                                // for example a group with 0 rows.
                                if (mDataList.size() > 0) {
                                    messageChatEmptyRl.setVisibility(View.GONE);
                                } else {
                                    messageChatEmptyRl.setVisibility(View.VISIBLE);
                                }

                            } else {
                                ToastUtils.showToast(response.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {
                        dismissLoadingDialog();
                        ToastUtils.showToast(getString(R.string.data_load_fail));
                    }
                });

    }

    /**
     * Builds a type-1 socket message with the MAC list, os type "android" and the user uuid. It
     * serializes the message with fastjson and sends it through the app-wide TCP client. Row state
     * changes later only when type-180 messages reach Event.
     */
    public void sendSocketMsg( List<String> list) {

        SocketListBean listBean = new SocketListBean();
        listBean.setContent(list);
        listBean.setOsType("android");
        listBean.setType(1);
        listBean.setUuid(UserMsgUtils.getUuId(this));

        String msgString = JSON.toJSONString(listBean);
        EspTouchApp.mNettyTcpClient.sendMsgToServer(msgString);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: back finishes, the settings icon opens the menu, and the two
        // header buttons send on (1) or off (0) for the whole group.
        switch (v.getId()) {
            case R.id.activity_back_btn:
                finish();
                break;
            case R.id.wifi_eq_list_set_tmp:
                showPopBottom();
                break;
            case R.id.all_open_tv:
                allOnOff(1);
                break;
            case R.id.all_close_tv:
                allOnOff(0);
                break;

        }
    }

    /**
     * Group power command: type 16, the user uuid, and content holding onOff and every MAC in
     * macLists. An empty macLists still sends a message with an empty list. Nothing in the UI
     * changes here; rows reflect the result only through later type-180 pushes.
     */
    public void allOnOff( int onOff) {
        SocketAllOnOffBean bean = new SocketAllOnOffBean();
        bean.setType(16);
        bean.setUuid(UserMsgUtils.getUuId(this));
        SocketAllOnOffBean.ContentBean contentBean = new SocketAllOnOffBean.ContentBean();
        contentBean.setOnOff(onOff);
        contentBean.setList(macLists);
        bean.setContent(contentBean);
        String s = JSON.toJSONString(bean);
        EspTouchApp.mNettyTcpClient.sendMsgToServer(s);
    }
}
