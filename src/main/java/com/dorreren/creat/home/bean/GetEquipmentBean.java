/*
 * Reply describing one device. data is a single object, not a list, holding its identity, type,
 * firmware, Wi-Fi and binding details and whether it is online.
 */
package com.dorreren.creat.home.bean;

public class GetEquipmentBean extends DataResultBean<GetEquipmentBean.DataBean> {

    /**
     * Unlike EquipmentListBean rows, this class is not Serializable, so it cannot be put in an
     * Intent extra as it is.
     */
    public static class DataBean {

        private String macAddr;
        private String eqName;
        /**
         * eqType and bindFlag are Integers, so either stays null when the reply omits it.
         */
        private Integer eqType;
        /**
         * All the String fields stay null when their keys are missing.
         */
        private String firstUserUuid;
        private String firmwareVersion;
        private String wifiMacSsid;
        private String serialNumber;
        private String eqPassword;
        private Integer bindFlag;
        /**
         * A primitive, so a reply without onlineFlag reads false.
         */
        private boolean onlineFlag;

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

        public String getFirstUserUuid() {
            return firstUserUuid;
        }

        public void setFirstUserUuid(String firstUserUuid) {
            this.firstUserUuid = firstUserUuid;
        }

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public void setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
        }

        public String getWifiMacSsid() {
            return wifiMacSsid;
        }

        public void setWifiMacSsid(String wifiMacSsid) {
            this.wifiMacSsid = wifiMacSsid;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public String getEqPassword() {
            return eqPassword;
        }

        public void setEqPassword(String eqPassword) {
            this.eqPassword = eqPassword;
        }

        public Integer getBindFlag() {
            return bindFlag;
        }

        public void setBindFlag(Integer bindFlag) {
            this.bindFlag = bindFlag;
        }

        public boolean isOnlineFlag() {
            return onlineFlag;
        }

        public void setOnlineFlag(boolean onlineFlag) {
            this.onlineFlag = onlineFlag;
        }
    }
}
