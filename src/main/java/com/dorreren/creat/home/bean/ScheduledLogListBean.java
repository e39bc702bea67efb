/*
 * Reply listing the runs of scheduled tasks. Each entry holds the execution time as a string, the
 * device name, the onOff value applied and a status.
 */
package com.dorreren.creat.home.bean;

import java.util.List;

public class ScheduledLogListBean extends DataResultBean<List<ScheduledLogListBean.DataBean>> {

    public static class DataBean {

        private String executeDatetime;
        private String eqName;
        private int onOff;
        /**
         * An Integer, so an entry without a status keeps null rather than 0, while a missing onOff
         * reads 0.
         */
        private Integer executeStatus;

        public String getExecuteDatetime() {
            return executeDatetime;
        }

        public void setExecuteDatetime(String executeDatetime) {
            this.executeDatetime = executeDatetime;
        }

        public String getEqName() {
            return eqName;
        }

        public void setEqName(String eqName) {
            this.eqName = eqName;
        }

        public int getOnOff() {
            return onOff;
        }

        public void setOnOff(int onOff) {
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
