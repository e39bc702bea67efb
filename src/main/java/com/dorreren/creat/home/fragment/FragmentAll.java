package com.dorreren.creat.home.fragment;

import android.widget.TextView;

import com.dorreren.creat.home.base.BaseFragment;

/**
 * 全部设备: the home screen's tab with every device, under an "all devices" label that the home
 * screen shows when groups are shown above it.
 */
public class FragmentAll extends BaseFragment {

    public TextView getAllEqTv() {
        return allEqTv;
    }
}
