/*
 * Checks that Robolectric builds the app as EspTouchApp and that MainActivity, started against the
 * StandInServer from setUp, shows its five tab buttons and fills the all tab's list with the
 * server's four devices.
 */
package com.dorreren.creat.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorreren.creat.home.activity.MainActivity;
import com.dorreren.creat.home.app.EspTouchApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandInServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, started before any activity so the first loads can reach
        // it.
        server = StandIn.start("--tick", "0");
    }

    @After
    public void tearDown() {
        // controller is set only once a test has built an activity; the activity is taken down
        // before the server stops.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void homeScreenShowsTheServersDevicesInTheAllTab() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EspTouchApp);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        for (int id : new int[]{R.id.activity_main_first_image, R.id.activity_main_two_image,
                R.id.activity_main_three_image, R.id.activity_main_four_image, R.id.activity_main_all_image}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        RecyclerView list = activity.findViewById(R.id.eq_recycler_view);
        // Four is the device count the server lists when started with only --tick 0.
        StandIn.await(() -> list.getAdapter().getItemCount() == 4);
    }
}
