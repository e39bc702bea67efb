/*
 * Finds BLE devices whose names start with a fixed prefix and configures each one with the phone's
 * Wi-Fi. It also registers each configured device with a server. A 4 s scan fills a map keyed by
 * address, and then a single worker thread connects to each device in turn through BluFi. Once
 * connected, it sends the SSID and password typed on screen. Each device that reports a successful
 * status has its name, minus the prefix, posted to a bind endpoint, and incomplete binds are
 * retried after 3 s on a Handler. The scan map and the AtomicInteger success count are shared
 * between the UI, worker and BLE callback threads.
 */
package com.dorreren.creat.home.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.location.LocationManagerCompat;

import blufi.espressif.BlufiCallback;
import blufi.espressif.BlufiClient;
import blufi.espressif.params.BlufiConfigureParams;
import blufi.espressif.params.BlufiParameter;
import blufi.espressif.response.BlufiScanResult;
import blufi.espressif.response.BlufiStatusResponse;
import blufi.espressif.response.BlufiVersionResponse;

import com.alibaba.fastjson.JSON;
import com.chome.sdk.okhttpconfig.response.GsonResponseHandler;
import com.chome.sdk.okhttpconfig.util.GsonUtil;
import com.dorreren.creat.home.R;
import com.dorreren.creat.home.app.BlufiLog;
import com.dorreren.creat.home.app.EspTouchApp;
import com.dorreren.creat.home.base.BaseActivity;
import com.dorreren.creat.home.bean.FirstAddEquipBean;
import com.dorreren.creat.home.bean.FirstAddEquipResultBean;
import com.dorreren.creat.home.bean.MessageEvent;
import com.dorreren.creat.home.model.EspTouchViewModel;
import com.dorreren.creat.home.utils.Constant;
import com.dorreren.creat.home.utils.Logger;
import com.dorreren.creat.home.utils.OkHttpUtils;
import com.dorreren.creat.home.utils.ToastUtils;
import com.dorreren.creat.home.utils.UserMsgUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

/**
 * 一键配网流程：1.扫描，获取到TOMSEN开头的所有设备，2.逐台连接蓝牙 3.连接wifi配网 4.配网成功后，通过设备绑定接口，回显绑定结果
 */
public class AddEquipBlueActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the location permission, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 0x01;
    /**
     * Scan window in ms. The worker checks it once a second, so connecting normally starts at the
     * fifth tick, the first one past 4000 ms.
     */
    private static final long TIMEOUT_SCAN = 4000L;

    /**
     * Only index 0 is read by checkInfo, so configuration always uses station mode.
     */
    private static final int[] OP_MODE_VALUES = new int[]{BlufiParameter.OP_MODE_STA, BlufiParameter.OP_MODE_SOFTAP, BlufiParameter.OP_MODE_STASOFTAP};
    private CheckBox mCheckboxPwd;
    private RelativeLayout backTv;
    private TextView successIndex;
    private Button mTvReplaceWifi;
    /**
     * Single thread, so the scan polling loop and the connect loop after it run one after the
     * other on the same worker.
     */
    private ExecutorService mThreadPool;
    private EspTouchViewModel mViewModel;
    /**
     * Keyed by device address, so repeat advertisements of one device replace its entry. Its size
     * is the number of distinct devices found in this round.
     */
    private Map<String, ScanResult> mDeviceMap;
    /**
     * RSSI-sorted snapshot of the map, modified only on the UI thread.
     */
    private List<ScanResult> mBleList;
    private ScanCallback mScanCallback;
    /**
     * Name prefix checked in onLeScan. While it is empty or null every device name is accepted.
     */
    private String mBlufiFilter;
    /**
     * Written on the UI thread in scan() and read by the worker's timeout check, hence volatile.
     */
    private volatile long mScanStartTime;
    /**
     * The worker task, cancelled with interrupt by stopScan.
     */
    private Future<Boolean> mUpdateFuture;
    /**
     * Counts bind responses, successes and failures alike, over every bindEquip call on this
     * screen and is never reset. Responses 1 to 3 may schedule a retry; from the fourth on, the
     * result is only shown.
     */
    private int bindIndex = 0;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there.
     */
    private Handler bindHandler = new Handler();
    private Handler timeOutHandler = new Handler();
    private Runnable reBindRunnable;
    private Runnable timeOutRunnable;
    /**
     * MACs sent by the next retry. It is rebuilt from each reply before reBindRunnable is posted.
     */
    private List<String> reBindMacList = new ArrayList<>();
    /**
     * Longest time the loading dialog stays up after a scan tap. It is dismissed sooner on errors
     * or when every found device is configured.
     */
    private static final long TIMEOUT = 60 * 1000L;
    private static final String LOG_TAG = "wiww-------:";
    private final BlufiLog mLog = new BlufiLog(getClass());

    /**
     * stopScan cancels the scan task with an interrupt, and shutdownNow then interrupts anything
     * still queued or running. A pending bind retry or dialog timeout is dropped with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopScan();
        mThreadPool.shutdownNow();
        bindHandler.removeCallbacks(reBindRunnable);
        timeOutHandler.removeCallbacks(timeOutRunnable);
    }

    /**
     * The scanner is null while Bluetooth is off, so stopping the scan is skipped then.
     * cancel(true) interrupts the worker: during polling this ends the loop, and during the 3 s
     * pause between connections the InterruptedException leaves the task, so the remaining devices
     * are not connected.
     */
    private void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }

        Future<Boolean> future = mUpdateFuture;
        if (future != null) {
            future.cancel(true);
        }

        mLog.d("Stop scan ble");
    }

    /**
     * Runs on the UI thread from the scan button. Each early return also dismisses the dialog
     * shown by onClick, since otherwise it would stay up until the 60 s timeout.
     */
    private void scan() {
        Logger.d(LOG_TAG,"开始扫描蓝牙mac地址");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (!adapter.isEnabled() || scanner == null) {
            dismissLoadingDialog();
            Toast.makeText(this, R.string.main_bt_disable_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // From API 23 the scan is refused while system location is off, whatever the permission
        // state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean locationEnable = locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
            if (!locationEnable) {
                dismissLoadingDialog();
                Toast.makeText(this, R.string.main_location_disable_msg, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        //扫描之前先清空mac缓存数组，再重新扫描搜索设备
        successMacList.clear();
        // Clearing the map makes its size count this round only, which the progress text and
        // dialog check compare with wifiSuccessIndex.
        mDeviceMap.clear();
        mBleList.clear();
        //蓝牙name前缀
        mBlufiFilter = "DORREREN";
        mScanStartTime = SystemClock.elapsedRealtime();
        // Low-latency mode, to catch as many advertisements as possible within the short 4 s
        // window.
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // No filter list is given, so every advertisement reaches the callback; the name prefix is
        // checked in onLeScan.
        scanner.startScan(null, settings, mScanCallback);
        //扫描超时后，逐台开始Blue连接，然后stopBlueScan
        mUpdateFuture = mThreadPool.submit(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }

                // Example: with the scan started at T, the checks come at about T+1000, +2000,
                // +3000, +4000 and +5000 ms. The first elapsed time above 4000 is normally the
                // last one.
                if (SystemClock.elapsedRealtime() - mScanStartTime > TIMEOUT_SCAN) {
                    Logger.d(LOG_TAG, "扫描结束，mac地址数组:" + mDeviceMap.size() + ":----" + printMap(mDeviceMap));
                    if (mDeviceMap.size() == 0) {
                        dismissLoadingDialog();
                        ToastUtils.showToast("暂未发现设备，请重新扫描");
                    }
                    // Reset before any device of this round can report success, so the progress
                    // count starts from zero.
                    wifiSuccessIndex.set(0);
                    for (Map.Entry<String, ScanResult> device : mDeviceMap.entrySet()) {
                        Logger.d(LOG_TAG, "开始连蓝牙，mac地址:" + device.getKey());
                        ScanResult deviceResult = device.getValue();
                        // Each connection waits 3 s first. With three devices, the last connect
                        // starts about 9 s after the scan window closes.
                        Thread.sleep(3000);
                        connectBlue(deviceResult.getDevice());
                    }
                    break;
                }

                // While scanning, the sorted list is refreshed once a second.
                onIntervalScanUpdate(false);
            }

            // Reached after the break or after an interrupt; the scan is stopped from the worker
            // too.
            BluetoothLeScanner scanner1 = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            if (scanner1 != null) {
                scanner1.stopScan(mScanCallback);
            }

            // One last snapshot after the scan stops.
            onIntervalScanUpdate(true);
            mLog.d("Scan ble thread is interrupted");
            return true;
        });
    }

    /**
     * Copies the map values on the calling thread and sorts them strongest first, so an RSSI of
     * -40 comes before -70. Only the swap into mBleList is posted to the UI thread, which keeps
     * all changes to that list there.
     */
    private void onIntervalScanUpdate(boolean finished) {
        List<ScanResult> devices = new ArrayList<>(mDeviceMap.values());
        Collections.sort(devices, (dev1, dev2) -> Integer.compare(dev2.getRssi(), dev1.getRssi()));
        runOnUiThread(() -> {
            mBleList.clear();
            mBleList.addAll(devices);
        });
    }

    /**
     * Each device gets its own client and callbacks. The device name captured here is what gets
     * bound later. A GATT write that takes longer than 5000 ms ends in onError with the
     * write-timeout code.
     */
    private void connectBlue(final BluetoothDevice device) {
        BlufiClient blufiClient = new BlufiClient(getApplicationContext(), device);
        //监听蓝牙连接状态
        blufiClient.setGattCallback(new GattCallback(blufiClient));
        //连接成功后，下发wifi配网参数
        blufiClient.setBlufiCallback(new BlufiCallbackMain(device.getName(), blufiClient));
        blufiClient.setGattWriteTimeout(5000);
        blufiClient.connect();
    }

    /**
     * Called from onGattPrepared on a BluFi callback thread. Null params means the SSID was empty
     * or the 5 GHz dialog took over sending.
     */
    private void connectWifi(BlufiClient blufiClient, String name) {
        Logger.d(LOG_TAG, "开始连接wifi配网" + name);
        BlufiConfigureParams params = checkInfo(blufiClient);
        if (params == null) {
            mLog.w("Generate configure params null");
            return;
        }
        blufiClient.configure(params);
    }

    @Nullable
    private BlufiConfigureParams checkInfo(BlufiClient blufiClient) {
        BlufiConfigureParams params = new BlufiConfigureParams();

        // The mode is always OP_MODE_STA, so the result is whatever checkSta decides: params when
        // it returns true, null otherwise.
        int opMode = OP_MODE_VALUES[0];
        params.setOpMode(opMode);
        if (opMode == BlufiParameter.OP_MODE_NULL) {
            return params;
        }
        switch (opMode) {
            case BlufiParameter.OP_MODE_STA:
                if (checkSta(params, blufiClient)) {
                    return params;
                }
                return null;
        }

        return null;
    }

    /**
     * Returns true only when params may be sent now. An empty SSID shows a toast and sends
     * nothing. An empty password is set as it is. The SSID bytes use the platform default charset,
     * which is UTF-8 on Android.
     */
    private boolean checkSta(BlufiConfigureParams params, BlufiClient blufiClient) {
        String ssid = mViewModel.apSsidTV.getText().toString();
        if (TextUtils.isEmpty(ssid)) {
            ToastUtils.showToast(getString(R.string.configure_station_ssid_error));
            return false;
        }
        params.setStaSSIDBytes(ssid.getBytes());
        String password = mViewModel.apPasswordEdit.getText().toString();
        params.setStaPassword(password);

        // check() describes the phone's current Wi-Fi. On 5 GHz, sending is deferred to the
        // dialog's continue button, and returning false stops connectWifi from sending the same
        // params twice.
        StateResult check = check();
        if (!check.is5G) {
            return true;
        }

        // Called on the BluFi callback thread; the dialog is shown on the UI thread.
        runOnUiThread(() -> new AlertDialog.Builder(this)
                        .setTitle(R.string.network_message)
                        .setMessage(R.string.configure_station_wifi_5g_dialog_message)
                        .setPositiveButton(R.string.configure_station_wifi_5g_dialog_continue,
                                (dialog, which) -> blufiClient.configure(params))
                        .setNegativeButton(R.string.configure_station_wifi_5g_dialog_cancel, null)
                        .show());

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the executor and collections before any scan can start. It binds views into the
        // view model and asks for location permission; a grant leads to the first onWifiChanged.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_blue);
        mThreadPool = Executors.newSingleThreadExecutor();

        mBleList = new LinkedList<>();
        // Scan results still arrive on the main thread while the worker walks the map to connect.
        mDeviceMap = new ConcurrentHashMap<>();
        mScanCallback = new ScanCallback();

        // Holds the bound views and the computed Wi-Fi state; invalidateAll pushes that state to
        // the views.
        mViewModel = new EspTouchViewModel();

        mViewModel.apSsidTV =findViewById(R.id.mTvWifiName);

        mViewModel.apBssidTV = findViewById(R.id.apBssidText);
        mViewModel.apPasswordEdit = findViewById(R.id.mEditPwd);
        mViewModel.deviceCountEdit = findViewById(R.id.mEditNum);
        mViewModel.packageModeGroup = findViewById(R.id.packageModeGroup);
        mViewModel.messageView = findViewById(R.id.autoTextView);
        mViewModel.confirmBtn = findViewById(R.id.mBtnScan);
        backTv = findViewById(R.id.activity_back_btn);
        mCheckboxPwd = findViewById(R.id.mCheckboxPwd);
        // Checked hides the password and unchecked shows it. The cursor is moved back to the end
        // after each switch.
        mCheckboxPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)//选择隐藏密码
                {
                    mViewModel.apPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
                    mViewModel.apPasswordEdit.setSelection(mViewModel.apPasswordEdit.getText().length());//设置光标在最后

                }
                else//选择 显示密码
                {
                    mViewModel.apPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
                    mViewModel.apPasswordEdit.setSelection(mViewModel.apPasswordEdit.getText().length());//设置光标在最后

                }
            }
        });
        mViewModel.confirmBtn.setOnClickListener(this);
        mTvReplaceWifi = findViewById(R.id.mTvReplaceWifi);
        successIndex = findViewById(R.id.blueScanInfoTextview);
        backTv.setOnClickListener(this);
        mTvReplaceWifi.setOnClickListener(this);
        // Below API 23 no request is made, and the Wi-Fi state is first computed when a broadcast
        // arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
            };
            requestPermissions(permissions, REQUEST_PERMISSION);
        }

        // Every Wi-Fi broadcast recomputes the SSID, 5 GHz flag, message and button state.
        EspTouchApp.getInstance().observeBroadcast(this, broadcast -> onWifiChanged());
        // Posted 3 s after an incomplete bind. It shows the response count and sends whatever
        // reBindMacList holds when it runs.
        reBindRunnable = new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(getString(R.string.rebind_time) + bindIndex);
                bindEquip(reBindMacList);
            }
        };
        // Only dismisses the dialog; scanning, connections and binds that are still running
        // continue.
        timeOutRunnable = new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        };
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mTvReplaceWifi:{
                // Opens the system Wi-Fi settings; any change comes back through the broadcast
                // observer.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
                break;
            case R.id.mBtnScan:
                //开始蓝牙扫描，扫描结束后逐台连接蓝牙配网，配网成功后调用绑定设备接口
                showLoadingDialog();
                timeOutHandler.postDelayed(timeOutRunnable,TIMEOUT);
                scan();
                break;
            case R.id.activity_back_btn:
                finish();
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION:
                // Only one permission is requested, so index 0 is fine location. An interrupted
                // request delivers no results and counts as refused.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onWifiChanged();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.warning)
                            .setMessage(R.string.esptouch1_location_permission_message)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok,
                                    (dialog, which) -> {
                                        finish();
                                    })
                            .show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Stops at the first failing stage: permission, then location, then Wi-Fi. Each stage builds a
     * new StateResult, so the flags already known are copied onto the later object. Example:
     * permission granted and location not required returns checkWifi's result with
     * permissionGranted true and locationRequirement false.
     */
    private StateResult check() {
        // Check permission
        StateResult result = checkPermission();
        if (!result.permissionGranted) {
            return result;
        }

        // Check location enable
        result = checkLocation();
        result.permissionGranted = true;
        if (result.locationRequirement) {
            return result;
        }

        // Check wifi connection
        result = checkWifi();
        result.permissionGranted = true;
        result.locationRequirement = false;
        return result;
    }

    /**
     * Copies the check result into the view model. The confirm button is enabled only while Wi-Fi
     * is connected, and the message is replaced by a 5 GHz notice or the normal network-type text.
     * Without a connection only a toast is shown.
     */
    private void onWifiChanged() {
        StateResult result = check();
        mViewModel.message = result.message;
        mViewModel.ssid = result.ssid;
        mViewModel.ssidBytes = result.ssidBytes;
        mViewModel.bssid = result.bssid;
        mViewModel.confirmEnable = false;

        if (result.wifiConnected) {
            mViewModel.confirmEnable = true;
            if (result.is5G) {
                mViewModel.message = getString(R.string.wifi_5g_message);
            } else {
                mViewModel.message = getString(R.string.tv_wifi_type);
            }
        } else {
            ToastUtils.showToast(getString(R.string.esptouch1_configure_wifi_change_message));
        }

        mViewModel.invalidateAll();
    }

    /**
     * Batch results arrive only when a report delay is set; each one is handled like a single
     * result.
     */
    private class ScanCallback extends android.bluetooth.le.ScanCallback {

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onLeScan(result);
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onLeScan(result);
        }

        /**
         * With the prefix set, a device with no name or a name without the prefix is dropped.
         * Putting by address overwrites an earlier result, so map size equals distinct devices.
         */
        private void onLeScan(ScanResult result) {
            String name = result.getDevice().getName();
            if (!TextUtils.isEmpty(mBlufiFilter) && (name == null || !name.startsWith(mBlufiFilter))) {
                return;
            }
            mDeviceMap.put(result.getDevice().getAddress(), result);

        }
    }

    /**
     * Holds the device's client so a failed MTU request can lower its packet size.
     */
    private class GattCallback extends BluetoothGattCallback {
        BlufiClient mBlufiClient;

        public GattCallback(BlufiClient blufiClient) {
            this.mBlufiClient = blufiClient;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String devAddr = gatt.getDevice().getAddress();
            mLog.d(String.format(Locale.ENGLISH, "onConnectionStateChange addr=%s, status=%d, newState=%d", devAddr, status, newState));
            // On success, a disconnect closes the GATT handle. Any other status also closes it and
            // updates the progress text.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:

                        Logger.d(LOG_TAG, "连接蓝牙成功，MAC地址:" + devAddr);
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        gatt.close();
                        break;
                }
            } else {
                gatt.close();
                Logger.d(LOG_TAG, "连接蓝牙断开；MAC: " + devAddr + "--状态：" + status);
                // This runs on the GATT callback thread; the text is set on the UI thread.
                runOnUiThread(() -> {
                    successIndex.setText("已发现"+mDeviceMap.size()+"台设备，已配网"+wifiSuccessIndex.get()+"台设备");
                    // Example: 3 found and 3 configured dismisses the dialog. The count rises in
                    // onDeviceStatusResponse.
                    if (mDeviceMap.size()==wifiSuccessIndex.get()){
                        dismissLoadingDialog();
                    }
                });
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Logger.d(LOG_TAG, String.format(Locale.ENGLISH, "onMtuChanged status=%d, mtu=%d", status, mtu));
            // When the MTU request fails, packets drop to 20 bytes, the payload of BLE's default
            // 23-byte MTU.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            mBlufiClient.setPostPackageLengthLimit(20);
        }
    }

    /**
     * One instance per device. name starts as the advertised name and becomes the bound MAC.
     */
    private class BlufiCallbackMain extends BlufiCallback {
        private String name;
        private BlufiClient mBlufiClient;

        public BlufiCallbackMain(String name, BlufiClient blufiClient) {
            this.name = name;
            this.mBlufiClient = blufiClient;
        }

        /**
         * A missing service or characteristic ends in disconnect, which onConnectionStateChange
         * then closes. Otherwise it asks for a 512-byte MTU and blocks this callback thread 2 s
         * before sending. The MTU reply, handled in onMtuChanged, can come in during that pause.
         */
        @Override
        public void onGattPrepared(BlufiClient client, BluetoothGatt gatt, BluetoothGattService service,
                                   BluetoothGattCharacteristic writeChar, BluetoothGattCharacteristic notifyChar) {
            if (service == null) {
                Logger.d(LOG_TAG, "Discover service failed");
                gatt.disconnect();
                return;
            }
            if (writeChar == null) {
                Logger.d(LOG_TAG, "Get write characteristic failed");
                gatt.disconnect();
                return;
            }
            if (notifyChar == null) {
                Logger.d(LOG_TAG, "Get notification characteristic failed");
                gatt.disconnect();
                return;
            }

            int mtu = 512;
            Logger.d(LOG_TAG, "Request MTU " + mtu);
            boolean requestMtu = gatt.requestMtu(mtu);
            if (!requestMtu) {
                Logger.d(LOG_TAG, "Request mtu failed");
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            connectWifi(mBlufiClient, name);
        }

        @Override
        public void onNegotiateSecurityResult(BlufiClient client, int status) {
            if (status == STATUS_SUCCESS) {
                Logger.d(LOG_TAG, "Negotiate security complete");
            } else {
                Logger.d(LOG_TAG, "Negotiate security failed， code=" + status);
            }
        }

        @Override
        public void onPostConfigureParams(BlufiClient client, int status) {
            if (status == STATUS_SUCCESS) {
                Logger.d(LOG_TAG, "Post configure params success");
            } else {
                Logger.d(LOG_TAG, "Post configure params failed");
            }
        }

        /**
         * Each successful status raises the shared count once and binds just this device. Calling
         * replace again on the already-stripped name leaves it as it is.
         */
        @Override
        public void onDeviceStatusResponse(BlufiClient client, int status, BlufiStatusResponse response) {
            if (status == STATUS_SUCCESS) {
                wifiSuccessIndex.incrementAndGet();
                Logger.d(LOG_TAG, String.format("Receive device status response:\n%s", response.generateValidInfo()));
                // The name minus its "DORREREN_" prefix is sent as the MAC, so "DORREREN_A1B2C3" is
                // bound as "A1B2C3".
                name = name.replace("DORREREN_", "");
                // This local list shadows the field of the same name and holds only this device.
                List<String> successMacList = new ArrayList<>();
                successMacList.add(name);
                bindEquip(successMacList);
            } else {
                Logger.d(LOG_TAG, "Device status response error, code=" + status);
            }
        }

        @Override
        public void onDeviceScanResult(BlufiClient client, int status, List<BlufiScanResult> results) {
            if (status == STATUS_SUCCESS) {
                for (BlufiScanResult scanResult : results) {
                    scanResult.toString();
                }
            }
        }

        @Override
        public void onDeviceVersionResponse(BlufiClient client, int status, BlufiVersionResponse response) {
            if (status == STATUS_SUCCESS) {
                Logger.d(LOG_TAG, String.format("Receive device version: %s", response.getVersionString()));
            } else {
                Logger.d(LOG_TAG, "Device version error, code=" + status);
            }
        }

        /**
         * Bytes are decoded with the platform default charset for the log.
         */
        @Override
        public void onPostCustomDataResult(BlufiClient client, int status, byte[] data) {
            String dataStr = new String(data);
            String format = "Post data %s %s";
            if (status == STATUS_SUCCESS) {
                Logger.d(LOG_TAG, String.format(format, dataStr, "complete"));
            } else {
                Logger.d(LOG_TAG, String.format(format, dataStr, "failed"));
            }
        }

        @Override
        public void onReceiveCustomData(BlufiClient client, int status, byte[] data) {
            if (status == STATUS_SUCCESS) {
                String customStr = new String(data);
                Logger.d(LOG_TAG, String.format("Receive custom data:\n%s", customStr));
            } else {
                Logger.d(LOG_TAG, "Receive custom data error, code=" + status);
            }
        }

        /**
         * A write timeout dismisses the dialog and closes this device's client. Codes other than
         * the two handled here are only logged.
         */
        @Override
        public void onError(BlufiClient client, int errCode) {
            Logger.d(LOG_TAG, String.format(Locale.ENGLISH, "Receive error code %d", errCode));
            if (errCode == BlufiCallback.CODE_GATT_WRITE_TIMEOUT) {
                Logger.d(LOG_TAG, "Gatt write timeout");
                dismissLoadingDialog();
                ToastUtils.showToast("Gatt write timeout，请重新扫描");
                client.close();
            }else if (errCode == 11) {
                Logger.d(LOG_TAG, "Scan failed, please retry later");
                ToastUtils.showToast("扫描失败，请重新扫描");
            }
        }
    }

    /**
     * 一键配网 绑定设备&&获取绑定结果 操作区域
     */
    List<String> successMacList = new ArrayList<>();
    /**
     * Raised on the BluFi callback threads of several devices at once.
     */
    private final AtomicInteger wifiSuccessIndex = new AtomicInteger();

    /**
     * Sends the user's uuid, the MAC list and the SSID currently shown on screen as JSON.
     * tag(this) ties the request to this activity. Retries reuse this method through
     * reBindRunnable.
     */
    private void bindEquip(List<String> successMacList) {
        FirstAddEquipBean firstAddEquipBean = new FirstAddEquipBean();
        firstAddEquipBean.setUuid(UserMsgUtils.getUuId(this));
        FirstAddEquipBean.DataBean dataBean = new FirstAddEquipBean.DataBean();
        dataBean.setMacAddr(successMacList);
        dataBean.setWifiName(mViewModel.apSsidTV.getText().toString());
        firstAddEquipBean.setData(dataBean);
        OkHttpUtils.getInstancePost()
                .url(Constant.API_BASE + Constant.first_bind_equipment)
                .jsonParams(GsonUtil.toJson(firstAddEquipBean, false))
                .tag(this).enqueue(new GsonResponseHandler<FirstAddEquipResultBean>() {
                    @Override
                    public void onSuccess(int statusCode, FirstAddEquipResultBean response) {
                        // Example: a first reply that fails makes bindIndex 1 and schedules a
                        // retry. When the count passes 3, the reply is shown as a toast and
                        // nothing more is retried. Because the count is shared, four devices each
                        // bound once also reach that branch by their fourth reply.
                        bindIndex++;
                        if (bindIndex > 3) {
                            if (response == null) {
                                ToastUtils.showToast(getString(R.string.data_load_fail));
                                return;
                            } else if (response.getCode() == 200) {
                                EventBus.getDefault().post(new MessageEvent("reload"));
                                ToastUtils.showToast(getString(R.string.a47));
                            } else {
                                ToastUtils.showToast(response.getMessage());
                            }
                        } else {
                            // Per-MAC results: each MAC whose code is not 200 is queued for retry.
                            // When none fail, a reload event goes out with the success toast.
                            if (response != null && response.getCode() == 200) {
                                List<FirstAddEquipResultBean.DataBean> dataBeanList = response.getData();
                                reBindMacList.clear();
                                for (int i = 0; i < dataBeanList.size(); i++) {
                                    if (dataBeanList.get(i).getBindResultCode() != 200) {
                                        reBindMacList.add(dataBeanList.get(i).getMacAddr());
                                        Logger.d("wiww-bind-reBindMacList", JSON.toJSONString(reBindMacList));
                                    }
                                }
                                if (reBindMacList.isEmpty()) {
                                    EventBus.getDefault().post(new MessageEvent("reload"));
                                    ToastUtils.showToast(getString(R.string.a47));
                                } else {
                                    bindHandler.postDelayed(reBindRunnable, 3000);
                                }
                            } else {
                                // A failed reply is retried with the MACs of its request.
                                reBindMacList = new ArrayList<>(successMacList);
                                bindHandler.postDelayed(reBindRunnable, 3000);
                            }
                        }
                        Logger.d("wiww-bind-First", "bindIndex:" + bindIndex + "---" + JSON.toJSONString(response, false));
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // After the third response, failures are only logged.
                        bindIndex++;
                        // Failures are retried as failed replies are: responses 1 to 3 only.
                        if (bindIndex <= 3) {
                            reBindMacList = new ArrayList<>(successMacList);
                            bindHandler.postDelayed(reBindRunnable, 3000);
                        }
                        Logger.d("wiww", error_msg);
                    }
                });
    }

    /**
     * Formats entries as {"key": "value", ...} using ScanResult.toString. An empty map gives "{}",
     * and two entries give {"a": "x", "b": "y"} once the trailing separator is cut.
     */
    public String printMap(Map<String, ScanResult> map) {
        StringBuilder mapString = new StringBuilder();
        mapString.append("{");

        for (Map.Entry<String, ScanResult> entry : map.entrySet()) {
            mapString.append("\"").append(entry.getKey()).append("\"").append(": ")
                    .append("\"").append(entry.getValue()).append("\"").append(", ");
        }

        if (!map.isEmpty()) {
            mapString.setLength(mapString.length() - 2); // 去除最后一个逗号和空格
        }

        mapString.append("}");
        return mapString.toString();
    }
}
