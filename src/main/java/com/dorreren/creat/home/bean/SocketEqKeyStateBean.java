/*
 * Socket command setting one device's keyState, sent with the inherited eqType and macAddr that
 * pick the device.
 */
package com.dorreren.creat.home.bean;

public class SocketEqKeyStateBean extends SocketBaseBean<SocketEqKeyStateBean.ContentBean> {

    public static class ContentBean extends SocketEqDetailRequestBean.ContentBean {

        private int keyState;

        public int getKeyState() {
            return keyState;
        }

        public void setKeyState(int keyState) {
            this.keyState = keyState;
        }
    }
}
