/*
 * POST body binding one device: the uuid plus data with the device's name, MAC address and
 * password. The field names become the JSON keys eqName, macAddr and eqPassword, so renaming one
 * changes the wire format.
 */
package com.dorreren.creat.home.bean;

public class BindCommonBean extends RequestBean<BindCommonBean.DataBean> {

    public static class DataBean {

        private String eqName;
        private String macAddr;
        private String eqPassword;

        public String getEqName() {
            return eqName;
        }

        public void setEqName(String eqName) {
            this.eqName = eqName;
        }

        public String getMacAddr() {
            return macAddr;
        }

        public void setMacAddr(String macAddr) {
            this.macAddr = macAddr;
        }

        public String getEqPassword() {
            return eqPassword;
        }

        public void setEqPassword(String eqPassword) {
            this.eqPassword = eqPassword;
        }
    }
}
