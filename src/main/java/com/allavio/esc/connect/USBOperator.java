/*
 * Drives a USB printer through Android's USB host API. connectUSB opens the device, picks bulk
 * endpoints from its first interface and claims it; writeData and readData then move bytes over
 * the shared connection and endpoint fields. connectUSB must succeed before writing or reading,
 * because both use the connection without a null check and rely on their catch blocks to turn a
 * missing connection into a failure result. closeOperator releases the connection and is also
 * called at the start of every connect, so one operator holds at most one open device. The Wi-Fi,
 * Bluetooth and serial connect methods always return false here.
 */
package com.allavio.esc.connect;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.allavio.esc.constant.Constants;
import com.allavio.esc.log.Log;
import com.allavio.esc.utils.ByteUtil;
import com.allavio.esc.utils.LogUtil;
import com.allavio.esc.utils.Utils;

/**
 * USB的连接/发送/接收
 */
public class USBOperator implements BaseOperator {
	//USB的连接接口
    private UsbManager usbManager = null;
    private UsbDeviceConnection connection = null;
    private Context context;
    private UsbEndpoint outEndpoint = null;
    private UsbEndpoint inEndpoint = null;
    /**
     * Set true only when the interface is claimed and an OUT endpoint was found. It is cleared on
     * close or failure, and isConnect returns it.
     */
    private boolean connected = false;
    private int readTimeout = 1000;
    /**
     * Zero is passed to bulkTransfer, which Android treats as no timeout, so each write waits
     * until the device accepts the block.
     */
    private int writeTimeout = 0; //发送数据超时时间
    /**
     * Largest single bulk transfer in writeData: a 25000-byte job goes out as 10000, 10000 and
     * 5000 bytes.
     */
    private int blockSize = 10000; //每次最多发送的大小
    public Intent intent;

    //初始化
    public USBOperator(Context context) {
        this.context = context;
    }

    @Override
    public boolean connectWifi(String ip, int port) {
        return false;
    }

    @Override
    public boolean connectBT(String mac) {
        return false;
    }

    @Override
    public boolean connectSerial(String port, int baudRate) {
        return false;
    }

    //USB连接
    @Override
    public boolean connectUSB(UsbDevice usbdevice) {
        try {
            if (context == null || usbdevice == null) {
                Log.e("connectUSB error-> mContext == null || usbdevice == null");
                return false;
            }

            this.usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
            // Closing first frees any device opened by an earlier call before the new one is
            // opened.
            closeOperator();
            connection = this.usbManager.openDevice(usbdevice);
            if (connection == null) {
                connected = false;
                Log.e("connectUSB error-> connection == null");
                return false;
            }

            // Only interface 0 is examined, and its endpoints are taken only when its class is USB
            // printer; otherwise this loop assigns no endpoint.
            UsbInterface usbInterface = usbdevice.getInterface(0);

            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint usbEndpoint = usbInterface.getEndpoint(i);
                if (UsbConstants.USB_CLASS_PRINTER == usbInterface.getInterfaceClass() &&
                        usbEndpoint.getDirection() == UsbConstants.USB_DIR_IN) { //打印机返回值（查询打印机状态）
                    inEndpoint = usbEndpoint;
                    // A printer interface with a single endpoint uses it for both directions, so
                    // reads and writes share it.
                    if(usbInterface.getEndpointCount() == 1) {
                        outEndpoint = usbEndpoint;
                    }
                }

                if (UsbConstants.USB_CLASS_PRINTER == usbInterface.getInterfaceClass() &&
                        usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    outEndpoint = usbEndpoint;
                    if(usbInterface.getEndpointCount() == 1) {
                        inEndpoint = usbEndpoint;
                    }
                }
            }

            // Passing true forces the claim, detaching any kernel driver bound to the interface. A
            // missing OUT endpoint makes the connect fail even when the claim succeeds.
            connected = connection.claimInterface(usbInterface, true) && outEndpoint != null;
            return connected;
        } catch (Exception ex) {
            closeOperator();
            connected = false;
            Log.e("connectUSB error->" + ex.getMessage());
            return false;
        }
    }

    @Override
    public boolean closeOperator() {
        if (connection != null) {
            connection.close();
            connection = null;
            connected = false;
        }

        return true;
    }

    @Override
    public boolean writeData(byte[] data) {
        try {
            if(data == null || data.length == 0) {
                Log.e("USB writeData error-> data == null || data.length == 0");
                return false;
            }

            // One buffer is reused for every full block, and each block overwrites all blockSize
            // bytes, so no bytes from the previous block are sent.
            byte[] smallBuffer = new byte[blockSize];
            int startPos = 0;
            int endPos;

            // count is the number of full blocks: 25000 / 10000 gives 2, leaving 5000 bytes for
            // the remainder step below.
            int count = data.length / blockSize;
            for (int i = 0; i < count; i++) {
                for (int j = blockSize * i; j < blockSize * (i + 1); j++) {
                    smallBuffer[j % blockSize] = data[j];
                }
                // A negative result ends the job at once, so later blocks are not sent and the
                // file log is skipped.
                if (connection.bulkTransfer(outEndpoint,smallBuffer,blockSize,writeTimeout) < 0) {
                    return false;
                }
                if (Constants.isLog) {
                    Log.logcat("USB Writer:" + ByteUtil.byteToHex(smallBuffer));
                }
            }

            // The tail gets its own exactly sized array so bulkTransfer sends only the remaining
            // bytes.
            if(data.length % blockSize != 0) {
                startPos = blockSize * count ;
                endPos = data.length;
                byte[] remainsBuffer= new byte[endPos - startPos];
                for (int k =startPos;k<data.length ;k++){
                    remainsBuffer[k-blockSize * count]= data[k];
                }
                if (connection.bulkTransfer(outEndpoint, remainsBuffer, remainsBuffer.length, writeTimeout) < 0) {
                    return false;
                }
                if (Constants.isLog) {
                    Log.logcat("Writer:" + ByteUtil.byteToHex(remainsBuffer));
                }
            }

            // File logging runs only after every block was sent. isHex chooses hex text,
            // optionally time-stamped, or the raw bytes.
            if (Constants.isWriteLog) {
                if (Constants.isHex) {
                    String text = ByteUtil.byteToHex(data);
                    if (Constants.isTime) {
                        text = Utils.getTime() + " Writer:" + text;
                    }

                    if(context != null){
                        LogUtil.writeFileToSDCard(context,text.getBytes(), Constants.FOLDER,Constants.FOLDER_NAME, true, true);
                    }

                } else {

                    if(context != null) {
                        LogUtil.writeFileToSDCard(context,data, Constants.FOLDER, Constants.FOLDER_NAME, true, true);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("USB WriteData --> error " + e.getMessage());
            return false;
        }

        return true;
    }

    //获取USB数据
    @Override
    public byte[] readData(long timeout) {
        // Reading is split into 10 slots of timeout/10 ms each. With timeout 1000, every slot
        // sleeps 100 ms and then waits up to 100 ms for data, so an idle read takes about 2000 ms.
        int attempts = 10;
        int slices = 10;
        byte[] buffer = new byte[1024];
        // Stays empty when no slot returns data, so callers get a zero-length array rather than
        // null.
        byte[] result = new byte[0];

        for (int i = 0; i < attempts; i++) {
            try {
                Thread.sleep(timeout / slices);
                // At most 1024 bytes are taken per call. The first slot that yields data ends the
                // loop, so later bytes are left for the next read.
                int len = connection.bulkTransfer(inEndpoint, buffer, 1024, (int)timeout / slices);
                if (len > 0) {
                    result = new byte[len];
                    for (int k = 0; k < len; k++) {
                        result[k] = buffer[k];
                    }

                    if(Constants.isReadLog){
                        String text = ByteUtil.byteToHex(result);
                        if(Constants.isTime) {
                            text = Utils.getTime() +" Read:"+text;
                        }
                        if(context != null){
                            LogUtil.writeFileToSDCard(context,text.getBytes(),Constants.FOLDER,Constants.FOLDER_NAME, true, true);
                        }
                    }

                    if (Constants.isLog) {
                        Log.logcat("Read:" + ByteUtil.byteToHex(result));
                    }
                    break;
                }
            } catch (Exception ex) {
                // Any failure stops polling and returns whatever was read so far, which is empty
                // here. Examples are no open connection, or a negative sleep time from a negative
                // timeout.
                Log.e("USB readData error-> " + ex.getMessage());
                break;
            }
        }

        return result;
    }

    @Override
    public boolean isConnect() {
        return connected;
    }
}
