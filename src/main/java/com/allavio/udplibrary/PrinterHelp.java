/*
 * Builds UDP packets that change one printer setting each, addressed by the printer's serial
 * number sn. Most methods encode a PrinterKey number through ByteUtil.intTo2BytesL, pair it with a
 * value in a Command.setKey record, and frame it with Command.udpProtocol. Every framed packet
 * advances Command's static sequence counter, so the order of calls decides which sequence byte
 * each packet carries. search returns the query text unframed, and getPrinter turns a reply string
 * into a Printer.
 */
package com.allavio.udplibrary;

import com.allavio.udplibrary.constant.Command;
import com.allavio.udplibrary.constant.PrinterKey;
import com.allavio.udplibrary.data.Printer;
import com.allavio.esc.utils.ByteUtil;

public class PrinterHelp {
    public static byte[] ethDHCP(String sn, boolean enable) {
        return Command.udpProtocol(sn, Command.ethDHCP(enable));
    }

    /**
     * The ethernet address helpers delegate to Command, which rethrows a failed address conversion
     * as IllegalArgumentException with the rejected text as its message.
     */
    public static byte[] ethGateway(String sn, String gateway) {
        return Command.udpProtocol(sn, Command.ethGateway(gateway));
    }

    public static byte[] ethIp(String sn, String ethIp) {
        return Command.udpProtocol(sn, Command.ethIp(ethIp));
    }

    public static byte[] ethSubnetMask(String sn, String subMask) {
        return Command.udpProtocol(sn, Command.ethSubnetMask(subMask));
    }

    public static Printer getPrinter(String info) {
        if (info != null && !info.isEmpty()) {
            // A null or empty info string gives null, and so does a split into fewer than twelve
            // pieces.
            String[] infos = info.split("");
            if (infos.length >= 12) {
                // The check requires twelve pieces, but only the first eleven are passed to
                // Printer, in order.
                return new Printer(infos[0], infos[1], infos[2], infos[3], infos[4], infos[5], infos[6], infos[7], infos[8], infos[9], infos[10]);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }


    public static byte[] resetPrinter(String sn) {
        return Command.udpProtocol(sn, Command.getDoCommand(PrinterKey.RESET_PRINTER));
    }

    public static byte[] saveParam(String sn) {
        return Command.udpProtocol(sn, Command.saveParam());
    }

    public static byte[] search() {
        // Unlike the other builders this is not passed through udpProtocol, so it has no serial
        // number or sequence byte and does not advance the counter. The text is encoded in the
        // platform default charset.
        return PrinterKey.PRINTER_MESSAGE.getBytes();
    }

    public static byte[] wifiApEncrypt(String sn, boolean enable) {
        // This uses the same key, WIFI_PWD_REQUIRE, as wifiStaEncryptionMode. Enabled sends 3 and
        // disabled sends 0, the same pair getWifiCMD writes in AP mode.
        return Command.udpProtocol(sn, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_PWD_REQUIRE), 1,
                enable ? new byte[]{0x03} : new byte[]{0x00}));
    }

    public static byte[] wifiApIP(String sn, String apIp) {
        return Command.udpProtocol(sn, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_AP_IP), 1,
                ByteUtil.ipToBytes(apIp)));
    }

    public static byte[] wifiApPassword(String sn, String wifiApPassword) {
        // The AP and station SSID and password setters all pass a size of 32 to
        // ByteUtil.strToByte.
        return Command.udpProtocol(sn, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_AP_PWD), 1,
                ByteUtil.strToByte(wifiApPassword, 32)));
    }

    public static byte[] wifiApSSID(String sn, String wifiApSSID) {
        return Command.udpProtocol(sn, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_AP_SSID), 1,
                ByteUtil.strToByte(wifiApSSID, 32)));
    }

    public static byte[] wifiDHCP(String sn, boolean enable) {
        // As with ethDHCP, 1 enables DHCP and 0 disables it.
        return Command.udpProtocol(sn, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_DHCP_ENABLE), 1,
                enable ? new byte[]{0x01} : new byte[]{0x00}));
    }

    public static byte[] wifiModel(String sn, String wifiModel) {
        // Any mode string other than PrinterKey.AP encodes 2, the same rule getWifiCMD applies.
        return Command.udpProtocol(sn, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_MODE), 1,
                new byte[]{(byte) (wifiModel.equals(PrinterKey.AP) ? 0x01 : 0x02)}));
    }

    public static byte[] wifiStaEncryptionMode(String sn, String wifiStaEncryptionMode) {
        // The mode is turned into a position through PrinterKey.EncryptionMode and sent as a
        // single byte, so an index above 127 would wrap to a negative byte.
        int index = ByteUtil.getStaEncryptionIndex(wifiStaEncryptionMode, PrinterKey.EncryptionMode);
        return Command.udpProtocol(sn, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_PWD_REQUIRE), 1,
                new byte[]{(byte) index}));
    }

    public static byte[] wifiStaGateway(String sn, String wifiGateway) {
        return Command.udpProtocol(sn, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_GATEWAY), 1,
                ByteUtil.ipToBytes(wifiGateway)));
    }

    public static byte[] wifiStaIP(String sn, String wifiIp) {
        return Command.udpProtocol(sn, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_STA_IP), 1,
                ByteUtil.ipToBytes(wifiIp)));
    }

    public static byte[] wifiStaNetmask(String sn, String wifiNetmask) {
        return Command.udpProtocol(sn, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_NETMASK), 1,
                ByteUtil.ipToBytes(wifiNetmask)));
    }

    public static byte[] wifiStaPassword(String sn, String wifiPassword) {
        return Command.udpProtocol(sn, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_STA_PWD), 1,
                ByteUtil.strToByte(wifiPassword, 32)));
    }

    public static byte[] wifiStaSSID(String sn, String wifiSSID) {
        return Command.udpProtocol(sn, Command.setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_SSID), 1,
                ByteUtil.strToByte(wifiSSID, 32)));
    }
}
