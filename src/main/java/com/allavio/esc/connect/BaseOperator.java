/*
 * Contract for one printer channel. A channel connects through one of the four connect methods,
 * exchanges bytes with writeData and readData, and ends with closeOperator.
 */
package com.allavio.esc.connect;

import android.hardware.usb.UsbDevice;

/**
 * 打印通道操作接口（WiFi/USB 等通道各自实现）
 */
public interface BaseOperator {
    boolean connectWifi(String ip, int port);

    boolean connectBT(String mac);

    boolean connectSerial(String port, int baudRate);

    boolean connectUSB(UsbDevice usbdevice);

    boolean closeOperator();

    boolean writeData(byte[] data);

    byte[] readData(long timeout);

    boolean isConnect();
}
