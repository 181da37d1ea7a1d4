/*
 * Drives the printer SDK end to end over USB inside Robolectric. A printer-class USB device with
 * one bulk IN and one bulk OUT endpoint is registered with the shadowed UsbManager, and
 * ShadowPrinterUsbConnection routes its transfers to a StandInPrinter that records what it
 * receives and answers status queries. USBOperator opens the device and Printer queues and sends
 * data over it. The test then checks the bytes received, the status and print-result replies, and
 * what happens once the connection has no printer. The static ShadowPrinterUsbConnection.printer
 * field is shared state, so it is set before connecting and cleared to simulate the unplug.
 */
package com.allavio.esc;

import static com.allavio.esc.PrinterTest.b;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.allavio.esc.connect.USBOperator;
import com.allavio.esc.printer.Printer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.printer.ShadowPrinterUsbConnection;
import standin.printer.StandInPrinter;

/** The printer SDK over USB: the stand-in printer behind Robolectric's USB shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPrinterUsbConnection.class)
public class UsbPrintTest {

    /**
     * A single flow covers connecting, a multi-block write, the status and result queries, a
     * failed write and closing, because each step relies on the connection state the previous step
     * left.
     */
    @Test
    public void printsAndQueriesOverUsb() {
        Context context = RuntimeEnvironment.getApplication();
        UsbInterface printerClass = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        // Address 0x81 has the direction bit set, so it is the bulk IN endpoint, and 0x01 is bulk
        // OUT; both use 64-byte packets.
        printerClass.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "c", 0, 100);
        configuration.setInterfaces(new Parcelable[]{printerClass});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0416, 0x5011, 0, 0, 0, "m", "p", "1",
                new UsbConfiguration[]{configuration}, "SN1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The second argument grants permission, so the operator can open the device without a
        // permission request.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        StandInPrinter standIn = new StandInPrinter();
        // This is set before connectUSB so the shadowed connection has a printer to deliver
        // transfers to from the first one.
        ShadowPrinterUsbConnection.printer = standIn;

        USBOperator operator = new USBOperator(context);
        assertTrue(operator.connectUSB(device));
        Printer printer = new Printer(operator, "usb");
        byte[] big = new byte[25000]; // sent in blocks of 10000
        Arrays.fill(big, (byte) 'x');
        printer.addData(big);
        // A string given to addData reaches the printer followed by a newline, as the tail check
        // below shows.
        printer.addData("end");
        assertTrue(printer.print());
        // StandInPrinter answers the status query for argument 1 with 0x12.
        assertEquals(0x12, printer.getPrinterStatus(1));
        // getPrintResult returns 0 only after StandInPrinter has signalled the end of printing, so
        // the signal is sent first.
        standIn.sendPrintEnd();
        assertEquals(0, printer.getPrintResult(2000));

        byte[] got = standIn.received();
        assertArrayEquals(big, Arrays.copyOf(got, 25000));
        // After the 25000 'x' bytes come "end", its newline, and 16, 4, 1, which is DLE EOT 1, the
        // ESC/POS real-time status request that getPrinterStatus(1) sent.
        assertArrayEquals(b('e', 'n', 'd', '\n', 16, 4, 1), Arrays.copyOfRange(got, 25000, got.length));
        ShadowPrinterUsbConnection.printer = null; // unplugged: the transfer fails
        assertFalse(operator.writeData(big));
        // Closing still succeeds after the failed write, and afterwards isConnect reports false.
        assertTrue(printer.closeOperator());
        assertFalse(printer.isConnect());
    }
}
