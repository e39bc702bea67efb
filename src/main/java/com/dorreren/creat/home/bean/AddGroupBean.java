/*
 * Holds a uuid next to a nested DataBean payload. Fastjson annotations bind both to JSON keys of
 * the same names, so a serialized instance has "uuid" and "data" at the top level, with
 * categoryName, eqList and eqType nested under "data".
 */
package com.dorreren.creat.home.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class AddGroupBean {

    @JSONField(name = "uuid")
    private String uuid;
    @JSONField(name = "data")
    private DataBean data;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * eqType is an Integer wrapper, so it stays null until set instead of defaulting to 0. eqList
     * is stored as the very list passed in, so later changes to that list show up here.
     */
    public static class DataBean {
        @JSONField(name = "categoryName")
        private String categoryName;
        @JSONField(name = "eqList")
        private List<String> eqList;
        @JSONField(name = "eqType")
        private Integer eqType;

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

        public List<String> getEqList() {
            return eqList;
        }

        public void setEqList(List<String> eqList) {
            this.eqList = eqList;
        }
    }
}
