/*
 * Holds one Wi-Fi configuration: a mode string plus two separate field sets, one for access-point
 * mode and one for station mode. Every value is set once in the constructor and is only read
 * through getters afterwards, so an instance never changes.
 */
package com.allavio.udplibrary.data;

/**
 * Wifi settings for Command.getWifiCMD: the AP fields are used when model is PrinterKey.AP, the STA
 * fields otherwise.
 */
public class WifiModel {
    private String model;
    private String apName;
    private String apIP;
    private String apEncryptionMode;
    private String apPassword;
    private String staName;
    /**
     * The only non-String field; no other field depends on it.
     */
    private boolean dhcp;
    private String staIP;
    private String staGateway;
    private String staNetmask;
    private String staEncryptionMode;
    private String staPassword;

    /**
     * Arguments follow field order: the mode, the four AP values, then the station name, the dhcp
     * flag and the five remaining station values. Nothing is checked, so nulls and empty strings
     * are stored as given.
     */
    public WifiModel(String model, String apName, String apIP, String apEncryptionMode, String apPassword,
                     String staName, boolean dhcp, String staIP, String staGateway, String staNetmask,
                     String staEncryptionMode, String staPassword) {
        this.model = model;
        this.apName = apName;
        this.apIP = apIP;
        this.apEncryptionMode = apEncryptionMode;
        this.apPassword = apPassword;
        this.staName = staName;
        this.dhcp = dhcp;
        this.staIP = staIP;
        this.staGateway = staGateway;
        this.staNetmask = staNetmask;
        this.staEncryptionMode = staEncryptionMode;
        this.staPassword = staPassword;
    }

    public String getModel() {
        return model;
    }

    public String getApName() {
        return apName;
    }

    public String getApIP() {
        return apIP;
    }

    public String getApEncryptionMode() {
        return apEncryptionMode;
    }

    public String getApPassword() {
        return apPassword;
    }

    public String getStaName() {
        return staName;
    }

    public boolean isDhcp() {
        return dhcp;
    }

    public String getStaIP() {
        return staIP;
    }

    public String getStaGateway() {
        return staGateway;
    }

    public String getStaNetmask() {
        return staNetmask;
    }

    public String getStaEncryptionMode() {
        return staEncryptionMode;
    }

    public String getStaPassword() {
        return staPassword;
    }
}
