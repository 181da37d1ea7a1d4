/*
 * Drives a printer over a TCP socket. connectWifi opens the socket and stores its streams in
 * fields that ReadThread, WriteThread and CloseThread then share. Every network step runs on a
 * fresh worker thread that the caller joins at once, so calls still block the caller while the
 * socket work happens off the calling thread, as Android requires for network I/O on the main
 * thread. connectWifi must succeed before reading or writing; with null streams, reads return
 * empty and writes fail. isConnect reports the socket's state rather than the connected flag.
 */
package com.allavio.esc.connect;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.allavio.esc.constant.Constants;
import com.allavio.esc.log.Log;
import com.allavio.esc.utils.ByteUtil;
import com.allavio.esc.utils.LogUtil;
import com.allavio.esc.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Wifi的连接/发送/接收
 */
public class WiFiOperator implements BaseOperator {
    //wifi的连接接口
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Written by the connect thread and read after join, which makes the new value visible to the
     * caller. isConnect does not consult it.
     */
    private boolean connected = false;
    private Context context;

    //初始化
    public WiFiOperator(Context context) {
        this.context = context;
    }

    @Override
    public boolean connectWifi(final String ip,final int port) {
        try {
            if (ip == null||ip.length()==0 ) {
                Log.e("connectWifi error->mac == null");
                return false;
            }
            // Any earlier socket is closed before the new one is made, so reconnecting replaces
            // the old connection. connect gives up after 5000 ms.
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                        socket=new Socket();
                        SocketAddress socketAddress = new InetSocketAddress(ip, port);
                        socket.connect(socketAddress, 5000);
                        inputStream = socket.getInputStream();
                        outputStream = socket.getOutputStream();
                        connected = true;
                    } catch (Exception e) {
                        Log.e("connectWifi error->"+e.getMessage() );
                        connected = false;
                    }
                }
            };
            t.start();
            // join blocks until the attempt ends. If the caller is interrupted while waiting, the
            // method returns false even if the worker later connects.
            t.join();
            return connected;
        } catch (InterruptedException e) {
            Log.e("connectWifi error->"+e.getMessage());
            return false;
        }
    }

    /**
     * Closes the input stream, output stream and socket in that order, nulls each field, then
     * waits 500 ms for the connection to be released. success is true only if every close ran and
     * the wait was not interrupted. An IOException from one close skips the later ones.
     */
    class CloseThread extends Thread{
        boolean success=false;
        @Override
        public void run() {
            super.run();

            try {
                if(inputStream!=null){
                    inputStream.close();
                    inputStream=null;
                }

                if(outputStream!=null){
                    outputStream.close();
                    outputStream=null;
                }

                if(socket!=null){
                    socket.close();
                    socket=null;
                }

                success=true;
                try {
                    //等待连接释放
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    success=false;
                }
            } catch (IOException e) {
                success=false;
            }
        }
    }

    @Override
    public boolean closeOperator() {
        try{
            CloseThread closeThread=new CloseThread();
            closeThread.start();
            closeThread.join();
            return closeThread.success;
        }catch (Exception e){
            Log.e("closeOperator:error->"+e.getMessage());
            return false;
        }
    }

    @Override
    public boolean isConnect() {
        // After closeOperator the socket field is null, so this returns false; it is also false
        // before any connect.
        boolean   socketConnected   =   false;
        if(socket   !=   null){
            socketConnected   =   socket.isConnected();
        }

        return    socketConnected;
    }

    /**
     * Polls available() every max(timeout/10, 1) ms until data arrives or the summed wait reaches
     * timeout. Timeout 1000 gives up to 10 polls 100 ms apart, timeout 5 gives 5 polls 1 ms apart,
     * and timeout 0 returns at once. data starts empty and is replaced only when bytes are found.
     */
    class ReadThread extends Thread {
        long timeout;
        byte[] data=new byte[0];
        public ReadThread(long timeout){
            this.timeout=timeout;
        }

        @Override
        public void run(){
            try {
                super.run();
                long time =0;
                while(time<timeout) {
                    if(inputStream==null){
                        break;
                    }

                    int len = inputStream.available();
                    if (len > 0) {
                        data=new byte[len];
                        // Only the bytes already buffered are taken, so a reply still arriving is
                        // left for the next read.
                        inputStream.read(data);
                        if(Constants.isReadLog){
                            String text=ByteUtil.byteToHex(data);
                            if(Constants.isTime) {
                                text =Utils.getTime()+" Read:"+text;
                            }

                            Log.logcat("wifi read:" + text);
                            // Read logging here depends only on isReadLog, and the logcat line is
                            // also under it, unlike the isLog check used for writes.
                            LogUtil.writeFileToSDCard(context,text.getBytes(),Constants.FOLDER,Constants.FOLDER_NAME, true, true);
                        }

                        // Pushing time past timeout ends the loop after the first chunk.
                        time = timeout+1;
                    }else {
                        try{
                            Thread.sleep(Math.max(timeout/10, 1));
                        }catch (InterruptedException e){
                            break;
                        }

                        time = time + Math.max(timeout / 10, 1);
                    }
                }

            } catch (IOException e) {
            }
        }
    }

    //Wifi数据接收
    @Override
    public byte[] readData(long timeout) {
       // If the caller is interrupted while waiting, any data the thread reads is dropped and an
       // empty array is returned.
       ReadThread  readThread=new ReadThread(timeout);
       readThread.start();
        try {
            readThread.join();
        } catch (InterruptedException e) {
            return new byte[0];
        }

        return  readThread.data;
    }

    /**
     * Sends data in packets of at most 10240 bytes, flushing after each. result becomes -1 on any
     * exception, including a missing output stream before connect.
     */
    class WriteThread extends Thread{
        int result=0;
        byte[] data;
        public void setData(byte[] data){
            // The copy keeps the bytes stable if the caller reuses its array while the thread
            // runs.
            this.data=data.clone();
        }

        @Override
        public void run() {
            super.run();

            try {
                final int pack_size = 10240;
                int len=data.length;
                byte[] tmp = new byte[pack_size];
                while(len>0) {
                    int pack_len = Math.min(len, pack_size);
                    // data.length - len is the offset of the next unsent byte: 25000 bytes go out
                    // as 10240, 10240 and 4520.
                    System.arraycopy(data, data.length-len, tmp, 0, pack_len);
                    outputStream.write(tmp, 0, pack_len);
                    outputStream.flush();
                    len-=pack_len;
                }

                if(Constants.isLog) {
                    Log.logcat("wifi WriteData:" + ByteUtil.byteToHex(data));
                }

                // Logging follows only a fully successful send; a write failure skips it.
                if(Constants.isWriteLog){
                    if(Constants.isHex) {
                        String text =ByteUtil.byteToHex(data);
                        if(Constants.isTime) {
                            text = Utils.getTime()+" Writer:"+text;
                        }

                        LogUtil.writeFileToSDCard(context,text.getBytes(),Constants.FOLDER,Constants.FOLDER_NAME, true, true);
                    }else {
                        LogUtil.writeFileToSDCard(context,data,Constants.FOLDER,Constants.FOLDER_NAME,true, true);
                    }
                }
            } catch (Exception e) {
                Log.e("WriteData --> error "+e.getMessage());
                result=-1;
            }
        }
    }

    @Override
    public boolean writeData(byte[] data) {
        try {
            if(data == null || data.length == 0) {
                return false;
            }

            WriteThread writeThread=new WriteThread();
            writeThread.setData(data);
            writeThread.start();
            writeThread.join();
            // A non-negative result means every packet was written.
            return writeThread.result>=0;
        } catch (Exception e) {
            Log.e("WriteData --> error "+e.getMessage());
            return false;
        }
    }

    /**
     * Bluetooth, serial and USB connects are not handled by this operator and always return false.
     */
    @Override
    public boolean connectBT(String mac) {
        return false;
    }

    @Override
    public boolean connectSerial(String port, int baudRate) {
        return false;
    }

    @Override
    public boolean connectUSB(UsbDevice usbdevice) {
        return false;
    }
}
