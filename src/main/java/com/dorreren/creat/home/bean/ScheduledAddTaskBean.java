/*
 * Pairs a uuid with a nested payload that names a target by macAddr and eqName and adds a
 * scheduleTime string, an onOff value and a scheduleType. Fastjson annotations bind each field to
 * a JSON key of the same name. The payload keys match those of ScheduledListBean's entries.
 */
package com.dorreren.creat.home.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class ScheduledAddTaskBean {

    @JSONField(name = "uuid")
    private String uuid;
    @JSONField(name = "data")
    private DataBean data;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * caId is typed Object here but Integer in ScheduledListBean. Whatever value is set is
         * written out in that value's own JSON form, and nothing here converts or checks it.
         */
        @JSONField(name = "caId")
        private Object caId;
        @JSONField(name = "macAddr")
        private String macAddr;
        @JSONField(name = "eqName")
        private String eqName;
        /**
         * scheduleTime is a plain string with no format check here, so any text that is set is
         * sent as it is.
         */
        @JSONField(name = "scheduleTime")
        private String scheduleTime;
        @JSONField(name = "onOff")
        private Integer onOff;
        @JSONField(name = "scheduleType")
        private Integer scheduleType;

        public Object getCaId() {
            return caId;
        }

        public void setCaId(Object caId) {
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

        public Integer getOnOff() {
            return onOff;
        }

        public void setOnOff(Integer onOff) {
            this.onOff = onOff;
        }

        public Integer getScheduleType() {
            return scheduleType;
        }

        public void setScheduleType(Integer scheduleType) {
            this.scheduleType = scheduleType;
        }
    }
}
