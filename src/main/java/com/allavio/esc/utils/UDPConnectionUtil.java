package com.allavio.esc.utils;

import android.content.Context;
import android.text.TextUtils;

import com.allavio.esc.constant.Constants;
import com.allavio.esc.log.Log;
import com.allavio.udplibrary.constant.PrinterKey;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPConnectionUtil {


    /**
     * Broadcasts one query to port 3289, then reports every reply through listener until closeScan
     * is called. It stops early with no callback if there is no Wi-Fi IP.
     */
    public static void  getUdpIP(Context context,setOnLister listener){
        scanning = true;
        new Thread() {
            @Override
            public void run() {
                super.run();
                try (DatagramSocket client = new DatagramSocket()) {
                    client.setSoTimeout(1000);
                    String wifiIp = WifiTool.getWifiIP(context);
                    if (TextUtils.isEmpty(wifiIp)) return;
                    //发送地址为局域网广播地址
                    InetAddress addr = InetAddress.getByName(Constants.BROADCAST_ADDRESS);
                    byte[] sendData = PrinterKey.PRINTER_MESSAGE.getBytes();
                    DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, addr, 3289);
                    client.send(sendPacket);
                    while (scanning) {
                        byte[] recv = new byte[1024];
                        DatagramPacket dp = new DatagramPacket(recv, recv.length);
                        try {
                            // When receive fails or times out (each second, so that closeScan is
                            // seen), the loop still goes on with the empty packet, which is skipped.
                            client.receive(dp);
                        } catch (Exception e) {
                            Log.e("getUdpIP error ->" + e.getMessage());
                        }
                        String reply = new String(dp.getData(), dp.getOffset(), dp.getLength());
                        if (!TextUtils.isEmpty(reply)) {
                            String[] lines = reply.split("\\r\\n");
                            // A reply needs at least five CRLF-separated lines. Line 0 is passed
                            // as model, line 3 as wifiMac and line 4 as ipAddress.
                            if (lines.length>4){
                                listener.getData(lines[0].trim(),lines[3].trim(),lines[4].trim());
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("getUdpIP error ->" + e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Shared by every scan thread: a single closeScan stops all of them, and a new scan sets it
     * back to true.
     */
    private static volatile boolean scanning = false;

    /**
     * 关闭udp扫描
     */
    public static void closeScan() {
        scanning = false;
    }


    public interface setOnLister{
        void getData(String model,String wifiMac,String ipAddress);
    }

}
