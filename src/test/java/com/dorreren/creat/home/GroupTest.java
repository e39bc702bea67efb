/*
 * Exercises the group screens against a server built for each test with three groups: Home with no
 * devices, Heat with eight heating devices, and Air with the two air devices A1 and A2. Activities
 * are built through build, which records every controller so tearDown closes them in creation
 * order before stopping the server. started takes the next recorded intent from a screen's shadow
 * and checks its target class. The other helpers scroll a list to a row and wait for it to be
 * bound, wait for a field to reach a value on every listed device, and tap after a 600 ms idle.
 * Tests create and edit groups, switch devices from the group list, rebind or remove rows whose
 * binding was invalidated, and drive both group control screens.
 */
package com.dorreren.creat.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.dorreren.creat.home.activity.*;
import com.dorreren.creat.home.app.EspTouchApp;
import com.dorreren.creat.home.bean.*;
import com.dorreren.creat.home.utils.*;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.*;

import okhttp3.*;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    /**
     * A1 is named "Office" and A2 has no name; both are type 2, as the intent assertion below
     * shows.
     */
    static final String A1 = "a0b1c2d30003", A2 = "a0b1c2d30004";
    /**
     * Filled in setUp with the MACs ending in 0010 to 0017.
     */
    static final String[] HEAT = new String[8];
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> built = new ArrayList<>();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        GroupUtil.setGroup(app, "1");
        // groups: 0 Home, 1 Heat (8 heating devices: more than a screen), 2 Air {A1, A2}
        List<String> args = new ArrayList<>(Arrays.asList("--tick", "0", "--device", A1 + ":2:Office",
                "--device", A2 + ":2", "--group", "Home:0:"));
        for (int i = 0; i < 8; i++) {
            HEAT[i] = "a0b1c2d3001" + i;
            args.addAll(Arrays.asList("--device", HEAT[i] + ":0"));
        }
        args.addAll(Arrays.asList("--group", "Heat:0:" + String.join(",", HEAT), "--group", "Air:2:" + A1 + "," + A2));
        server = StandIn.start(args.toArray(new String[0]));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : built) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    private <T extends Activity> T build(Class<T> cls, Intent intent) {
        // Unlike build's caller-facing name suggests nothing else: setup() leaves the activity
        // resumed and visible before it is returned.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        built.add(c);
        return c.get();
    }

    private static Intent started(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static RecyclerView list(Activity a, int count) {
        // Waiting for exactly count rows also waits for the list's data to arrive from the server.
        RecyclerView rv = a.findViewById(R.id.mRecyclerView);
        StandIn.await(() -> rv.getAdapter().getItemCount() == count);
        return rv;
    }

    /** The row scrolled into view, laid out after pending changes. */
    private static View row(RecyclerView rv, int pos) {
        // The scroll only takes effect on the next layout, so the view holder is polled until that
        // row is bound.
        rv.scrollToPosition(pos);
        StandIn.await(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static boolean checked(View row, int id) {
        return ((CompoundButton) row.findViewById(id)).isChecked();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void toast(int id) {
        StandIn.await(() -> app.getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap past ClickUtil's debounce. */
    private static void tap(Activity a, int id) {
        idle(600);
        a.findViewById(id).performClick();
    }

    private static void pick(int position) {
        ((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0))
                .performItemClick(null, position, position);
    }

    private void awaitAll(String field, Object value, String... macs) {
        // The devices are awaited one after another, so the call returns only once every MAC holds
        // value; calling equals on value copes with a missing field.
        for (String mac : macs) {
            StandIn.await(() -> value.equals(server.device(mac).get(field)));
        }
    }

    private Object binding(String mac) {
        // Null when this app's uuid has no binding; the rebind test waits for it to stop being 0,
        // and the removal check expects null.
        return ((Map<?, ?>) server.device(mac).get("bindings")).get(UserMsgUtils.getUuId(app));
    }

    private MainActivity home() {
        MainActivity home = build(MainActivity.class, null);
        StandIn.await(EspTouchApp.mNettyTcpClient::getConnectStatus);
        return home;
    }

    private GroupEqListActivity openGroup(MainActivity home, int pos, int count) {
        // The home list shows three group rows, and clicking the row at pos must open
        // GroupEqListActivity.
        row(list(home, 3), pos).performClick();
        GroupEqListActivity gel = build(GroupEqListActivity.class, started(home, GroupEqListActivity.class));
        list(gel, count);
        return gel;
    }

    private static Intent menu(GroupEqListActivity gel, int item, Class<?> opens) {
        gel.findViewById(R.id.wifi_eq_list_set_tmp).performClick();
        // The menu is a popup window, so its item is found through the application's latest popup
        // rather than through gel's views.
        shadowOf(gel.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        return started(gel, opens);
    }

    @Test
    public void newGroupShowsOnHome() {
        AddGroupActivity add = build(AddGroupActivity.class, null);
        // With no name typed, next gives the group-name hint.
        tap(add, R.id.tv_next);
        toast(R.string.hint_input_group_name);
        ((EditText) add.findViewById(R.id.et_group_name)).setText(" Bed ");
        tap(add, R.id.tv_next);
        // With a name but no row chosen, next gives the select-device hint.
        toast(R.string.hint_select_eq);
        row(add.findViewById(R.id.recycler_view), 0).performClick();
        tap(add, R.id.tv_next);

        SelectEqActivity select = build(SelectEqActivity.class, started(add, SelectEqActivity.class));
        RecyclerView rv = list(select, 8);
        // Only the last of the eight rows is checked.
        row(rv, 7).findViewById(R.id.checkBox).performClick();
        // rows scrolled back into view show their own choice, not a recycled row's
        for (int i = 0; i < 7; i++) {
            assertFalse(checked(row(rv, i), R.id.checkBox));
        }
        tap(select, R.id.tv_save);
        StandIn.await(select::isFinishing);
        toast(R.string.add_group_success);

        // The new group is the fourth home row, index 3, with one member.
        View bed = row(list(build(MainActivity.class, null), 4), 3);
        assertEquals("Bed", text(bed, R.id.mTvDeviceName));
        // The count text is the number followed by the "devices" string.
        assertEquals("1" + app.getString(R.string.devices), text(bed, R.id.mTvCount));
    }

    @Test
    public void editedGroupKeepsTheMembersLeftChecked() {
        MainActivity home = home();
        row(list(home, 3), 1).performLongClick();
        // Item 0 of the long-press menu leads to editing this group's members.
        pick(0);
        SelectEqActivity select = build(SelectEqActivity.class, started(home, SelectEqActivity.class));
        RecyclerView rv = list(select, 8);
        View first = row(rv, 0);
        // Members of the group start checked.
        assertTrue(checked(first, R.id.checkBox));
        first.findViewById(R.id.checkBox).performClick();
        row(rv, 7); // scrolled away and back, it stays unchecked
        assertFalse(checked(row(rv, 0), R.id.checkBox));
        tap(select, R.id.tv_save);
        StandIn.await(select::isFinishing);
        toast(R.string.edit_group_success);
        // the members not scrolled into view stay
        View heat = row(list(build(MainActivity.class, null), 3), 1);
        // Unchecking one of eight members leaves seven.
        assertEquals("7" + app.getString(R.string.devices), text(heat, R.id.mTvCount));
    }

    /**
     * Each MessageEvent's message and content, joined, while this test is registered on EventBus.
     */
    private final List<String> seen = new ArrayList<>();

    @Subscribe
    public void on(MessageEvent e) {
        seen.add(e.getMessage() + e.getContent());
    }

    @Test
    public void groupDeviceListFollowsAndSwitchesTheDevices() {
        GroupEqListActivity gel = openGroup(home(), 2, 2);
        RecyclerView rv = gel.findViewById(R.id.mRecyclerView);
        EventBus.getDefault().register(this);
        idle(2000); // the subscription (type 1) goes 2 s after the list came
        // The type 1 event's content is JSON that names both members' MACs.
        StandIn.await(() -> seen.stream().anyMatch(s -> s.startsWith("1{") && s.contains(A1) && s.contains(A2)));
        EventBus.getDefault().unregister(this);

        tap(gel, R.id.all_open_tv);
        awaitAll("onOff", 1, A1, A2);
        StandIn.await(() -> checked(row(rv, 0), R.id.mImgSwitch) && checked(row(rv, 1), R.id.mImgSwitch));
        tap(gel, R.id.all_close_tv);
        awaitAll("onOff", 0, A1, A2);
        StandIn.await(() -> !checked(row(rv, 1), R.id.mImgSwitch));
        // This click bypasses tap, so the debounce wait is done here.
        idle(600);
        row(rv, 1).findViewById(R.id.mImgSwitch_rl).performClick();
        awaitAll("onOff", 1, A2);
        StandIn.await(() -> checked(row(rv, 1), R.id.mImgSwitch));

        row(rv, 0).performClick();
        EquipmentListBean.DataBean d = (EquipmentListBean.DataBean)
                started(gel, ControlAirActivity.class).getSerializableExtra("dataBean");
        // The row passes its device's MAC, name and type to the control screen.
        assertEquals(A1 + " Office 2", d.getMacAddr() + " " + d.getEqName() + " " + d.getEqType());
        assertEquals(Arrays.asList(A1, A2),
                menu(gel, R.id.control, ControlGroupListAirActivity.class).getStringArrayListExtra("eqList"));
        Intent tasks = menu(gel, R.id.scheduled_tasks, ScheduledListActivity.class);
        // The scheduled-tasks menu passes the Air group's id, "2".
        assertEquals("2", ((SettingCommonBean) tasks.getSerializableExtra("dataBean")).getGroupId());
    }

    @Test
    public void unboundRowIsReboundOrRemoved() throws Exception {
        MainActivity home = home();
        for (String mac : new String[]{A1, A2}) {
            // another user changes the password: this user's binding is invalidated
            String body = "{'uuid':'x','data':{'macAddr':'" + mac + "','eqOldPassword':'123456','eqNewPassword':'9'}}";
            new OkHttpClient().newCall(new Request.Builder().url(Constant.API_BASE + Constant.update_equipment).header("uuid", "x")
                    .post(RequestBody.create(body.replace('\'', '"'), null)).build()).execute().close();
        }
        GroupEqListActivity gel = openGroup(home, 2, 2);
        RecyclerView rv = list(gel, 2);
        row(rv, 0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast(R.string.a11);
        row(rv, 0).performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(android.R.id.edit)).setText("9");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> !Integer.valueOf(0).equals(binding(A1)));

        row(rv, 1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // confirm: [cancel, ok]
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(1).performClick();
        StandIn.await(() -> rv.getAdapter().getItemCount() == 1);
        toast(R.string.yichu);
        // Removal also deletes this user's binding for A2 on the server.
        assertNull(binding(A2));
    }

    /**
     * Clicks without the 600 ms idle; the heating test counts on every press moving the
     * temperature by one.
     */
    private static void press(View v, int times) {
        for (int i = 0; i < times; i++) {
            v.performClick();
        }
    }

    @Test
    public void heatingGroupControlSetsEveryDevice() {
        GroupEqListActivity gel = openGroup(home(), 1, 8);
        ControlGroupListHeatingActivity heat = build(ControlGroupListHeatingActivity.class,
                menu(gel, R.id.set_temp, ControlGroupListHeatingActivity.class));
        TextView temp = heat.findViewById(R.id.circle_temp);
        assertEquals("20", temp.getText());
        View dial = heat.findViewById(R.id.tptdial);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A touch down and up at the top centre of the dial must set 45.
            dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, dial.getWidth() / 2f, 0, 0));
        }
        assertEquals("45", temp.getText());
        // 45 plus 41 presses would be 86, but the value stops at 85 and the upper-limit toast
        // shows.
        press(heat.findViewById(R.id.add), 41);
        assertEquals("85", temp.getText());
        toast(R.string.toast_temp_upper);
        // 85 minus 81 presses would be 4, but the value stops at 5.
        press(heat.findViewById(R.id.minus), 81);
        assertEquals("5", temp.getText());
        toast(R.string.toast_temp_lower);
        // 5 plus one press is 6, which every heating device must receive as sTemp.
        heat.findViewById(R.id.add).performClick();
        heat.findViewById(R.id.activity_save_btn).performClick();
        awaitAll("sTemp", 6, HEAT);
        toast(R.string.setting_success);
    }

    @Test
    public void airGroupControlReachesEveryDevice() {
        GroupEqListActivity gel = openGroup(home(), 2, 2);
        ControlGroupListAirActivity air = build(ControlGroupListAirActivity.class,
                menu(gel, R.id.control, ControlGroupListAirActivity.class));
        // While the group is off, the mode button only gives the eq_closed toast.
        tap(air, R.id.bottom_2);
        toast(R.string.eq_closed);
        tap(air, R.id.bottom_1);
        awaitAll("onOff", 1, A1, A2);
        // With power on but no mode chosen, the temperature button gives the select_mode toast.
        tap(air, R.id.add);
        toast(R.string.select_mode);
        tap(air, R.id.bottom_2);
        pick(1);
        awaitAll("workMode", 1, A1, A2);
        Drawable icon = ((TextView) air.findViewById(R.id.bottom_2)).getCompoundDrawables()[1];
        // Mode 1 also changes the mode button's top icon.
        assertEquals(R.mipmap.air_detail_2, shadowOf(icon).getCreatedFromResId());
        tap(air, R.id.bottom_3);
        pick(3);
        awaitAll("coolFanSpeed", 3, A1, A2);
        tap(air, R.id.bottom_4);
        awaitAll("keyState", 1, A1, A2);
        tap(air, R.id.add);
        // One add press in mode 1 gives setCoolTemp 27; after defrost is picked, the next press
        // gives setHotTemp 28.
        awaitAll("setCoolTemp", 27, A1, A2);
        tap(air, R.id.bottom_2);
        pick(2); // defrost
        awaitAll("workMode", 2, A1, A2);
        tap(air, R.id.add);
        awaitAll("setHotTemp", 28, A1, A2);
        tap(air, R.id.activity_save_btn);
        toast(R.string.setting_success);
        // The power button toggles, so a second press switches every device off.
        tap(air, R.id.bottom_1);
        awaitAll("onOff", 0, A1, A2);
    }
}
