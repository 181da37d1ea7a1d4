/*
 * Finds printers and pushes network settings to them by UDP broadcast on port 3289. searchPrinter
 * hands each parsed reply to its listener. Each of the three setters, for Ethernet, Wi-Fi AP and
 * Wi-Fi STA, runs a chain in which the reply callback of one step builds and sends the next
 * command, using the serial number of a Printer such as one that search returns. sendUdpCommand
 * runs every send on a new thread and calls back on that thread, so a chain moves from thread to
 * thread and only its final result is posted to the main thread. The static retryCount is shared
 * by every send that is in progress.
 */
package com.allavio.esc.utils;

import android.text.TextUtils;

import com.allavio.esc.constant.Constants;
import com.allavio.esc.listener.SearchPrinterListener;
import com.allavio.esc.listener.SetConfigListener;
import com.allavio.esc.mode.EthernetData;
import com.allavio.esc.mode.WifiAPData;
import com.allavio.esc.mode.WifiSTAData;
import com.allavio.udplibrary.PrinterHelp;
import com.allavio.udplibrary.constant.PrinterKey;
import com.allavio.udplibrary.data.Printer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Arrays;

/**
 * Drives printer network setup over UDP broadcast. Each step sends one command and goes on to the
 * next only when a non-empty reply comes back. Results go to the listener on the main thread: 0
 * means saved and reset, -1 means a step got no reply or its command could not be built from the
 * data (a malformed address), and -2 means the printer or data was null.
 */
public class LanConfigUtil {

    /**
     * 网络连接重试次数
     */
    private static int retryCount;
    /**
     * 默认的UDP端口值
     */
    private static int port = 3289;

    /**
     * 用于搜索打印机
     */
    public static void searchPrinter(SearchPrinterListener listener) {
        // A search keeps reading until a receive times out, so this callback can run once per
        // answering printer and then once more with "".
        sendUdpCommand(PrinterHelp.search(), response -> handleSearchResponse(listener, response));
    }

    //处理搜索结果
    private static void handleSearchResponse(SearchPrinterListener listener, String response) {
        // The closing "" that ends a search is dropped here, so the listener gets one call per
        // printer and no signal that the search is over.
        if (!TextUtils.isEmpty(response)) {
            // A reply that PrinterHelp.getPrinter cannot turn into a Printer comes back as null
            // and is skipped.
            Printer printer = PrinterHelp.getPrinter(response);
            if (printer != null && listener != null) {
                // The reply arrives on the sending thread, so the listener call is handed to the
                // main-thread executor.
                ThreadExecutors.mainThread.execute(() -> notifySearchResult(listener, printer));
            }
        }
    }

    //通知搜索结果
    private static void notifySearchResult(SearchPrinterListener listener, Printer printer) {
        listener.onResult(printer);
    }


    //设置网络配置
    public static void setEthernetConfig(Printer printer, EthernetData data, SetConfigListener configListener) {
        // -2 is reported before anything is sent.
        if (printer == null || data == null) {
            notifyResultOnMain(configListener, -2);
            return;
        }

        String sn = printer.getSn();
        // The Ethernet chain runs DHCP flag, IP, subnet mask, gateway, then save and reset; the
        // DHCP flag goes out whatever its value.
        byte[] dhcpCommand = PrinterHelp.ethDHCP(sn, data.isDHCP());
        sendUdpCommand(dhcpCommand, response -> configEthernetIp(configListener, data, printer, response));
    }

    //配置网络的IP地址
    private static void configEthernetIp(SetConfigListener listener, EthernetData data, Printer printer, String response) {
        if (TextUtils.isEmpty(response)) {
            notifyResultOnMain(listener, -1);
            return;
        }

        // With DHCP on, the printer has already accepted the flag, so the IP, mask and gateway
        // steps are skipped and the chain goes straight to save and reset.
        if (data.isDHCP()) {
            saveAndResetPrinter(printer, listener);
            return;
        }

        String sn = printer.getSn();
        // The address text goes to PrinterHelp as it is; if building the command throws, the
        // exception is raised on the previous step's thread and ends up as -1.
        byte[] ethConfig = PrinterHelp.ethIp(sn, data.getIp());
        sendUdpCommand(ethConfig, response2 -> configEthernetSubnetMask(listener, printer, data, response2));
    }

    //配置IP地址的子网掩码
    private static void configEthernetSubnetMask(SetConfigListener listener, Printer printer, EthernetData data, String response) {
        if (TextUtils.isEmpty(response)) {
            notifyResultOnMain(listener, -1);
            return;
        }

        String sn = printer.getSn();
        byte[] ethConfig = PrinterHelp.ethSubnetMask(sn, data.getSubnetMask());
        sendUdpCommand(ethConfig, response2 -> configEthernetGateway(listener, printer, data, response2));
    }

    //配置网关
    private static void configEthernetGateway(SetConfigListener listener, Printer printer, EthernetData data, String response) {
        if (TextUtils.isEmpty(response)) {
            notifyResultOnMain(listener, -1);
            return;
        }

        String sn = printer.getSn();
        byte[] ethConfig = PrinterHelp.ethGateway(sn, data.getGateway());
        sendUdpCommand(ethConfig, response2 -> finishEthernetConfig(listener, printer, response2));
    }

    //完成网络配置
    private static void finishEthernetConfig(SetConfigListener listener, Printer printer, String response) {
        if (TextUtils.isEmpty(response)) {
            notifyResultOnMain(listener, -1);
            return;
        }

        saveAndResetPrinter(printer, listener);
    }


    /**
     * 设置WifiAp网络配置
     */
    public static void setWifiApConfig(Printer printer, WifiAPData data, SetConfigListener configListener) {
        if (printer == null || data == null) {
            notifyResultOnMain(configListener, -2);
            return;
        }

        String sn = printer.getSn();
        // The AP chain runs mode, SSID, encryption flag, password (only when one is set), then
        // save and reset.
        byte[] wifiConfig = PrinterHelp.wifiModel(sn, PrinterKey.AP);
        sendUdpCommand(wifiConfig, response -> configWifiApSsid(configListener, printer, data, response));
    }

    //配置ap热点网络的ssid
    private static void configWifiApSsid(SetConfigListener listener, Printer printer, WifiAPData data, String response) {
        if (TextUtils.isEmpty(response)) {
            notifyResultOnMain(listener, -1);
            return;
        }

        String sn = printer.getSn();
        byte[] wifiConfig = PrinterHelp.wifiApSSID(sn, data.getSsid());
        sendUdpCommand(wifiConfig, response2 -> configWifiApEncrypt(listener, printer, data, response2));
    }

    //配置ap热点网络的加密方式
    private static void configWifiApEncrypt(SetConfigListener listener, Printer printer, WifiAPData data, String response) {
        if (TextUtils.isEmpty(response)) {
            notifyResultOnMain(listener, -1);
            return;
        }

        String sn = printer.getSn();
        // The encryption flag is the inverse of getIsNoPassword: true means a password is in use.
        byte[] wifiConfig = PrinterHelp.wifiApEncrypt(sn, !data.getIsNoPassword());
        sendUdpCommand(wifiConfig, response2 -> configWifiApPassword(listener, data, printer, response2));
    }

    //该配置ap热点网络密码
    private static void configWifiApPassword(SetConfigListener listener, WifiAPData data, Printer printer, String response) {
        if (TextUtils.isEmpty(response)) {
            notifyResultOnMain(listener, -1);
            return;
        }

        // With no password, the password command is never sent and the chain saves right after the
        // encryption reply.
        if (!data.getIsNoPassword()) {
            String sn = printer.getSn();
            byte[] wifiConfig = PrinterHelp.wifiApPassword(sn, data.getPassword());
            sendUdpCommand(wifiConfig, response2 -> checkWifiApPasswordResult(listener, printer, response2));
        } else {
            saveAndResetPrinter(printer, listener);
        }
    }

    //检查配置Ap热点密码操作的通信返回结果
    private static void checkWifiApPasswordResult(SetConfigListener listener, Printer printer, String response) {
        if (TextUtils.isEmpty(response)) {
            notifyResultOnMain(listener, -1);
            return;
        }

        saveAndResetPrinter(printer, listener);
    }


    /**
     * 设置 wifi_STA网络配置
     */
    public static void setWifiStaConfig(Printer printer, WifiSTAData data, SetConfigListener configListener) {
        if (printer == null || data == null) {
            notifyResultOnMain(configListener, -2);
            return;
        }
        String sn = printer.getSn();
        // The STA chain runs mode, SSID, encryption mode, password, DHCP flag, then IP, gateway
        // and netmask, then save and reset; unlike the Ethernet chain, the gateway is sent before
        // the mask.
        byte[] wifiConfig = PrinterHelp.wifiModel(sn, "STA");
        sendUdpCommand(wifiConfig, response -> configWifiStaSsid(configListener, printer, data, response));
    }

    //配置wifi-sta网络的ssid
    private static void configWifiStaSsid(SetConfigListener listener, Printer printer, WifiSTAData data, String response) {
        if (TextUtils.isEmpty(response)) {
            notifyResultOnMain(listener, -1);
            return;
        }

        String sn = printer.getSn();
        byte[] wifiConfig = PrinterHelp.wifiStaSSID(sn, data.getSsid());
        sendUdpCommand(wifiConfig, response2 -> configWifiStaEncryption(listener, printer, data, response2));
    }

    //配置WIFI-STA网络的加密方式
    private static void configWifiStaEncryption(SetConfigListener listener, Printer printer, WifiSTAData data, String response) {
        if (TextUtils.isEmpty(response)) {
            notifyResultOnMain(listener, -1);
            return;
        }

        String sn = printer.getSn();
        byte[] wifiConfig = PrinterHelp.wifiStaEncryptionMode(sn, data.getEncryption());
        sendUdpCommand(wifiConfig, response2 -> configWifiStaPassword(listener, printer, data, response2));
    }

    //该配置wifi-sta网络的密码
    private static void configWifiStaPassword(SetConfigListener listener, Printer printer, WifiSTAData data, String response) {
        if (TextUtils.isEmpty(response)) {
            notifyResultOnMain(listener, -1);
            return;
        }

        String sn = printer.getSn();
        // This step has no branch, so the password is sent whatever encryption mode was chosen.
        byte[] wifiConfig = PrinterHelp.wifiStaPassword(sn, data.getPassword());
        sendUdpCommand(wifiConfig, response2 -> configWifiStaDhcp(listener, printer, data, response2));
    }

    //配置WIFi-STA网络的DHCP
    private static void configWifiStaDhcp(SetConfigListener listener, Printer printer, WifiSTAData data, String response) {
        if (TextUtils.isEmpty(response)) {
            notifyResultOnMain(listener, -1);
            return;
        }

        String sn = printer.getSn();
        byte[] wifiConfig = PrinterHelp.wifiDHCP(sn, data.isDHCP());
        sendUdpCommand(wifiConfig, response2 -> configWifiStaIp(listener, data, printer, response2));
    }


    //配置wifi-sta网络的ip
    private static void configWifiStaIp(SetConfigListener listener, WifiSTAData data, Printer printer, String response) {
        if (TextUtils.isEmpty(response)) {
            notifyResultOnMain(listener, -1);
            return;
        }

        // The static IP, gateway and netmask are sent only when DHCP is off; with DHCP on, the
        // chain saves right after the DHCP reply.
        if (!data.isDHCP()) {
            String sn = printer.getSn();
            byte[] wifiConfig = PrinterHelp.wifiStaIP(sn, data.getIp());
            sendUdpCommand(wifiConfig, response2 -> configWifiStaGateway(listener, printer, data, response2));
        } else {
            saveAndResetPrinter(printer, listener);
        }
    }

    //配置wifi-sta网络的网关
    private static void configWifiStaGateway(SetConfigListener listener, Printer printer, WifiSTAData data, String response) {
        if (TextUtils.isEmpty(response)) {
            notifyResultOnMain(listener, -1);
            return;
        }

        String sn = printer.getSn();
        byte[] wifiConfig = PrinterHelp.wifiStaGateway(sn, data.getGateway());
        sendUdpCommand(wifiConfig, response2 -> configWifiStaNetmask(listener, printer, data, response2));
    }

    //配置wifi-sta网络的子网掩码
    private static void configWifiStaNetmask(SetConfigListener listener, Printer printer, WifiSTAData data, String response) {
        if (TextUtils.isEmpty(response)) {
            notifyResultOnMain(listener, -1);
            return;
        }

        String sn = printer.getSn();
        byte[] wifiConfig = PrinterHelp.wifiStaNetmask(sn, data.getNetmask());
        sendUdpCommand(wifiConfig, response2 -> checkWifiStaNetmaskResult(listener, printer, response2));
    }

    //检查配置WIFI-STA网络子网掩码操作的通信返回结果
    private static void checkWifiStaNetmaskResult(SetConfigListener listener, Printer printer, String response) {
        if (TextUtils.isEmpty(response)) {
            notifyResultOnMain(listener, -1);
            return;
        }

        saveAndResetPrinter(printer, listener);
    }


    // ============================= 网络交互相关代码 ===============================

    /**
     * 响应回调接口。
     * 提供onResponse(String response)方法作为响应回调接口。
     * 响应回调接口用于处理网络请求结果，在发送线程中回调。
     */
    interface ResponseCallback {
        /**
         * Runs inside the sender's try block, so an exception thrown from a callback is caught by
         * that sender's catch, not by the caller of the public method.
         */
        void onResponse(String response);
    }

    private static void onSaveResponse(Printer printer, SetConfigListener listener, String response) {
        // 处理保存配置的结果，不关心具体响应内容
        if (TextUtils.isEmpty(response)) {
            notifyResultOnMain(listener, -1);
            return;
        }

        // Reset is sent only after the printer has replied to save; a missing save reply stops the
        // chain with -1 and no reset is sent.
        sendUdpCommand(PrinterHelp.resetPrinter(printer.getSn()), response2 -> onResetResponse(listener, response2));
    }

    private static void onResetResponse(SetConfigListener listener, String response) {
        // 处理重启的结果，不关心具体响应内容
        if (TextUtils.isEmpty(response)) {
            notifyResultOnMain(listener, -1);
            return;
        }

        // 0 is the only success value and comes only after both the save and the reset replies.
        notifyResultOnMain(listener, 0);
    }

    private static void saveAndResetPrinter(Printer printer, SetConfigListener listener) {
        // Like every step, save and then reset each wait for their reply: reset goes out once the
        // save is confirmed, and success (0) is reported once the reset is.
        sendUdpCommand(PrinterHelp.saveParam(printer.getSn()), response -> onSaveResponse(printer, listener, response));
    }

    /**
     * 通用发送UDP命令的方法。
     */
    private static void sendUdpCommand(byte[] command, ResponseCallback callback) {
        // Every call, including each retry, starts a new thread with its own sockets and its own
        // answered flag, so one attempt's state never carries over to the next.
        new Thread() {
            private DatagramSocket sendSocket;
            private DatagramSocket receiveSocket;
            private boolean answered;

            @Override
            public void run() {
                super.run();
                try {
                    // The send socket binds the same port as the receive socket, which is bound
                    // first so that a quick reply cannot arrive before anything is listening for it.
                    sendSocket = new MulticastSocket(port);
                    // 接收数据
                    receiveSocket = new MulticastSocket(port);

                    // 设置连接的目标
                    InetAddress targetAddress = InetAddress.getByName(Constants.BROADCAST_ADDRESS);
                    // Connecting ties sendSocket to the broadcast address and port; replies are
                    // read on the other socket.
                    sendSocket.connect(targetAddress, port);

                    // 发送数据
                    DatagramPacket sendPacket = new DatagramPacket(command, command.length, targetAddress, port);
                    sendSocket.send(sendPacket);

                    // Waits at most 2 s for each reply. A timeout before the first counts as a
                    // failure and goes to the retry path.
                    receiveSocket.setSoTimeout(2000); // 设置接收超时时间
                    // For a command, the loop ends after the first reply that counts. For a
                    // search, it ends only when a receive times out, which goes to the catch with
                    // answered already true.
                    do {
                        // A datagram longer than 1024 bytes is cut to the buffer size.
                        byte[] receiveData = new byte[1024];
                        DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                        receiveSocket.receive(receivePacket);
                        String response = new String(receivePacket.getData(), receivePacket.getOffset(), receivePacket.getLength());
                        // Commands sent to the port reach the receive socket too, this one's own
                        // broadcast among them: only a printer's reply counts.
                        if (response.startsWith(PrinterKey.CFG + "\"") || response.equals(PrinterKey.PRINTER_MESSAGE)) {
                            // continue in a do-while jumps to the loop test; answered is still
                            // false there, so the wait for a real reply goes on.
                            continue;
                        }
                        // 收到响应后重置重试次数
                        retryCount = 0;
                        answered = true;

                        if (!TextUtils.isEmpty(response) && callback != null) {
                            callback.onResponse(response);
                        }
                        // A search reads every printer's reply until the timeout; a command, its one reply.
                    } while (!answered || Arrays.equals(command, PrinterHelp.search()));
                } catch (Exception e) {
                    // Tries again up to twice, for three attempts in total. After that, retryCount
                    // is reset and the callback gets "", which the chain reports as -1. A failure
                    // after a reply (a search's wait for more replies, or the next step's command
                    // that could not be built) is not retried.
                    if (retryCount < 2 && !answered) {
                        // Starts the retry on a new thread before this thread's finally closes its
                        // sockets. Trace: the first timeout raises the count from 0 to 1, the
                        // second from 1 to 2, and the third finds it at 2 and falls to the else
                        // branch.
                        retryCount++;
                        sendUdpCommand(command, callback);
                    } else {
                        // The count is cleared before the callback gets "", so the next command
                        // starts again from zero retries.
                        retryCount = 0;
                        if (callback != null) {
                            // With answered true, this "" goes to the same callback a second time.
                            // The config steps turn it into -1, and the search handler ignores it.
                            callback.onResponse("");
                        }
                    }
                } finally {
                    // 关闭DatagramSocket连接
                    if (sendSocket != null && !sendSocket.isClosed()) {
                        // The sockets are closed on every exit path, including after a retry
                        // thread has already started on the same port.
                        sendSocket.close();
                    }
                    if (receiveSocket != null && !receiveSocket.isClosed()) {
                        receiveSocket.close();
                    }
                }
            }
        }.start();
    }


    // ============================= 线程调度相关代码 ===============================
    //需要在主线程中调用的方法。
    private static void notifyResultOnMain(SetConfigListener listener, int result) {
        // With a null listener the result is dropped, but the chain still sends every command up
        // to its end.
        if (listener != null) {
            ThreadExecutors.mainThread.execute(() -> notifyResult(listener, result));
        }
    }

    //最终的回调方法。
    private static void notifyResult(SetConfigListener listener, int result) {
        listener.onResult(result);
    }

}
