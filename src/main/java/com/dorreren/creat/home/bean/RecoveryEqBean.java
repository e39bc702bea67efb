/*
 * Reply listing devices, each with a name, a MAC address and a password.
 */
package com.dorreren.creat.home.bean;

import java.util.List;

public class RecoveryEqBean extends DataResultBean<List<RecoveryEqBean.DataBean>> {

    public static class DataBean {

        private String eqName;
        /**
         * The key here is eqMacAddr, not macAddr as in the other beans, so the JSON must use this
         * name for the field to fill.
         */
        private String eqMacAddr;
        private String eqPassword;

        public String getEqName() {
            return eqName;
        }

        public void setEqName(String eqName) {
            this.eqName = eqName;
        }

        public String getEqMacAddr() {
            return eqMacAddr;
        }

        public void setEqMacAddr(String eqMacAddr) {
            this.eqMacAddr = eqMacAddr;
        }

        public String getEqPassword() {
            return eqPassword;
        }

        public void setEqPassword(String eqPassword) {
            this.eqPassword = eqPassword;
        }
    }
}
