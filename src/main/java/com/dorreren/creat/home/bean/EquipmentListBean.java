/*
 * Reply to the device-list request. data is a list of rows, one per device, which BaseFragment
 * displays and then patches from socket status pushes. Rows are Serializable so that a whole row
 * can be put in an Intent extra.
 */
package com.dorreren.creat.home.bean;

import java.io.Serializable;
import java.util.List;

public class EquipmentListBean extends DataResultBean<List<EquipmentListBean.DataBean>> {

    public static class DataBean implements Serializable {

        /**
         * macAddr is the key that matches socket status entries to rows.
         */
        private String macAddr;
        private String eqName;
        /**
         * An Integer. 0 or 1 opens the heating screen and other values open the air screen; each
         * matching push overwrites it.
         */
        private Integer eqType;
        /**
         * onlineFlag through workMode are replaced by every matching status push, while eqName,
         * bindFlag and eqPassword come only from this reply.
         */
        private boolean onlineFlag;
        private int onOff;
        /**
         * mTemp is a double and sTemp an int, the same types as the push fields copied into them.
         */
        private double mTemp;
        private int sTemp;
        private int keyState;
        private int workMode;
        private Integer bindFlag;
        private String eqPassword;

        public String getMacAddr() {
            return macAddr;
        }

        public void setMacAddr(String macAddr) {
            this.macAddr = macAddr;
        }

        public String getEqName() {
            return eqName;
        }

        public void setEqName(String eqName) {
            this.eqName = eqName;
        }

        public Integer getEqType() {
            return eqType;
        }

        public void setEqType(Integer eqType) {
            this.eqType = eqType;
        }

        public boolean isOnlineFlag() {
            return onlineFlag;
        }

        public void setOnlineFlag(boolean onlineFlag) {
            this.onlineFlag = onlineFlag;
        }

        public int getOnOff() {
            return onOff;
        }

        public void setOnOff(int onOff) {
            this.onOff = onOff;
        }

        public double getmTemp() {
            return mTemp;
        }

        public void setmTemp(double mTemp) {
            this.mTemp = mTemp;
        }

        public int getsTemp() {
            return sTemp;
        }

        public void setsTemp(int sTemp) {
            this.sTemp = sTemp;
        }

        public int getKeyState() {
            return keyState;
        }

        public void setKeyState(int keyState) {
            this.keyState = keyState;
        }

        public int getWorkMode() {
            return workMode;
        }

        public void setWorkMode(int workMode) {
            this.workMode = workMode;
        }

        public Integer getBindFlag() {
            return bindFlag;
        }

        public void setBindFlag(Integer bindFlag) {
            this.bindFlag = bindFlag;
        }

        public String getEqPassword() {
            return eqPassword;
        }

        public void setEqPassword(String eqPassword) {
            this.eqPassword = eqPassword;
        }
    }
}
