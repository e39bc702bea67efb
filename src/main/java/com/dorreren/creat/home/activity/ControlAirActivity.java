package com.dorreren.creat.home.activity;

import com.dorreren.creat.home.base.BaseActivity;

public class ControlAirActivity extends BaseActivity {
}
