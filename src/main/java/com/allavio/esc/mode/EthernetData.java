/*
 * Holds a wired network setting as a mutable bean: a DHCP flag plus IP address, subnet mask and
 * gateway strings. The constructor sets all four together, and the setters change them one at a
 * time. No value is checked or parsed, so the address strings are kept exactly as given.
 */
package com.allavio.esc.mode;

public class EthernetData {
    private boolean dhcp;
    private String ip;
    private String subnetMask;
    private String gateway;

    public EthernetData(boolean dhcp, String ip, String subnetMask, String gateway) {
        this.dhcp = dhcp;
        this.ip = ip;
        this.subnetMask = subnetMask;
        this.gateway = gateway;
    }

    public String getGateway() {
        return gateway;
    }

    public String getIp() {
        return ip;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public boolean isDHCP() {
        return dhcp;
    }

    public void setDHCP(boolean dhcp) {
        this.dhcp = dhcp;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }
}
