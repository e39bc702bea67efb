/*
 * Holds the server base URL and the relative paths of its endpoints, grouped into device, group,
 * user and scheduled-task calls. Paths have no leading slash because they are appended to
 * API_BASE, which ends with one.
 */
package com.dorreren.creat.home.utils;

import android.Manifest;

/**
 * Server endpoints. API_BASE is set from the server setting (res/values/settings.xml) when the app
 * starts; an endpoint that ends with "/" takes an id, MAC or phone number right after it.
 */
public class Constant {

    /**
     * Not final, so it can be reassigned at run time, and AddEquipTest does so; URLs are built as
     * API_BASE + path, as in AddEquipTest.post, so a URL built earlier keeps the old base.
     */
    public static String API_BASE = "http://127.0.0.1:8090/";

    // 设备
    public static final String get_equipment_list = "equipment/list";
    /**
     * Trailing slash: the id goes straight after it, so get_equipment + 12 gives equipment/get/12.
     */
    public static final String get_equipment = "equipment/get/";
    /**
     * AddEquipTest posts this with macAddr as a list of MACs.
     */
    public static final String first_bind_equipment = "equipment/first_bind";
    public static final String bind_equipment = "equipment/bind";
    public static final String rebind_equipment = "equipment/rebind";
    public static final String unbind_equipment = "equipment/unbind";
    public static final String recovery_wifi_equipment_list = "equipment/recovery/";
    public static final String air_reset = "equipment/air_reset";
    public static final String update_equipment = "equipment/update";
    public static final String query_total_power = "equipment/power/";
    public static final String temp_record = "equipment/temps/";

    // 分组
    public static final String category_list = "category/list";
    public static final String category_update = "category/update";
    public static final String category_delete = "category/delete";
    public static final String category_eq_list = "category/eq_list";
    public static final String category_save_temp = "category/save_temp";
    public static final String add_group = "category/add";
    public static final String add_group_eq = "category/add_eq";

    // 用户
    public static final String send_code = "user/send_code";
    /**
     * Takes phoneNumber and smsCode, the fields of validCodeBean.
     */
    public static final String valid_code = "user/valid_code";
    /**
     * AddEquipTest posts phoneNumber together with a userName here.
     */
    public static final String bind_phone_number = "user/bind_phone";

    // 定时任务
    public static final String scheduled_list_ca = "scheduled/list_ca/";
    public static final String scheduled_list_eq = "scheduled/list_eq/";
    public static final String scheduled_task_add = "scheduled/add";
    public static final String scheduled_task_edit = "scheduled/edit";
    public static final String scheduled_delete = "scheduled/delete/";
    public static final String scheduled_task_cancel = "scheduled/cancel/";
    public static final String scheduled_task_resume = "scheduled/resume/";
    public static final String scheduled_task_log = "scheduled/log/";

    /** 绑定手机号需要的权限 */
    public static final String[] needPermissions = {Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE};
}
