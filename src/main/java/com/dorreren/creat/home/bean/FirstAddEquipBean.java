/*
 * Request whose data holds a list of device MAC addresses and one Wi-Fi name, so a single request
 * can name several devices at once.
 */
package com.dorreren.creat.home.bean;

import java.util.List;

public class FirstAddEquipBean extends RequestBean<FirstAddEquipBean.DataBean> {

    public static class DataBean {

        /**
         * Stays null until set, since no default list is created.
         */
        private List<String> macAddr;
        private String wifiName;

        public List<String> getMacAddr() {
            return macAddr;
        }

        public void setMacAddr(List<String> macAddr) {
            this.macAddr = macAddr;
        }

        public String getWifiName() {
            return wifiName;
        }

        public void setWifiName(String wifiName) {
            this.wifiName = wifiName;
        }
    }
}
