/*
 * Envelope shared by the socket commands. Subclasses fix T to their content type, and the caller
 * fills uuid, type and osType before serializing, as BaseFragment does with type 1 and "android".
 */
package com.dorreren.creat.home.bean;

/**
 * Socket request {"uuid":..,"type":N,"osType":..,"content":T}; an unset osType is left out.
 */
public class SocketBaseBean<T> {

    private String uuid;
    /**
     * An int, so an unset type is written as 0.
     */
    private int type;
    private String osType;
    private T content;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }
}
