/*
 * Holds process-wide state that is set up when the application starts. It applies the saved
 * language, builds the HTTP base address from string resources and creates the socket client for
 * the same host. It turns Wi-Fi state and location provider broadcasts into a LiveData of action
 * names, which screens observe for as long as their lifecycle lasts. On request, it gathers phone
 * and app details into the shared systemInfo map.
 */
package com.dorreren.creat.home.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.dorreren.creat.home.R;
import com.dorreren.creat.home.utils.Constant;
import com.dorreren.creat.home.utils.LanguageUtil;
import com.dorreren.creat.home.utils.SystemUtils;
import com.quavebex.netty.client.NettyTcpClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class EspTouchApp extends Application {

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static EspTouchApp instance;

    /** 长连接: the socket to the server, connected by the home screen. */
    public static NettyTcpClient mNettyTcpClient;

    /** What initSystemInfo gathered about the phone and the app, label to value. */
    public static final Map<String, String> systemInfo = new LinkedHashMap<>();

    private final MutableLiveData<String> mBroadcastData = new MutableLiveData<>();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action name is kept. A receiver registered without a handler runs on the
            // main thread, where setValue must be called.
            mBroadcastData.setValue(intent.getAction());
        }
    };

    public static EspTouchApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LanguageUtil.applyToApp(this);
        // 服务器地址来自设置
        String host = getString(R.string.server_host);
        // Scheme, host, port and a trailing slash, so endpoint names such as update_equipment are
        // appended directly.
        Constant.API_BASE = "http://" + host + ":" + getString(R.string.server_http_port) + "/";
        // Any earlier client is disconnected before it is replaced, so the static field holds a
        // single client.
        if (mNettyTcpClient != null) {
            mNettyTcpClient.disconnect();
        }
        mNettyTcpClient = new NettyTcpClient(host, Integer.parseInt(getString(R.string.server_socket_port)), 0);

        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        // Registered on the application itself, so broadcasts are received for as long as the
        // process runs.
        registerReceiver(mReceiver, filter);
    }

    /** Wi-Fi and location changes, for as long as the owner lives. */
    public void observeBroadcast(LifecycleOwner owner, Observer<String> observer) {
        // LiveData delivers its latest value to an observer once the observer becomes active, and
        // stops delivering when the owner is destroyed.
        mBroadcastData.observe(owner, observer);
    }

    /** 收集手机和应用信息 */
    public void initSystemInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Cleared first, so calling it again, for example after a language change, replaces the
        // labels instead of adding a second set of entries.
        systemInfo.clear();
        systemInfo.put(context.getString(R.string.info_brand), Build.BRAND);
        systemInfo.put(context.getString(R.string.info_model), Build.MODEL);
        systemInfo.put(context.getString(R.string.info_android), Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        systemInfo.put(context.getString(R.string.info_screen), metrics.widthPixels + " x " + metrics.heightPixels);
        systemInfo.put(context.getString(R.string.info_app_version), SystemUtils.getVersionName(context));
        systemInfo.put(context.getString(R.string.info_package), context.getPackageName());
    }
}
