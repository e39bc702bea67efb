package com.dorreren.creat.home;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;

import com.dorreren.creat.home.app.EspTouchApp;
import com.dorreren.creat.home.utils.ClickUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The stand-in server on the app's server setting, and waiting for what the network brings. */
public final class StandIn {

    private StandIn() {
    }

    public static StandInServer start(String... args) throws Exception {
        // The tap debounce keeps its last tap across tests, while each test's clock starts anew.
        Field last = ClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
        EspTouchApp app = (EspTouchApp) RuntimeEnvironment.getApplication();
        return StandInServer.start(Integer.parseInt(app.getString(R.string.server_http_port)),
                Integer.parseInt(app.getString(R.string.server_socket_port)), args);
    }

    /** Whether the loading dialog is up. */
    public static boolean loading() {
        return ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    /** Runs the main looper until the condition holds (replies arrive on it). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }
}
