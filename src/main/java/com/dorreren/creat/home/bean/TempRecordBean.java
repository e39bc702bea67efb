/*
 * Server reply whose data is a list of DataBean readings, each a datetime string and a
 * temperature, read only through getters.
 */
package com.dorreren.creat.home.bean;

import java.util.List;

/** temp_record reply: the device's temperature readings, oldest first. */
public class TempRecordBean extends DataResultBean<List<TempRecordBean.DataBean>> {

    public static class DataBean {

        private String datetime;
        private double mTemp;

        public String getDatetime() {
            return datetime;
        }

        public double getmTemp() {
            return mTemp;
        }
    }
}
