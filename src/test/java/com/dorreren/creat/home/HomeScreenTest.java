/*
 * Drives MainActivity under Robolectric against a StandInServer that each test starts with
 * command-line style arguments. It then checks the tabs, the group list, the add menu, the banner,
 * the settings button, the bind reminder and socket updates through the views they produce. Each
 * test calls start first, which fills server, controller and main; tearDown destroys the activity,
 * stops the server and unregisters from EventBus. The row helpers always wait for a list to reach
 * an expected size before reading it. click idles the main looper so that work posted by a click
 * has run before the next assertion.
 */
package com.dorreren.creat.home;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorreren.creat.home.activity.*;
import com.dorreren.creat.home.app.EspTouchApp;
import com.dorreren.creat.home.base.BaseFragment;
import com.dorreren.creat.home.bean.MessageEvent;
import com.dorreren.creat.home.bean.SettingCommonBean;
import com.dorreren.creat.home.fragment.*;
import com.dorreren.creat.home.utils.GroupUtil;
import com.dorreren.creat.home.utils.UserMsgUtils;
import com.youth.banner.Banner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // room for every row
public class HomeScreenTest {

    /**
     * Settings written through app before start, such as GroupUtil.setGroup or a granted
     * permission, are in place when the activity starts and reads them.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Filled only while this object is registered with EventBus, which only the socket test does.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * EventBus calls this for each posted MessageEvent once this object is registered; only the
     * message string is kept, so tests check which messages arrived.
     */
    @Subscribe
    public void on(MessageEvent e) {
        events.add(e.getMessage());
    }

    /**
     * The server is started before the activity so the loads that run during setup have something
     * to reach; setup takes the activity through create, start and resume.
     */
    private void start(String... args) throws Exception {
        server = StandIn.start(args);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        // Called whether or not the test registered.
        EventBus.getDefault().unregister(this);
        // Destroys whatever controller holds last; in bindReminderOnlyWithoutPhone that is the
        // second activity, since the test destroys the first itself.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Runs everything the click queued on the main looper, such as handlers and fragment
        // transactions, so it is done before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tab fragment on show. */
    private BaseFragment shown() {
        // Returns the first BaseFragment that is not hidden, in the fragment manager's order, or
        // null; a tab switch is seen by which fragment is unhidden.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment && !f.isHidden()) return (BaseFragment) f;
        }
        return null;
    }

    /** The list's rows, once it shows n. */
    private List<View> rows(RecyclerView list, int n) {
        // Waits until exactly n children are attached. Children exist only for rows that were laid
        // out, which is why the class config asks for a tall screen; a list that keeps a different
        // count does not pass the wait.
        StandIn.await(() -> list.getChildCount() == n);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < n; i++) out.add(list.getChildAt(i));
        return out;
    }

    /**
     * The view under id must be a TextView, since it is cast to read its text.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<String> names(RecyclerView list, int n) {
        List<String> out = new ArrayList<>();
        // Names come back in row order from mTvDeviceName, read only after rows has waited for n
        // rows.
        for (View row : rows(list, n)) out.add(text(row, R.id.mTvDeviceName));
        return out;
    }

    private RecyclerView shownList() {
        // Every tab fragment holds its list under the same id, eq_recycler_view.
        return shown().getView().findViewById(R.id.eq_recycler_view);
    }

    private Intent opened(Class<?> screen) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call checks the
        // next start in order and a later call cannot see the same one again.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Clicks the latest dialog's view with this text. */
    private void clickInDialog(String text) {
        ArrayList<View> found = new ArrayList<>();
        // With FIND_VIEWS_WITH_TEXT, text views whose text contains the given text, ignoring case,
        // are collected; the first match is clicked.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void eachTabListsItsTypesDevices() throws Exception {
        // Each --device entry gives a 12-digit id, a type and a name; the name shows in
        // mTvDeviceName and the type picks the tab, so with types 0 to 4 the all tab lists all
        // five in order.
        start("--tick", "0", "--device", "000000000001:0:t0", "--device", "000000000002:1:t1",
                "--device", "000000000003:2:t2", "--device", "000000000004:3:t3", "--device", "000000000005:4:t4");
        assertTrue(shown() instanceof FragmentAll);
        assertEquals(asList("t0", "t1", "t2", "t3", "t4"), names(shownList(), 5));
        int[] tabs = {R.id.activity_main_first_image, R.id.activity_main_two_image,
                R.id.activity_main_three_image, R.id.activity_main_four_image};
        Class<?>[] fragments = {Fragment1.class, Fragment2_2.class, Fragment3.class, Fragment4.class};
        // Tab i shows only one device: the first tab type 1, the second type 2, the third type 4
        // and the fourth type 3, while type 0 shows only in the all tab.
        String[] shows = {"t1", "t2", "t4", "t3"};
        for (int i = 0; i < 4; i++) {
            click(tabs[i]);
            assertEquals(fragments[i], shown().getClass());
            assertEquals(asList(shows[i]), names(shownList(), 1));
        }
    }

    @Test
    public void groupListOpensAndEditsGroups() throws Exception {
        // Turns the group list on before the activity starts; without it neither the group list
        // header nor the add_group menu entry shows.
        GroupUtil.setGroup(app, "1");
        // Each --group entry gives a name, a type and member ids; the second group, mine, later
        // reaches the group screen with id 1 and eqType 2.
        start("--tick", "0", "--group", "sys:0:a0b1c2d30001", "--group", "mine:2:a0b1c2d30003");
        assertEquals(View.VISIBLE, ((FragmentAll) shown()).getAllEqTv().getVisibility());
        // main.mRecyclerView is the group list, apart from the tab fragments' eq_recycler_view
        // lists.
        List<View> rows = rows(main.mRecyclerView, 2);

        rows.get(1).performClick();
        Intent group = opened(GroupEqListActivity.class);
        // Tapping a group passes its id, type, name and temperature as string extras.
        assertEquals(asList("1", "2", "mine", "26"), asList(group.getStringExtra("id"),
                group.getStringExtra("eqType"), group.getStringExtra("name"), group.getStringExtra("temp")));

        // The bind reminder shown at start is the latest dialog; a long press on the first group
        // must only show a toast, leaving that dialog the latest and opening no menu.
        Dialog bind = ShadowDialog.getLatestDialog();
        rows.get(0).performLongClick();
        assertEquals(main.getString(R.string.group_update_name_no), ShadowToast.getTextOfLatestToast());
        assertSame(bind, ShadowDialog.getLatestDialog());

        rows.get(1).performLongClick();
        // Menu entries: 0 edits members, 1 renames, 2 opens scheduled tasks and 3 removes the
        // group; each step long-presses again because a pick closes the menu.
        menu(0);
        Intent edit = opened(SelectEqActivity.class);
        assertEquals(asList("1", "mine", "2"), asList(edit.getStringExtra("selectedGroupId"),
                edit.getStringExtra("name"), edit.getStringExtra("type")));

        rows.get(1).performLongClick();
        menu(2);
        Intent tasks = opened(ScheduledListActivity.class);
        assertEquals("1", tasks.getStringExtra("isGroup"));
        // The tasks screen gets the group as a serialized SettingCommonBean carrying its id and
        // name.
        SettingCommonBean bean = (SettingCommonBean) tasks.getSerializableExtra("dataBean");
        assertEquals(asList("1", "mine"), asList(bean.getGroupId(), bean.getCaName()));

        rows.get(1).performLongClick();
        menu(1);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        // The rename input comes up filled with the current name.
        TextView field = input.findViewById(android.R.id.edit);
        assertEquals("mine", field.getText().toString());
        field.setText("renamed");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // names reads the rows again on each check, since the list is rebuilt after the rename.
        StandIn.await(() -> names(main.mRecyclerView, 2).get(1).equals("renamed"));
        assertEquals(main.getString(R.string.toast_modify_success), ShadowToast.getTextOfLatestToast());

        // Rows are fetched anew because the list was rebuilt after the rename.
        rows(main.mRecyclerView, 2).get(1).performLongClick();
        menu(3);
        // Removal needs confirming in a second dialog; afterwards only sys is left.
        clickInDialog(main.getString(R.string.ok));
        assertEquals(asList("sys"), names(main.mRecyclerView, 1));
        assertEquals(main.getString(R.string.yichu), ShadowToast.getTextOfLatestToast());

        // back on the screen, a row tapped before the group list comes again
        View sys = rows(main.mRecyclerView, 1).get(0);
        // The row view is captured before the resume, and the resume and tap run while holding
        // server's monitor; the group screen must then receive the tapped row's own name.
        synchronized (server) {
            controller.pause().resume();
            sys.performClick();
        }
        assertEquals("sys", opened(GroupEqListActivity.class).getStringExtra("name"));
    }

    private void menu(int position) {
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu's content view holds a ListView as its first child; the shadow clicks an entry
        // by position, and the pick must dismiss the menu.
        shadowOf((ListView) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(position);
        assertFalse(menu.isShowing());
    }

    @Test
    public void bannerShowsThreeFixedSlides() throws Exception {
        start("--tick", "0");
        Banner banner = main.findViewById(R.id.banner);
        assertEquals(3, banner.getRealCount());
        // User swipes are turned off on the banner's ViewPager2.
        assertFalse(banner.getViewPager2().isUserInputEnabled());
    }

    @Test
    public void addMenuOpensEachScreen() throws Exception {
        start("--tick", "0");
        // A type of -1 means the started intent carries no type extra, since that is getIntExtra's
        // default in addItem; add_wifi opens the same screen as recovery_eq.
        addItem(R.id.recovery_eq, RecoveryEqListActivity.class, -1);
        addItem(R.id.new_add_blue, AddEquipBlueActivity.class, -1);
        addItem(R.id.add_wifi, RecoveryEqListActivity.class, -1);
        addItem(R.id.peizhi, AddEquipActivity.class, 1);
        click(R.id.add);
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        // add_group stays hidden until a group is set, which happens at the end of this test.
        assertEquals(View.GONE, pop.getContentView().findViewById(R.id.add_group).getVisibility());
        pop.getContentView().findViewById(R.id.new_add).performClick();
        // Without the location permission, new_add keeps the popup open and starts the system
        // permission request instead of a screen.
        assertTrue(pop.isShowing());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Once the permission is granted, the same entry opens AddEquipActivity with type 2.
        addItem(R.id.new_add, AddEquipActivity.class, 2);
        GroupUtil.setGroup(app, "1");
        addItem(R.id.add_group, AddGroupActivity.class, -1);
    }

    private void addItem(int id, Class<?> screen, int type) {
        // The popup is opened afresh for each entry because each pick dismisses it.
        click(R.id.add);
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        View item = pop.getContentView().findViewById(id);
        assertTrue(item.isShown());
        item.performClick();
        assertFalse(pop.isShowing());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Every add-menu screen is started for a result with request code 5.
        assertEquals(5, started.requestCode);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(type, started.intent.getIntExtra("type", -1));
    }

    @Test
    public void settingsButtonAndBackKey() throws Exception {
        start("--tick", "0");
        click(R.id.setting);
        opened(SettingActivity.class);
        // The settings screen opens with slide_in_left as the enter animation.
        assertEquals(R.anim.slide_in_left, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
        // Waits for the socket client to connect, so the last assertion shows the back press does
        // not close the connection.
        StandIn.await(EspTouchApp.mNettyTcpClient::getConnectStatus);
        // A second press within 2 s ends in System.exit(0), which would end the test JVM.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertTrue(EspTouchApp.mNettyTcpClient.getConnectStatus());
    }

    @Test
    public void bindReminderOnlyWithoutPhone() throws Exception {
        start("--tick", "0");
        // With no phone stored, the activity shows a bind reminder at start, which is the latest
        // dialog right after setup.
        Dialog reminder = ShadowDialog.getLatestDialog();
        clickInDialog(main.getString(R.string.go_to_bind));
        assertFalse(reminder.isShowing());
        opened(BindPhoneActivity.class);
        // The first activity is taken down before the second start.
        controller.pause().stop().destroy();

        // Clears the recorded latest dialog so the null check sees only dialogs from the second
        // activity.
        ShadowDialog.reset();
        UserMsgUtils.setPhone(app, "13800000000");
        // Assigned to controller so tearDown destroys this second activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void socketMessagesRefreshTheListsAndReachEventBus() throws Exception {
        start("--tick", "0");
        click(R.id.activity_main_two_image);
        StandIn.await(EspTouchApp.mNettyTcpClient::getConnectStatus);
        View row = rows(shownList(), 1).get(0);
        // From here on each MessageEvent's message lands in events.
        EventBus.getDefault().register(this);
        // Sends, over the app's own socket client, a type 9 message for device a0b1c2d30003 of
        // eqType 2 with onOff 1; messages 9 and 180 must then be posted and tab two's row must
        // show the switch on.
        EspTouchApp.mNettyTcpClient.sendMsgToServer("{\"uuid\":\"" + UserMsgUtils.getUuId(app) + "\",\"type\":9,"
                + "\"osType\":\"android\",\"content\":{\"eqType\":2,\"macAddr\":\"a0b1c2d30003\",\"onOff\":1}}");
        StandIn.await(() -> events.contains("9") && events.contains("180"));
        StandIn.await(() -> ((Switch) row.findViewById(R.id.mImgSwitch)).isChecked());
        click(R.id.activity_main_all_image);
        // In the all tab the same device is the third of four rows, and it shows on there too.
        assertTrue(((Switch) rows(shownList(), 4).get(2).findViewById(R.id.mImgSwitch)).isChecked());

        // After the server tick and a reload event, both lists must show the warmer temperature,
        // first the all tab and then tab two.
        server.tick(System.currentTimeMillis());
        EventBus.getDefault().post(new MessageEvent("reload"));
        String warmer = "20.5\u2103";
        StandIn.await(() -> text(rows(shownList(), 4).get(2), R.id.mTvTemp).equals(warmer));
        click(R.id.activity_main_two_image);
        StandIn.await(() -> text(rows(shownList(), 1).get(0), R.id.mTvTemp).equals(warmer));

        // Clears events so only what these three messages post counts: plain text, a JSON array
        // and an object holding only a code, none of which may post an event.
        events.clear();
        for (String dropped : new String[]{"not json", "[1]", "{\"code\":200}"}) {
            main.onMessageResponseClient(dropped, 0);
        }
        assertTrue(events.isEmpty());
    }
}
