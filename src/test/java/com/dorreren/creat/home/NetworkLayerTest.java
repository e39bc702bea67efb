/*
 * Each test starts a StandInServer with one group, 卧室, holding device AIR, then follows one path
 * end to end. The paths are the device and group lists loading, a row switch reaching the server
 * with the change coming back to both open lists, and a request failing once the server is
 * stopped. Lists are found through their tab fragments, and rows are bound by hand so a hidden tab
 * can still be read. controller keeps whichever activity a test built so tearDown can take it
 * down.
 */
package com.dorreren.creat.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorreren.creat.home.activity.MainActivity;
import com.dorreren.creat.home.activity.RecoveryEqListActivity;
import com.dorreren.creat.home.app.EspTouchApp;
import com.dorreren.creat.home.fragment.Fragment2_2;
import com.dorreren.creat.home.fragment.FragmentAll;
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

import standin.StandInServer;

/** Requests and socket messages reach the stand-in server, and its answers reach the screens. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    /**
     * Used both as the key for server.device and as the name searched for in the rows.
     */
    private static final String AIR = "a0b1c2d30003";

    private StandInServer server;
    /**
     * A wildcard, since one test builds RecoveryEqListActivity instead of MainActivity.
     */
    private ActivityController<?> controller;

    @Before
    public void setUp() throws Exception {
        // The group entry gives a name, a type and member ids.
        server = StandIn.start("--tick", "0", "--group", "卧室:2:" + AIR);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private MainActivity startHome() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        controller = home;
        return home.get();
    }

    private static RecyclerView listOf(MainActivity activity, Class<? extends Fragment> tab) {
        // Returns the list in the first fragment of the given class; an activity without one fails
        // the test with an AssertionError.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.eq_recycler_view);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** The row of a device as the list binds it, whether the list is on screen or hidden. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, String name) {
        // Builds a new holder for each position with that position's view type and binds it, so
        // the result does not depend on layout; the returned row is a detached view showing the
        // adapter's data at the time of the call, or null when no name matches exactly.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (name.contentEquals(((TextView) holder.itemView.findViewById(R.id.mTvDeviceName)).getText())) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Test
    public void deviceListsAndGroupListLoadFromTheServer() {
        // Turns the group list on before the activity starts.
        GroupUtil.setGroup(RuntimeEnvironment.getApplication(), "1");
        MainActivity activity = startHome();
        RecyclerView all = listOf(activity, FragmentAll.class);
        StandIn.await(() -> all.getAdapter().getItemCount() == 4);
        RecyclerView groups = activity.findViewById(R.id.mRecyclerView);
        // Both the adapter count and the attached children must reach one before the first child
        // is read.
        StandIn.await(() -> groups.getAdapter().getItemCount() == 1 && groups.getChildCount() == 1);
        assertEquals("卧室", ((TextView) groups.getChildAt(0).findViewById(R.id.mTvDeviceName)).getText().toString());
        // The count text starts with 1, the single member given in setUp.
        assertTrue(((TextView) groups.getChildAt(0).findViewById(R.id.mTvCount)).getText().toString().startsWith("1"));
    }

    @Test
    public void rowSwitchChangesTheDeviceAndThePushUpdatesEveryOpenList() {
        MainActivity activity = startHome();
        activity.findViewById(R.id.activity_main_two_image).performClick();
        StandIn.await(() -> true);
        RecyclerView all = listOf(activity, FragmentAll.class);
        RecyclerView airTab = listOf(activity, Fragment2_2.class);
        // The device must be bound in both the all tab and tab two before the tap.
        StandIn.await(() -> row(all, AIR) != null && row(airTab, AIR) != null);
        StandIn.await(EspTouchApp.mNettyTcpClient::getConnectStatus);
        // The server holds the device as off at the start.
        assertEquals(0, server.device(AIR).get("onOff"));

        // Taps the switch's container in tab two's row, not the Switch itself.
        row(airTab, AIR).findViewById(R.id.mImgSwitch_rl).performClick();

        // First the server must record onOff 1, then freshly bound rows in both lists must show
        // the switch on.
        StandIn.await(() -> Integer.valueOf(1).equals(server.device(AIR).get("onOff")));
        StandIn.await(() -> ((Switch) row(all, AIR).findViewById(R.id.mImgSwitch)).isChecked()
                && ((Switch) row(airTab, AIR).findViewById(R.id.mImgSwitch)).isChecked());
    }

    @Test
    public void aRequestToAStoppedServerFailsAndClosesTheLoadingDialog() {
        // Stopped before the activity exists, so the request RecoveryEqListActivity makes during
        // setup cannot connect; its ProgressDialog must close on that failure.
        server.stop();
        controller = Robolectric.buildActivity(RecoveryEqListActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        StandIn.await(() -> !loading.isShowing());
    }
}
