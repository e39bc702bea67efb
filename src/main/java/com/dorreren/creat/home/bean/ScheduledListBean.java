/*
 * Wraps a list of entries in the same code, message, timestamp and datetime envelope used by
 * GroupListBean. Every field, top-level and nested, is bound to an explicit JSON key by fastjson
 * annotations. Each entry carries an id, a taskFlag, a userUuid and an executeStatus. It also
 * carries the caId, macAddr, eqName, scheduleTime, scheduleType and onOff keys that
 * ScheduledAddTaskBean's payload sends.
 */
package com.dorreren.creat.home.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Describe ：定时任务
 */

public class ScheduledListBean {

    /**
     * All envelope fields are wrapper types, so absent keys stay null. Check them before unboxing
     * or comparing them with primitives.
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
     * A missing or null "data" key leaves this list null rather than empty, so callers iterating
     * it need a null check first.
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

        @JSONField(name = "id")
        private Integer id;
        @JSONField(name = "taskFlag")
        private Integer taskFlag;
        @JSONField(name = "userUuid")
        private String userUuid;
        /**
         * caId is declared Integer here but Object in ScheduledAddTaskBean, so code copying a
         * value between the two must convert it to match.
         */
        @JSONField(name = "caId")
        private Integer caId;
        @JSONField(name = "macAddr")
        private String macAddr;
        @JSONField(name = "eqName")
        private String eqName;
        @JSONField(name = "scheduleTime")
        private String scheduleTime;
        @JSONField(name = "scheduleType")
        private Integer scheduleType;
        /**
         * onOff and scheduleType use the same key names and Integer type as ScheduledAddTaskBean's
         * payload. A value read here can therefore be copied into a new task payload without
         * renaming or conversion.
         */
        @JSONField(name = "onOff")
        private Integer onOff;
        /**
         * executeStatus is an Integer, so null marks a missing key and is distinct from any
         * numeric status, including 0.
         */
        @JSONField(name = "executeStatus")
        private Integer executeStatus;

        public Integer getTaskFlag() {
            return taskFlag;
        }

        public void setTaskFlag(Integer taskFlag) {
            this.taskFlag = taskFlag;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getUserUuid() {
            return userUuid;
        }

        public void setUserUuid(String userUuid) {
            this.userUuid = userUuid;
        }

        public Integer getCaId() {
            return caId;
        }

        public void setCaId(Integer caId) {
            this.caId = caId;
        }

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

        public String getScheduleTime() {
            return scheduleTime;
        }

        public void setScheduleTime(String scheduleTime) {
            this.scheduleTime = scheduleTime;
        }

        public Integer getScheduleType() {
            return scheduleType;
        }

        public void setScheduleType(Integer scheduleType) {
            this.scheduleType = scheduleType;
        }

        public Integer getOnOff() {
            return onOff;
        }

        public void setOnOff(Integer onOff) {
            this.onOff = onOff;
        }

        public Integer getExecuteStatus() {
            return executeStatus;
        }

        public void setExecuteStatus(Integer executeStatus) {
            this.executeStatus = executeStatus;
        }
    }
}
