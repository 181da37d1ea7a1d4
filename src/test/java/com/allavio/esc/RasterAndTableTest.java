package com.allavio.esc;

import static com.allavio.esc.PrinterTest.b;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.allavio.esc.printer.PrinterDataCore;
import com.allavio.esc.printer.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules image and table printing rest on: halftoning into raster bits, and table wrapping. */
@RunWith(RobolectricTestRunner.class)
public class RasterAndTableTest {

    private static byte[] raster(int compress, int halftone, int width, int... argb) {
        Bitmap bmp = Bitmap.createBitmap(width, argb.length / width, Bitmap.Config.ARGB_8888);
        bmp.setPixels(argb, 0, width, 0, 0, width, argb.length / width);
        PrinterDataCore core = new PrinterDataCore();
        core.halftoneMode = (byte) halftone;
        core.compressMode = (byte) compress; // 2: raw bits, as the LZO band and double colour paths take them
        return core.printDataFormat(bmp, 0);
    }

    @Test
    public void halftonesPackOneBitADotMsbFirst() {
        int k = Color.BLACK, w = Color.WHITE, g = Color.rgb(128, 128, 128);
        // threshold: rows padded to whole bytes, each row starting on its own byte
        assertArrayEquals(b(0x80, 0x40, 0x00, 0x80),
                raster(2, 0, 10, k, w, w, w, w, w, w, w, w, k, w, w, w, w, w, w, w, w, k, w));
        // Floyd-Steinberg: the second dot's error also reaches the next row's first dot (turning it white)
        assertArrayEquals(b(0xC0, 0x00), raster(2, 1, 2, g, k, Color.rgb(85, 85, 85), w));
        // ordered dither: each byte reads its own eight dots
        assertArrayEquals(b(0xFF, 0x00), raster(2, 2, 16, k, k, k, k, k, k, k, k, w, w, w, w, w, w, w, w));
    }

    @Test
    public void stripsPackPrintedRowsInBlocksAndLongBlankRunsAsFeeds() {
        int k = Color.BLACK, w = Color.WHITE;
        // a row after more than 24 blank rows keeps its own width in the block it starts
        int[] img = new int[16 * 28];
        Arrays.fill(img, w);
        img[0] = k;
        img[16 * 26 + 15] = k;
        img[16 * 27] = k;
        assertArrayEquals(b(0x1D, 0x76, 0x30, 0, 1, 0, 1, 0, 0x80, 0x1B, 0x4A, 25,
                0x1D, 0x76, 0x30, 0, 2, 0, 2, 0, 0x00, 0x01, 0x80, 0x00), raster(0, 0, 16, img));

        // one run of 2400 rows two bytes wide (short blank gaps stay in it): blocks of 2300 and 100
        int h = 2400;
        int[] tall = new int[16 * h];
        Arrays.fill(tall, w);
        byte[] want = new byte[2 * h + 2 * 8];
        for (int y = 0, at = 0; y < h; y++, at += 2) {
            if (y % 2300 == 0) {
                int n = Math.min(2300, h - y);
                System.arraycopy(b(0x1D, 0x76, 0x30, 0, 2, 0, n % 256, n / 256), 0, want, at, 8);
                at += 8;
            }
            if (y % 2 == 0) {
                tall[16 * y] = tall[16 * y + 15] = k;
                want[at] = (byte) 0x80;
                want[at + 1] = 0x01;
            }
        }
        assertArrayEquals(want, raster(0, 0, 16, tall));
    }

    @Test
    public void tableWrapsCellsToTheirColumnWidths() {
        Table cjk = new Table("名称|数量", "\\|", new int[]{6, 4});
        cjk.addRow("绿茶拿铁|1");      // two columns a CJK character
        cjk.addRow("a\nb|x");           // a newline in a cell
        cjk.addRow("c|last column is never wrapped");
        assertEquals("名称  数量\n绿茶拿1\n铁    \na     x\nb     \nc     last column is never wrapped\n",
                cjk.getTableText());

        Table centred = new Table("ab,c,d", ",", new int[]{5, 3});
        centred.setColumnAlign(1);
        assertEquals(" ab   c    d\n", centred.getTableText()); // a third column gets 8
        centred.setColumnAlign(2);
        assertEquals("   ab  c       d\n", centred.getTableText());
    }
}
