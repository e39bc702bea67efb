package com.dorreren.creat.home.bean;

/**
 * HTTP reply {"code":..,"message":..,"data":T}; Gson takes T from the concrete subclass.
 */
public class DataResultBean<T> extends BaseResultBean {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
