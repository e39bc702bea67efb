/*
 * Holds a status code, message, numeric timestamp and datetime string around a list of entries.
 * The top-level fields and the first three entry fields are bound to explicit JSON keys by
 * fastjson annotations. The remaining entry fields have no annotation and rely on default bean
 * naming from their accessors. Every accessor is a plain read or write with no checks.
 */
package com.dorreren.creat.home.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class GroupListBean {

    /**
     * code is an Integer, so a missing key leaves it null. Comparing it with an int literal
     * unboxes it and throws NullPointerException in that case.
     */
    @JSONField(name = "code")
    private Integer code;
    @JSONField(name = "message")
    private String message;
    @JSONField(name = "timestamp")
    private Long timestamp;
    @JSONField(name = "datetime")
    private String datetime;
    /**
     * A missing "data" key leaves this list null rather than empty, so check for null before
     * iterating it.
     */
    @JSONField(name = "data")
    private List<DataBean> data;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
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

    public static class DataBean {

        @JSONField(name = "categoryName")
        private String categoryName;
        @JSONField(name = "eqType")
        private Integer eqType;
        @JSONField(name = "eqMacAddr")
        private String eqMacAddr;
        private boolean onlineFlag;
        /**
         * workMode, keyState and onOff are primitives, so an absent value reads as 0 and looks the
         * same as an explicit 0. bindFlag and eqType, by contrast, stay null.
         */
        private int workMode;
        private int keyState;
        private int onOff;
        /**
         * mTemp is a double and keeps fractional values such as 21.5 as they are, while sTemp is
         * an int and holds whole numbers only.
         */
        private double mTemp;
        private int sTemp;
        private String eqName;
        private Integer bindFlag;
        private String eqPassword;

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

        public String getEqName() {
            return eqName;
        }

        public void setEqName(String eqName) {
            this.eqName = eqName;
        }

        public int getsTemp() {
            return sTemp;
        }

        public void setsTemp(int sTemp) {
            this.sTemp = sTemp;
        }

        public double getmTemp() {
            return mTemp;
        }

        public void setmTemp(double mTemp) {
            this.mTemp = mTemp;
        }

        public int getOnOff() {
            return onOff;
        }

        public void setOnOff(int onOff) {
            this.onOff = onOff;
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

        /**
         * onlineFlag is a primitive boolean, so it reads false until it is set.
         */
        public boolean isOnlineFlag() {
            return onlineFlag;
        }

        public void setOnlineFlag(boolean onlineFlag) {
            this.onlineFlag = onlineFlag;
        }

        public String getEqMacAddr() {
            return eqMacAddr;
        }

        public void setEqMacAddr(String eqMacAddr) {
            this.eqMacAddr = eqMacAddr;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public Integer getEqType() {
            return eqType;
        }

        public void setEqType(Integer eqType) {
            this.eqType = eqType;
        }
    }
}
