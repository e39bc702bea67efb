/*
 * Holds a code, message, timestamp and datetime around a list of entries. Each entry records user
 * and first-user uuids, passwords, a bind datetime, a type, three temperature readings, and
 * online, lock and switch flags. Neither class carries fastjson annotations, so any JSON keys
 * follow default bean naming. Both the outer class and DataBean implement Serializable, so the
 * whole list can pass through Java serialization together.
 */
package com.dorreren.creat.home.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so adding, removing or retyping a field changes the derived ID
 * and breaks instances serialized earlier.
 */
public class ThermostatBeanList implements Serializable {

    /**
     * code and timestamp are primitives, unlike the Integer and Long in GroupListBean. An unset
     * value reads 0 instead of null and cannot be told apart from a real 0.
     */
    private int code;
    private String message;
    private long timestamp;
    private String datetime;
    /**
     * The object serializes only if data holds a serializable List implementation, such as an
     * ArrayList. The elements qualify because DataBean implements Serializable.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * DataBean must implement Serializable itself. Otherwise serializing a non-empty data list
     * throws NotSerializableException.
     */
    public static class DataBean implements Serializable {

        private String userUuid;
        /**
         * bindFlag, onlineFlag, lockFlag and switchFlag are ints rather than booleans. Nothing
         * here limits them to 0 and 1, so any int value can be stored.
         */
        private int bindFlag;
        private String bindDatetime;
        private String eqMacAddr;
        private String eqName;
        private String eqPassword;
        private String firstUserUuid;
        private String firstUserPassword;
        private String type;
        /**
         * setTemp, meaTemp and floorTemp are doubles that hold fractional readings such as 22.5.
         * An unset reading is 0.0.
         */
        private double setTemp;
        private double meaTemp;
        private double floorTemp;
        private int onlineFlag;
        private int lockFlag;
        private int switchFlag;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getEqName() {
            return eqName;
        }

        public void setEqName(String eqName) {
            this.eqName = eqName;
        }

        public String getEqPassword() {
            return eqPassword;
        }

        public void setEqPassword(String eqPassword) {
            this.eqPassword = eqPassword;
        }

        public String getFirstUserUuid() {
            return firstUserUuid;
        }

        public void setFirstUserUuid(String firstUserUuid) {
            this.firstUserUuid = firstUserUuid;
        }

        public String getFirstUserPassword() {
            return firstUserPassword;
        }

        public void setFirstUserPassword(String firstUserPassword) {
            this.firstUserPassword = firstUserPassword;
        }

        public int getBindFlag() {
            return bindFlag;
        }

        public void setBindFlag(int bindFlag) {
            this.bindFlag = bindFlag;
        }

        public String getBindDatetime() {
            return bindDatetime;
        }

        public void setBindDatetime(String bindDatetime) {
            this.bindDatetime = bindDatetime;
        }

        public String getUserUuid() {
            return userUuid;
        }

        public void setUserUuid(String userUuid) {
            this.userUuid = userUuid;
        }

        public String getEqMacAddr() {
            return eqMacAddr;
        }

        public void setEqMacAddr(String eqMacAddr) {
            this.eqMacAddr = eqMacAddr;
        }

        public double getSetTemp() {
            return setTemp;
        }

        public void setSetTemp(double setTemp) {
            this.setTemp = setTemp;
        }

        public double getMeaTemp() {
            return meaTemp;
        }

        public void setMeaTemp(double meaTemp) {
            this.meaTemp = meaTemp;
        }

        public double getFloorTemp() {
            return floorTemp;
        }

        public void setFloorTemp(double floorTemp) {
            this.floorTemp = floorTemp;
        }

        public int getOnlineFlag() {
            return onlineFlag;
        }

        public void setOnlineFlag(int onlineFlag) {
            this.onlineFlag = onlineFlag;
        }

        public int getLockFlag() {
            return lockFlag;
        }

        public void setLockFlag(int lockFlag) {
            this.lockFlag = lockFlag;
        }

        public int getSwitchFlag() {
            return switchFlag;
        }

        public void setSwitchFlag(int switchFlag) {
            this.switchFlag = switchFlag;
        }
    }
}
