/*
 * Socket command sending one setTemp integer to the device named by the inherited eqType and
 * macAddr.
 */
package com.dorreren.creat.home.bean;

public class SocketHeatTempSetBean extends SocketBaseBean<SocketHeatTempSetBean.ContentBean> {

    public static class ContentBean extends SocketEqDetailRequestBean.ContentBean {

        private int setTemp;

        public int getSetTemp() {
            return setTemp;
        }

        public void setSetTemp(int setTemp) {
            this.setTemp = setTemp;
        }
    }
}
