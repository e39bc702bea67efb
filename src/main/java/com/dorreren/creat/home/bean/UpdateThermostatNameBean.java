/*
 * Pairs a uuid with a payload of macAddr, eqName and an old and new eqPassword. It uses plain
 * getters and setters with no annotations, defaults or checks.
 */
package com.dorreren.creat.home.bean;

public class UpdateThermostatNameBean {

    private String uuid;
    private DataBean data;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Nothing ties the four payload fields together. Setting eqName alone leaves both password
     * fields null, and pairing old with new values is left to the caller.
     */
    public static class DataBean {

        private String macAddr;
        private String eqName;
        private String eqOldPassword;
        private String eqNewPassword;

        public String getEqOldPassword() {
            return eqOldPassword;
        }

        public void setEqOldPassword(String eqOldPassword) {
            this.eqOldPassword = eqOldPassword;
        }

        public String getEqNewPassword() {
            return eqNewPassword;
        }

        public void setEqNewPassword(String eqNewPassword) {
            this.eqNewPassword = eqNewPassword;
        }

        public String getMacAddr() {
            return macAddr;
        }

        public void setMacAddr(String macAddr) {
            this.macAddr = macAddr;
        }

        public String getEqName() {
            return eqName;
        }

        public void setEqName(String eqName) {
            this.eqName = eqName;
        }
    }
}
