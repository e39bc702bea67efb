/*
 * Reply listing device groups. data is a list of entries, each with an id, a name, an optional
 * eqType, a set temperature and a device count.
 */
package com.dorreren.creat.home.bean;

import java.util.List;

public class CategoryListBean extends DataResultBean<List<CategoryListBean.DataBean>> {

    public static class DataBean {

        private int id;
        private String categoryName;
        /**
         * An Integer, so a missing eqType stays null instead of becoming 0.
         */
        private Integer eqType;
        /**
         * setTemp and eqCount are primitives, so a missing key reads 0.
         */
        private int setTemp;
        private int eqCount;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public Integer getEqType() {
            return eqType;
        }

        public void setEqType(Integer eqType) {
            this.eqType = eqType;
        }

        public int getSetTemp() {
            return setTemp;
        }

        public void setSetTemp(int setTemp) {
            this.setTemp = setTemp;
        }

        public int getEqCount() {
            return eqCount;
        }

        public void setEqCount(int eqCount) {
            this.eqCount = eqCount;
        }
    }
}
