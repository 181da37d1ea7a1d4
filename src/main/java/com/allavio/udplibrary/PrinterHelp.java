package com.allavio.udplibrary;

import com.allavio.udplibrary.constant.Command;
import com.allavio.udplibrary.constant.PrinterKey;
import com.allavio.udplibrary.data.Printer;
import com.allavio.esc.utils.ByteUtil;

public class PrinterHelp {
    public static byte[] ethDHCP(String cmd, boolean enable) {
        return Command.udpProtocol(cmd, Command.ethDHCP(enable));
    }

    public static byte[] ethGateway(String cmd, String gateway) {
        return Command.udpProtocol(cmd, Command.ethGateway(gateway));
    }

    public static byte[] ethIp(String cmd, String ethIp) {
        return Command.udpProtocol(cmd, Command.ethIp(ethIp));
    }

    public static byte[] ethSubnetMask(String cmd, String subMask) {
        return Command.udpProtocol(cmd, Command.ethSubnetMask(subMask));
    }

    public static Printer getPrinter(String info) {
        if (info != null && !info.isEmpty()) {
            String[] infos = info.split("");
            if (infos.length >= 12) {
                return new Printer(infos[0], infos[1], infos[2], infos[3], infos[4], infos[5], infos[6], infos[7], infos[8], infos[9], infos[10]);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }


    public static byte[] resetPrinter(String cmd) {
        return Command.udpProtocol(cmd, Command.getDoCommand(PrinterKey.RESET_PRINTER));
    }

    public static byte[] saveParam(String cmd) {
        return Command.udpProtocol(cmd, Command.saveParam());
    }

    public static byte[] search() {
        return PrinterKey.PRINTER_MESSAGE.getBytes();
    }

    public static byte[] wifiApEncrypt(String cmd, boolean enable) {
        return Command.udpProtocol(cmd, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_PWD_REQUIRE), 1,
                enable ? new byte[]{0x03} : new byte[]{0x00}));
    }

    public static byte[] wifiApIP(String cmd, String apIp) {
        return Command.udpProtocol(cmd, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_AP_IP), 1,
                ByteUtil.ipToBytes(apIp)));
    }

    public static byte[] wifiApPassword(String cmd, String wifiApPassword) {
        return Command.udpProtocol(cmd, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_AP_PWD), 1,
                ByteUtil.strToByte(wifiApPassword, 32)));
    }

    public static byte[] wifiApSSID(String cmd, String wifiApSSID) {
        return Command.udpProtocol(cmd, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_AP_SSID), 1,
                ByteUtil.strToByte(wifiApSSID, 32)));
    }

    public static byte[] wifiDHCP(String cmd, boolean enable) {
        return Command.udpProtocol(cmd, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_DHCP_ENABLE), 1,
                enable ? new byte[]{0x01} : new byte[]{0x00}));
    }

    public static byte[] wifiModel(String cmd, String wifiModel) {
        return Command.udpProtocol(cmd, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_MODE), 1,
                new byte[]{(byte) (wifiModel.equals(PrinterKey.AP) ? 0x01 : 0x02)}));
    }

    public static byte[] wifiStaEncryptionMode(String cmd, String wifiStaEncryptionMode) {
        int index = ByteUtil.getStaEncryptionIndex(wifiStaEncryptionMode, PrinterKey.EncryptionMode);
        return Command.udpProtocol(cmd, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_PWD_REQUIRE), 1,
                new byte[]{(byte) index}));
    }

    public static byte[] wifiStaGateway(String cmd, String wifiGateway) {
        return Command.udpProtocol(cmd, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_GATEWAY), 1,
                ByteUtil.ipToBytes(wifiGateway)));
    }

    public static byte[] wifiStaIP(String cmd, String wifiIp) {
        return Command.udpProtocol(cmd, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_STA_IP), 1,
                ByteUtil.ipToBytes(wifiIp)));
    }

    public static byte[] wifiStaNetmask(String cmd, String wifiNetmask) {
        return Command.udpProtocol(cmd, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_NETMASK), 1,
                ByteUtil.ipToBytes(wifiNetmask)));
    }

    public static byte[] wifiStaPassword(String cmd, String wifiPassword) {
        return Command.udpProtocol(cmd, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_STA_PWD), 1,
                ByteUtil.strToByte(wifiPassword, 32)));
    }

    public static byte[] wifiStaSSID(String cmd, String wifiSSID) {
        return Command.udpProtocol(cmd, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_SSID), 1,
                ByteUtil.strToByte(wifiSSID, 32)));
    }
}
