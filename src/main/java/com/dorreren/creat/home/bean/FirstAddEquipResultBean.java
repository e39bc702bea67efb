/*
 * Reply whose data is a JSON array with one DataBean per device: its MAC and an integer bind
 * result code, read per entry rather than once for the whole reply.
 */
package com.dorreren.creat.home.bean;

import java.util.List;

public class FirstAddEquipResultBean extends DataResultBean<List<FirstAddEquipResultBean.DataBean>> {

    public static class DataBean {

        private String macAddr;
        /**
         * As a primitive int, this reads as 0 when an entry lacks the key.
         */
        private int bindResultCode;

        public String getMacAddr() {
            return macAddr;
        }

        public void setMacAddr(String macAddr) {
            this.macAddr = macAddr;
        }

        public int getBindResultCode() {
            return bindResultCode;
        }

        public void setBindResultCode(int bindResultCode) {
            this.bindResultCode = bindResultCode;
        }
    }
}
