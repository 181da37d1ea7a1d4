/*
 * Builds and reads the byte fields of packets: hex dumps, little-endian int packing and unpacking,
 * dotted IPv4 text to and from reversed byte order, array concatenation, zero-padded string fields
 * and a one-byte folding checksum, plus a timestamp and a debug log line. ipToBytes and bytesToIP
 * undo each other, because parameterStrToBytes stores the dotted parts last-first and bytesToIP
 * prints the bytes last-first.
 */
package com.allavio.esc.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ByteUtil {


    //字节转16进制
    public static String byteToHex(byte[] buf) {
        StringBuilder hex = new StringBuilder(buf.length);

        for (byte b : buf) {
            // Each byte becomes two uppercase digits and a space, so {0x0A, 0xFF} gives "0A FF "
            // with a trailing space; %X on a byte prints its unsigned value, so -1 prints as FF.
            hex.append(String.format("%02X ", b));
        }

        return hex.toString();
    }
    //字节转16进制
    public static String byteToHex(byte b) {
        return String.format("%02X", b);
    }



    // 将 byte 数组的指定部分按小端顺序转换为 int
    public static int byteToInt(byte[] data, int offset, int length) {
        // 检查输入参数是否合法
        if (data == null || offset < 0 || length <= 0 || offset + length > data.length) {
            throw new IllegalArgumentException("Invalid parameters");
        }
        int result = 0;
        // Walks from the last byte back to the first, shifting as it goes, so data[offset] ends up
        // in the lowest 8 bits: {0x34, 0x12} with offset 0 and length 2 gives 0x1234 (4660). The &
        // 0xFF keeps a negative byte from sign-extending over the bits already collected.
        for (int i = offset + length - 1; i >= offset; i--) {
            result <<= 8;
            result |= (data[i] & 0xFF);
        }
        return result;
    }

    // 四个字节转换为 IP 地址
    public static String bytesToIP(byte[] bytes) {
        if (bytes == null || bytes.length != 4) {
            return "";
        }

        return (bytes[3] & 0xFF) + "." +
                (bytes[2] & 0xFF) + "." +
                (bytes[1] & 0xFF) + "." +
                (bytes[0] & 0xFF);
    }

    // 2个字节逆序传递 ----- 小端
    public static byte[] intTo2BytesL(int data) {
        byte[] resultBytes = new byte[2];
        // Low byte first: 0x1234 gives {0x34, 0x12}, and any bits above the lowest 16 are dropped.
        resultBytes[0] = (byte) (data & 0xff);
        resultBytes[1] = (byte) (data >> 8 & 0xff);
        return resultBytes;
    }

    // 4个字节逆序传递 ---- 小端
    public static byte[] intTo4BytesL(int data) {
        byte[] resultBytes = new byte[4];
        // Low byte first: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        resultBytes[0] = (byte) (data & 0xff);
        resultBytes[1] = (byte) (data >> 8 & 0xff);
        resultBytes[2] = (byte) (data >> 16 & 0xff);
        resultBytes[3] = (byte) (data >> 24 & 0xff);
        return resultBytes;
    }

    public static String getTime(){
        // Creates a new formatter on each call, so it uses the device's current default time zone,
        // and puts three spaces between the date and the time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    public static void logcat(String msg){
        Log.d("Print", msg);
    }

    /**
     *  分割解析参数字符串，转换为字节数组。
     * */
    public static byte[] parameterStrToBytes(String parameter, int length){
        // Returns null for an empty string and also when the number of dot-separated parts differs
        // from length.
        if(parameter.isEmpty()){
            return null;
        }
        String[] strArray = parameter.split("\\.");
        if(strArray.length != length){
            return null;
        }
        byte[] bytes = new byte[length];
        int index = 0;
        for(int i = length-1; i >= 0; i--){
            int value = Integer.valueOf(strArray[i]);
            bytes[index++] = (byte) value;
        }
        return bytes;
    }

    /**
     * 合并两个 byte 数组
     * @param a 第一个字节数组
     * @param b 第二个字节数组
     * @return 合并后的字节数组
     */
    public static byte[] mergeBytes(byte[] a, byte[] b) {
        byte[] merged = new byte[a.length + b.length];
        System.arraycopy(a, 0, merged, 0, a.length);
        System.arraycopy(b, 0, merged, a.length, b.length);
        return merged;
    }

    /**
     * 合并多个 byte 数组
     * @param arrays 字节数组数组
     * @return 合并后的字节数组
     */
    public static byte[] mergeBytes(byte[]... arrays) {
        // A call with exactly two arrays binds to the two-argument overload above, because it is
        // more specific; this one handles any other count.
        int totalLength = 0;
        for (int i = 0; i < arrays.length; i++) {
            totalLength += arrays[i].length;
        }

        byte[] merged = new byte[totalLength];
        int offset = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, merged, offset, array.length);
            offset += array.length;
        }
        return merged;
    }

    /**
     * IP地址字符串转换为4个字节（小端，bytesToIP 可还原），格式错误时返回 null
     */
    public static byte[] ipToBytes(String ip) {
        return parameterStrToBytes(ip, 4);
    }

    /**
     * 字符串转换为定长字节数组，不足补0，超出截断
     */
    public static byte[] strToByte(String str, int length) {
        // getBytes() encodes with the platform default charset, so the copy's length counts
        // encoded bytes, not characters.
        return java.util.Arrays.copyOf(str.getBytes(), length);
    }

    /**
     * 校验和：各字节无符号累加，再把高位移下来加回低8位，直到不超过一个字节
     */
    public static int accumulateAndShift(byte[] bytes) {
        int sum = 0;
        for (byte b : bytes) {
            // The & 0xFF adds each byte as 0 to 255, not as a signed value.
            sum += b & 0xFF;
        }
        // Folds the carry back in until it fits in one byte: {0xFF, 0xFF} sums to 510 (0x1FE),
        // which becomes 0xFE + 0x01 = 0xFF.
        while ((sum >> 8) != 0) {
            sum = (sum & 0xFF) + (sum >> 8);
        }
        return sum;
    }

    /**
     * 加密方式在列表中的序号，不在列表中时为0
     */
    public static int getStaEncryptionIndex(String mode, String[] modes) {
        for (int i = 0; i < modes.length; i++) {
            // A mode that is not in the list and a match at index 0 both give 0.
            if (modes[i].equals(mode)) {
                return i;
            }
        }
        return 0;
    }


    }
