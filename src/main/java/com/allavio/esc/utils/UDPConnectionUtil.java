package com.allavio.esc.utils;

import android.content.Context;
import android.text.TextUtils;

import com.allavio.esc.constant.Constants;
import com.allavio.esc.log.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPConnectionUtil {


    /**
     * Broadcasts one query to port 3289, then reports every reply through onLister until closeScan
     * is called. It stops early with no callback if there is no Wi-Fi IP.
     */
    public static void  getUdpIP(Context context,setOnLister onLister){
        scanning = true;
        new Thread() {
            @Override
            public void run() {
                super.run();
                try (DatagramSocket client = new DatagramSocket()) {
                    client.setSoTimeout(1000);
                    String WifiAddress = WifiTool.getWifiIP(context);
                    if (TextUtils.isEmpty(WifiAddress)) return;
                    int fist = WifiAddress.lastIndexOf(".");
                    String wifiAddress = WifiAddress.substring(0, fist + 1);
                    //发送地址为局域网广播地址
                    InetAddress addr = InetAddress.getByName(Constants.BROADCAST_ADDRESS);
                    String sendDataString = "getval \"printer_message\"";
                    byte[] sendData = sendDataString.getBytes();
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
                        String r = new String(dp.getData(), dp.getOffset(), dp.getLength());
                        if (!TextUtils.isEmpty(r)) {
                            String[] LAN = r.split("\\r\\n");
                            // A reply needs at least five CRLF-separated lines. Line 0 is passed
                            // as model, line 3 as wifiMac and line 4 as ipAddress.
                            if (LAN.length>4){
                                onLister.getData(LAN[0].trim(),LAN[3].trim(),LAN[4].trim());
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
