/*
 * POST body pairing the caller's uuid with a data object of userName and phoneNumber. Through
 * RequestBean the JSON takes the shape {"uuid":..,"data":{"userName":..,"phoneNumber":..}}.
 */
package com.dorreren.creat.home.bean;

public class BasePostBean extends RequestBean<BasePostBean.DataBean> {

    public static class DataBean {

        private String userName;
        private String phoneNumber;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }
}
