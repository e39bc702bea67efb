/*
 * POST body for a scheduled task: an optional id, a time string, an onOff value and a
 * scheduleType.
 */
package com.dorreren.creat.home.bean;

public class ScheduledEditTaskBean extends RequestBean<ScheduledEditTaskBean.DataBean> {

    public static class DataBean {

        /**
         * An Integer, so it can be left null, unlike the two int fields, which read 0 when unset.
         */
        private Integer id;
        /**
         * Sent as a plain string; the caller decides its format.
         */
        private String scheduleTime;
        private int onOff;
        private int scheduleType;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getScheduleTime() {
            return scheduleTime;
        }

        public void setScheduleTime(String scheduleTime) {
            this.scheduleTime = scheduleTime;
        }

        public int getOnOff() {
            return onOff;
        }

        public void setOnOff(int onOff) {
            this.onOff = onOff;
        }

        public int getScheduleType() {
            return scheduleType;
        }

        public void setScheduleType(int scheduleType) {
            this.scheduleType = scheduleType;
        }
    }
}
