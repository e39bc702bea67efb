/*
 * Socket command switching one device on or off through onOff, next to the inherited eqType and
 * macAddr.
 */
package com.dorreren.creat.home.bean;

public class SocketEqOnOffBean extends SocketBaseBean<SocketEqOnOffBean.ContentBean> {

    public static class ContentBean extends SocketEqDetailRequestBean.ContentBean {

        private int onOff;

        public int getOnOff() {
            return onOff;
        }

        public void setOnOff(int onOff) {
            this.onOff = onOff;
        }
    }
}
