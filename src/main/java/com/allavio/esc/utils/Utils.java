/*
 * Helpers for preparing printer data. They split a byte array into fixed-size chunks, pack two
 * one-bit-per-pixel planes into two-bit pixels, and measure or cut strings by a width in which
 * characters above 0x100 count double. They also format the current time and scale a bitmap. The
 * methods are independent static functions with no shared state, and getStringCharacterLength and
 * getSubLength use the same per-character weighting.
 */
package com.allavio.esc.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Utils {

    /**
     * 把字节数组按sublen长度切分成多个byte数组，并把这些数组放入list集合返回，最后一段可能不足sublen
     *
     * @param src    源数据
     * @param sublen 每段长度
     * @return 切分后的数组集合
     */
    public static List<byte[]> addBytesToList(byte[] src,int sublen) {
        List<byte[]> list = new ArrayList<>();
        // Full chunks come first, and the integer division drops the tail: 10 bytes with sublen 4
        // give two 4-byte chunks here and one 2-byte chunk below. A sublen of 0 throws
        // ArithmeticException, and an empty src yields an empty list.
        for (int i = 0; i < src.length / sublen; i++) {
            byte[] subBytes = new byte[sublen];
            System.arraycopy(src, i * sublen, subBytes, 0, sublen);
            list.add(subBytes);
        }
        // 处理余下的字节
        int remainder = src.length % sublen;
        if (remainder != 0) {
            byte[] lastBytes = new byte[remainder];
            System.arraycopy(src, src.length - remainder, lastBytes, 0, remainder);
            list.add(lastBytes);
        }
        return list;
    }


    /**
     * 将两组像素点数据合并成每个像素点2个bit的数据.
     * blackBytes对应位为1时取2，否则redBytes对应位为1时取3，都为0时取0.
     * 每个源字节生成两个字节：先是高4位像素，再是低4位像素.
     *
     * @param blackBytes    第一组像素点数据
     * @param redBytes    第二组像素点数据
     * @return 合并后的数据
     */
    public static byte[] getDoubleColorData(byte[] blackBytes, byte[] redBytes) {
        // Each source byte yields two output bytes because eight pixels at two bits each need 16
        // bits, so the output is twice as long as blackBytes. redBytes must be at least as long as
        // blackBytes or indexing throws.
        byte[] blackAndRedBytes = new byte[blackBytes.length*2];
        int index = 0;
        for (int i = 0; i < blackBytes.length; i++) {
            byte blackByte = blackBytes[i];
            byte redByte = redBytes[i];
            // 解析每一位像素点
            int pixel0 = ((blackByte & 0x01) == 0x01) ? 2 : ((redByte & 0x01) == 0x01)?3:0;
            int pixel1 = ((blackByte & 0x02) == 0x02) ? 2 : ((redByte & 0x02) == 0x02)?3:0;
            int pixel2 = ((blackByte & 0x04) == 0x04) ? 2 : ((redByte & 0x04) == 0x04)?3:0;
            int pixel3 = ((blackByte & 0x08) == 0x08) ? 2 : ((redByte & 0x08) == 0x08)?3:0;
            int pixel4 = ((blackByte & 0x10) == 0x10) ? 2 : ((redByte & 0x10) == 0x10)?3:0;
            int pixel5 = ((blackByte & 0x20) == 0x20) ? 2 : ((redByte & 0x20) == 0x20)?3:0;
            int pixel6 = ((blackByte & 0x40) == 0x40) ? 2 : ((redByte & 0x40) == 0x40)?3:0;
            int pixel7 = ((blackByte & 0x80) == 0x80) ? 2 : ((redByte & 0x80) == 0x80)?3:0;
            // 以下为将像素点合并成为字节数据，先高4位.
            blackAndRedBytes[index++] = (byte) (pixel4 | pixel5 << 2 | pixel6 << 4 | pixel7 << 6);

            // 再低4位
            blackAndRedBytes[index++] = (byte) (pixel0 | pixel1 << 2 | pixel2 << 4 | pixel3 << 6);
        }
           return blackAndRedBytes;


    }
    /**
     * 获取字符串的字节数
     *
     * @param str 需要计算长度的字符串内容
     * @return 所计算的长度, 字符编码大于0x100的字符计数加2,<br>其他字符计数加1
     */
    public static int getStringCharacterLength(String str) {    //一个汉字计数加2个字节，一个字母计数加1个字节。
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            int tmp = str.charAt(i);
            // The test is strictly greater than, so the character 0x100 itself still counts as
            // one. For example, "a中" measures 3.
            if (tmp > 0x100) {
                length = length + 2; //对于这些字符直接认为一个汉字加两个字节
            } else {
                length++;
            }
        }
        return length;
    }

    /**
     * Returns how many leading characters fit within maxBytes, weighted as in
     * getStringCharacterLength, and prefers a cut at a space. If no character pushes the count
     * over maxBytes, the full length is returned.
     */
    public static int getSubLength(String totalString, int maxBytes) {
        //maxBytes为可占用的字节数，双字节字符计2，单字节字符计1
        int byteCount = 0;
        for (int i = 0; i < totalString.length(); i++) {
            int tmp = totalString.charAt(i);
            if (tmp > 0x100) {
                byteCount += 2; //对于这些字符直接认为一个汉字加两个字节
            } else {
                byteCount++;
            }
            // On the first overflow, only the characters before index i-1 are searched for a
            // space. With "a bcd" and maxBytes 3, the overflow is at i=3, str is "a ", and 1 is
            // returned. With "ab cd" the same step finds no space in "ab" and returns 3.
            if (byteCount > maxBytes) {
                int idx = i - 1;
                String str = totalString.substring(0, idx);
                int spaceIdx = str.lastIndexOf(" ");
                if (spaceIdx != -1) {
                    return spaceIdx;
                }
                // An idx of 0 means the overflow happened at the second character, and returning 1
                // still keeps that first character.
                if (idx == 0) {
                    return 1;
                }
                return i;
            }
        }
        return totalString.length();
    }

    public static String getTime() {
        // The pattern puts Chinese date markers after year, month and day and three spaces before
        // the time. It uses the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
        Date resultDate = new Date(System.currentTimeMillis());
        return format.format(resultDate);
    }

    /**
     * 把Bitmap对象缩放绘制到指定宽高的新Bitmap
     *
     * @param rawBitmap 原图
     * @param width     目标宽度
     * @param height    目标高度
     * @return 新的Bitmap
     */
    public static Bitmap toBitmap(Bitmap rawBitmap, int width, int height) {
        // The new bitmap uses the source's pixel config. Drawing with a null source rect stretches
        // the whole source into dst, so the aspect ratio is not preserved.
        Bitmap dstBitmap = Bitmap.createBitmap(width, height, rawBitmap.getConfig());
        Canvas canvas = new Canvas(dstBitmap);
        Rect dst = new Rect(0, 0, dstBitmap.getWidth(), dstBitmap.getHeight());
        canvas.drawBitmap(rawBitmap, null, dst, null);
        return dstBitmap;
    }


}
