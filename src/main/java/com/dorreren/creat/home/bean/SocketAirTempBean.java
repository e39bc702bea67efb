/*
 * Socket command setting the cool and heat targets of one device, which is picked by the inherited
 * eqType and macAddr.
 */
package com.dorreren.creat.home.bean;

public class SocketAirTempBean extends SocketBaseBean<SocketAirTempBean.ContentBean> {

    public static class ContentBean extends SocketEqDetailRequestBean.ContentBean {

        /**
         * Integers, so either target can be left null, while a status push carries both as ints.
         */
        private Integer setCoolTemp;
        private Integer setHotTemp;

        public Integer getSetCoolTemp() {
            return setCoolTemp;
        }

        public void setSetCoolTemp(Integer setCoolTemp) {
            this.setCoolTemp = setCoolTemp;
        }

        public Integer getSetHotTemp() {
            return setHotTemp;
        }

        public void setSetHotTemp(Integer setHotTemp) {
            this.setHotTemp = setHotTemp;
        }
    }
}
