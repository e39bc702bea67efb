/*
 * Socket command switching several devices at once: content holds one onOff value and a list of
 * strings. Unlike the single-device commands, its content does not extend the device-target
 * content.
 */
package com.dorreren.creat.home.bean;

import java.util.List;

public class SocketAllOnOffBean extends SocketBaseBean<SocketAllOnOffBean.ContentBean> {

    public static class ContentBean {

        private int onOff;
        private List<String> list;

        public int getOnOff() {
            return onOff;
        }

        public void setOnOff(int onOff) {
            this.onOff = onOff;
        }

        public List<String> getList() {
            return list;
        }

        public void setList(List<String> list) {
            this.list = list;
        }
    }
}
