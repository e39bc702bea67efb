/*
 * Drives one device at a time through the app's screens under Robolectric, against a server
 * started fresh for each test, and checks both what the screens show and what the server records
 * for that device. Each test starts the home screen and waits for its four rows and for the shared
 * TCP client to connect. It then clicks a row to open the device's control screen, and from there
 * the "more" screen and its sub-screens. Every activity is built through start, which puts its
 * controller at the front of a shared list, so tearDown closes them newest first and then stops
 * the server. Results are awaited rather than asserted at once, because screens and server fields
 * change after the tap returns.
 */
package com.dorreren.creat.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorreren.creat.home.activity.*;
import com.dorreren.creat.home.app.EspTouchApp;
import com.dorreren.creat.home.bean.SettingCommonBean;
import com.dorreren.creat.home.utils.Constant;
import com.dorreren.creat.home.utils.UserMsgUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** One device, from its row on the home "all" tab through its control, "more" and detail screens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    /**
     * MAC of the heating device: its row opens ControlHeatingActivity, whose dial starts at 20.
     */
    private static final String HEAT = "a0b1c2d30002"; // eqType 1: the energy row shows
    /**
     * MAC of the air device: its row opens ControlAirActivity, which starts switched off with its
     * dial at 26.
     */
    private static final String AIR = "a0b1c2d30003";  // eqType 2

    private StandInServer server;
    /**
     * Index 0 is always the latest controller, so a screen is destroyed before the screen that
     * started it.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>(); // newest first
    private MainActivity main;
    private RecyclerView list;
    /**
     * The controller of the screen that openDevice last opened, kept so that a test can pause and
     * resume it as if navigating back to it.
     */
    private ActivityController<?> controlScreen;
    /**
     * The request captured by the last openMore; the removal test feeds its intent back to the
     * control screen as the result.
     */
    private ShadowActivity.IntentForResult moreIntent;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so device fields changed by one test never reach the
        // next; the energy test moves time itself through server.tick.
        server = StandIn.start("--tick", "0");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            // Each activity still open at the end of a test goes through pause, stop and destroy
            // in that order, before the server goes away.
            c.pause().stop().destroy();
        }
        server.stop();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the whole create-to-resume sequence and makes the activity visible, so the
        // returned activity has its views laid out; controllers.get(0) right after is this one.
        controllers.add(0, Robolectric.buildActivity(type, intent).setup());
        return type.cast(controllers.get(0).get());
    }

    private void startMain() {
        main = start(MainActivity.class, null);
        list = main.findViewById(R.id.eq_recycler_view);
        // The home list must reach four rows; the removal test later expects three.
        StandIn.await(() -> list.getAdapter().getItemCount() == 4);
        // Tests switch devices only after the shared TCP client reports it is connected.
        StandIn.await(EspTouchApp.mNettyTcpClient::getConnectStatus);
    }

    /** The home list's row that shows this name, or null. */
    private View row(String name) {
        // A RecyclerView only binds child rows after measure and layout, so it is given a fixed
        // 1080 by 2000 size before its children are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are matched on the name text; openDevice passes a MAC here, and the rename test
            // looks for "Bedroom".
            if (((TextView) row.findViewById(R.id.mTvDeviceName)).getText().toString().equals(name)) {
                return row;
            }
        }
        // Returning null, rather than failing, lets await keep polling until a renamed row
        // appears.
        return null;
    }

    private <T extends Activity> T openDevice(String mac, Class<T> screen) {
        row(mac).performClick();
        // The click only records the intent on the shadow; started checks its target and builds
        // the activity from it.
        T control = started(main, screen);
        controlScreen = controllers.get(0);
        StandIn.await(() -> !StandIn.loading());
        return control;
    }

    private <T extends Activity> T started(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the recorded intent, so each call sees the next screen
        // that from opened.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    private DeviceMoreInfoActivity openMore(Activity control) {
        tap(control, R.id.more);
        // The more screen is started for a result; its request must carry code 999, and its intent
        // is kept for the removal test to send back.
        moreIntent = shadowOf(control).getNextStartedActivityForResult();
        assertEquals(999, moreIntent.requestCode);
        DeviceMoreInfoActivity more = start(DeviceMoreInfoActivity.class, moreIntent.intent);
        StandIn.await(() -> !StandIn.loading());
        return more;
    }

    private void tap(Activity activity, int id) {
        // Advancing the main looper 600 ms runs pending posts and gets past any click debounce, so
        // two taps in a row on one screen both count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The text is set directly on the field, with no key events, before the form's save button is
     * tapped.
     */
    private static void type(Activity form, int id, String value) {
        ((TextView) form.findViewById(id)).setText(value);
    }

    private static void awaitToast(String text) {
        StandIn.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void airScreenShowsAndChangesTheDevicesState() {
        startMain();
        ControlAirActivity air = openDevice(AIR, ControlAirActivity.class);
        // The air device starts switched off.
        StandIn.await(() -> text(air, R.id.run_state_tv).equals(air.getString(R.string.tv_switch_off)));
        assertEquals("26", text(air, R.id.circle_temp));
        tap(air, R.id.bottom_1); // power: type 9
        StandIn.await(() -> text(air, R.id.run_state_tv).equals(air.getString(R.string.run)));
        assertEquals(1, server.device(AIR).get("onOff"));
        tap(air, R.id.add); // mode 0: type 3 setHotTemp
        StandIn.await(() -> text(air, R.id.circle_temp).equals("27"));
        StandIn.await(() -> Integer.valueOf(27).equals(server.device(AIR).get("setHotTemp"))); // the dial shows 27 before the server has it
        // The more screen receives the device as a SettingCommonBean under "dataBean", and its MAC
        // must be the air device's.
        assertEquals(AIR, ((SettingCommonBean) openMore(air).getIntent().getSerializableExtra("dataBean")).getMacAddr());
    }

    @Test
    public void heatingScreenSavesTheSetTemperatureOnTheDevice() {
        startMain();
        ControlHeatingActivity heat = openDevice(HEAT, ControlHeatingActivity.class);
        assertEquals("20", text(heat, R.id.circle_temp));
        tap(heat, R.id.add);
        tap(heat, R.id.activity_save_btn); // type 2 only: no group to post category_save_temp for
        awaitToast(heat.getString(R.string.setting_success));
        // One add tap from 20 reaches the server as sTemp 21, and the dial keeps showing 21
        // afterwards.
        assertEquals(21, server.device(HEAT).get("sTemp"));
        assertEquals("21", text(heat, R.id.circle_temp));
        // Opening more from a heating screen must also use request code 999.
        openMore(heat);
    }

    @Test
    public void removingTheDeviceTakesItOffTheList() {
        startMain();
        ControlAirActivity air = openDevice(AIR, ControlAirActivity.class);
        DeviceMoreInfoActivity more = openMore(air);
        assertEquals(View.VISIBLE, more.findViewById(R.id.modify_password).getVisibility()); // first user
        tap(more, R.id.mBtnRemove);
        ArrayList<View> ok = new ArrayList<>();
        // The confirm dialog's OK button is found by its text in the dialog's window.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, more.getString(R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        StandIn.await(more::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
        // Robolectric does not deliver the result by itself, so the OK result is handed to the
        // control screen, which must then finish.
        shadowOf(air).receiveResult(moreIntent.intent, Activity.RESULT_OK, null);
        assertTrue(air.isFinishing());
        StandIn.await(() -> list.getAdapter().getItemCount() == 3);
        // The server drops this app user's uuid from the device's bindings.
        assertFalse(((Map<?, ?>) server.device(AIR).get("bindings")).containsKey(UserMsgUtils.getUuId(main)));
    }

    @Test
    public void detailShowsTheDevicesFieldsAndOnlyItsFirstUserMayChangeThePassword() throws Exception {
        // A plain request under another uuid is made first, so that uuid becomes the device's
        // first user and this app's user is not.
        URLConnection first = new URL(Constant.API_BASE + Constant.get_equipment_list).openConnection();
        first.setRequestProperty("uuid", "someone-first");
        first.getInputStream().close();
        startMain();
        DeviceMoreInfoActivity more = openMore(openDevice(HEAT, ControlHeatingActivity.class));
        assertEquals(View.GONE, more.findViewById(R.id.modify_password).getVisibility());
        tap(more, R.id.device_info);
        DeviceDetailActivity detail = started(more, DeviceDetailActivity.class);
        // device_detail is filled with the MAC twice, firmware "1.0.0", an empty value and "SN"
        // followed by the MAC.
        assertEquals(detail.getString(R.string.device_detail, HEAT, HEAT, "1.0.0", "", "SN" + HEAT),
                text(detail, R.id.device_text));
    }

    @Test
    public void renameAndPasswordChangeReachTheDevice() {
        startMain();
        ControlHeatingActivity heat = openDevice(HEAT, ControlHeatingActivity.class);
        DeviceMoreInfoActivity more = openMore(heat);
        tap(more, R.id.modify_name);
        DeviceModifyNameActivity name = started(more, DeviceModifyNameActivity.class);
        // A single space must give the empty-name hint, so a name made only of whitespace counts
        // as empty.
        type(name, R.id.device_edit_1, " ");
        tap(name, R.id.device_save);
        assertEquals(name.getString(R.string.hint_input_eq_name), ShadowToast.getTextOfLatestToast());
        type(name, R.id.device_edit_1, "Bedroom");
        tap(name, R.id.device_save);
        StandIn.await(name::isFinishing);
        assertEquals("Bedroom", server.device(HEAT).get("eqName"));
        StandIn.await(() -> row("Bedroom") != null); // the lists reloaded
        controlScreen.pause().resume(); // back on the control screen
        StandIn.await(() -> text(heat, R.id.eq_detail_name).equals("Bedroom"));

        // The password is changed through the same more screen, which is still open under the
        // finished rename screen.
        tap(more, R.id.modify_password);
        DeviceModifyPwdActivity pwd = started(more, DeviceModifyPwdActivity.class);
        // A wrong old password first: the server's error toast shows and the device keeps its
        // password.
        type(pwd, R.id.device_edit_1, "000000");
        type(pwd, R.id.device_edit_2, "654321");
        tap(pwd, R.id.device_save);
        awaitToast("原密码错误");
        // The right old password lets the change through to the server.
        type(pwd, R.id.device_edit_1, "123456");
        tap(pwd, R.id.device_save);
        StandIn.await(pwd::isFinishing);
        assertEquals("654321", server.device(HEAT).get("eqPassword"));
    }

    @Test
    public void recoveryRebindsWithTheTypedPassword() {
        startMain();
        DeviceMoreInfoActivity more = openMore(openDevice(AIR, ControlAirActivity.class));
        tap(more, R.id.device_reset);
        DeviceRecoveryByPwdActivity recovery = started(more, DeviceRecoveryByPwdActivity.class);
        // A wrong device password shows the error toast and keeps the recovery screen open.
        type(recovery, R.id.device_edit_1, "111111");
        tap(recovery, R.id.device_save);
        awaitToast("设备密码错误");
        assertFalse(recovery.isFinishing());
        type(recovery, R.id.device_edit_1, "123456");
        tap(recovery, R.id.device_save);
        // With the right password the a47 toast shows and the screen finishes.
        awaitToast(recovery.getString(R.string.a47));
        assertTrue(recovery.isFinishing());
    }

    @Test
    public void energyAndTemperatureReadingsComeFromTheServer() {
        startMain();
        row(HEAT).findViewById(R.id.mImgSwitch_rl).performClick(); // on: type 8
        StandIn.await(() -> server.device(HEAT).get("onOff").equals(1));
        server.tick(System.currentTimeMillis() + 3600_000L); // an hour on
        DeviceMoreInfoActivity more = openMore(openDevice(HEAT, ControlHeatingActivity.class));
        tap(more, R.id.device_energy);
        EnergyActivity energy = started(more, EnergyActivity.class);
        StandIn.await(() -> !text(energy, R.id.device_text).isEmpty());
        // Total power is rounded to three decimals, as the screen shows it; for example 2.0004
        // gives round(2000.4) / 1000.0 = 2.0.
        double kwh = Math.round((Double) server.device(HEAT).get("totalPower") * 1000) / 1000.0;
        // An hour switched on must give at least 2.0.
        assertTrue(kwh >= 2.0);
        assertEquals(energy.getString(R.string.device_total_power, String.valueOf(kwh)), text(energy, R.id.device_text));

        tap(more, R.id.device_temp_line);
        TempLineActivity temps = started(more, TempLineActivity.class);
        StandIn.await(() -> !text(temps, R.id.device_text).isEmpty());
        List<?> readings = (List<?>) server.device(HEAT).get("readings");
        String[] lines = text(temps, R.id.device_text).split("\n");
        // The server holds two readings, and the screen shows one line for each.
        assertEquals(2, readings.size());
        assertEquals(2, lines.length);
        Map<?, ?> last = (Map<?, ?>) readings.get(1);
        // The second line must show the second reading's datetime with 20.0 degrees.
        assertEquals(temps.getString(R.string.device_temp_reading, last.get("datetime"), "20.0"), lines[1]);
    }
}
