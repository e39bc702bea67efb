package com.dorreren.creat.home;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorreren.creat.home.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part, and no more: Robolectric creates EspTouchApp from the manifest and launches
 * MainActivity against the stand-in server that is already running on the server setting's ports
 * (README). Prints what the home screen's "all" tab shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenExample {

    @Test
    @SuppressWarnings("unchecked")
    public void showHomeScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.eq_recycler_view);
        StandIn.await(() -> list.getAdapter().getItemCount() > 0);
        System.out.println("Home screen, all devices:");
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            System.out.println("  " + ((TextView) row.findViewById(R.id.mTvDeviceName)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.mTvName)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.mTvTemp)).getText()
                    + "  " + (((Switch) row.findViewById(R.id.mImgSwitch)).isChecked() ? "on" : "off"));
        }
    }
}
