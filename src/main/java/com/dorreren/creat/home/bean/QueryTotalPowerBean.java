/*
 * Reply for one device's total power: data holds the macAddr and totalPower.
 */
package com.dorreren.creat.home.bean;

public class QueryTotalPowerBean extends DataResultBean<QueryTotalPowerBean.DataBean> {

    public static class DataBean {

        private String macAddr;
        /**
         * A double, so fractional values are kept; a missing value reads 0.0.
         */
        private double totalPower;

        public String getMacAddr() {
            return macAddr;
        }

        public void setMacAddr(String macAddr) {
            this.macAddr = macAddr;
        }

        public double getTotalPower() {
            return totalPower;
        }

        public void setTotalPower(double totalPower) {
            this.totalPower = totalPower;
        }
    }
}
