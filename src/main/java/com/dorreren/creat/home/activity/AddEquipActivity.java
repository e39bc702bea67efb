/*
 * Finds nearby provisioning devices by a BLE scan of about four to five seconds and gives each one
 * the phone's Wi-Fi SSID and password over BluFi, or falls back to Esptouch SmartConfig. It then
 * posts the device identifiers to the server to bind them, and retries the ones that failed.
 * onCreate shows a loading dialog and calls scan. ScanCallback fills mDeviceMap while a
 * single-thread executor polls the scan window. The confirm button starts either one BlufiClient
 * per device, whose callbacks count results into the shared atomics and list, or an
 * EsptouchAsyncTask. Both paths end in bindEquip, whose retries share bindIndex, reBindMacList and
 * bindHandler.
 */
package com.dorreren.creat.home.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.TouchNetUtil;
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

import java.lang.ref.WeakReference;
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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class AddEquipActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AddEquipActivity";
    /**
     * Only element 0 is read, by checkInfo, so the configured mode is fixed by the order of this
     * array.
     */
    private static final int[] OP_MODE_VALUES = new int[]{BlufiParameter.OP_MODE_STA, BlufiParameter.OP_MODE_SOFTAP, BlufiParameter.OP_MODE_STASOFTAP};
    /**
     * The request code matched in onRequestPermissionsResult; any other code is passed to the
     * superclass.
     */
    private static final int REQUEST_PERMISSION = 0x01;
    /**
     * The Esptouch task now running, or null. onPostExecute clears it when it finishes, and
     * onWifiChanged clears it when Wi-Fi drops, so a later executeEsptouch or onDestroy only
     * cancels a live task.
     */
    private EsptouchAsyncTask mTask;
    private RelativeLayout backTv;
    private EspTouchViewModel mViewModel;
    private TextView blueScanInfoTextview;
    private Button mTvReplaceWifi;
    /**
     * Counts bind responses, failures and successes alike, over every bindEquip call. Nothing
     * shown resets it, so the limit in bindEquip caps attempts for the whole life of the screen,
     * not per round.
     */
    private int bindIndex = 0;
    /**
     * Built in onCreate. It re-sends reBindMacList after a 3000 ms delay on bindHandler, and
     * onDestroy removes it so no bind fires after the screen closes.
     */
    private Runnable reBindRunnable;
    private Handler bindHandler = new Handler();
    /**
     * Identifiers still waiting for a successful bind. bindEquip replaces it with a copy of its
     * input, and a 200 reply narrows it to the entries the server rejected.
     */
    private List<String> reBindMacList = new ArrayList<>();
    private Runnable timeOutRunnable;
    private Handler timeOutHandler = new Handler();
    private static final long TIMEOUT = 60000L;
    /**
     * Single-thread pool created in onCreate. It runs only the scan polling loop, so a second scan
     * waits until the first loop has ended.
     */
    private ExecutorService mThreadPool;
    private static final long TIMEOUT_SCAN = 4000L;
    private ScanCallback mScanCallback;
    /**
     * Handle on the polling loop. stopScan cancels it with interruption, which breaks the loop out
     * of its one-second sleep.
     */
    private Future<Boolean> mUpdateFuture;
    /**
     * Volatile because scan writes it on the main thread while the polling thread reads it every
     * second.
     */
    private volatile long mScanStartTime;
    private final BlufiLog mLog = new BlufiLog(getClass());
    /**
     * RSSI-sorted snapshot of mDeviceMap. It is only replaced inside runOnUiThread, so readers on
     * the main thread see a whole list.
     */
    private List<ScanResult> mBleList = new LinkedList<>();
    // Written by scan results on the main thread while the polling thread copies and prints it.
    private Map<String, ScanResult> mDeviceMap = new ConcurrentHashMap<>();
    /**
     * Advertised-name prefix a device needs to be kept. If it were empty, onLeScan would keep
     * every device, including unnamed ones.
     */
    private String mBlufiFilter = "DORREREN";
    // The devices of a round report on their own BluFi threads at once.
    List<String> successMacList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Per-round tallies of BluFi status responses. onClick zeroes them before connecting, and
     * GattCallback compares their sum with the device count.
     */
    private final AtomicInteger wifiSuccessIndex = new AtomicInteger();
    private final AtomicInteger wifiFailIndex = new AtomicInteger();
    // Set once a round's bind has started, so the disconnects after it do not bind again.
    private final AtomicBoolean bindStarted = new AtomicBoolean();
    /**
     * 1 selects the Bluetooth path and 2 selects SmartConfig. onCreate sets it from the intent and
     * the swap button toggles it.
     */
    private int connectMode = 1;
    private CheckBox mCheckboxPwd;

    /**
     * Only passes through to the superclass. All setup lives in onCreate(Bundle), which is the
     * overload Android calls for an ordinary activity.
     */
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    protected void onDestroy() {
        super.onDestroy();
        // stopScan cancels the polling future. shutdownNow then interrupts anything still queued
        // on the scan thread. A running Esptouch task and a pending bind retry end with the screen.
        this.stopScan();
        this.mThreadPool.shutdownNow();
        if (this.mTask != null) {
            this.mTask.cancelEsptouch();
        }
        bindHandler.removeCallbacks(reBindRunnable);
    }

    /**
     * Stops the radio scan with the same callback instance that scan registered, since the scanner
     * identifies a scan by its callback. It also interrupts the polling future; the loop's own
     * cleanup then stops the scanner again, which is harmless.
     */
    private void stopScan() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(this.mScanCallback);
        }

        if (this.mUpdateFuture != null) {
            this.mUpdateFuture.cancel(true);
        }

        this.mLog.d("Stop scan ble");
    }

    /**
     * Checks that Bluetooth is on and, on Android 6 and later, that location services are on,
     * because BLE scans return nothing without them there. It then clears the previous results and
     * starts an unfiltered low-latency scan. A background loop closes the window after
     * TIMEOUT_SCAN.
     */
    private void scan() {
        Logger.d(LOG_TAG, "开始扫描蓝牙mac地址");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (!adapter.isEnabled() || scanner == null) {
            // No scan window will end, so the dialog opened in onCreate closes here.
            this.dismissLoadingDialog();
            Toast.makeText(this, R.string.main_bt_disable_msg, Toast.LENGTH_SHORT).show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean locationEnable = false;
                LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    locationEnable = LocationManagerCompat.isLocationEnabled(locationManager);
                }

                if (!locationEnable) {
                    this.dismissLoadingDialog();
                    Toast.makeText(this, R.string.main_location_disable_msg, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Clearing before the new start time keeps the devices and identifiers of an earlier
            // round out of this one.
            this.successMacList.clear();
            this.mDeviceMap.clear();
            this.mBleList.clear();
            this.mScanStartTime = SystemClock.elapsedRealtime();
            // No filters are passed; devices are filtered by name in ScanCallback.onLeScan.
            scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), this.mScanCallback);
            // Runs on mThreadPool. Once a second it copies the map into mBleList, and at the end
            // of the window it shows the count and drops the dialog. Its final block runs after
            // either a timeout or an interrupt, so the scanner is stopped on both paths. The true
            // result only fills the Future type.
            this.mUpdateFuture = this.mThreadPool.submit(() -> {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }

                    // The window is TIMEOUT_SCAN. It is checked once a second, so the scan ends
                    // between about 4 and 5 s after mScanStartTime.
                    if (SystemClock.elapsedRealtime() - this.mScanStartTime > TIMEOUT_SCAN) {
                        this.blueScanInfoTextview.post(new Runnable() {
                            @Override
                            public void run() {
                                // Read when the runnable runs on the UI thread, so the count may
                                // include results that arrived after the window closed.
                                blueScanInfoTextview.setText("搜索到" + mDeviceMap.size() + "蓝牙设备");
                            }
                        });
                        Logger.d(LOG_TAG, "扫描结束，mac地址数组:" + mDeviceMap.size() + ":----" + this.printMap(mDeviceMap));
                        this.dismissLoadingDialog();
                        break;
                    }

                    this.onIntervalScanUpdate(false);
                }

                BluetoothLeScanner scanner2 = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
                if (scanner2 != null) {
                    scanner2.stopScan(this.mScanCallback);
                }

                this.onIntervalScanUpdate(true);
                this.mLog.d("Scan ble thread is interrupted");
                return true;
            });
        }
    }

    /**
     * Copies the map values so that sorting does not race with scan results still arriving. It
     * orders them strongest first: an RSSI of -40 sorts before -70 because the comparator compares
     * dev2 with dev1. The swap of mBleList happens on the UI thread. The boolean argument does not
     * change the result.
     */
    private void onIntervalScanUpdate(boolean forceUpdate) {
        List<ScanResult> devices = new ArrayList<>(this.mDeviceMap.values());
        Collections.sort(devices, (dev1, dev2) -> Integer.compare(dev2.getRssi(), dev1.getRssi()));
        this.runOnUiThread(() -> {
            this.mBleList.clear();
            this.mBleList.addAll(devices);
        });
    }

    /**
     * Gives each device its own BlufiClient, and both callbacks keep a reference to that client.
     * The device name captured here later becomes the bind identifier. The write timeout is what
     * produces CODE_GATT_WRITE_TIMEOUT in onError.
     */
    private void connectBlue(BluetoothDevice device) {
        BlufiClient blufiClient = new BlufiClient(this.getApplicationContext(), device);
        blufiClient.setGattCallback(new GattCallback(blufiClient));
        blufiClient.setBlufiCallback(new BlufiCallbackMain(device.getName(), blufiClient));
        blufiClient.setGattWriteTimeout(5000L);
        blufiClient.connect();
    }

    /**
     * onGattPrepared passes the callback's device name as the second argument, which is only
     * logged. A null from checkInfo means nothing is sent now; on the 5G path the dialog in
     * checkSta may still send it.
     */
    private void connectWifi(BlufiClient blufiClient, String mac) {
        Logger.d(LOG_TAG, "开始连接wifi配网" + mac);
        BlufiConfigureParams params = this.checkInfo(blufiClient);
        if (params == null) {
            this.mLog.w("Generate configure params null");
        } else {
            blufiClient.configure(params);
        }
    }

    /**
     * Returns the params ready to send, or null when checkSta rejects them. The OP_MODE_NULL and
     * default branches are not reached while the mode comes from element 0.
     */
    private BlufiConfigureParams checkInfo(BlufiClient blufiClient) {
        BlufiConfigureParams params = new BlufiConfigureParams();
        // The mode is always OP_MODE_VALUES[0], OP_MODE_STA. That selects the station branch, which
        // needs a non-empty SSID.
        int mode = OP_MODE_VALUES[0];
        params.setOpMode(mode);
        switch (mode) {
            case BlufiParameter.OP_MODE_STA: {
                return !this.checkSta(params, blufiClient) ? null : params;
            }
            case BlufiParameter.OP_MODE_NULL: {
                return params;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Reads the SSID from the Wi-Fi name view and the password from the edit field, so the values
     * shown on screen at connect time are what each device receives. getBytes uses the platform
     * default charset. It returns true only when the SSID is non-empty and check() does not report
     * 5 GHz.
     */
    private boolean checkSta(BlufiConfigureParams params, BlufiClient blufiClient) {
        String staSsid = this.mViewModel.apSsidTV.getText().toString();
        if (TextUtils.isEmpty(staSsid)) {
            ToastUtils.showToast(this.getString(R.string.configure_station_ssid_error));
            return false;
        } else {
            params.setStaSSIDBytes(staSsid.getBytes());
            String staPassword = this.mViewModel.apPasswordEdit.getText().toString();
            params.setStaPassword(staPassword);
            if (this.check().is5G) {
                // This runs on the BluFi callback thread; the dialog needs the UI thread.
                this.runOnUiThread(() -> new AlertDialog.Builder(this).setTitle(R.string.network_message).setMessage(R.string.configure_station_wifi_5g_dialog_message).setPositiveButton(R.string.configure_station_wifi_5g_dialog_continue, (dialog, which) -> {
                    blufiClient.configure(params);
                }).setNegativeButton(R.string.configure_station_wifi_5g_dialog_cancel, null).show());
                // False keeps connectWifi from sending now. The params are sent only if the user
                // picks continue, and a separate dialog appears for each device that reaches this
                // point.
                return false;
            } else {
                return true;
            }
        }
    }
     /**
      * One instance per BlufiClient. It closes the GATT whenever a link ends, and the non-success
      * branch is the point where a round decides whether to bind.
      */
     private class GattCallback extends BluetoothGattCallback {
         BlufiClient blufiClient;
         public GattCallback(BlufiClient blufiClient){
             this.blufiClient = blufiClient;
         }
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String devAddr = gatt.getDevice().getAddress();
            mLog.d(String.format(Locale.ENGLISH, "onConnectionStateChange addr=%s, status=%d, newState=%d", devAddr, status, newState));
            switch (status) {
                case BluetoothGatt.GATT_SUCCESS:
                    switch (newState) {
                        case BluetoothProfile.STATE_CONNECTED:
                            Logger.d(LOG_TAG, "连接蓝牙成功，MAC地址:" + devAddr);
                            break;
                        case BluetoothProfile.STATE_DISCONNECTED:
                            // A clean disconnect only releases the GATT; the bind check below does
                            // not run for it.
                            gatt.close();
                            break;
                        default: // Other states.
                            break;
                    }
                    break;

                default: // Other status.
                    gatt.close();
                    Logger.d(LOG_TAG, "连接蓝牙断开；MAC: " + devAddr + "--状态：" + status);
                    // Binding starts only once every discovered device has reported a Wi-Fi
                    // result. Either all succeeded, or successes plus failures equal the device
                    // count. For example, with 3 devices, 2 successes and 1 failure, 3 == 2 + 1
                    // triggers the bind, once a round. This check runs only when a connection ends
                    // with a non-success status.
                    if ((mDeviceMap.size() == wifiSuccessIndex.get() || mDeviceMap.size() == wifiSuccessIndex.get() + wifiFailIndex.get())
                            && bindStarted.compareAndSet(false, true)) {
                        bindEquip(successMacList);
                    }

                    // Posted to the view so the text is set on the UI thread, whatever thread
                    // delivers the GATT callback.
                    blueScanInfoTextview.post(new Runnable() {
                        @Override
                        public void run() {
                            blueScanInfoTextview.setText("已发现" + mDeviceMap.size() + "台设备，已配网" + wifiSuccessIndex.get() + "台设备");
                        }
                    });
                    break;
            }
        }

        /**
         * If the MTU request fails, packets drop to 20 bytes, the payload that fits the default
         * 23-byte ATT MTU after its 3-byte header.
         */
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Logger.d(LOG_TAG, "onMtuChanged status=%d, mtu=%d" + status + mtu);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                blufiClient.setPostPackageLengthLimit(20);
            }

        }
    }
    /**
     * Renders the map as a JSON-like string for logging, with each value formatted by
     * ScanResult.toString. The trailing ", " is trimmed only when there was at least one entry.
     * For example, two entries give {"A": "r1", "B": "r2"} and an empty map gives {}.
     */
    public String printMap(Map<String, ScanResult> map) {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        for (Map.Entry<String, ScanResult> entry : map.entrySet()) {
            builder.append("\"").append(entry.getKey()).append("\"").append(": ").append("\"").append(entry.getValue()).append("\"").append(", ");
        }

        if (!map.isEmpty()) {
            builder.setLength(builder.length() - 2);
        }

        builder.append("}");
        return builder.toString();
    }

    /**
     * All three scan entry points funnel into onLeScan, so batched and single results are filtered
     * the same way.
     */
    private final class ScanCallback extends android.bluetooth.le.ScanCallback {
        private ScanCallback() {
        }

        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);

        }

        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                this.onLeScan(result);
            }

        }

        public void onScanResult(int callbackType, ScanResult result) {
            this.onLeScan(result);
        }

        /**
         * Keyed by device address, so repeated advertisements overwrite one entry: a device seen
         * ten times still counts once, holding its latest result. When the filter is set, unnamed
         * devices are dropped.
         */
        private void onLeScan(ScanResult result) {
            String name = result.getDevice().getName();
            if (!TextUtils.isEmpty(mBlufiFilter)) {
                if (name == null || !name.startsWith(mBlufiFilter)) {
                    return;
                }
            }

            mDeviceMap.put(result.getDevice().getAddress(), result);
        }
    }

    private class BlufiCallbackMain extends BlufiCallback {
        private String name;
        private BlufiClient blufiClient;
        public BlufiCallbackMain(String name, BlufiClient blufiClient){
            this.name = name;
            this.blufiClient = blufiClient;
        }
        /**
         * Disconnects if the BluFi service or either characteristic is missing. Otherwise it
         * requests a 512-byte MTU; a refusal is only logged. It then blocks this callback thread
         * for 2000 ms before configuring, so an MTU result, and the 20-byte fallback, can land
         * before the first write.
         */
        public void onGattPrepared(BlufiClient client, BluetoothGatt gatt, BluetoothGattService service, BluetoothGattCharacteristic writeChar, BluetoothGattCharacteristic notifyChar) {
            if (service == null) {
                Logger.d(LOG_TAG, "Discover service failed");
                gatt.disconnect();
            } else if (writeChar == null) {
                Logger.d(LOG_TAG, "Get write characteristic failed");
                gatt.disconnect();
            } else if (notifyChar == null) {
                Logger.d(LOG_TAG, "Get notification characteristic failed");
                gatt.disconnect();
            } else {
                Logger.d(LOG_TAG, "Request MTU " + 512);
                boolean requestMtu = gatt.requestMtu(512);
                if (!requestMtu) {
                    Logger.d(LOG_TAG, "Request mtu failed");
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                connectWifi(this.blufiClient,this.name);

            }
        }

        /**
         * Both results are only logged; neither outcome stops the configure step.
         */
        public void onNegotiateSecurityResult(BlufiClient client, int status) {
            if (status == STATUS_SUCCESS) {
                Logger.d(LOG_TAG, "Negotiate security complete");
            } else {
                Logger.d(LOG_TAG, "Negotiate security failed， code=" + status);
            }
        }

        /**
         * Only logs. The Wi-Fi outcome that drives binding arrives later, in
         * onDeviceStatusResponse.
         */
        public void onPostConfigureParams(BlufiClient client, int status) {
            if (status == STATUS_SUCCESS) {
                Logger.d(LOG_TAG, "Post configure params success");
            } else {
                Logger.d(LOG_TAG, "Post configure params failed");
            }
        }

        public void onDeviceStatusResponse(BlufiClient client, int status, BlufiStatusResponse response) {
            if (status == STATUS_SUCCESS) {
                Logger.d(LOG_TAG, String.format("Receive device status response:\n%s", response.generateValidInfo()));
                // The advertised name minus the "DORREREN_" prefix becomes the identifier sent to
                // the server. For example, "DORREREN_ABC" becomes "ABC". The name was captured from
                // the BluetoothDevice when connectBlue created this callback.
                name = name.replace("DORREREN_","");
                successMacList.add(name);
                // These counters are read by GattCallback when a connection drops, to decide
                // whether all devices have reported; the MAC is in the list before it counts.
                wifiSuccessIndex.incrementAndGet();
            } else {
                // A failed status still counts toward the round total, so one failing device does
                // not keep the others from being bound.
                wifiFailIndex.incrementAndGet();
                Logger.d(LOG_TAG, "Device status response error, code=" + status);
            }
        }

        public void onDeviceScanResult(BlufiClient client, int status, List<BlufiScanResult> results) {
            if (status == STATUS_SUCCESS) {
                for (BlufiScanResult scanResult : results) {
                    scanResult.toString();

                }
            }

        }

        public void onDeviceVersionResponse(BlufiClient client, int status, BlufiVersionResponse response) {
            if (status == STATUS_SUCCESS) {
                Logger.d(LOG_TAG, String.format("Receive device version: %s", response.getVersionString()));
            } else {
                Logger.d(LOG_TAG, "Device version error, code=" + status);
            }

        }

        /**
         * Decodes the bytes with the platform default charset, only for the log line.
         */
        public void onPostCustomDataResult(BlufiClient client, int status, byte[] data) {
            String dataStr = new String(data);
            String format = "Post data %s %s";
            String result = "complete";
            if (status == STATUS_SUCCESS) {
                Logger.d(LOG_TAG, String.format(format, dataStr, result));
            } else {
                result = "failed";
                Logger.d(LOG_TAG, String.format(format, dataStr, result));
            }

        }

        public void onReceiveCustomData(BlufiClient client, int status, byte[] data) {
            if (status == STATUS_SUCCESS) {
                String customStr = new String(data);
                Logger.d(LOG_TAG, String.format("Receive custom data:\n%s", customStr));
            } else {
                Logger.d(LOG_TAG, "Receive custom data error, code=" + status);
            }

        }

        /**
         * Only the write-timeout code closes the client and drops the loading dialog; the other
         * codes just log and show a toast.
         */
        public void onError(BlufiClient client, int errCode) {
            Logger.d(LOG_TAG, String.format(Locale.ENGLISH, "Receive error code %d", errCode));
            // The 5000 ms write timeout is set in connectBlue. The client is closed so no further
            // writes are attempted.
            if (errCode == BlufiCallback.CODE_GATT_WRITE_TIMEOUT) {
                Logger.d(LOG_TAG,"Gatt write timeout");

                AddEquipActivity.this.dismissLoadingDialog();
                ToastUtils.showToast("Gatt write timeout，请重新扫描");
                client.close();
            } else if (errCode == 11) {
                Logger.d(LOG_TAG,"Scan failed, please retry later");
                ToastUtils.showToast("扫描失败，请重新扫描");
            }


        }
    }
    /**
     * Chains the base-class checks and stops at the first blocker: no permission, then location
     * required, then the Wi-Fi state. Flags from earlier stages are forced onto the later result,
     * so a Wi-Fi result always reports permissionGranted true and locationRequirement false.
     */
    private BaseActivity.StateResult check() {
        BaseActivity.StateResult result = this.checkPermission();
        if (!result.permissionGranted) {
            return result;
        } else {
            result = this.checkLocation();
            result.permissionGranted = true;
            if (result.locationRequirement) {
                return result;
            } else {
                result = this.checkWifi();
                result.permissionGranted = true;
                result.locationRequirement = false;
                return result;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);
        // The add menu says which way to configure: type 2 SmartConfig, type 1 Bluetooth.
        connectMode = getIntent().getIntExtra("type", 1);
        // This dialog stays up until the first scan window ends, or until scan() finds it cannot scan.
        this.showLoadingDialog();
        // Must exist before scan() at the end of this method submits to it, and before onDestroy
        // shuts it down.
        this.mThreadPool = Executors.newSingleThreadExecutor();
        this.mScanCallback = new ScanCallback();
        this.mViewModel = new EspTouchViewModel();
        this.mViewModel.apSsidTV = findViewById(R.id.mTvWifiName);
        this.mViewModel.apBssidTV = findViewById(R.id.apBssidText);
        this.mViewModel.apPasswordEdit = findViewById(R.id.mEditPwd);
        this.mViewModel.deviceCountEdit = findViewById(R.id.mEditNum);
        this.mViewModel.packageModeGroup = findViewById(R.id.packageModeGroup);
        this.mViewModel.messageView = findViewById(R.id.autoTextView);
        this.mViewModel.confirmBtn = findViewById(R.id.mBtnScan);
        this.backTv = findViewById(R.id.activity_back_btn);
        this.mCheckboxPwd = this.findViewById(R.id.mCheckboxPwd);
        // Checked hides the password and unchecked shows it. Moving the cursor to the end keeps
        // the caret after the text when the transformation changes.
        mCheckboxPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mViewModel.apPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance()); // 设置密码不可见
                    mViewModel.apPasswordEdit.setSelection(mViewModel.apPasswordEdit.getText().length());
                } else {
                    mViewModel.apPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); // 设置密码可见
                    mViewModel.apPasswordEdit.setSelection(mViewModel.apPasswordEdit.getText().length());
                }
            }
        });
        this.mViewModel.confirmBtn.setOnClickListener(this);
        mTvReplaceWifi = this.findViewById(R.id.mTvReplaceWifi);
        // The gray background marks SmartConfig mode, matching the toggle in onClick.
        mTvReplaceWifi.setBackgroundResource(connectMode == 2 ? R.drawable.selector_btn_gray : R.drawable.selector_btn);
        blueScanInfoTextview = this.findViewById(R.id.blueScanInfoTextview);
        backTv.setOnClickListener(this);
        mTvReplaceWifi.setOnClickListener(this);
        // Every Wi-Fi broadcast re-runs onWifiChanged, which refreshes the SSID, BSSID and button
        // state in the view model.
        EspTouchApp.getInstance().observeBroadcast(this, broadcastInfo -> this.onWifiChanged());
        // Binds whatever reBindMacList holds when it runs, so a narrowed list from the last reply
        // is what gets re-sent.
        reBindRunnable = new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(getString(R.string.rebind_time));
                bindEquip(reBindMacList);
            }
        };
        scan();
    }

    /**
     * Packs five byte arrays in the order ssid, bssid, password, count, broadcast, which
     * doInBackground reads back by index. The raw SSID bytes from check() win over the string
     * form. A blank count becomes "1", and the broadcast flag is 1 only when the broadcast radio
     * button is checked.
     */
    private void executeEsptouch() {
        byte[] ssid = this.mViewModel.ssidBytes == null ? ByteUtil.getBytesByString(this.mViewModel.ssid) : this.mViewModel.ssidBytes;
        CharSequence pwdStr = this.mViewModel.apPasswordEdit.getText();
        byte[] password = pwdStr == null ? null : ByteUtil.getBytesByString(pwdStr.toString());
        byte[] bssid = TouchNetUtil.parseBssid2bytes(this.mViewModel.bssid);
        CharSequence deviceCountData = this.mViewModel.deviceCountEdit.getText();
        byte[] deviceCount = deviceCountData != null && !deviceCountData.toString().trim().equals("") ? deviceCountData.toString().getBytes() : "1".getBytes();
        byte[] broadcast = new byte[]{(byte) (this.mViewModel.packageModeGroup.getCheckedRadioButtonId() == R.id.packageBroadcast ? 1 : 0)};
        // Only one Esptouch task runs at a time; the old one is cancelled and its dialogs
        // dismissed before the new one starts.
        if (this.mTask != null) {
            this.mTask.cancelEsptouch();
        }

        this.mTask = new EsptouchAsyncTask(this);
        this.mTask.execute(ssid, bssid, password, deviceCount, broadcast);
    }

    /**
     * The confirm button takes the Bluetooth path only when the scan found devices and the mode is
     * not 2. Otherwise it runs SmartConfig, so mode 1 with zero devices still falls back to
     * Esptouch.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBtnScan:
                if (mDeviceMap.size() != 0 && connectMode != 2) {

                    this.showLoadingDialog();
                    // The tallies, identifier list and bind flag are reset before any client
                    // connects, so callbacks from this round start from zero.
                    wifiSuccessIndex.set(0);
                    wifiFailIndex.set(0);
                    successMacList.clear();
                    bindStarted.set(false);
                    // Every found device is connected at once, and each client reports on its own
                    // thread.
                    for (Map.Entry<String, ScanResult> entry : mDeviceMap.entrySet()) {
                        Logger.d(LOG_TAG, "开始连蓝牙，mac地址:" + entry.getKey());
                        ScanResult result = entry.getValue();
                        BluetoothDevice device = result.getDevice();
                        connectBlue(device);
                    }

                } else {
                    executeEsptouch();
                }
                break;
            case R.id.activity_back_btn:
                finish();
                break;
            case R.id.mTvReplaceWifi:
                if (connectMode == 1) {
                    connectMode = 2;
                    mTvReplaceWifi.setBackgroundResource(R.drawable.selector_btn_gray);
                } else {
                    connectMode = 1;
                    mTvReplaceWifi.setBackgroundResource(R.drawable.selector_btn);
                }
                break;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            // Only the first grant result is checked. A refusal ends the screen once the dialog is
            // confirmed.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.onWifiChanged();
            } else {
                new AlertDialog.Builder(this).setTitle(R.string.warning).setMessage(R.string.esptouch1_location_permission_message).setCancelable(false).setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    this.finish();
                }).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Copies check() into the view model and enables confirm only while Wi-Fi is connected. Losing
     * Wi-Fi during SmartConfig cancels the task and explains why. invalidateAll then refreshes the
     * bound views with the new values.
     */
    private void onWifiChanged() {
        BaseActivity.StateResult result = this.check();
        this.mViewModel.message = result.message;
        this.mViewModel.ssid = result.ssid;
        this.mViewModel.ssidBytes = result.ssidBytes;
        this.mViewModel.bssid = result.bssid;
        this.mViewModel.confirmEnable = false;
        if (result.wifiConnected) {
            this.mViewModel.confirmEnable = true;
            if (result.is5G) {
                this.mViewModel.message = this.getString(R.string.wifi_5g_message);
            } else {
                this.mViewModel.message = this.getString(R.string.tv_wifi_type);
            }
        } else {
            if (this.mTask != null) {
                this.mTask.cancelEsptouch();
                this.mTask = null;
                new AlertDialog.Builder(this).setMessage(R.string.esptouch1_configure_wifi_change_message).setNegativeButton(android.R.string.cancel, null).show();
            } else {
                this.mViewModel.ssid = this.getString(R.string.hint_input_wifi_account);
            }
        }

        this.mViewModel.invalidateAll();
    }

    /**
     * Posts the user uuid, the identifiers and the SSID shown on screen as JSON. The reply arrives
     * asynchronously in the handler below, and tagging the request with this activity ties it to
     * the screen.
     */
    private void bindEquip(List<String> macList) {
        Log.d("wiwww---bindEquip:", JSON.toJSONString(macList));
        // A failed request is retried with these MACs; a 200 reply narrows them to the failed ones.
        reBindMacList = new ArrayList<>(macList);
        this.showLoadingDialog();
        FirstAddEquipBean bean = new FirstAddEquipBean();
        bean.setUuid(UserMsgUtils.getUuId(this));
        FirstAddEquipBean.DataBean dataBean = new FirstAddEquipBean.DataBean();
        dataBean.setMacAddr(macList);
        dataBean.setWifiName(mViewModel.apSsidTV.getText().toString());
        bean.setData(dataBean);
        OkHttpUtils
                .getInstancePost()
                .url(Constant.API_BASE + Constant.first_bind_equipment)
                .jsonParams(GsonUtil.toJson(bean, false))
                .tag(this)
                .enqueue(new GsonResponseHandler<FirstAddEquipResultBean>() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        bindIndex++;
                        // Give up after too many attempts, otherwise retry
                        if (bindIndex > 6) {
                            dismissLoadingDialog();
                        } else {
                            bindHandler.postDelayed(reBindRunnable, 3000);
                        }
                        Logger.d("wiww", error_msg);
                    }

                    @Override
                    public void onSuccess(int statusCode, FirstAddEquipResultBean bean) {
                        bindIndex++;
                        if (bindIndex > 6) {
                            dismissLoadingDialog();
                            if (bean == null) {
                                ToastUtils.showToast(getString(R.string.data_load_fail));
                            } else {
                                if (bean.getCode() == 200) {
                                    EventBus.getDefault().post(new MessageEvent("reload"));
                                    ToastUtils.showToast(getString(R.string.a47));
                                    finish();
                                } else {
                                    ToastUtils.showToast(bean.getMessage());
                                }
                            }
                        } else {
                            if (bean != null && bean.getCode() == 200) {
                                List<FirstAddEquipResultBean.DataBean> list = bean.getData();
                                reBindMacList.clear();
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).getBindResultCode() != 200) {
                                        reBindMacList.add(list.get(i).getMacAddr());
                                        Logger.d("wiww-bind-reBindMacList", JSON.toJSONString(reBindMacList));
                                    }
                                }
                                if (reBindMacList.isEmpty()) {
                                    EventBus.getDefault().post(new MessageEvent("reload"));
                                    ToastUtils.showToast(getString(R.string.a47));
                                    dismissLoadingDialog();
                                    finish();
                                } else {
                                    bindHandler.postDelayed(reBindRunnable, 3000);
                                }
                            } else {
                                bindHandler.postDelayed(reBindRunnable, 3000);
                            }

                        }
                        Logger.d("wiww-bind-First", "bindIndex:" + bindIndex + "---" + JSON.toJSONString(bean, false));
                    }
                });
    }

    /**
     * Tag shared by the Logger calls throughout this activity, including the inner callbacks.
     */
    private static final String LOG_TAG = "wiww-------:";

    /**
     * Runs SmartConfig off the main thread and reports through dialogs. The WeakReference is
     * dereferenced without null checks in onPreExecute, doInBackground and onPostExecute.
     */
    private class EsptouchAsyncTask extends AsyncTask<byte[], IEsptouchResult, List<IEsptouchResult>> {
        private WeakReference<AddEquipActivity> mActivity;
        /**
         * Guards mEsptouchTask between its creation in doInBackground and the cancel handlers on
         * the main thread, so a cancel sees either no task or a fully set-up one.
         */
        private final Object mLock = new Object();
        private ProgressDialog mProgressDialog;
        private AlertDialog mResultDialog;
        private IEsptouchTask mEsptouchTask;

        EsptouchAsyncTask(AddEquipActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        /**
         * cancel(true) interrupts doInBackground and keeps onPostExecute from running. Both
         * dialogs are dismissed, and the Esptouch task is interrupted so executeForResults returns
         * early.
         */
        void cancelEsptouch() {
            this.cancel(true);
            if (this.mProgressDialog != null) {
                this.mProgressDialog.dismiss();
            }

            if (this.mResultDialog != null) {
                this.mResultDialog.dismiss();
            }

            if (this.mEsptouchTask != null) {
                this.mEsptouchTask.interrupt();
            }

        }

        /**
         * Both the cancel button and a back-press interrupt the task under the lock. Before
         * doInBackground has created the task there is nothing to interrupt, so the cancel has no
         * effect on configuration.
         */
        protected void onPreExecute() {
            Activity activity = this.mActivity.get();
            this.mProgressDialog = new ProgressDialog(activity);
            this.mProgressDialog.setMessage(activity.getString(R.string.esptouch1_configuring_message));
            this.mProgressDialog.setCanceledOnTouchOutside(false);
            this.mProgressDialog.setOnCancelListener((dialog) -> {
                synchronized (this.mLock) {
                    if (this.mEsptouchTask != null) {
                        this.mEsptouchTask.interrupt();
                    }

                }
            });
            this.mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getText(android.R.string.cancel), (dialog, which) -> {
                synchronized (this.mLock) {
                    if (this.mEsptouchTask != null) {
                        this.mEsptouchTask.interrupt();
                    }

                }
            });
            this.mProgressDialog.show();
        }

        protected void onProgressUpdate(IEsptouchResult... values) {
            Context context = this.mActivity.get();
            if (context != null) {
                values[0].getBssid();
            }

        }

        /**
         * Builds the task under the lock but calls executeForResults outside it, so the cancel
         * handlers can still take the lock during the long run. The count is -1 when the bytes are
         * empty, otherwise their digits parsed, for example "3" gives 3; executeDeviceCount
         * guarantees at least "1". Each device found is published through publishProgress.
         */
        protected List<IEsptouchResult> doInBackground(byte[]... params) {
            AddEquipActivity activity = this.mActivity.get();
            int taskResultCount;
            synchronized (this.mLock) {
                byte[] apSsid = params[0];
                byte[] apBssid = params[1];
                byte[] apPassword = params[2];
                byte[] deviceCountData = params[3];
                byte[] broadcastData = params[4];
                taskResultCount = deviceCountData.length == 0 ? -1 : Integer.parseInt(new String(deviceCountData));
                Context context = activity.getApplicationContext();
                this.mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, context);
                this.mEsptouchTask.setPackageBroadcast(broadcastData[0] == 1);
                this.mEsptouchTask.setEsptouchListener((result) -> {
                    this.publishProgress(result);
                });
            }

            return this.mEsptouchTask.executeForResults(taskResultCount);
        }

        /**
         * A null list shows the port failure message. A cancelled first result shows nothing. An
         * unsuccessful first result shows the failure dialog. Otherwise every result's BSSID is
         * collected and sent to bindEquip as the identifier.
         */
        protected void onPostExecute(List<IEsptouchResult> result) {
            AddEquipActivity activity = this.mActivity.get();
            activity.mTask = null;
            this.mProgressDialog.dismiss();
            if (result == null) {
                this.mResultDialog = new AlertDialog.Builder(activity).setMessage(R.string.esptouch1_configure_result_failed_port).setPositiveButton(android.R.string.ok, null).show();
                this.mResultDialog.setCanceledOnTouchOutside(false);
            } else {
                IEsptouchResult firstResult = result.get(0);
                if (!firstResult.isCancelled()) {
                    if (!firstResult.isSuc()) {
                        this.mResultDialog = new AlertDialog.Builder(activity).setMessage(R.string.esptouch1_configure_result_failed).setPositiveButton(android.R.string.ok, null).show();
                        this.mResultDialog.setCanceledOnTouchOutside(false);
                    } else {
                        ArrayList<CharSequence> resultMsgList = new ArrayList<>(result.size());
                        List<String> macList = new ArrayList<>(result.size());
                        for (IEsptouchResult touchResult : result) {
                            String message = activity.getString(R.string.esptouch1_configure_result_success_item, touchResult.getBssid(), touchResult.getInetAddress().getHostAddress());
                            resultMsgList.add(message);
                            macList.add(touchResult.getBssid());
                        }

                        bindEquip(macList);
                    }
                }
            }

        }
    }
}
