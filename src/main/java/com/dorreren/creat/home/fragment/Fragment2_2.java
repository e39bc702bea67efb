package com.dorreren.creat.home.fragment;

import com.dorreren.creat.home.base.BaseFragment;

/**
 * 首页设备列表的一个标签页; MainActivity gives its device type.
 */
public class Fragment2_2 extends BaseFragment {
}
