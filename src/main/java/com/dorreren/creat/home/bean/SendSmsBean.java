/*
 * POST body carrying only a phone number. Its nested type is named DataDTO rather than DataBean
 * but fills the same data slot of RequestBean.
 */
package com.dorreren.creat.home.bean;

public class SendSmsBean extends RequestBean<SendSmsBean.DataDTO> {

    public static class DataDTO {

        private String phoneNumber;

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }
}
