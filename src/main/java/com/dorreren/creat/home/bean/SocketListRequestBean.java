/*
 * Status push parsed by BaseFragment.baseRefreshList. data is a list with one entry per device,
 * keyed by macAddr and holding the device's whole state. The list screen copies only eqType,
 * sTemp, mTemp, onOff, keyState, workMode and onlineFlag from each entry. SocketEqDetailResultBean
 * reuses the entry type for a reply about a single device.
 */
package com.dorreren.creat.home.bean;

import java.util.List;

public class SocketListRequestBean {

    /**
     * A push without data leaves this null, and baseRefreshList then returns without redrawing.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String macAddr;
        /**
         * An int here but an Integer on EquipmentListBean rows. Copying boxes the value, so a
         * row's eqType is never null after a matching push.
         */
        private int eqType;
        private String eqName;
        private boolean onlineFlag;
        /**
         * Every int field reads 0 when its key is missing, and baseRefreshList copies that 0 over
         * the row's onOff, sTemp, keyState or workMode.
         */
        private int onOff;
        private int sTemp;
        /**
         * A double, so a fractional reading such as 21.5 carries over unchanged into the row's
         * double mTemp.
         */
        private double mTemp;
        private int keyState;
        private int workMode;
        /**
         * The fields from setHotTemp through upper are not copied by baseRefreshList; only
         * single-device code can use them.
         */
        private int setHotTemp;
        private int setCoolTemp;
        private int hotFanSpeed;
        private int coolFanSpeed;
        private int defrostFanSpeed;
        private int ventilateFanSpeed;
        private int lower;
        private int upper;

        public String getMacAddr() {
            return macAddr;
        }

        public void setMacAddr(String macAddr) {
            this.macAddr = macAddr;
        }

        public int getEqType() {
            return eqType;
        }

        public void setEqType(int eqType) {
            this.eqType = eqType;
        }

        public String getEqName() {
            return eqName;
        }

        public void setEqName(String eqName) {
            this.eqName = eqName;
        }

        /**
         * A push entry without onlineFlag parses as false and marks the matching row offline when
         * copied.
         */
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

        /**
         * The accessors here are spelled getSTemp and getMTemp, while list rows use getsTemp and
         * getmTemp, so copying code must use each class's spelling.
         */
        public int getSTemp() {
            return sTemp;
        }

        public void setSTemp(int sTemp) {
            this.sTemp = sTemp;
        }

        public double getMTemp() {
            return mTemp;
        }

        public void setMTemp(double mTemp) {
            this.mTemp = mTemp;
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

        public int getSetHotTemp() {
            return setHotTemp;
        }

        public void setSetHotTemp(int setHotTemp) {
            this.setHotTemp = setHotTemp;
        }

        public int getSetCoolTemp() {
            return setCoolTemp;
        }

        public void setSetCoolTemp(int setCoolTemp) {
            this.setCoolTemp = setCoolTemp;
        }

        public int getHotFanSpeed() {
            return hotFanSpeed;
        }

        public void setHotFanSpeed(int hotFanSpeed) {
            this.hotFanSpeed = hotFanSpeed;
        }

        public int getCoolFanSpeed() {
            return coolFanSpeed;
        }

        public void setCoolFanSpeed(int coolFanSpeed) {
            this.coolFanSpeed = coolFanSpeed;
        }

        public int getDefrostFanSpeed() {
            return defrostFanSpeed;
        }

        public void setDefrostFanSpeed(int defrostFanSpeed) {
            this.defrostFanSpeed = defrostFanSpeed;
        }

        public int getVentilateFanSpeed() {
            return ventilateFanSpeed;
        }

        public void setVentilateFanSpeed(int ventilateFanSpeed) {
            this.ventilateFanSpeed = ventilateFanSpeed;
        }

        public int getLower() {
            return lower;
        }

        public void setLower(int lower) {
            this.lower = lower;
        }

        public int getUpper() {
            return upper;
        }

        public void setUpper(int upper) {
            this.upper = upper;
        }
    }
}
