/*
 * Encodes printer configuration settings as byte records and frames them for UDP. setKey builds
 * one record from a len byte, the key bytes, a value-length byte and the value. getEthCMD and
 * getWifiCMD join such records in a fixed order and end with saveParam and the reset command.
 * udpProtocol frames an action with the "cfg" text, the quoted serial number, a sequence byte and
 * a final byte computed over all the bytes before it. The sequence counter is static and shared by
 * every caller.
 */
package com.allavio.udplibrary.constant;

import android.text.TextUtils;

import com.allavio.udplibrary.data.WifiModel;
import com.allavio.esc.utils.ByteUtil;

public class Command {

    /**
     * Incremented before each frame is built, so the first frame carries 1. Only the low 8 bits
     * are written, so after 255 the byte wraps to 0.
     */
    public static int sequence;
    /**
     * Public and mutable, so anything assigned here changes every later getDoCommand result.
     */
    public static byte[] head = {};

    //ethernet dhcp cmd
    public static byte[] ethDHCP(boolean dhcp) {
        // 1 enables DHCP and 0 disables it.
        return setKey(ByteUtil.intTo2BytesL(PrinterKey.ETH_DHCP), 1, dhcp ? new byte[]{0x01} : new byte[]{0x00});
    }

    public static byte[] ethGateway(String gateway) {
        // Any exception from the address conversion comes out as IllegalArgumentException whose
        // message is the rejected text.
        try {
            return setKey(ByteUtil.intTo2BytesL(PrinterKey.ETH_GATEWAY), 1, ByteUtil.ipToBytes(gateway));
        } catch (Exception e) {
            throw new IllegalArgumentException(gateway, e);
        }
    }

    public static byte[] ethIp(String ethIp) {
        try {
            return setKey(ByteUtil.intTo2BytesL(PrinterKey.ETH_IP), 1, ByteUtil.ipToBytes(ethIp));
        } catch (Exception e) {
            throw new IllegalArgumentException(ethIp, e);
        }
    }

    public static byte[] ethSubnetMask(String ethSubnetMask) {
        try {
            return setKey(ByteUtil.intTo2BytesL(PrinterKey.ETH_SUBNET_MASK), 1, ByteUtil.ipToBytes(ethSubnetMask));
        } catch (Exception e) {
            throw new IllegalArgumentException(ethSubnetMask, e);
        }
    }

    /**
     *
     * @param command    例如 "reset_printer"
     */
    public static byte[] getDoCommand(String command) {
        byte[] data = new byte[]{};
        // head comes first, then the command text in the platform default charset.
        // PrinterHelp.resetPrinter and both bulk builders use this for RESET_PRINTER.
        data = ByteUtil.mergeBytes(data, head, new byte[]{}, command.getBytes());
        data = ByteUtil.mergeBytes(data, new byte[]{});
        return data;
    }

    /**
     * 进入下载模式
     */
    public static byte[] getDownloadCommand() {
        // These two fixed bytes are returned raw, without udpProtocol framing, so they carry no
        // serial number or sequence byte.
        byte[] result = new byte[2];
        result[0] = 0x12;
        result[1] = 0x46;
        return result;
    }


    public static byte[] getKey(byte[] key, int len,int valueLength) {
        // This follows the same layout as setKey, but writes the given valueLength in place of the
        // value's size and appends no value bytes. Both len and valueLength are truncated to one
        // byte.
        return ByteUtil.mergeBytes(new byte[]{}, new byte[]{(byte)len}, key, new byte[]{(byte)valueLength});
    }
    public static byte[] getParameterCommand(String fullStr) {
        byte[] receive=new byte[]{};
        byte[] data = receive;
        data = ByteUtil.mergeBytes(data, receive, fullStr.getBytes());
        data = ByteUtil.mergeBytes(data, receive);
        return data;
    }

    public static byte[] getPrinterVisionCommand() {
         return new byte[]{};
    }

    public static byte[] getUpgradeModeCommand() {
        return new byte[]{};
    }
    /**
     * 做保存参数
     * */
    public static byte[] saveParam() {
        return new byte[]{};
    }
    public static byte[] getVersionTest() {
        byte[] result = new byte[2];
        result[0] = 0x1d;
        result[1] = 0x65;
        return result;
    }
    /**
     * 获取wifi相关信息
     * */
    public static byte[] getWifiInfo() {
        return new byte[]{};
    }

    public static byte[] setKey(byte[] key, int len,byte[] value) {
        // Record layout: len, key bytes, the value's length as one byte, then the value. For
        // example, ETH_DHCP with {0x01} gives 1, the two key bytes, 1, 1. A 256-byte value would
        // record a length of 0 because of the byte cast.
        return ByteUtil.mergeBytes(new byte[]{}, new byte[]{(byte)len}, key, new byte[]{(byte)value.length}, value);
    }
    public static byte[] setWifiInfo() {
        return new byte[]{};
    }
    public static byte[] udpProtocol(String sn, byte[] actionCode) {
        byte[] bytes = new byte[]{};
        // The increment happens before the frame is built, so two calls never share a number until
        // it wraps.
        sequence += 1;
        // The frame starts with "cfg", then the serial number inside double quotes, then the
        // sequence byte, then the action records. For serial ABC it starts with the text cfg"ABC".
        // Strings use the default charset.
        bytes = ByteUtil.mergeBytes(bytes, PrinterKey.CFG.getBytes(), ("\"" + sn + "\"").getBytes(), new byte[]{(byte) sequence}, actionCode);
        // The last byte is computed over every byte before it and cast to one byte, so any change
        // to the layout above also changes this byte.
        return ByteUtil.mergeBytes(bytes, new byte[]{(byte) ByteUtil.accumulateAndShift(bytes)});
    }

    /**
     * Returns unframed records in a fixed order: DHCP, IP, subnet mask, gateway, then save and
     * reset. Each empty address string simply leaves out its record, while a null one throws and
     * is wrapped below.
     */
    public static byte[] getEthCMD(boolean enable, String ip, String subnet, String gateway) {
        byte[] bytes = new byte[]{};
        try {
            // The DHCP record is always written, even when DHCP is enabled and addresses follow.
            bytes = ByteUtil.mergeBytes(ethDHCP(enable));
            if (!ip.isEmpty()) {
                bytes = ByteUtil.mergeBytes(bytes, setKey(ByteUtil.intTo2BytesL(PrinterKey.ETH_IP), 1,
                        ByteUtil.ipToBytes(ip)));
            }
            if (!subnet.isEmpty()) {
                bytes = ByteUtil.mergeBytes(bytes, setKey(ByteUtil.intTo2BytesL(PrinterKey.ETH_SUBNET_MASK), 1,
                        ByteUtil.ipToBytes(subnet)));
            }
            if (!gateway.isEmpty()) {
                bytes = ByteUtil.mergeBytes(bytes, setKey(ByteUtil.intTo2BytesL(PrinterKey.ETH_GATEWAY), 1,
                        ByteUtil.ipToBytes(gateway)));
            }
            // Every successful build ends with saveParam's bytes followed by the reset command, in
            // that order.
            bytes = ByteUtil.mergeBytes(bytes, saveParam());
            bytes = ByteUtil.mergeBytes(bytes, getDoCommand(PrinterKey.RESET_PRINTER));
        } catch (Exception e) {
            // Every failure, whether a bad address or a null field, reaches callers as one
            // IllegalArgumentException type with the original cause kept.
            throw new IllegalArgumentException(e);
        }
        return bytes;
    }

    /**
     * The mode record always comes first. The AP branch writes the SSID, IP, encryption flag and
     * an optional password. The other branch writes the station SSID, DHCP, static addresses and
     * encryption. Save and reset then end the sequence, and the result is unframed.
     */
    public static byte[] getWifiCMD(WifiModel wifiModel) {
        byte[] bytes = new byte[]{};
        try {
            //set wifi mode 0x78, value :1=ap  2 = sta
            bytes = ByteUtil.mergeBytes(setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_MODE), 1,
                    new byte[]{(byte) (wifiModel.getModel().equals(PrinterKey.AP) ? 0x01 : 0x02)}));
            // Any mode string not equal to PrinterKey.AP takes the station branch.
            if (wifiModel.getModel().equals(PrinterKey.AP)) {
                // set ap ssid, 0x7a
                bytes = ByteUtil.mergeBytes(bytes, setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_AP_SSID), 1,
                        ByteUtil.strToByte(wifiModel.getApName(), 32)));

                // set ap ip 0x80
                bytes = ByteUtil.mergeBytes(bytes, setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_AP_IP), 1,
                        ByteUtil.ipToBytes(wifiModel.getApIP())));

                // set ap encryption  0x79  value: 0 when the first encryption mode is chosen, otherwise 3
                boolean noPassword = wifiModel.getApEncryptionMode().equals(PrinterKey.EncryptionMode[0]);
                // AP mode writes only 0 or 3 under WIFI_PWD_REQUIRE, while station mode writes the
                // encryption index under the same key.
                bytes = ByteUtil.mergeBytes(bytes, setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_PWD_REQUIRE), 1,
                        noPassword ? new byte[]{0x00} : new byte[]{0x03}));
                // set ap pwd 0x7b
                if (!noPassword) {
                    // A password record is sent only when encryption is on and the password is
                    // non-empty. An empty password therefore sends no password record.
                    if (!wifiModel.getApPassword().isEmpty()) {
                        bytes = ByteUtil.mergeBytes(bytes, setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_AP_PWD), 1,
                                ByteUtil.strToByte(wifiModel.getApPassword(), 32)));
                    }
                }
            } else {
                // set sta ssid 0x7c
                if (!wifiModel.getStaName().isEmpty()) {
                    bytes = ByteUtil.mergeBytes(bytes, setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_SSID), 1,
                            ByteUtil.strToByte(wifiModel.getStaName(), 32)));
                }
                // set dhcp  0x82
                boolean enable = wifiModel.isDhcp();
                bytes = ByteUtil.mergeBytes(bytes, setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_DHCP_ENABLE), 1,
                        enable ? new byte[]{0x01} : new byte[]{0x00}));
                // Static IP, gateway and netmask records are sent only when DHCP is off, and all
                // three are required then.
                if (!enable) {
                    // set sta ip 0x81
                    bytes = ByteUtil.mergeBytes(bytes, setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_STA_IP), 1,
                            ByteUtil.ipToBytes(wifiModel.getStaIP())));
                    // set sta gateway 0x85
                    bytes = ByteUtil.mergeBytes(bytes, setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_GATEWAY), 1,
                            ByteUtil.ipToBytes(wifiModel.getStaGateway())));
                    // set sta net mask 0x86
                    bytes = ByteUtil.mergeBytes(bytes, setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_NETMASK), 1,
                            ByteUtil.ipToBytes(wifiModel.getStaNetmask())));
                }
                // set sta encryption 0x79
                String encryption = wifiModel.getStaEncryptionMode();
                // TextUtils.isEmpty also accepts null, so a missing mode skips both the encryption
                // and the password records.
                if (!TextUtils.isEmpty(encryption)) {
                    int index = ByteUtil.getStaEncryptionIndex(encryption, PrinterKey.EncryptionMode);
                    bytes = ByteUtil.mergeBytes(bytes, setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_PWD_REQUIRE), 1,
                            new byte[]{(byte) index}));
                    // set sta pwd 0x7d
                    if (index != 0) {
                        bytes = ByteUtil.mergeBytes(bytes, setKey(ByteUtil.intTo2BytesL(PrinterKey.WIFI_STA_PWD), 1,
                                ByteUtil.strToByte(wifiModel.getStaPassword(), 32)));
                    }
                }
            }
            bytes = ByteUtil.mergeBytes(bytes, saveParam());
            bytes = ByteUtil.mergeBytes(bytes, getDoCommand(PrinterKey.RESET_PRINTER));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return bytes;
    }
}
