/*
 * Holds a Wi-Fi network setting as a mutable bean: SSID, encryption name and password, then a DHCP
 * flag with IP address, gateway and netmask. All seven values come in through the constructor and
 * can be replaced one at a time through the setters. Nothing is validated, and the address fields
 * are kept even while the DHCP flag is set.
 */
package com.allavio.esc.mode;

public class WifiSTAData {
    private String ssid;
    private String encryption;
    private String password;
    private boolean dhcp;
    private String ip;
    private String gateway;
    private String netmask;

    /**
     * The parameter order puts the gateway before the netmask. EthernetData's constructor takes
     * the mask before the gateway, so callers moving between the two must not swap them.
     */
    public WifiSTAData(String ssid, String encryption, String password, boolean dhcp, String ip, String gateway, String netmask) {
        this.ssid = ssid;
        this.encryption = encryption;
        this.password = password;
        this.dhcp = dhcp;
        this.ip = ip;
        this.gateway = gateway;
        this.netmask = netmask;
    }

    public String getEncryption() {
        return encryption;
    }

    public String getGateway() {
        return gateway;
    }

    public String getIp() {
        return ip;
    }

    public String getNetmask() {
        return netmask;
    }

    public String getPassword() {
        return password;
    }

    public String getSsid() {
        return ssid;
    }

    public boolean isDHCP() {
        return dhcp;
    }

    public void setDHCP(boolean dhcp) {
        this.dhcp = dhcp;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
