/*
 * Socket command carrying four fan speeds for one device. Its content extends the shared
 * device-target content, so the JSON holds eqType and macAddr next to the speeds.
 */
package com.dorreren.creat.home.bean;

public class SocketAirSpeedBean extends SocketBaseBean<SocketAirSpeedBean.ContentBean> {

    public static class ContentBean extends SocketEqDetailRequestBean.ContentBean {

        /**
         * These have the same names and int type as the speed fields in a SocketListRequestBean
         * status entry, and each reads 0 when left unset.
         */
        private int coolFanSpeed;
        private int defrostFanSpeed;
        private int hotFanSpeed;
        private int ventilateFanSpeed;

        public int getCoolFanSpeed() {
            return coolFanSpeed;
        }

        public void setCoolFanSpeed(int coolFanSpeed) {
            this.coolFanSpeed = coolFanSpeed;
        }

        public int getDefrostFanSpeed() {
            return defrostFanSpeed;
        }

        public void setDefrostFanSpeed(int defrostFanSpeed) {
            this.defrostFanSpeed = defrostFanSpeed;
        }

        public int getHotFanSpeed() {
            return hotFanSpeed;
        }

        public void setHotFanSpeed(int hotFanSpeed) {
            this.hotFanSpeed = hotFanSpeed;
        }

        public int getVentilateFanSpeed() {
            return ventilateFanSpeed;
        }

        public void setVentilateFanSpeed(int ventilateFanSpeed) {
            this.ventilateFanSpeed = ventilateFanSpeed;
        }
    }
}
