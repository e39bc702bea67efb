/*
 * POST body that adds devices to a group: the uuid, plus data holding the group id caId and the
 * list of device strings in eqList.
 */
package com.dorreren.creat.home.bean;

import java.util.List;

public class AddGroupEqBean extends RequestBean<AddGroupEqBean.DataBean> {

    public static class DataBean {

        private int caId;
        private List<String> eqList;

        public int getCaId() {
            return caId;
        }

        public void setCaId(int caId) {
            this.caId = caId;
        }

        public List<String> getEqList() {
            return eqList;
        }

        public void setEqList(List<String> eqList) {
            this.eqList = eqList;
        }
    }
}
