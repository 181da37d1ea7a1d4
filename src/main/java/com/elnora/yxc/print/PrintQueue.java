/*
 * Sends ESC/POS byte payloads to one Bluetooth printer from an app-wide singleton. Callers get the
 * shared instance from getQueue, name the printer with tryConnect, and then queue payloads with
 * add or send them directly with write. print, write and tryConnect each create the
 * BluetoothAdapter and BtService the first time they are needed. When the service is not connected
 * they only start a connection to the stored MAC address. disconnect drops both objects, and the
 * next call builds them again.
 */
package com.elnora.yxc.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public class PrintQueue {

    private BluetoothAdapter mAdapter;
    /**
     * Pending payloads in arrival order. Created by the first add, and drained from index 0 by
     * print once the service reports STATE_CONNECTED.
     */
    private ArrayList<byte[]> mQueue;
    private BtService mBtService;
    /**
     * Static and set only once, by the first getQueue call that finds it null. Later callers'
     * contexts are ignored, and every BtService is built from this one.
     */
    private static Context mContext;
    private static PrintQueue mInstance;
    /**
     * Printer address used by print and write to reconnect. It is set only by tryConnect, and no
     * connection is attempted while it is empty.
     */
    private String macAddress;

    private PrintQueue() {}

    public static PrintQueue getQueue(Context context) {
        if (mInstance == null) {
            mInstance = new PrintQueue();
        }
        if (mContext == null) {
            mContext = context;
        }
        return mInstance;
    }

    public synchronized void add(byte[] item) {
        if (mQueue == null) {
            mQueue = new ArrayList<byte[]>();
        }
        if (item != null) {
            mQueue.add(item);
        }
        // A null item or list still triggers print, so the call flushes whatever is already
        // pending if the printer is connected.
        print();
    }

    public synchronized void add(ArrayList<byte[]> itemList) {
        if (mQueue == null) {
            mQueue = new ArrayList<byte[]>();
        }
        if (itemList != null) {
            mQueue.addAll(itemList);
        }
        print();
    }

    public synchronized void print() {
        try {

            if (mQueue != null && mQueue.size() > 0) {
                if (mAdapter == null) {
                    mAdapter = BluetoothAdapter.getDefaultAdapter();
                }
                if (mBtService == null) {
                    mBtService = new BtService(mContext);
                }
                // state 3: connected
                if (mBtService.getState() != BtService.STATE_CONNECTED) {
                    // While not connected nothing is written; the items stay queued for a later
                    // print call.
                    if (!TextUtils.isEmpty(macAddress)) {
                        BluetoothDevice device = mAdapter.getRemoteDevice(macAddress);
                        mBtService.connect(device);
                    }
                } else {
                    // Each entry is removed only after its write returns. An exception from write
                    // therefore leaves that entry at the head, still queued, when the catch below
                    // ends the loop.
                    while (mQueue.size() > 0) {
                        mBtService.write(mQueue.get(0));
                        mQueue.remove(0);
                    }

                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void disconnect() {
        try {
            if (mBtService != null) {
                // The queue and macAddress are kept, so the next print, write or tryConnect builds
                // a new adapter and BtService and reconnects to the same address.
                mBtService.stop();
                mBtService = null;
            }
            if (mAdapter != null) {
                mAdapter = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void tryConnect(String macAddress) {
        // Stored before the empty check, so passing an empty address also clears the address that
        // print and write reconnect to.
        this.macAddress = macAddress;
        try {
            if (TextUtils.isEmpty(macAddress)) {
                return;
            }
            if (mAdapter == null) {
                mAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            // getDefaultAdapter returns null when the device has no Bluetooth, so connecting stops
            // here.
            if (mAdapter == null) {
                return;
            }
            if (mBtService == null) {
                mBtService = new BtService(mContext);
            }
            if (mBtService.getState() != BtService.STATE_CONNECTED) {
                if (!TextUtils.isEmpty(this.macAddress)) {
                    BluetoothDevice device = mAdapter.getRemoteDevice(this.macAddress);
                    mBtService.connect(device);

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
    }

    public void write(byte[] bytes) {
        try {
            if (bytes != null && bytes.length > 0) {
                if (mAdapter == null) {
                    mAdapter = BluetoothAdapter.getDefaultAdapter();
                }
                if (mBtService == null) {
                    mBtService = new BtService(mContext);
                }
                // Unlike add, these bytes are not queued when the service is not connected. Only a
                // connection attempt is made, and the bytes are not sent.
                if (mBtService.getState() != BtService.STATE_CONNECTED) {
                    if (!TextUtils.isEmpty(macAddress)) {
                        BluetoothDevice device = mAdapter.getRemoteDevice(macAddress);
                        mBtService.connect(device);

                    }
                } else {
                    mBtService.write(bytes);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Null before the first print, write or tryConnect call, and again after disconnect.
     */
    public BtService getBtService() {
        return mBtService;
    }
}
