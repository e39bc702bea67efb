/*
 * Drives the add-device screens end to end under Robolectric, against a local test server started
 * in setUp and stopped in tearDown. The helpers fake the phone's side: wifi() and bluetooth() set
 * the shadows, menu() opens a screen from the home add menu, and later() moves the main looper
 * clock so delayed work runs. Assertions read both the UI and the server's records; bound() checks
 * a device's bindings for this app's uuid. Tests that point Constant.API_BASE at an unreachable
 * port put it back before waiting for the retry to succeed.
 */
package com.dorreren.creat.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorreren.creat.home.activity.AddEquipActivity;
import com.dorreren.creat.home.activity.AddEquipBlueActivity;
import com.dorreren.creat.home.activity.MainActivity;
import com.dorreren.creat.home.activity.RecoveryEqListActivity;
import com.dorreren.creat.home.utils.Constant;
import com.dorreren.creat.home.utils.UserMsgUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.StandInServer;

/** Adding devices: SmartConfig, Bluetooth (BluFi), recovery by phone. */
@RunWith(RobolectricTestRunner.class)
public class AddEquipTest {

    /**
     * Three device MACs; only MAC and MAC2 are handed to the server in setUp, UNKNOWN is not.
     */
    private static final String MAC = "a0b1c2d30005", MAC2 = "a0b1c2d30006", UNKNOWN = "a0b1c2d300ff";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every activity started through start() is kept here, so tearDown can take it through pause,
     * stop and destroy.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The --pending entries name MAC and MAC2, and --wifi gives home:secret, the network name
        // and the text the tests type as the password.
        server = StandIn.start("--tick", "0", "--pending", MAC + ":2", "--pending", MAC2 + ":0", "--wifi", "home:secret");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
    }

    @After
    public void tearDown() {
        controllers.forEach(c -> c.pause().stop().destroy());
        server.stop();
    }

    /** The Wi-Fi "home" at mhz (0: none), announced as the system does. */
    private void wifi(int mhz) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = shadowOf(info);
        shadow.setSSID("home");
        shadow.setBSSID("aa:bb:cc:dd:ee:01");
        // A network id of -1 is what the system reports when no network is connected, so mhz 0
        // reads as no Wi-Fi.
        shadow.setNetworkId(mhz == 0 ? -1 : 1);
        shadow.setFrequency(mhz);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        // The broadcast lets screens that listen for network changes read the new connection info.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    /** Bluetooth, and devices advertising as DORREREN_<mac>. */
    private void bluetooth(boolean on, String... macs) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(on);
        for (String mac : macs) {
            // Each MAC becomes a scan result that the app's BLE scan will receive.
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advert(mac));
        }
    }

    private static ScanResult advert(String mac) {
        // Uppercases the MAC and adds a colon after each pair except the last, so aabbcc becomes
        // AA:BB:CC, the form getRemoteDevice takes.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac.toUpperCase().replaceAll("(..)(?!$)", "$1:"));
        shadowOf(device).setName("DORREREN_" + mac);
        // -50 is the signal strength; there is no scan record, so only the device name carries the
        // MAC.
        return new ScanResult(device, null, -50, 0L);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the lifecycle up to resumed and visible, so the screen is live on return.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    private <T extends Activity> T start(Class<T> type, int addType) {
        return start(type, new Intent().putExtra("type", addType));
    }

    private MainActivity home() {
        MainActivity main = start(MainActivity.class, 0);
        // Later counts build on this 4: 6 after two devices are bound, 5 after one.
        StandIn.await(() -> homeCount(main) == 4);
        return main;
    }

    private static int homeCount(MainActivity main) {
        return ((RecyclerView) main.findViewById(R.id.eq_recycler_view)).getAdapter().getItemCount();
    }

    /** Taps an item of the home screen's add menu, opens the screen it starts. */
    private <T extends Activity> T menu(MainActivity main, int item, Class<T> type) {
        main.findViewById(R.id.add).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        // Robolectric only records startActivity, so the test reads the intent back and builds the
        // screen from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void later(long seconds) {
        // Moves the main looper's fake clock on, running the messages posted with delays that fall
        // inside that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private boolean bound(String mac) {
        // Reads the server's record of the device; its bindings map is keyed by user uuid.
        return ((Map<?, ?>) server.device(mac).get("bindings")).containsKey(UserMsgUtils.getUuId(app));
    }

    /** Types the Wi-Fi password, taps confirm / scan. */
    private static void confirm(Activity a, String password) {
        ((TextView) a.findViewById(R.id.mEditPwd)).setText(password);
        a.findViewById(R.id.mBtnScan).performClick();
    }

    private boolean showing(int message) {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView v = d == null ? null : d.findViewById(android.R.id.message);
        // Looks for android.R.id.message, so it matches AlertDialog-style dialogs; no dialog, or a
        // dialog without that view, gives false.
        return v != null && d.isShowing() && v.getText().toString().equals(app.getString(message));
    }

    @Test
    public void smartConfigProvisionsThenBindsTheDevices() {
        wifi(2437);
        MainActivity main = home();
        AddEquipActivity add = menu(main, R.id.new_add, AddEquipActivity.class);
        assertEquals(R.drawable.selector_btn_gray, // the mode button shows SmartConfig
                shadowOf(add.findViewById(R.id.mTvReplaceWifi).getBackground()).getCreatedFromResId());
        assertEquals("home", text(add, R.id.mTvWifiName));
        assertEquals("aa:bb:cc:dd:ee:01", text(add, R.id.apBssidText));
        ((TextView) add.findViewById(R.id.mEditNum)).setText("2");
        confirm(add, "secret");
        StandIn.await(add::isFinishing);
        assertEquals(app.getString(R.string.a47), ShadowToast.getTextOfLatestToast());
        // 4 + 2: both devices reach the home list as well as the server.
        StandIn.await(() -> homeCount(main) == 6);
        assertTrue(bound(MAC) && bound(MAC2));
    }

    @Test
    public void smartConfigFailureShowsItsDialogAndNoWifiKeepsConfirmOff() {
        wifi(2437);
        AddEquipActivity add = start(AddEquipActivity.class, 2);
        // A password other than the one the server was given, so configuring fails.
        confirm(add, "wrong");
        StandIn.await(() -> showing(R.string.esptouch1_configure_result_failed));
        assertFalse(add.isFinishing() || bound(MAC));
        wifi(0); // no Wi-Fi
        // Runs the queued Wi-Fi broadcast so the screen can react before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(add.findViewById(R.id.mBtnScan).isEnabled());
    }

    @Test
    public void failedBindRequestIsRetriedWithItsDevices() {
        wifi(2437);
        AddEquipActivity add = start(AddEquipActivity.class, 2);
        // Saved so the real server can be put back once the first bind has failed.
        String base = Constant.API_BASE;
        Constant.API_BASE = "http://127.0.0.1:1/"; // unreachable for the first bind
        confirm(add, "secret");
        Dialog configuring = ShadowDialog.getLatestDialog();
        // Waits for the configuring dialog to close before restoring API_BASE, so the first bind
        // has gone to the unreachable port.
        StandIn.await(() -> !configuring.isShowing());
        Constant.API_BASE = base;
        // Each poll moves the clock on by a second, so the retries posted with a delay reach the
        // real server.
        StandIn.await(() -> {
            later(1); // the retries
            return add.isFinishing();
        });
        assertTrue(bound(MAC));
    }

    @Test
    public void leavingTheAddScreenDropsItsPendingBindRetry() {
        wifi(2437);
        // Built directly, not through start(), so it stays out of controllers and tearDown does
        // not destroy it a second time.
        ActivityController<AddEquipActivity> c = Robolectric.buildActivity(AddEquipActivity.class, new Intent().putExtra("type", 2)).setup();
        String base = Constant.API_BASE;
        Constant.API_BASE = "http://127.0.0.1:1/"; // unreachable for the first bind
        confirm(c.get(), "secret");
        Dialog configuring = ShadowDialog.getLatestDialog();
        StandIn.await(() -> !configuring.isShowing());
        Constant.API_BASE = base;
        StandIn.await(() -> !ShadowLog.getLogsForTag("wiww").isEmpty()); // the bind was refused, its retry posted
        c.get().findViewById(R.id.activity_back_btn).performClick();
        c.pause().stop().destroy();
        // Ten seconds of clock: a retry still posted would run in that time and show rebind_time.
        later(10);
        assertFalse(ShadowToast.showedToast(app.getString(R.string.rebind_time)));
    }

    @Test
    public void bluetoothConfiguresFoundDevicesAndBindsProvisionedOnes() {
        wifi(2437);
        bluetooth(true, MAC, UNKNOWN);
        MainActivity main = home();
        AddEquipActivity add = menu(main, R.id.peizhi, AddEquipActivity.class);
        // Five seconds lets the BLE scan collect both adverts.
        later(5);
        StandIn.await(() -> text(add, R.id.blueScanInfoTextview).equals("搜索到2蓝牙设备"));
        confirm(add, "secret");
        StandIn.await(add::isFinishing);
        assertEquals("已发现2台设备，已配网1台设备", text(add, R.id.blueScanInfoTextview));
        // One more than the starting 4: of MAC and UNKNOWN, one device is bound.
        StandIn.await(() -> homeCount(main) == 5);
    }

    @Test
    public void oneTapBluetoothBindsEachProvisionedDevice() {
        wifi(2437);
        bluetooth(true, UNKNOWN, MAC2);
        MainActivity main = home();
        AddEquipBlueActivity blue = menu(main, R.id.new_add_blue, AddEquipBlueActivity.class);
        confirm(blue, "secret");
        later(5);
        // UNKNOWN and MAC2 are found, and only one device is added: 4 + 1.
        StandIn.await(() -> homeCount(main) == 5);
        StandIn.await(() -> text(blue, R.id.blueScanInfoTextview).equals("已发现2台设备，已配网1台设备"));
    }

    @Test
    public void oneTapConnectsEveryFoundDeviceWhileOthersStillAdvertise() throws Exception {
        wifi(2437);
        bluetooth(true, MAC, MAC2);
        MainActivity main = home();
        confirm(start(AddEquipBlueActivity.class, 0), "secret");
        later(5);
        Thread.sleep(2000); // the first device waits for its connect when another one advertises
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // Feeds a new advert straight to the app's registered scan callback while the first device
        // is still in progress.
        shadowOf(scanner).getScanCallbacks().iterator().next().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert(UNKNOWN));
        // MAC and MAC2 are both bound: 4 + 2.
        StandIn.await(() -> homeCount(main) == 6);
    }

    @Test
    public void oneTapRetriesAFailedBindWithItsDevice() {
        wifi(2437);
        bluetooth(true, MAC2);
        AddEquipBlueActivity blue = start(AddEquipBlueActivity.class, 0);
        String base = Constant.API_BASE;
        Constant.API_BASE = "http://127.0.0.1:1/"; // unreachable for the first bind
        confirm(blue, "secret");
        later(5);
        StandIn.await(() -> text(blue, R.id.blueScanInfoTextview).startsWith("已发现")); // configured, bind sent
        Constant.API_BASE = base;
        StandIn.await(() -> {
            later(1); // the retries
            return bound(MAC2);
        });
    }

    @Test
    public void oneTapTakesAnInterruptedPermissionRequestAsRefused() {
        AddEquipBlueActivity blue = start(AddEquipBlueActivity.class, 0);
        // Empty arrays are what the system passes when a permission request is interrupted; the
        // screen has to treat that as a refusal and show the location permission dialog.
        blue.onRequestPermissionsResult(shadowOf(blue).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertTrue(showing(R.string.esptouch1_location_permission_message));
    }

    @Test
    public void bluetoothOn5GhzWifiAsksBeforeConfiguring() {
        // 5180 MHz is in the 5 GHz band.
        wifi(5180);
        bluetooth(true, MAC);
        AddEquipActivity add = start(AddEquipActivity.class, 1);
        // The warning shows as soon as the screen sees the 5 GHz network, before confirm is
        // tapped.
        assertEquals(app.getString(R.string.wifi_5g_message), text(add, R.id.autoTextView));
        later(5);
        StandIn.await(() -> text(add, R.id.blueScanInfoTextview).equals("搜索到1蓝牙设备"));
        confirm(add, "secret");
        StandIn.await(() -> showing(R.string.configure_station_wifi_5g_dialog_message));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(add::isFinishing);
        // The one-tap screen gives the same warning.
        confirm(start(AddEquipBlueActivity.class, 0), "secret");
        later(5);
        StandIn.await(() -> showing(R.string.configure_station_wifi_5g_dialog_message));
    }

    @Test
    public void bluetoothOffShowsItsToast() {
        wifi(2437);
        bluetooth(false);
        start(AddEquipActivity.class, 2);
        assertEquals(app.getString(R.string.main_bt_disable_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // SmartConfig stays usable
        ShadowToast.reset();
        confirm(start(AddEquipBlueActivity.class, 0), "secret");
        assertEquals(app.getString(R.string.main_bt_disable_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void post(String path, String data) throws Exception {
        // Single quotes keep the JSON readable in Java source; they become double quotes here.
        String json = ("{'data':" + data + "}").replace('\'', '"');
        // A plain client, not OkHttpUtils, so these calls carry the uuid "first", a user other
        // than the app's own.
        new OkHttpClient().newCall(new Request.Builder().url(Constant.API_BASE + path).header("uuid", "first")
                .post(RequestBody.create(json, MediaType.get("application/json"))).build()).execute().close();
    }

    @Test
    public void recoverRebindsADeviceOfTheBoundPhone() throws Exception {
        start(RecoveryEqListActivity.class, 0);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.no_binded_success))); // no phone yet
        String tel = "13800000001", phone = "{'phoneNumber':'" + tel + "'";
        post("device/provision", "{'ssid':'home','password':'secret','macAddr':'" + MAC + "'}");
        // The device is first bound by user first, then that user's phone is verified with the
        // code the server recorded and bound.
        post(Constant.first_bind_equipment, "{'macAddr':['" + MAC + "']}");
        post(Constant.send_code, phone + "}");
        post(Constant.valid_code, phone + ",'smsCode':'" + server.lastSmsCode(tel) + "'}");
        post(Constant.bind_phone_number, phone + ",'userName':'a'}");
        UserMsgUtils.setPhone(app, tel); // as BindPhoneActivity keeps it
        MainActivity main = home();
        // Both this item and add_wifi are checked to open the recovery screen; only the second
        // screen is used.
        menu(main, R.id.recovery_eq, RecoveryEqListActivity.class);
        RecoveryEqListActivity recover = menu(main, R.id.add_wifi, RecoveryEqListActivity.class);
        RecyclerView list = recover.findViewById(R.id.mRecyclerView);
        StandIn.await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals(MAC, ((TextView) row.findViewById(R.id.mTvDeviceMac)).getText().toString());
        row.findViewById(R.id.mRL_Item).performClick();
        ArrayList<View> ok = new ArrayList<>();
        // The OK button is found by its text in the dialog's view tree.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, app.getString(R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        // The row leaves the list once the device is rebound.
        StandIn.await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(app.getString(R.string.a47), ShadowToast.getTextOfLatestToast());
        // The recovered device now shows on home: 4 + 1.
        StandIn.await(() -> homeCount(main) == 5);
    }
}
