/*
 * Request that pairs a phone number with an SMS code; AddEquipTest posts the same two fields,
 * phoneNumber and smsCode, to the valid_code endpoint.
 */
package com.dorreren.creat.home.bean;

public class validCodeBean extends RequestBean<validCodeBean.DataDTO> {

    public static class DataDTO {

        private String phoneNumber;
        private String smsCode;

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public String getSmsCode() {
            return smsCode;
        }

        public void setSmsCode(String smsCode) {
            this.smsCode = smsCode;
        }
    }
}
