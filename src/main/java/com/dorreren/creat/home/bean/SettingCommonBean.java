/*
 * Gathers string fields for one item: type, name, macAddr, eqPassword, first user uuid, Wi-Fi SSID
 * and MAC, firmware version, serial number, caName and groupId. It adds an Integer scheduledId.
 * Only plain getters and setters are provided, with no JSON annotations and no checks.
 */
package com.dorreren.creat.home.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class's shape. Adding,
 * removing or retyping a field changes that ID, and instances serialized before the change then
 * fail to deserialize.
 */
public class SettingCommonBean implements Serializable {
    /**
     * eqType is a String here, while the JSON beans in this package hold it as an Integer. Values
     * moved between them need converting, for example 2 becomes "2".
     */
    private String eqType;
    private String eqName;
    private String macAddr;
    private String eqPassword;

    private String firstUserUuid;

    private String wifiMacSsid;
    private String firmwareVersion;
    private String serialNumber;
    private String wifiMacAddr;
    private String caName;
    private String groupId;
    private Integer scheduledId;


    public Integer getScheduledId() {
        return scheduledId;
    }

    public void setScheduledId(Integer scheduledId) {
        this.scheduledId = scheduledId;
    }

    public String getCaName() {
        return caName;
    }

    public void setCaName(String caName) {
        this.caName = caName;
    }

    public String getWifiMacAddr() {
        return wifiMacAddr;
    }

    public void setWifiMacAddr(String wifiMacAddr) {
        this.wifiMacAddr = wifiMacAddr;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getWifiMacSsid() {
        return wifiMacSsid;
    }

    public void setWifiMacSsid(String wifiMacSsid) {
        this.wifiMacSsid = wifiMacSsid;
    }

    public String getFirstUserUuid() {
        return firstUserUuid;
    }

    public void setFirstUserUuid(String firstUserUuid) {
        this.firstUserUuid = firstUserUuid;
    }

    public String getEqType() {
        return eqType;
    }

    public void setEqType(String eqType) {
        this.eqType = eqType;
    }

    public String getEqName() {
        return eqName;
    }

    public void setEqName(String eqName) {
        this.eqName = eqName;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }


    public String getEqPassword() {
        return eqPassword;
    }

    public void setEqPassword(String eqPassword) {
        this.eqPassword = eqPassword;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
