/*
 * Server reply whose data carries two integers, upper and lower, with getters and setters; the
 * pair is stored as given, with no check between them.
 */
package com.dorreren.creat.home.bean;

public class TempRestBean extends DataResultBean<TempRestBean.DataBean> {

    public static class DataBean {

        private int upper;
        private int lower;

        public int getUpper() {
            return upper;
        }

        public void setUpper(int upper) {
            this.upper = upper;
        }

        public int getLower() {
            return lower;
        }

        public void setLower(int lower) {
            this.lower = lower;
        }
    }
}
