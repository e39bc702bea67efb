/*
 * Callback for a tap or long press on a row, with its position.
 */
package com.dorreren.creat.home.interfaces;

import android.view.View;

public interface OnRecyclerItemClickListener {

    void onItemClick(View view, int position);

    void onItemLong(View view, int position);
}
