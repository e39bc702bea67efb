package com.dorreren.creat.home.bean;

public class SocketEqDetailRequestBean extends SocketBaseBean<SocketEqDetailRequestBean.ContentBean> {

    /** The device a command is for; the other socket commands' content extends it. */
    public static class ContentBean {

        private int eqType;
        private String macAddr;

        public int getEqType() {
            return eqType;
        }

        public void setEqType(int eqType) {
            this.eqType = eqType;
        }

        public String getMacAddr() {
            return macAddr;
        }

        public void setMacAddr(String macAddr) {
            this.macAddr = macAddr;
        }
    }
}
