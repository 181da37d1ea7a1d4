/*
 * Constants for the configuration protocol: text tokens placed in frames and commands, numeric
 * keys for each setting, and the mode strings compared against user choices.
 */
package com.allavio.udplibrary.constant;

public class PrinterKey {

    public static final String CFG = "cfg";

    public static final String RESET_PRINTER = "reset_printer";

    public static final String PRINTER_MESSAGE = "getval \"printer_message\"";

    /**
     * Ethernet keys run from 100 to 103. Each is converted by ByteUtil.intTo2BytesL into the key
     * bytes of a setKey record.
     */
    public static final int ETH_DHCP = 100;
    public static final int ETH_IP = 101;
    public static final int ETH_SUBNET_MASK = 102;
    public static final int ETH_GATEWAY = 103;

    /**
     * The trailing comments give the same numbers in hexadecimal, so 120 is 0x78.
     */
    public static final int WIFI_MODE = 120;  //78
    public static final int WIFI_AP_SSID = 122;  //7a
    public static final int WIFI_PWD_REQUIRE = 121;  //79
    public static final int WIFI_AP_PWD = 123;  //7b
    public static final int WIFI_AP_IP = 128;  //80

    public static final int WIFI_DHCP_ENABLE = 130;  //82
    public static final int WIFI_STA_IP = 129;  //81
    public static final int WIFI_GATEWAY = 133;  //85
    public static final int WIFI_NETMASK = 134;  //86
    public static final int WIFI_STA_PWD = 125;  //7d
    public static final int WIFI_SSID = 124;  //7c

    public static final String AP = "";
    /**
     * Order matters here. Element 0 means no AP password in getWifiCMD, and getStaEncryptionIndex
     * uses this array to turn a mode into the byte sent.
     */
    public static final String[] EncryptionMode = {"", "", "", "", "", "", "", "", "", ""};
}
