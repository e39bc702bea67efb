package com.dorreren.creat.home.bean;

/**
 * Socket reply {"type":N,"code":200,"message":..,"data":status}; data has the same keys as a
 * SocketListRequestBean entry.
 */
public class SocketEqDetailResultBean extends DataResultBean<SocketEqDetailResultBean.DataBean> {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static class DataBean extends SocketListRequestBean.DataBean {
    }
}
