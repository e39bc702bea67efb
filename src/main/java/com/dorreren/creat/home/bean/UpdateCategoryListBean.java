/*
 * Request whose data carries one group's integer id and a category name, both filled in through
 * setters before the request is built.
 */
package com.dorreren.creat.home.bean;

public class UpdateCategoryListBean extends RequestBean<UpdateCategoryListBean.DataBean> {

    public static class DataBean {

        private int id;
        private String categoryName;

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
    }
}
