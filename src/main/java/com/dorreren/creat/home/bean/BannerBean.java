/*
 * Holds one banner slide as a drawable resource id; getTestData builds the fixed three-slide list.
 */
package com.dorreren.creat.home.bean;

import com.dorreren.creat.home.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One slide of the home-screen banner.
 */
public class BannerBean {

    public Integer imageRes;

    public BannerBean(Integer imageRes) {
        this.imageRes = imageRes;
    }

    /**
     * Returns a new list on each call, in the order banner_1, banner_2, banner_3.
     */
    public static List<BannerBean> getTestData() {
        List<BannerBean> list = new ArrayList<>();
        list.add(new BannerBean(R.mipmap.banner_1));
        list.add(new BannerBean(R.mipmap.banner_2));
        list.add(new BannerBean(R.mipmap.banner_3));
        return list;
    }
}
