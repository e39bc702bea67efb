/*
 * Shows the given names as rows in a plain ListView dialog with no title; a tap passes the row's
 * position, which is its index in names, to the listener.
 */
package com.dorreren.creat.home.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 选择对话框: a list of choices; a tap reports its position and closes the dialog.
 */
public class SelectDialog extends android.app.Dialog {

    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public SelectDialog(Activity activity, SelectDialogListener listener, List<String> names) {
        super(activity);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Dismisses before calling the listener, so a listener that opens another dialog does
            // so with this one already gone.
            dismiss();
            // The listener must not be null, or the tap throws after the dialog has closed.
            listener.onItemClick(parent, view, position, id);
        });
        setContentView(listView);
    }
}
