/*
 * Generic wrapper that the POST beans extend. Each subclass fixes T to its own nested data type,
 * so serializers see the concrete type.
 */
package com.dorreren.creat.home.bean;

/**
 * HTTP POST body {"uuid":..,"data":T}.
 */
public class RequestBean<T> {

    private String uuid;
    private T data;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
