package com.allavio.udplibrary.data;

/**
 * One printer from a search reply ("printer_message"), its fields in reply order. The sn addresses
 * the printer in the cfg commands.
 */
public class Printer {
    private String model;
    private String sn;
    private String version;
    private String wifiMac;
    private String wifiIp;
    private String ethMac;
    private String ethIp;
    private String netmask;
    private String gateway;
    private String wifiMode;
    private String ssid;

    public Printer(String model, String sn, String version, String wifiMac, String wifiIp, String ethMac,
                   String ethIp, String netmask, String gateway, String wifiMode, String ssid) {
        this.model = model;
        this.sn = sn;
        this.version = version;
        this.wifiMac = wifiMac;
        this.wifiIp = wifiIp;
        this.ethMac = ethMac;
        this.ethIp = ethIp;
        this.netmask = netmask;
        this.gateway = gateway;
        this.wifiMode = wifiMode;
        this.ssid = ssid;
    }

    public String getSn() {
        return sn;
    }
}
