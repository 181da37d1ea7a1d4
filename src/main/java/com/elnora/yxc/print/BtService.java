package com.elnora.yxc.print;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.soldevel.logger.log.CommonLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * One Bluetooth connection to a receipt printer over the serial port profile. connect works on its
 * own thread; once connected, the print queue sends what waited for the connection.
 */
public class BtService {
    private static final String TAG = "BtService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final int STATE_NONE = 0;
    private static final int STATE_CONNECTING = 2;
    static final int STATE_CONNECTED = 3;

    private final Context mContext;
    private BluetoothSocket mSocket;
    private OutputStream mOutputStream;
    private int mState = STATE_NONE;

    public BtService(Context context) {
        mContext = context;
    }

    /**
     * @return 0 not connected, 2 connecting, 3 connected
     */
    public synchronized int getState() {
        return mState;
    }

    /**
     * Starts connecting to the printer, unless a connection is already being made.
     */
    public synchronized void connect(final BluetoothDevice device) {
        if (mState == STATE_CONNECTING) {
            return;
        }
        mState = STATE_CONNECTING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    synchronized (BtService.this) {
                        mSocket = socket;
                    }
                    socket.connect();
                    synchronized (BtService.this) {
                        if (mState != STATE_CONNECTING) {
                            // stopped while connecting
                            socket.close();
                            return;
                        }
                        mOutputStream = socket.getOutputStream();
                        mState = STATE_CONNECTED;
                    }
                } catch (IOException e) {
                    CommonLogger.e(TAG, "connect failed: " + e.getMessage());
                    stop();
                    return;
                }
                PrintQueue.getQueue(mContext).print();
            }
        }, TAG).start();
    }

    /**
     * Sends the bytes to the printer; a failed write drops the connection, so the next print
     * connects again.
     */
    public synchronized void write(byte[] bytes) throws IOException {
        try {
            mOutputStream.write(bytes);
            mOutputStream.flush();
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    public synchronized void stop() {
        mState = STATE_NONE;
        mOutputStream = null;
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                CommonLogger.e(TAG, "close failed: " + e.getMessage());
            }
            mSocket = null;
        }
    }
}
