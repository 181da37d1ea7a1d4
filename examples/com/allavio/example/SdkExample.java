/*
 * Runs the printer SDK end to end under Robolectric against a local StandInPrinter. The first half
 * connects WiFiOperator over TCP, queues commands on Printer, sends them with print(), queries
 * status and width, and dumps the bytes the device received. The second half runs LAN search and
 * Ethernet setup over UDP. Both UDP calls report through callbacks posted to the main looper, so
 * both feed one queue that await drains while it pumps that looper. The Ethernet step needs the
 * Printer object that the search returned.
 */
package com.allavio.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.allavio.esc.connect.WiFiOperator;
import com.allavio.esc.constant.Constants;
import com.allavio.esc.listener.SetConfigListener;
import com.allavio.esc.mode.EthernetData;
import com.allavio.esc.printer.Printer;
import com.allavio.esc.printer.Table;
import com.allavio.esc.utils.ByteUtil;
import com.allavio.esc.utils.LanConfigUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import standin.printer.StandInPrinter;

/**
 * The printer SDK as an app would use it, against the stand-in printer on this machine: a receipt
 * printed over Wi-Fi (TCP), a status query, and LAN setup over UDP. Prints what the printer received.
 * Run: mvn -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        // Robolectric supplies the application Context that WiFiOperator is built with.
        Context context = RuntimeEnvironment.getApplication();
        StandInPrinter device = new StandInPrinter();
        // listenTcp returns the port the device listens on, and the SDK connects to that port.
        int port = device.listenTcp();

        WiFiOperator operator = new WiFiOperator(context);
        // The connect result is printed but not checked, so the steps below run even when it is
        // false.
        System.out.println("connectWifi 127.0.0.1:" + port + " -> " + operator.connectWifi("127.0.0.1", port));
        Printer printer = new Printer(operator, "example");
        printer.addInitialize();
        printer.addText("Receipt", 1, false, true, false, false, 1, 1);
        // Three widths, one for each column of the header and of each row; the separator is given
        // as the escaped pattern for a literal pipe.
        Table table = new Table("Item|Qty|Sum", "\\|", new int[]{10, 4, 6});
        // The row has the same three pipe-separated fields as the header.
        table.addRow("Green tea|2|12.50");
        printer.addTable(table);
        printer.addFeedLine(3);
        printer.addCutterPaperFeeding(1, 0);
        System.out.println("print -> " + printer.print());
        System.out.println("getPrinterStatus(1) -> " + printer.getPrinterStatus(1)
                + ", getPrintWidth -> " + printer.getPrintWidth());
        printer.closeOperator();
        System.out.println("printer received over TCP:\n" + show(device.awaitReceived()));
        // The same device object is reused below, for UDP, after its TCP side is closed.
        device.close();

        // LAN setup: broadcasts go to the loopback broadcast address here instead of 255.255.255.255
        Constants.BROADCAST_ADDRESS = "127.255.255.255";
        // The device must listen on the broadcast address that was just assigned, before
        // searchPrinter sends anything to it.
        device.listenUdp(Constants.BROADCAST_ADDRESS);
        // One queue takes both callbacks in turn: first the found printer, then the integer result
        // of setEthernetConfig, so each await takes the next one.
        LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
        LanConfigUtil.searchPrinter(results::add);
        // This Printer is the search-result type, not the imported esc Printer. If await timed
        // out, it returned a String and this cast throws.
        com.allavio.udplibrary.data.Printer found = (com.allavio.udplibrary.data.Printer) await(results);
        System.out.println("searchPrinter -> printer sn \"" + found.getSn() + "\"");
        // The cast makes the method reference a SetConfigListener, so the int result is boxed into
        // the same queue.
        LanConfigUtil.setEthernetConfig(found, new EthernetData(false, "192.168.1.50", "255.255.255.0", "192.168.1.1"),
                (SetConfigListener) results::add);
        System.out.println("setEthernetConfig -> " + await(results));
        // settings is read directly rather than through a callback, so the sleep gives the
        // remaining UDP packets time to arrive.
        Thread.sleep(700);
        System.out.println("printer settings received over UDP (key: value):");
        for (Map.Entry<Integer, byte[]> e : device.settings.entrySet()) {
            byte[] v = e.getValue();
            // Negative keys are shown through show, as text with hex escapes; all other keys are
            // shown as plain hex.
            System.out.println("  " + e.getKey() + ": " + (e.getKey() < 0 ? show(v) : ByteUtil.byteToHex(v)));
        }
        device.close();
    }

    /**
     * Polls up to 1500 times, sleeping 10 ms between tries, so about 15 s plus looper time, before
     * giving up with the string "no answer".
     */
    private static Object await(LinkedBlockingQueue<Object> results) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle(); // results come on the main thread
            Object r = results.poll();
            if (r != null) return r;
            Thread.sleep(10);
        }
        return "no answer";
    }

    /** Printable ASCII as text, other bytes as <hex>. */
    private static String show(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Bytes are signed, so 0x80 to 0xFF are negative and print as hex. For example, 0x1B
            // prints as <1B>. && binds tighter than ||, so a newline is kept as text too.
            sb.append(b >= 32 && b < 127 || b == '\n' ? String.valueOf((char) b) : String.format("<%02X>", b));
        }
        return sb.toString();
    }
}
