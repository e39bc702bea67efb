package com.dorreren.creat.home.bean;

/**
 * A device type choice on the add-group screen: shown name and eqType as a string.
 */
public class GroupBean {

    private String name;
    private String type;

    public GroupBean(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
