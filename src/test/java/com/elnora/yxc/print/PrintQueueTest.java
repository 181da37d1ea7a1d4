/*
 * Tests PrintQueue against Robolectric's shadowed Bluetooth, with the shadow socket's output sink
 * standing in for the printer. Each test takes the queue from PrintQueue.getQueue, connects it to
 * a fixed address or to none, adds or writes bytes, and reads back what reached the sink. Items
 * added before a connection exists are held and sent once it opens. Direct writes go through only
 * on an open link. The queue is disconnected after every test.
 */
package com.elnora.yxc.print;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The printer is Robolectric's Bluetooth socket shadow: what the queue sends lands in its sink. */
@RunWith(RobolectricTestRunner.class)
public class PrintQueueTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    private final PrintQueue queue = PrintQueue.getQueue(RuntimeEnvironment.getApplication());

    /** The one socket every createRfcommSocketToServiceRecord returns in a test. */
    private static BluetoothSocket printer() throws Exception {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /** Waits for n bytes at the printer and returns what arrived. */
    private static String received(int n) throws Exception {
        InputStream sink = shadowOf(printer()).getOutputStreamSink();
        // Polls at most 500 times, 10 ms apart, so it waits about 5 s at most and stops as soon as
        // n bytes are there; on timeout it returns whatever did arrive, so the assertion shows the
        // short text.
        for (int i = 0; i < 500 && sink.available() < n; i++) {
            Thread.sleep(10);
        }
        byte[] bytes = new byte[sink.available()];
        // The string covers only the count read actually returned; with an empty sink the array
        // has length 0, read returns 0 and the result is "".
        return new String(bytes, 0, sink.read(bytes, 0, bytes.length));
    }

    @After
    public void disconnect() {
        queue.disconnect();
    }

    @Test
    public void itemsQueuedWhileConnectingArriveOnceConnectedThenDirectWrites() throws Exception {
        // Holding the shadow's connect keeps the queue mid-connection while the three items are
        // added below.
        shadowOf(printer()).blockConnect();
        queue.tryConnect(ADDRESS);
        queue.add("a".getBytes());
        queue.add(new ArrayList<>(Arrays.asList("b".getBytes(), "c".getBytes())));
        // The service reports 2 while connect is held and 3 after it returns, which tells the two
        // phases apart.
        assertEquals(2, queue.getBtService().getState());

        shadowOf(printer()).unblockConnect();
        // The single array and then the list's two entries arrive in the order they were added:
        // "abc".
        assertEquals("abc", received(3));
        assertEquals(3, queue.getBtService().getState());
        // Once connected, write and add both reach the printer in call order, giving "de".
        queue.write("d".getBytes());
        queue.add("e".getBytes());
        assertEquals("de", received(2));
    }

    @Test
    public void withoutAnAddressItemsWaitAndDirectWritesAreDropped() throws Exception {
        // With an empty address nothing connects, and neither a null item nor an empty write
        // throws.
        queue.tryConnect("");
        queue.add("a".getBytes());
        queue.add((byte[]) null);
        queue.write("x".getBytes());
        queue.write(new byte[0]);
        assertEquals(0, queue.getBtService().getState());

        // Connecting later delivers only "a": "x", written while unconnected, is not replayed, and
        // the null item adds no bytes.
        queue.tryConnect(ADDRESS);
        assertEquals("a", received(1));
        queue.write("b".getBytes());
        assertEquals("b", received(1));
    }
}
