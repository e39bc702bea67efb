/*
 * Base for every screen. attachBaseContext applies the chosen language, and a shared loading
 * dialog can be shown or dismissed from any thread. It also offers permission helpers and a list
 * dialog. Before Wi-Fi provisioning, callers run checkPermission, checkLocation and checkWifi.
 * Each returns a StateResult whose message is set only when that check fails. On success,
 * checkWifi also fills in the network's SSID, its UTF-8 bytes, the BSSID and the band.
 */
package com.dorreren.creat.home.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.dorreren.creat.home.R;
import com.dorreren.creat.home.utils.LanguageUtil;
import com.dorreren.creat.home.view.SelectDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions; the result callback receives the same value.
     */
    private static final int REQUEST_PERMISSIONS = 1;

    protected Context mContext;
    /**
     * Created on first show and reused afterwards, so each screen holds at most one loading
     * dialog.
     */
    private ProgressDialog mLoadingDialog;

    /** 每个界面用选定的语言 */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every resource loaded by the screen uses the chosen locale.
        super.attachBaseContext(LanguageUtil.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so that a dialog still showing is not left attached to a destroyed
        // screen.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /** 申请还没有的权限 */
    protected void checkPermissions(String[] permissions) {
        // Only permissions that are not yet granted are collected. When all are held, no request
        // is made and no result callback follows.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (lacksPermission(this, permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // All missing permissions are asked for in one system request.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    /** true when the permission is not granted */
    public boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /** true when any of the permissions is not granted */
    public boolean lacksPermissions(Context context, String[] permissions) {
        // Stops at the first missing permission. An empty array returns false.
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    /** 加载框, callable from any thread; one at a time. */
    public void showLoadingDialog() {
        // Dialogs must be touched on the UI thread. runOnUiThread runs the block at once when the
        // caller is already on that thread, and posts it otherwise.
        runOnUiThread(() -> {
            // A finishing or destroyed screen can no longer show a window, so the request is
            // dropped.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (mLoadingDialog == null) {
                mLoadingDialog = new ProgressDialog(this);
                mLoadingDialog.setMessage(getString(R.string.loading));
                mLoadingDialog.setCancelable(false);
            }
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        });
    }

    public void dismissLoadingDialog() {
        // Also moved to the UI thread; it does nothing if no dialog was ever created or none is
        // showing.
        runOnUiThread(() -> {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        });
    }

    /** 选择对话框 */
    protected SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, listener, names);
        // While the screen is finishing, the dialog is still returned but not shown.
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /** 配网前的检查结果 */
    public static class StateResult {
        public CharSequence message;
        public boolean permissionGranted;
        public boolean locationRequirement;
        public boolean wifiConnected;
        public boolean is5G;
        public String ssid;
        public byte[] ssidBytes;
        public String bssid;
    }

    protected StateResult checkPermission() {
        StateResult result = new StateResult();
        // Only fine location is checked. The message is set only when that permission is missing.
        result.permissionGranted = !lacksPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (!result.permissionGranted) {
            result.message = getString(R.string.esptouch1_location_permission_message);
        }
        return result;
    }

    /** Wi-Fi scans need location switched on from Android 9 (P). */
    protected StateResult checkLocation() {
        StateResult result = new StateResult();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // A missing LocationManager counts as location switched off. Below Android 9, the flag
            // stays false and no message is set.
            result.locationRequirement = manager == null || !LocationManagerCompat.isLocationEnabled(manager);
            if (result.locationRequirement) {
                result.message = getString(R.string.main_location_disable_msg);
            }
        }
        return result;
    }

    protected StateResult checkWifi() {
        StateResult result = new StateResult();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Each step allows for a missing manager or missing connection info, and such cases end up
        // as not connected.
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // Wi-Fi must be on, with a network id other than -1 and a known SSID; any failure counts
        // as not connected.
        result.wifiConnected = wifiManager != null && wifiManager.isWifiEnabled() && info != null
                && info.getNetworkId() != -1 && ssid != null && !WifiManager.UNKNOWN_SSID.equals(ssid);
        if (!result.wifiConnected) {
            result.message = getString(R.string.esptouch1_configure_wifi_change_message);
            // Returns early, leaving ssid, ssidBytes, bssid and is5G unset.
            return result;
        }
        // Android reports many SSIDs wrapped in double quotes. For example, "\"Home\"" becomes
        // Home. The length check keeps a lone quote character as it is.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        result.ssid = ssid;
        // The unquoted name as UTF-8 bytes, for callers that need the raw bytes rather than the
        // string.
        result.ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        result.bssid = info.getBSSID();
        // The frequency is in MHz, and only 4901 to 5899 counts as 5 GHz. For example, 2437 gives
        // false and 5180 gives true.
        result.is5G = info.getFrequency() > 4900 && info.getFrequency() < 5900;
        return result;
    }
}
