/*
 * Exercises scheduled tasks for a device and for a group across DeviceMoreInfoActivity,
 * ScheduledListActivity, ScheduledAddTaskActivity and ScheduledLogListActivity. Each screen is
 * built from the intent the previous one started, against a StandInServer that runs due tasks when
 * tick is called. Helpers pick entries in dialogs, lay lists out so rows can be read, start
 * pull-to-refresh through the layout's listener and wait for loads to end with StandIn.loading.
 * Every opened controller goes into built so tearDown can destroy those still alive before
 * stopping the server. Some tests point Constant.API_BASE at an unreachable address so requests
 * fail.
 */
package com.dorreren.creat.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorreren.creat.home.activity.DeviceMoreInfoActivity;
import com.dorreren.creat.home.activity.MainActivity;
import com.dorreren.creat.home.activity.ScheduledAddTaskActivity;
import com.dorreren.creat.home.activity.ScheduledListActivity;
import com.dorreren.creat.home.activity.ScheduledLogListActivity;
import com.dorreren.creat.home.bean.SettingCommonBean;
import com.dorreren.creat.home.utils.Constant;
import com.dorreren.creat.home.utils.GroupUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScheduledTasksTest {

    /**
     * A member of group g1, and the device whose tasks the device tests use.
     */
    private static final String MAC = "a0b1c2d30001";
    private StandInServer server;
    /**
     * Every controller opened through open, kept for tearDown.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // sys has no members and g1 holds MAC and a second device; the home screen's group list
        // shows these two rows, with g1 second.
        server = StandIn.start("--tick", "0", "--group", "sys:0", "--group", "g1:0:a0b1c2d30001,a0b1c2d30002");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : built) {
            // save already destroys its add screen, so the isDestroyed check keeps tearDown from
            // destroying it twice.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        server.stop();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> c, Intent i) {
        // setup takes the activity through create, start and resume before it is recorded.
        ActivityController<T> ctl = Robolectric.buildActivity(c, i).setup();
        built.add(ctl);
        return ctl;
    }

    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an entry of the latest SelectDialog. */
    private static void pick(int position) {
        // Takes the first ListView in the latest dialog's window and clicks position with a view
        // the adapter builds for it, since performItemClick needs a view; idle then runs what the
        // click posted.
        ListView lv = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null);
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        idle();
    }

    /**
     * Depth-first search from v for the first view of type whose text, when text is given, equals
     * it exactly; with a text the type must be a TextView kind, because the view is cast to read
     * it. Returns null when nothing matches.
     */
    private static <V extends View> V find(View v, Class<V> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V f = find(((ViewGroup) v).getChildAt(i), type, text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static View row(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.mRecyclerView);
        // Measures and lays out at a fixed 1080 by 1920 so the layout manager has views for the
        // first rows; findViewByPosition returns null for a position that was not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    private static String rowText(Activity a, int position, int id) {
        return ((TextView) row(a, position).findViewById(id)).getText().toString();
    }

    private static boolean rowSwitch(Activity a, int position) {
        return ((Switch) row(a, position).findViewById(R.id.mImgSwitch)).isChecked();
    }

    private static void confirm() {
        // Clicks the Button labelled ok in the latest dialog.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, s(R.string.ok)).performClick();
    }

    private static int count(Activity a) {
        // Counts adapter items, whether or not their rows are laid out.
        return ((RecyclerView) a.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount();
    }

    /** Taps the only row's switch once the tap debounce has passed, and returns the toast it brings. */
    private static String tapSwitch(Activity a) {
        // Moves the main looper 600 ms ahead so the previous tap's debounce window has passed,
        // then clears the toast record so the wait sees only this tap's toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ShadowToast.reset();
        row(a, 0).findViewById(R.id.mImgSwitch_rl).performClick();
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean emptyShown(Activity a) {
        return a.findViewById(R.id.message_chat_empty_rl).getVisibility() == View.VISIBLE;
    }

    /** Pull-to-refresh: what the layout does when a drag ends past the trigger. */
    private static void pull(Activity a) throws Exception {
        // Reads the layout's private mListener by reflection; it is the listener the activity set
        // on mRefreshLayout, so onRefresh runs the screen's own reload.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.mRefreshLayout))).onRefresh();
    }

    /** A device's tasks, as its more-info screen opens them. */
    private ActivityController<ScheduledListActivity> deviceTasks() {
        // The bean carries MAC, the name dev1 and type 0 as the more-info screen's dataBean extra.
        SettingCommonBean bean = new SettingCommonBean();
        bean.setMacAddr(MAC);
        bean.setEqName("dev1");
        bean.setEqType("0");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DeviceMoreInfoActivity.class).putExtra("dataBean", bean);
        Activity more = open(DeviceMoreInfoActivity.class, i).get();
        more.findViewById(R.id.scheduled_tasks).performClick();
        // Built from the intent the more-info screen started, so the tasks screen gets exactly the
        // extras that screen passes.
        ActivityController<ScheduledListActivity> list = open(ScheduledListActivity.class, shadowOf(more).getNextStartedActivity());
        // The first load may end either in the empty view or in rows.
        StandIn.await(() -> emptyShown(list.get()) || count(list.get()) > 0);
        return list;
    }

    /** Opens the add (or edit) screen the list started, sets its rows, saves and returns to the list. */
    private void save(ActivityController<ScheduledListActivity> list, int onOffPos, int typePos, int h, int m) {
        // The list's next started intent comes from whatever the caller tapped: the add button or
        // the edit menu entry.
        ActivityController<ScheduledAddTaskActivity> add =
                open(ScheduledAddTaskActivity.class, shadowOf(list.get()).getNextStartedActivity());
        // Paused and stopped rather than destroyed, so the restart below goes through onRestart as
        // a real return would.
        list.pause().stop();
        ScheduledAddTaskActivity a = add.get();
        a.findViewById(R.id.rl_onOff).performClick();
        // onOffPos and typePos are positions in the option dialogs: onOff 0 is switch on and 1
        // switch off, and type 1 is once, as the row assertions show.
        pick(onOffPos);
        a.findViewById(R.id.rl_schedule_type).performClick();
        pick(typePos);
        a.findViewById(R.id.rl_time).performClick();
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker and the positive button hands the hour and minute to the
        // screen; idle then runs its callback.
        tp.updateTime(h, m);
        tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        a.findViewById(R.id.mBtnSave).performClick();
        // The screen finishes only after the server accepts the save.
        StandIn.await(a::isFinishing);
        assertEquals(s(R.string.toast_save_success), ShadowToast.getTextOfLatestToast());
        add.pause().stop().destroy();
        list.restart().resume(); // onRestart reloads the list
        // Waits until loading has ended and the list holds at least one item, so a reload still
        // running cannot change the count after return.
        StandIn.await(() -> !StandIn.loading() && count(list.get()) > 0);
    }

    /** A device's tasks with one, to switch on once, ten minutes from now. */
    private ActivityController<ScheduledListActivity> dueTask() {
        ActivityController<ScheduledListActivity> list = deviceTasks();
        list.get().findViewById(R.id.mBtnAdd).performClick();
        // Due time is ten minutes ahead in local time, for example 14:52 gives 15:02; tests that
        // run it tick the server 15 minutes ahead, past that time.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.MINUTE, 10);
        // onOff position 0 is switch on and type position 1 is once.
        save(list, 0, 1, due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE));
        return list;
    }

    /** Group g1's tasks, from the home screen's group long-press menu. */
    private ActivityController<ScheduledListActivity> groupTasks() {
        // The group list must be on for the home screen to show groups; row 1 is g1, and menu
        // entry 2 starts its scheduled tasks.
        GroupUtil.setGroup(RuntimeEnvironment.getApplication(), "1");
        MainActivity main = open(MainActivity.class, null).get();
        StandIn.await(() -> count(main) == 2);
        row(main, 1).performLongClick();
        pick(2);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("1", next.getStringExtra("isGroup"));
        ActivityController<ScheduledListActivity> list = open(ScheduledListActivity.class, next);
        StandIn.await(() -> emptyShown(list.get()) || count(list.get()) > 0);
        return list;
    }

    /** The only row shows this time, repeat and action. */
    private static void assertRow(Activity a, String time, int type, int onOff) {
        assertEquals(1, count(a));
        // The time shows as two-digit hours, minutes and seconds, so 7 and 30 read 07:30:00.
        assertEquals(time, rowText(a, 0, R.id.mTvDeviceTime));
        assertEquals(s(type), rowText(a, 0, R.id.mTvName));
        assertEquals(s(onOff), rowText(a, 0, R.id.mTvOperate));
    }

    @Test
    public void aGroupsAndADevicesTaskListsOpenEmpty() {
        // Both lists open empty because setUp adds no tasks.
        assertTrue(emptyShown(groupTasks().get()));
        assertTrue(emptyShown(deviceTasks().get()));
    }

    @Test
    public void anAddedGroupTaskShowsInTheListOnReturn() {
        ActivityController<ScheduledListActivity> list = groupTasks();
        list.get().findViewById(R.id.mBtnAdd).performClick();
        // Switch off, once, at 07:30.
        save(list, 1, 1, 7, 30);
        ScheduledListActivity a = list.get();
        assertRow(a, "07:30:00", R.string.once, R.string.tv_switch_off);
        assertEquals(s(R.string.unexecuted), rowText(a, 0, R.id.mTvExecuteStatus));
        // A newly saved task reads unexecuted with its switch on.
        assertTrue(rowSwitch(a, 0));
    }

    @Test
    public void longPressEditsThenDeletesTheTaskAndALateEditGetsTheServersMessage() {
        ActivityController<ScheduledListActivity> list = deviceTasks();
        list.get().findViewById(R.id.mBtnAdd).performClick();
        // Adds an 08:00 switch-on task, then edits it through menu entry 0 into a 09:15 switch-off
        // once task; the list still has one row, so the edit replaces the task rather than adding
        // one.
        save(list, 0, 0, 8, 0);
        row(list.get(), 0).performLongClick();
        pick(0);
        save(list, 1, 1, 9, 15);
        ScheduledListActivity a = list.get();
        assertRow(a, "09:15:00", R.string.once, R.string.tv_switch_off);

        row(a, 0).performLongClick();
        pick(0);
        Intent late = shadowOf(a).getNextStartedActivity(); // an edit still open when the task goes
        row(a, 0).performLongClick();
        // Menu entry 1 removes the task after the ok confirmation.
        pick(1);
        confirm();
        StandIn.await(() -> emptyShown(a));
        assertEquals(s(R.string.yichu), ShadowToast.getTextOfLatestToast());

        // The late edit still opens as an edit, but saving a removed task shows the server's
        // message and leaves the screen open.
        ScheduledAddTaskActivity e = open(ScheduledAddTaskActivity.class, late).get();
        assertEquals(s(R.string.scheduled_edit), ((TextView) e.findViewById(R.id.title)).getText().toString());
        e.findViewById(R.id.mBtnSave).performClick();
        StandIn.await(() -> "任务不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(e.isFinishing());
    }

    @Test
    public void theRowSwitchCancelsAndResumesTheTask() throws Exception {
        ActivityController<ScheduledListActivity> list = deviceTasks();
        list.get().findViewById(R.id.mBtnAdd).performClick();
        save(list, 0, 0, 6, 0);
        ScheduledListActivity a = list.get();
        for (boolean on : new boolean[]{false, true}) {
            // Each tap must report success; the pull then reloads and the switch shows the
            // server's state: off after the first tap, on after the second.
            assertEquals(s(R.string.toast_modify_success), tapSwitch(a));
            pull(a);
            StandIn.await(() -> !StandIn.loading() && count(a) == 1);
            assertEquals(on, rowSwitch(a, 0));
        }
    }

    @Test
    public void aDueTaskRunsOnTheDeviceAndItsLogShowsIt() throws Exception {
        ActivityController<ScheduledListActivity> list = dueTask();
        ScheduledListActivity a = list.get();
        // Tapping a task row opens its log.
        row(a, 0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ScheduledLogListActivity.class.getName(), next.getComponent().getClassName());
        ScheduledLogListActivity log = open(ScheduledLogListActivity.class, next).get();
        StandIn.await(() -> emptyShown(log));

        assertEquals(0, server.device(MAC).get("onOff"));
        // Ticks 15 minutes ahead, past the task due in ten; the device is on as soon as tick
        // returns.
        server.tick(System.currentTimeMillis() + 15 * 60000);
        assertEquals(1, server.device(MAC).get("onOff"));
        pull(log);
        StandIn.await(() -> count(log) == 1);
        assertEquals(s(R.string.tv_switch_on), rowText(log, 0, R.id.mTvOperate));
        assertEquals(s(R.string.execution_succeeded), rowText(log, 0, R.id.mTvExecuteStatus));
        // The log row's mTvName shows the device id MAC.
        assertEquals(MAC, rowText(log, 0, R.id.mTvName));

        pull(a);
        StandIn.await(() -> !StandIn.loading() && count(a) == 1);
        // After a reload the once task reads executed and its switch is off.
        assertEquals(s(R.string.executed), rowText(a, 0, R.id.mTvExecuteStatus));
        assertFalse(rowSwitch(a, 0));
    }

    @Test
    public void aSwitchTapThatFailsPutsTheSwitchBackAndSaysSo() {
        ScheduledListActivity a = dueTask().get();
        // Kept so the working base can be put back after each failing tap.
        String base = Constant.API_BASE;
        for (boolean on : new boolean[]{true, false}) { // a failed cancel, then a failed resume
            Constant.API_BASE = "http://127.0.0.1:1/"; // unreachable
            // A failed request shows data_load_fail and leaves the switch as it was before the
            // tap; with the base restored the next tap succeeds and flips it, ready for the next
            // round.
            assertEquals(s(R.string.data_load_fail), tapSwitch(a));
            assertEquals(on, rowSwitch(a, 0));
            Constant.API_BASE = base;
            assertEquals(s(R.string.toast_modify_success), tapSwitch(a));
        }
    }

    @Test
    public void afterAFailedReloadTheShownTasksAndLogEntriesStayInUse() throws Exception {
        ScheduledListActivity a = dueTask().get();
        // Runs the task so its log has one entry before requests start failing.
        server.tick(System.currentTimeMillis() + 15 * 60000);
        row(a, 0).performClick();
        ScheduledLogListActivity log = open(ScheduledLogListActivity.class, shadowOf(a).getNextStartedActivity()).get();
        StandIn.await(() -> count(log) == 1);

        Constant.API_BASE = "http://127.0.0.1:1/"; // unreachable: each reload fails
        // A failed pull keeps the entries already shown: the log still has its one row naming MAC.
        pull(log);
        StandIn.await(() -> !StandIn.loading());
        assertEquals(1, count(log));
        assertEquals(MAC, rowText(log, 0, R.id.mTvName));
        pull(a);
        StandIn.await(() -> !StandIn.loading());
        // The task list keeps its row through its failed reload, and tapping the row still starts
        // a screen with an id extra of 1.
        row(a, 0).performClick();
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("id", 0));
    }
}
