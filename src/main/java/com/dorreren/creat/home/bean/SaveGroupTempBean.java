/*
 * POST body that sets one temperature for a whole group: data holds the group id caId and setTemp.
 */
package com.dorreren.creat.home.bean;

public class SaveGroupTempBean extends RequestBean<SaveGroupTempBean.DataBean> {

    public static class DataBean {

        private int caId;
        /**
         * An int, so only whole values can be sent.
         */
        private int setTemp;

        public int getCaId() {
            return caId;
        }

        public void setCaId(int caId) {
            this.caId = caId;
        }

        public int getSetTemp() {
            return setTemp;
        }

        public void setSetTemp(int setTemp) {
            this.setTemp = setTemp;
        }
    }
}
