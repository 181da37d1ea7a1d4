/*
 * Drives the SDK's Printer over a TCP connection to a local device object and checks the exact
 * bytes it sends, the answers it parses and its listeners. Each test gets a fresh connection in
 * connect() and closes both ends in close(); add* calls queue commands, which leave only on
 * print(), after which device.awaitReceived() returns what arrived. The static helpers b, indexOf
 * and assertInOrder match byte sequences in order while allowing other bytes between them, and
 * LanConfigTest reuses them. Tests that change static Constants reset them in finally blocks.
 */
package com.allavio.esc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.allavio.esc.connect.WiFiOperator;
import com.allavio.esc.constant.Constants;
import com.allavio.esc.printer.Printer;
import com.allavio.esc.printer.Table;
import com.allavio.esc.utils.LogUtil;

import org.anarres.lzo.LzoAlgorithm;
import org.anarres.lzo.LzoLibrary;
import org.anarres.lzo.lzo_uintp;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.printer.StandInPrinter;

/** The printer SDK over Wi-Fi (TCP) against the stand-in printer. */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final StandInPrinter device = new StandInPrinter();
    /**
     * Created anew for each test in connect().
     */
    private Printer printer;

    @Before
    public void connect() throws Exception {
        WiFiOperator operator = new WiFiOperator(context);
        // connectWifi uses the port that listenTcp returned and must succeed before any test body
        // runs.
        assertTrue(operator.connectWifi("127.0.0.1", device.listenTcp()));
        printer = new Printer(operator, "wifi");
    }

    @After
    public void close() {
        // This also runs after printsCommandsOverWifi has already closed the printer, so a second
        // closeOperator must not throw.
        printer.closeOperator();
        device.close();
    }

    /** Asserts that the parts occur in data in this order; returns where the last one ends. */
    static int assertInOrder(byte[] data, byte[]... parts) {
        int from = 0;
        // Each search starts just past the previous match, so the parts must appear in the given
        // order without overlapping, with gaps allowed between them.
        for (byte[] part : parts) {
            int at = indexOf(data, part, from);
            assertTrue("missing " + Arrays.toString(part) + " after " + from, at >= 0);
            from = at + part.length;
        }
        // Callers compare this with the data length to prove nothing follows the last part, or
        // slice from it to search a later region.
        return from;
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        // The bound stops at the last start where the whole part still fits; an empty part matches
        // at from, and a part longer than the remaining data gives -1.
        for (int i = from; i <= data.length - part.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return i;
            }
        }
        return -1;
    }

    static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        // Values above 127, such as 0xCC, keep only their low eight bits, so b(0xFF) gives the
        // byte -1.
        for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
        return r;
    }

    @Test
    public void printsCommandsOverWifi() throws Exception {
        printer.addInitialize();
        printer.addText("Total", 1, false, true, false, false, 1, 2);
        printer.addText("Tax", 0, false, false, false, true, 0, 0); // the compressed font (ESC M 1)
        printer.addLineSpace(30);
        printer.addBarCode(73, "12345", 2, 80, 2, 0);
        printer.addQRCode("qr", 6, 49, 1);
        printer.addPDF417("pdf", 0, 0, 3, 3, 48, 1, 0);
        printer.addSelectPageMode();
        printer.addPageModePrintDirection(1);
        printer.addPrintPageModeData();
        printer.addFeedLine(2);
        printer.addBeepBuzzer(1, 3, 2);
        printer.addCutterPaperFeeding(1, 10);
        // The first print() sends everything queued since addInitialize as one buffer.
        assertTrue(printer.print());
        assertFalse("the buffer is sent once", printer.print());

        // Returns all bytes the device received; the asserts below locate each command within
        // them.
        byte[] got = device.awaitReceived();
        int end = assertInOrder(got, b(27, 64), b(27, 97, 1), b(27, 33, 0x08), b(29, 33, 0x12), "Total\r\n".getBytes(),
                b(27, 33, 0, 29, 33, 0, 27, 77, 1), "Tax\r\n".getBytes(),
                b(27, 51, 30), b(29, 72, 2, 29, 119, 2, 29, 104, 80, 29, 107, 73, 5), "12345".getBytes(),
                b(27, 97, 1), "qr".getBytes(), b(0x1D, 0x28, 0x6B, 4, 0, 0x30, 0x45, 48, 1), b(6, 0), "pdf".getBytes(),
                b(0x1D, 0x28, 0x6B, 3, 0, 0x30, 0x51, 0x30), b(27, 76), b(27, 84, 1), b(27, 12), b(27, 100, 2),
                b(0x1B, 0x28, 0x41, 5, 0, 0x61, 0x64, 1, 3, 2), b(29, 86, 66, 10));
        // The last part must end the data exactly, so nothing was sent after the final command.
        assertEquals(got.length, end);
        // Closing returns true and leaves isConnect false.
        assertTrue(printer.closeOperator());
        assertFalse(printer.isConnect());
    }

    @Test(timeout = 15000) // Robolectric interrupts the test then: a hung read comes back empty, but late
    public void answersQueriesAndSettings() throws Exception {
        // Each query value comes from the device's replies; the request bytes these calls sent are
        // checked together at the end.
        assertEquals(0x12, printer.getPrinterStatus(1));
        assertEquals(384, printer.getPrintWidth());
        printer.setPrintWidth(576); // the save command that follows is blank in the SDK
        assertEquals(576, printer.getPrintWidth());
        assertEquals(87, printer.getPrinterQuantity());
        assertEquals("", printer.getPrinterSN()); // its command is blank: nothing is asked

        // With the switch on, getPrintResult waits for the device's end notice: -2 after the 300
        // ms timeout with none sent, and 0 once sendPrintEnd has sent one.
        assertTrue(printer.setPrintEndSwitch(true));
        assertEquals(-2, printer.getPrintResult(300));
        device.sendPrintEnd();
        assertEquals(0, printer.getPrintResult(3000));
        device.send(b(1, 2, 3));
        // readData returns the bytes waiting on the connection, here the three that were just
        // sent.
        assertArrayEquals(b(1, 2, 3), printer.readData(1000));
        long start = System.currentTimeMillis();
        assertArrayEquals(new byte[0], printer.readData(5)); // a timeout under 10 ms, and nothing comes
        // The elapsed time shows the short timeout was kept and the read did not block.
        assertTrue(System.currentTimeMillis() - start < 1000);
        // This runs after all the calls, so every request has arrived; assertInOrder passes over
        // any other bytes between them.
        assertInOrder(device.awaitReceived(), b(16, 4, 1), b(1, 0xCC, 0, 2, 0x40, 2), b(1, 0xB9, 1, 0));
    }

    @Test
    public void reportsMissPrintFrames() throws Exception {
        // Saves the static frames so the finally block can put them back for other tests.
        byte[][] saved = {Constants.MISS_PRINT_ERROR, Constants.MISS_PRINT_END, Constants.MISS_PRINT_CLEAN};
        // the SDK leaves these frames blank for its caller to set
        Constants.MISS_PRINT_ERROR = b(0x37, 0x31);
        Constants.MISS_PRINT_END = b(0x37, 0x32);
        Constants.MISS_PRINT_CLEAN = b(0x37, 0x33);
        try {
            LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
            // The listener reports a result code and an id, queued here as "code,id" strings.
            printer.setMissPrintListener((result, id) -> results.add(result + "," + id));
            // Gives the listener's read loop time to start before any data is sent.
            Thread.sleep(300);
            device.send(b(0x00, 0x37, 0x22, '0', '0'));   // a stray byte, then a frame in two parts
            Thread.sleep(300);
            // a header with a type of no frame is passed over
            device.send(b('4', '2', 0x0D, 0x37, 0x39, 0x37, 0x31, 0, 0x37, 0x32, 0, 0x37, 0x33, 0));
            // The first frame, split across two sends, carries the digits 0042 and gives result 0
            // with id 42; the three Constants frames then give 1, 2 and 3, each with id -1.
            for (String want : new String[]{"0,42", "1,-1", "2,-1", "3,-1"}) {
                assertEquals(want, results.poll(5, TimeUnit.SECONDS));
            }
            // Stops the listener; after the wait, a frame it reported before must no longer be
            // reported.
            printer.setMissPrintEnd();
            Thread.sleep(2000); // the loop notices within one 1 s read
            device.send(b(0x37, 0x31, 0));
            // Nothing arriving within 1.5 s shows that the stopped listener ignores the frame.
            assertEquals(null, results.poll(1500, TimeUnit.MILLISECONDS));
        } finally {
            Constants.MISS_PRINT_ERROR = saved[0];
            Constants.MISS_PRINT_END = saved[1];
            Constants.MISS_PRINT_CLEAN = saved[2];
        }
    }

    @Test
    public void printsImages() throws Exception {
        Bitmap image = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        // addImage redraws the image at (width, height); under Robolectric's legacy graphics the
        // redrawn image is blank (black), so this checks the framing, not the picture
        printer.addImage(1, 0, 20, 30, false, image);
        printer.addImage(0, 1, 20, 30, true, image);
        printer.addMissImage(0, 0, 20, 30, image);
        // Two 8 by 1 white bitmaps with one black pixel each, at x 0 in black and at x 1 in red,
        // so the two colour planes differ.
        Bitmap black = Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888);
        Bitmap red = Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.WHITE);
        red.eraseColor(Color.WHITE);
        black.setPixel(0, 0, Color.BLACK);
        red.setPixel(1, 0, Color.BLACK);
        assertTrue(printer.printDoubleColor(0, black, red));
        assertTrue(printer.print());

        // Expected rows of the all-black 20 by 30 image: 20 dots need 3 bytes a row, and the third
        // byte is only half used, hence 0xF0 there and 0xFF elsewhere, 90 bytes in all.
        byte[] raster = new byte[3 * 30];
        for (int i = 0; i < raster.length; i++) raster[i] = (byte) (i % 3 == 2 ? 0xF0 : 0xFF); // 20 dots a row
        byte[] got = device.awaitReceived();
        // 2 bits a dot: black 2, red 3, white 0; the header holds the doubled row bytes and the height
        int at = assertInOrder(got, b(2, 0, 1, 0, 0xB0, 0x00));
        // The search starts after the double-colour block: the first image goes as a plain 90-byte
        // raster, and the second, added with the true flag, has 0x30 in its header and a
        // compressed body; adding at makes the offset index into got.
        at = assertInOrder(Arrays.copyOfRange(got, at, got.length), b(27, 97, 1, 0x1D, 0x76, 0x30, 0, 3, 0, 30, 0), raster,
                b(27, 97, 0, 27, 97, 0, 0x1D, 0x76, 0x30, 0x30, 3, 0, 30, 0)) + at;
        // Reads a little-endian 16-bit length from the two bytes after the header; the compressed
        // data starts two bytes after those.
        int len = got[at] & 0xFF | (got[at + 1] & 0xFF) << 8;
        byte[] unpacked = new byte[raster.length];
        // The decompressed output must equal the raw 90-byte raster, so compression lost nothing.
        lzo_uintp n = new lzo_uintp(unpacked.length);
        LzoLibrary.getInstance().newDecompressor(LzoAlgorithm.LZO1X, null)
                .decompress(got, at + 4, len, unpacked, 0, n);
        assertArrayEquals(raster, unpacked);
        // the offline copy goes in chunks of at most 12 rows
        assertInOrder(Arrays.copyOfRange(got, at + 4 + len, got.length), b(0x1D, 0x76, 0x30, 0, 3, 0, 12, 0),
                b(0x1D, 0x76, 0x30, 0, 3, 0, 12, 0), b(0x1D, 0x76, 0x30, 0, 3, 0, 6, 0));
    }

    @Test
    public void printsTable() throws Exception {
        // Columns 8, 4 and 6 characters wide; the separator is a regular expression, so | is
        // escaped to split on a literal bar.
        Table table = new Table("Item|Qty|Sum", "\\|", new int[]{8, 4, 6});
        table.addRow("Green tea|2|12.50");
        printer.addTable(table);
        assertTrue(printer.print());
        // Green tea is wider than 8, so it wraps: Green prints on the first row with the other
        // cells and tea on a second row. Cells are left-aligned and padded with spaces, except the
        // last column, so the wrapped row ends after the second column's four spaces. The bytes
        // are read back as GBK.
        assertEquals("Item    Qty Sum\nGreen   2   12.50\ntea         \n", new String(device.awaitReceived(), "GBK"));
    }

    @Test
    public void writesTheLogFile() throws Exception {
        // LogUtil needs mounted external storage to write the file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File log = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), Constants.FOLDER_NAME);
        // Writes x before logging is switched on; the file then starts with this x, and the
        // print's log is appended after it.
        LogUtil.writeFileToSDCard(context, b('x'), Constants.FOLDER, Constants.FOLDER_NAME, false, false);
        // With isHex on, each sent byte is logged as two hex digits followed by a space.
        Constants.isWriteLog = true;
        Constants.isHex = true;
        try {
            printer.addData("A");
            assertTrue(printer.print());
        } finally {
            Constants.isWriteLog = false;
            Constants.isHex = false;
        }
        // addData("A") sent 0x41 and a newline 0x0A, which are logged after the x as 41 0A,
        // followed by a line break.
        assertEquals("x41 0A \n", new String(Files.readAllBytes(log.toPath())));
    }
}
