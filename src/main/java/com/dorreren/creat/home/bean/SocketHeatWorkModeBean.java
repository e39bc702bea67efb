/*
 * Socket command setting one device's workMode, addressed by the inherited eqType and macAddr of
 * its content.
 */
package com.dorreren.creat.home.bean;

public class SocketHeatWorkModeBean extends SocketBaseBean<SocketHeatWorkModeBean.ContentBean> {

    public static class ContentBean extends SocketEqDetailRequestBean.ContentBean {

        private int workMode;

        public int getWorkMode() {
            return workMode;
        }

        public void setWorkMode(int workMode) {
            this.workMode = workMode;
        }
    }
}
