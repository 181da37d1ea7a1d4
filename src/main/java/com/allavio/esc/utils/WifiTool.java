/*
 * Gets the Wi-Fi IPv4 address from WifiManager and formats it as dotted text, lowest byte first.
 * It returns an empty string when there is no manager, no connection info, or a zero address.
 */
package com.allavio.esc.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Wifi相关工具
 */
public class WifiTool {

    /**
     * 获取本机Wifi的IP地址，未连接时返回空字符串
     */
    public static String getWifiIP(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || wifiManager.getConnectionInfo() == null) {
            return "";
        }
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // A zero address is treated the same as not connected.
        if (ip == 0) {
            return "";
        }
        // getIpAddress() 为小端顺序
        return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
    }
}
