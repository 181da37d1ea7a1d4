/*
 * Stand-in USB link for tests and the example: a Robolectric shadow of UsbDeviceConnection that puts
 * the stand-in printer (StandInPrinter) behind Robolectric's USB shadows. Unlike the stock shadow it
 * honours the endpoint's direction: OUT transfers go to the printer, IN transfers read what it sends.
 * Use with @Config(shadows = ShadowPrinterUsbConnection.class) and set printer first; with printer
 * null (unplugged) every transfer fails.
 */
package standin.printer;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.Arrays;

@Implements(UsbDeviceConnection.class)
public class ShadowPrinterUsbConnection extends ShadowUsbDeviceConnection {
    public static StandInPrinter printer;

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (printer == null) {
            return -1;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            printer.receive(Arrays.copyOfRange(buffer, offset, offset + length));
            return length;
        }
        try {
            return printer.read(buffer, offset, length, timeout);
        } catch (InterruptedException e) {
            return -1;
        }
    }
}
