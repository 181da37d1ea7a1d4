/*
 * Shared static settings read by the operators and command builders. Most are non-final, so
 * callers can change them at runtime for the whole process.
 */
package com.allavio.esc.constant;

/**
 * 常量(部分外部可修改)
 */
public class Constants {
    public static String BAT_RATIO = "bat_ratio";
    public static int KEY_PRINT_END = 441;
    public static int KEY_PRINT_WIDTH = 204; //打印宽度

    public static byte[] MISS_PRINT_FINISH = new byte[] {0x37,0x22};
    public static byte[] MISS_PRINT_ERROR = new byte[]{};
    public static byte[] MISS_PRINT_END = new byte[]{};
    public static byte[] MISS_PRINT_CLEAN = new byte[]{};

    //SDK日志文件夹/文件
    public static final String FOLDER = "Print_SDK";
    /**
     * LogUtil writes log entries to this file inside FOLDER.
     */
    public static final String FOLDER_NAME = "SDK_log.txt";

    public static final String PRINT_END = "print_end";

    public static String TAG="";

    //UDP广播地址（局域网配置、扫描）
    public static String BROADCAST_ADDRESS = "255.255.255.255";

    /**
     * isLog gates logcat hex dumps, and isWriteLog and isReadLog gate file logs. isHex picks hex
     * text over raw bytes for written data, and isTime adds a timestamp prefix.
     */
    public static boolean isLog = false;
    public static boolean isWriteLog=false;
    public static boolean isReadLog=false;
    public static boolean isTime=false;
    public static boolean isHex=false;
}
