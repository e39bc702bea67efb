/*
 * Home screen that hosts five device-list fragments switched by bottom tabs, an auto-looping image
 * banner and a list of device groups loaded from the server. The shared Netty TCP client reports
 * to this activity. Each JSON message with a "type" key plays a sound or vibration and is posted
 * on EventBus, and types "180" and "1" also go straight to every created fragment. Long-pressing a
 * group opens a four-item menu whose rename and delete calls fetch the group list again on
 * success. onCreate must bind the views in initView before initClick and setTabSelection use them,
 * and onResume later reads the fragmentAll that onCreate's first tab selection creates.
 */
package com.dorreren.creat.home.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chome.sdk.okhttpconfig.response.GsonResponseHandler;
import com.chome.sdk.okhttpconfig.util.GsonUtil;
import com.example.zhouwei.library.CustomPopWindow;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.InputDialog;
import com.quavebex.netty.client.NettyTcpClient;
import com.quavebex.netty.client.listener.NettyClientListener;
import com.dorreren.creat.home.R;
import com.dorreren.creat.home.adapter.CategoryListAdapter;
import com.dorreren.creat.home.app.EspTouchApp;
import com.dorreren.creat.home.base.BaseActivity;
import com.dorreren.creat.home.bean.BannerBean;
import com.dorreren.creat.home.bean.BaseResultBean;
import com.dorreren.creat.home.bean.CategoryListBean;
import com.dorreren.creat.home.bean.MessageEvent;
import com.dorreren.creat.home.bean.SettingCommonBean;
import com.dorreren.creat.home.bean.UpdateCategoryListBean;
import com.dorreren.creat.home.fragment.Fragment1;
import com.dorreren.creat.home.fragment.Fragment2_2;
import com.dorreren.creat.home.fragment.Fragment3;
import com.dorreren.creat.home.fragment.Fragment4;
import com.dorreren.creat.home.fragment.FragmentAll;
import com.dorreren.creat.home.interfaces.OnRecyclerItemClickListener;
import com.dorreren.creat.home.utils.Constant;
import com.dorreren.creat.home.utils.GroupUtil;
import com.dorreren.creat.home.utils.Logger;
import com.dorreren.creat.home.utils.OkHttpUtils;
import com.dorreren.creat.home.utils.SoundVibrateUtils;
import com.dorreren.creat.home.utils.SystemUtils;
import com.dorreren.creat.home.utils.ToastUtils;
import com.dorreren.creat.home.utils.UserMsgUtils;
import com.dorreren.creat.home.view.Dialog;
import com.dorreren.creat.home.view.SelectDialog;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener for the tab, setting and add views, and as the socket listener,
 * so one instance receives both UI taps and server pushes.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, NettyClientListener<String> {

    /**
     * This starting array is replaced in onCreate by one chosen from the SDK level. The add menu's
     * "new_add" entry asks for the same array again when fine location is missing.
     */
    protected String[] needPermissions = {Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Bound in initView. The five tab images are highlighted by setTabSelection and reset by
     * clearSelection, while settingImage and addImage only open screens or menus.
     */
    private ImageView firstImage, twoImage, threeImage, fourImage, allImage, settingImage, addImage;

    /**
     * Filled once in useBanner, after initView has bound it.
     */
    private Banner banner;

    /**
     * The five fragments start null and are created the first time their tab is selected. Every
     * other method that touches them checks for null first, except onResume's use of fragmentAll.
     */
    private Fragment1 fragment1;
    private Fragment2_2 fragment2_2;
    private Fragment3 fragment3;
    private Fragment4 fragment4;
    private FragmentAll fragmentAll;
    /**
     * Taken in onCreate before setTabSelection, which begins every tab transaction on it.
     */
    private FragmentManager fragmentManager;
    /**
     * Starts at 4, so onCreate's setTabSelection(tabIndex) opens the "all" tab and creates
     * fragmentAll before the first onResume runs. After that it holds the index of the last tab
     * shown.
     */
    private int tabIndex = 4;
    /**
     * Exactly one of these two is visible, and onResume picks which one from
     * GroupUtil.isShowGroup.
     */
    private FrameLayout groupLayout, noGroupLayout;

    public RecyclerView mRecyclerView;
    public CategoryListAdapter mAdapter;
    /**
     * Rows shown by mAdapter, which is built from this list in initView. categoryList refills it
     * in place with clear and addAll and then notifies the adapter. Click handlers read it by
     * adapter position.
     */
    public List<CategoryListBean.DataBean> mDataList = new ArrayList<>();
    /**
     * Rebuilt on every showPopBottom call. The menu listener dismisses the latest instance before
     * starting a screen.
     */
    private CustomPopWindow mPopWindow;

    /**
     * The order in which onCreate adds these labels is the order of the cases in
     * updateGroupDialog: 0 edit group, 1 rename, 2 scheduled tasks, 3 delete.
     */
    private List<String> editName = new ArrayList<>();

    /**
     * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 makes
     * the first press always show the toast.
     */
    private long exitTime = 0;

    /**
     * Pairs with the EventBus register call in onCreate, so the bus stops calling Event on a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        //同时也要取消注册
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The TCP client is a static field of the app class, shared by every screen. Setting this
        // activity as its listener routes incoming messages and status changes to
        // onMessageResponseClient and onClientStatusConnectChanged.
        EspTouchApp.mNettyTcpClient.connect();
        EspTouchApp.mNettyTcpClient.setListener(this);
        //进行注册
        EventBus.getDefault().register(this);
        fragmentManager = getSupportFragmentManager();
        // Labels for the long-press group menu, loaded from string resources in case order.
        editName.add(getString(R.string.edit_group));
        editName.add(getString(R.string.rename));
        editName.add(getString(R.string.scheduled_tasks));
        editName.add(getString(R.string.delete));
        // initView must come first: initClick attaches a listener to mAdapter, and setTabSelection
        // colours the tab images, both of which initView creates.
        initView();
        initClick();
        setTabSelection(tabIndex);

        // android 12及以上还需要蓝牙权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            needPermissions = new String[]{Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
            };
        } else {
            needPermissions = new String[]{Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_FINE_LOCATION,
            };
        }
        // Requests the array that the SDK branch above picked, so Android 12 and later also asks
        // for the two Bluetooth permissions.
        checkPermissions(needPermissions);

        DialogSettings.style = DialogSettings.STYLE.STYLE_KONGZUE; //设置对话框主题，统一对话框样式
        DialogSettings.init(); //初始化对话框设置

        new EspTouchApp().initSystemInfo(this);

        useBanner();

        String phone = UserMsgUtils.getPhone(mContext);
        //手机号未绑定时，提醒绑定
        if (phone.equals("")) {
            goToBind();
        }
    }

    /**
     * 跳转到绑定手机号页面
     */
    private void goToBind() {
        // Both buttons close the dialog. Only the positive one opens BindPhoneActivity first.
        Dialog.Builder builder = new Dialog.Builder(MainActivity.this);
        builder.setTitle(getString(R.string.is_bind_phone));
        builder.setMessage(getString(R.string.binded_phone_can));
        builder.setPositiveButtonTextColor(getResources().getColor(R.color.main_blue));
        builder.setNegativeButtonTextColor(getResources().getColor(R.color.main_blue));
        builder.setPositiveButton(getString(R.string.go_to_bind), (dialog, which) -> {
            goLogin();
            dialog.dismiss();
        });

        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * 打开登录页面
     */
    private void goLogin() {
        startActivity(new Intent(this, BindPhoneActivity.class));
    }

    /**
     * Shows the images from BannerBean.getTestData. The lifecycle observer ties the banner's
     * auto-play to this activity's lifecycle, and the circle indicator marks the current page.
     */
    public void useBanner() {

        // 圆角图片首页轮播图
        banner.setAdapter(new BannerImageAdapter<BannerBean>(BannerBean.getTestData()) {
            @Override
            public void onBindView(BannerImageHolder holder, BannerBean data, int position, int size) {
                // Glide loads each image resource into the holder's ImageView, cropping it to
                // corners with a radius of 30 pixels.
                Glide.with(holder.itemView)
                        .load(data.imageRes)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                        .into(holder.imageView);
            }
        }).addBannerLifecycleObserver(this) //添加生命周期观察者
                .setIndicator(new CircleIndicator(this));

        banner.setUserInputEnabled(false); // 设置是否允许用户手动滑动轮播图
        banner.setLoopTime(3000); // 设置轮播图循环时间
    }

    /**
     * 设置选中对应fragment页面
     *
     * @param index
     */
    private void setTabSelection(int index) {
        clearSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                firstImage.setBackgroundColor(ContextCompat.getColor(this, R.color.main_home_first_select));
                if (fragment1 == null) {
                    fragment1 = new Fragment1();
                    // The type string given to each fragment is not the tab index: tab 2 passes
                    // "4" and tab 3 passes "3", so keep these values when reordering tabs.
                    fragment1.setType("1");
                    transaction.add(R.id.activity_main_content, fragment1);
                } else {
                    transaction.show(fragment1);
                }
                tabIndex = 0;
                break;

            case 1:
                twoImage.setBackgroundColor(ContextCompat.getColor(this, R.color.main_home_two_select));
                if (fragment2_2 == null) {
                    fragment2_2 = new Fragment2_2();
                    fragment2_2.setType("2");
                    transaction.add(R.id.activity_main_content, fragment2_2);
                } else {
                    transaction.show(fragment2_2);
                }
                tabIndex = 1;
                break;

            case 2:
                threeImage.setBackgroundColor(ContextCompat.getColor(this, R.color.main_home_two_select));
                if (fragment3 == null) {
                    fragment3 = new Fragment3();
                    fragment3.setType("4");
                    transaction.add(R.id.activity_main_content, fragment3);
                } else {
                    transaction.show(fragment3);
                }
                tabIndex = 2;
                break;

            case 3:
                fourImage.setBackgroundColor(ContextCompat.getColor(this, R.color.main_home_two_select));
                if (fragment4 == null) {
                    fragment4 = new Fragment4();
                    fragment4.setType("3");
                    transaction.add(R.id.activity_main_content, fragment4);
                } else {
                    transaction.show(fragment4);
                }
                tabIndex = 3;
                break;

            case 4:
                // The "all" tab is marked by swapping its image resource rather than its colour,
                // and clearSelection swaps it back.
                allImage.setBackgroundResource(R.mipmap.bottom_all_select);
                if (fragmentAll == null) {
                    fragmentAll = new FragmentAll();
                    fragmentAll.setType("-1");
                    transaction.add(R.id.activity_main_content, fragmentAll);
                } else {
                    transaction.show(fragmentAll);
                }
                tabIndex = 4;
                break;

            default:
                break;
        }
        // Unlike commit, this does not throw if the activity's state has already been saved, but
        // the change can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 初始化tab选项
     */
    private void clearSelection() {
        firstImage.setBackgroundColor(ContextCompat.getColor(this, R.color.main_home_clean));
        twoImage.setBackgroundColor(ContextCompat.getColor(this, R.color.main_home_clean));
        threeImage.setBackgroundColor(ContextCompat.getColor(this, R.color.main_home_clean));
        fourImage.setBackgroundColor(ContextCompat.getColor(this, R.color.main_home_clean));
        allImage.setBackgroundResource(R.mipmap.bottom_all);
    }

    /**
     * 隐藏当前fragment切换下一个
     *
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Null checks are needed because fragments for tabs never opened do not exist yet.
        if (fragment1 != null) {
            transaction.hide(fragment1);
        }
        if (fragment2_2 != null) {
            transaction.hide(fragment2_2);
        }
        if (fragment3 != null) {
            transaction.hide(fragment3);
        }
        if (fragment4 != null) {
            transaction.hide(fragment4);
        }
        if (fragmentAll != null) {
            transaction.hide(fragmentAll);
        }
    }

    private void initClick() {
        // All seven views share onClick, which tells them apart by view id.
        firstImage.setOnClickListener(this);
        twoImage.setOnClickListener(this);
        threeImage.setOnClickListener(this);
        fourImage.setOnClickListener(this);
        allImage.setOnClickListener(this);
        settingImage.setOnClickListener(this);
        addImage.setOnClickListener(this);

        // Needs mAdapter, so initClick has to run after initView.
        mAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 点击进入该分组信息
                Intent intent = new Intent(MainActivity.this, GroupEqListActivity.class);
                // Every extra is sent as a String, with numbers converted by String.valueOf, so
                // GroupEqListActivity receives text only.
                intent.putExtra("id", String.valueOf(mDataList.get(position).getId()));
                intent.putExtra("eqType", String.valueOf(mDataList.get(position).getEqType()));
                intent.putExtra("name", String.valueOf(mDataList.get(position).getCategoryName()));
                intent.putExtra("temp", String.valueOf(mDataList.get(position).getSetTemp()));
                startActivity(intent);
            }

            @Override
            public void onItemLong(View view, int position) {
                // A row whose id is 0 only gets a toast. Any other id opens the edit menu.
                if (mDataList.get(position).getId() != 0) {
                    updateGroupDialog(position);
                } else {
                    ToastUtils.showToast(getString(R.string.group_update_name_no));
                }
            }
        });
    }

    /**
     * Shows the editName menu through showDialog. Each case reads mDataList again at the moment of
     * the tap, using the long-pressed position.
     */
    private void updateGroupDialog(int position) {
        // 选择列表
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {
                // The entry tapped (which) follows the order of editName. position still refers
                // to mDataList, which is read when the menu item is clicked.
                switch (which) {
                    case 0:
                        //跳转到设置分组页面
                        Intent intent = new Intent(MainActivity.this, SelectEqActivity.class);
                        // Sends the group id, name and equipment type to SelectEqActivity, with
                        // the id and type as text.
                        intent.putExtra("selectedGroupId", String.valueOf(mDataList.get(position).getId()));
                        intent.putExtra("name", mDataList.get(position).getCategoryName());
                        intent.putExtra("type", String.valueOf(mDataList.get(position).getEqType()));
                        startActivity(intent);
                        break;

                    case 1:
                        // Opens an input dialog pre-filled with the current name. Confirming sends
                        // the typed text and the group id to updateGroup, which turns the id back
                        // into an int.
                        InputDialog.show(MainActivity.this, MainActivity.this.getString(R.string.group_update_name), "", MainActivity.this.getString(R.string.ok), MainActivity.this.getString(R.string.cancel))
                                .setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                                        updateGroup(String.valueOf(mDataList.get(position).getId()), inputStr);
                                        return false;
                                    }
                                })
                                .setInputText(mDataList.get(position).getCategoryName())
                                .show();
                        break;

                    case 2:
                        // Scheduled tasks for a group: the bean carries the group id and name, and
                        // "isGroup" is set to "1".
                        SettingCommonBean dataBean = new SettingCommonBean();
                        dataBean.setGroupId(String.valueOf(mDataList.get(position).getId()));
                        dataBean.setCaName(mDataList.get(position).getCategoryName());
                        Intent intentTasks = new Intent(MainActivity.this, ScheduledListActivity.class);
                        intentTasks.putExtra("isGroup", "1");
                        intentTasks.putExtra("dataBean", dataBean);
                        startActivity(intentTasks);
                        break;

                    case 3:
                        // Nothing is deleted yet; delGroupDialog asks for confirmation before
                        // delGroup runs.
                        delGroupDialog(MainActivity.this.getString(R.string.group_delete), String.valueOf(mDataList.get(position).getId()));
                        break;
                }
            }
        }, this.editName);
    }

    /**
     * delGroup runs only from the positive button. Cancel just closes the dialog.
     */
    private void delGroupDialog(String tip, String id) {
        Dialog.Builder builder = new Dialog.Builder(MainActivity.this);
        builder.setMessage(tip);
        builder.setPositiveButtonTextColor(getResources().getColor(R.color.main_blue));
        builder.setNegativeButtonTextColor(getResources().getColor(R.color.gray_05));
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            delGroup(id);
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        firstImage = findViewById(R.id.activity_main_first_image);
        twoImage = findViewById(R.id.activity_main_two_image);
        threeImage = findViewById(R.id.activity_main_three_image);
        fourImage = findViewById(R.id.activity_main_four_image);
        allImage = findViewById(R.id.activity_main_all_image);
        settingImage = findViewById(R.id.setting);
        addImage = findViewById(R.id.add);
        banner = findViewById(R.id.banner);
        groupLayout = findViewById(R.id.group_layout);
        noGroupLayout = findViewById(R.id.no_group_layout);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        // The adapter is built from mDataList, which is why categoryList changes that list in
        // place instead of replacing it.
        mAdapter = new CategoryListAdapter(this, mDataList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_main_first_image://第一项
                setTabSelection(0);
                break;
            case R.id.activity_main_two_image://第二项
                setTabSelection(1);
                break;
            case R.id.activity_main_three_image://第三项
                setTabSelection(2);
                break;
            case R.id.activity_main_four_image://第四项
                setTabSelection(3);
                break;
            case R.id.activity_main_all_image://全部
                setTabSelection(4);
                break;

            case R.id.setting://设置页面
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                // 进入动画
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case R.id.add:
                // The toast is only a notice; the menu below opens whether or not the check
                // passes.
                if (!SystemUtils.isOPenGprs(this)) {
                    ToastUtils.showToast(getString(R.string.a44));
                }
                showPopBottom();
                break;
        }
    }

    /**
     * 弹出添加菜单
     */
    private void showPopBottom() {
        // 用于PopupWindow的View
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_mypopwin, null);

        TextView groupText = contentView.findViewById(R.id.add_group);
        if (GroupUtil.isShowGroup(this)) {
            groupText.setVisibility(View.VISIBLE);
        } else {
            groupText.setVisibility(View.GONE);
        }

        // 菜单项点击事件
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.new_add) {
                    // Without fine location this entry asks for permissions again and leaves the
                    // menu open. With it, the menu closes and AddEquipActivity opens with type 2.
                    if (lacksPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        checkPermissions(needPermissions);
                    } else {
                        mPopWindow.dissmiss();
                        Intent intent = new Intent(mContext, AddEquipActivity.class);
                        intent.putExtra("type", 2);
                        ((Activity) mContext).startActivityForResult(intent, 5);
                    }
                } else if (v.getId() == R.id.recovery_eq) {
                    mPopWindow.dissmiss();
                    Intent intent = new Intent(mContext, RecoveryEqListActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, 5);
                } else if (v.getId() == R.id.new_add_blue) {
                    mPopWindow.dissmiss();
                    Intent intent = new Intent(mContext, AddEquipBlueActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, 5);
                } else if (v.getId() == R.id.add_wifi) {
                    // This entry opens the same RecoveryEqListActivity as "recovery_eq".
                    mPopWindow.dissmiss();
                    Intent intent = new Intent(mContext, RecoveryEqListActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, 5);
                } else if (v.getId() == R.id.add_group) {
                    mPopWindow.dissmiss();
                    Intent intent = new Intent(mContext, AddGroupActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, 5);
                } else {
                    // Reached by the "peizhi" entry, the only registered id not tested above. It
                    // opens AddEquipActivity with type 1.
                    mPopWindow.dissmiss();
                    Intent intent = new Intent(mContext, AddEquipActivity.class);
                    intent.putExtra("type", 1);
                    ((Activity) mContext).startActivityForResult(intent, 5);
                }
            }
        };

        contentView.findViewById(R.id.recovery_eq).setOnClickListener(listener);
        contentView.findViewById(R.id.new_add).setOnClickListener(listener);
        contentView.findViewById(R.id.new_add_blue).setOnClickListener(listener);
        contentView.findViewById(R.id.peizhi).setOnClickListener(listener);
        contentView.findViewById(R.id.add_wifi).setOnClickListener(listener);
        // Attached even when the entry is hidden; a GONE view cannot be tapped.
        groupText.setOnClickListener(listener);

        //创建并显示popWindow
        mPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .create();
        // Anchors the menu directly under the add button, with no offset.
        mPopWindow.showAsDropDown(addImage, 0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the back key's down event and returns true, so the default back handling
        // never runs for it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two presses less than 2000 ms apart are needed to exit. With exitTime 0, a press at
            // 10000 ms gives a difference of 10000, so it shows the toast and stores 10000. A
            // press at 11500 ms gives 1500, so the app exits. A gap of exactly 2000 ms also exits.
            if ((System.currentTimeMillis() - exitTime) > 2000) {//2秒内再次点击返回键才退出app
                ToastUtils.showToast(getString(R.string.exit));
                exitTime = System.currentTimeMillis();
            } else {
                //断开连接
                if (EspTouchApp.mNettyTcpClient.getConnectStatus())
                    EspTouchApp.mNettyTcpClient.disconnect();
                finish();
                // After finish, System.exit(0) ends the whole process.
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void Event(MessageEvent event) {
        String type = event.getMessage();
        if (type.equals("reload")) {
            if (fragment1 != null) {
                fragment1.baseRequestList();
            }
            if (fragment2_2 != null) {
                fragment2_2.baseRequestList();
            }
            if (fragment3 != null) {
                fragment3.baseRequestList();
            }
            if (fragment4 != null) {
                fragment4.baseRequestList();
            }
            if (fragmentAll != null) {
                fragmentAll.baseRequestList();
            }
        }
    }

    /**
     * 检查是否为标准json字符串
     *
     * @param jsonInString
     * @return
     */
    public JSONObject isJSONValid(String jsonInString) {
        try {
            return JSONObject.parseObject(jsonInString);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Hands the raw socket message to each fragment that exists; fragments never created get
     * nothing.
     */
    public void reloadFrameData(String resp) {
        // 刷新数据
        if (fragment1 != null) {
            fragment1.baseRefreshList(resp);
        }
        if (fragment2_2 != null) {
            fragment2_2.baseRefreshList(resp);
        }
        if (fragment3 != null) {
            fragment3.baseRefreshList(resp);
        }
        if (fragment4 != null) {
            fragment4.baseRefreshList(resp);
        }
        if (fragmentAll != null) {
            fragmentAll.baseRefreshList(resp);
        }
    }

    @Override
    public void onMessageResponseClient(String msg, int index) {
        Logger.LongE("socket-MainResponse:", msg);
        JSONObject jsonObject = isJSONValid(msg);
        if (jsonObject != null && jsonObject.containsKey("type")) {
            String type = jsonObject.get("type").toString();

            // 播放对应声音，和震动
            SoundVibrateUtils.playSoundVibrate(this, Integer.valueOf(type));

            // All three branches post the same event. Only types "180" and "1" also push the
            // message straight into the fragments.
            if (type.equals("180")) {
                //刷新数据
                reloadFrameData(msg);
                //列表更新
                EventBus.getDefault().post(new MessageEvent(type, msg));
            } else if (type.equals("1")) {
                //刷新数据
                reloadFrameData(msg);
                //状态更新
                EventBus.getDefault().post(new MessageEvent(type, msg));
            } else {
                EventBus.getDefault().post(new MessageEvent(type, msg));
            }
        }
    }

    @Override
    public void onClientStatusConnectChanged(int statusCode, int index) {
        // A new connection asks again for the devices' status, so pushes reach the lists.
        if (statusCode == NettyTcpClient.STATUS_CONNECT_SUCCESS) {
            // Any other status code is ignored here.
            EventBus.getDefault().post(new MessageEvent("reload"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 显示分组
        if (GroupUtil.isShowGroup(this)) {
            categoryList();
            groupLayout.setVisibility(View.VISIBLE);
            noGroupLayout.setVisibility(View.GONE);
            // 所有设备
            setTabSelection(4);
            //刷新列表
            if (fragmentAll != null) {
                fragmentAll.baseRequestList();
                fragmentAll.getAllEqTv().setVisibility(View.VISIBLE);
            }
        } else {
            // 隐藏分组
            groupLayout.setVisibility(View.GONE);
            noGroupLayout.setVisibility(View.VISIBLE);
            fragmentAll.getAllEqTv().setVisibility(View.GONE);
        }
    }

    /**
     * 获取分组列表
     */
    public void categoryList() {
        // The rows stay until the new list comes, so a tap meanwhile still finds its group.
        OkHttpUtils.getInstanceGet().url(Constant.API_BASE + Constant.category_list).tag(this).enqueue(new GsonResponseHandler<CategoryListBean>() {

            @Override
            public void onSuccess(int statusCode, CategoryListBean response) {
                Logger.d("wiww-categoryList", JSON.toJSONString(response, false));
                if (response == null) {
                    ToastUtils.showToast(getString(R.string.data_load_fail));
                    return;
                }
                if (response.getCode() == 200) {
                    // 成功
                    mDataList.clear();
                    mDataList.addAll(response.getData());
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToast(response.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                Logger.d("wiww", errorMsg);
            }
        });
    }

    /**
     * 更新分组信息
     */
    public void updateGroup(String id, String name) {
        showLoadingDialog();
        UpdateCategoryListBean updateCategoryListBean = new UpdateCategoryListBean();
        updateCategoryListBean.setUuid(UserMsgUtils.getUuId(this));
        UpdateCategoryListBean.DataBean dataBean = new UpdateCategoryListBean.DataBean();
        dataBean.setId(Integer.parseInt(id));
        dataBean.setCategoryName(name);
        updateCategoryListBean.setData(dataBean);
        OkHttpUtils.getInstancePost().url(Constant.API_BASE + Constant.category_update)
                .jsonParams(GsonUtil.toJson(updateCategoryListBean, false)).tag(this)
                .enqueue(new GsonResponseHandler<BaseResultBean>() {

                    @Override
                    public void onSuccess(int statusCode, BaseResultBean response) {
                        dismissLoadingDialog();
                        if (response == null) {
                            ToastUtils.showToast(getString(R.string.data_load_fail));
                            return;
                        }
                        if (response.getCode() == 200) {
                            ToastUtils.showToast(getString(R.string.toast_modify_success));
                            // 重新更新列表
                            categoryList();
                        } else {
                            ToastUtils.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        dismissLoadingDialog();
                        Logger.d("wiww", errorMsg);
                    }
                });
    }

    /**
     * 删除分组
     */
    public void delGroup(String id) {
        showLoadingDialog();
        // The id goes into the query string as is; it is numeric text from a group's getId. Of the
        // reply, only code and message are read.
        OkHttpUtils.getInstanceGet().url(Constant.API_BASE + Constant.category_delete + "?id=" + id).tag(this)
                .enqueue(new GsonResponseHandler<CategoryListBean>() {

                    @Override
                    public void onSuccess(int statusCode, CategoryListBean response) {
                        Logger.d("wiww-categoryList", JSON.toJSONString(response, false));
                        dismissLoadingDialog();
                        if (response == null) {
                            ToastUtils.showToast(getString(R.string.data_load_fail));
                            return;
                        }
                        // On success the list is fetched again instead of removing the row
                        // locally, so the rows follow the server.
                        if (response.getCode() == 200) {
                            // 成功
                            ToastUtils.showToast(getString(R.string.yichu));
                            categoryList();
                        } else {
                            ToastUtils.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        dismissLoadingDialog();
                        Logger.d("wiww", errorMsg);
                    }
                });
    }
}
