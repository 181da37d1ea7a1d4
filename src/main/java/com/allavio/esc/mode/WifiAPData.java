/*
 * Holds access-point settings as a mutable bean: an SSID, a no-password flag and a password
 * string. The flag and the password are stored apart, so changing one leaves the other as it was.
 * setIsPassword writes the no-password flag.
 */
package com.allavio.esc.mode;

public class WifiAPData {
    private String ssid;
    private boolean noPassword;
    private String password;

    public WifiAPData(String ssid, boolean noPassword, String password) {
        this.ssid = ssid;
        this.noPassword = noPassword;
        this.password = password;
    }

    public boolean getIsNoPassword() {
        return noPassword;
    }

    public String getPassword() {
        return password;
    }

    public String getSsid() {
        return ssid;
    }

    public void setIsPassword(boolean noPassword) {
        this.noPassword = noPassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
