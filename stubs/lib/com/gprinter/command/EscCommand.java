package com.gprinter.command;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Replacement for the gprinter SDK's ESC/POS command builder, which is not served: own code with
 * only the members the order templates call. Each add* appends the real ESC/POS bytes of its
 * command; text is encoded in GBK, the Chinese code page of receipt printers.
 */
public class EscCommand {

    public enum ENABLE { OFF, ON }

    public enum FONT { FONTA }

    public enum JUSTIFICATION { LEFT, CENTER, RIGHT }

    public enum WIDTH_ZOOM { MUL_1, MUL_2 }

    public enum HEIGHT_ZOOM { MUL_1, MUL_2 }

    public enum HRI_POSITION {
        BELOW(2);

        private final int value;

        HRI_POSITION(int value) {
            this.value = value;
        }
    }

    private static final Charset GBK = Charset.forName("GBK");
    private static final int ESC = 0x1B, GS = 0x1D, LF = 0x0A;

    private final Vector<Byte> command = new Vector<>();

    public Vector<Byte> getCommand() {
        return command;
    }

    private void add(int... bytes) {
        for (int b : bytes) {
            command.add((byte) b);
        }
    }

    private void add(byte[] bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    /** ESC @ */
    public void addInitializePrinter() {
        add(ESC, '@');
    }

    /** LF */
    public void addPrintAndLineFeed() {
        add(LF);
    }

    /** ESC d n */
    public void addPrintAndFeedLines(byte n) {
        add(ESC, 'd', n);
    }

    /** ESC 3 n */
    public void addSetLineSpacing(byte n) {
        add(ESC, '3', n);
    }

    /** GS V 0: full cut */
    public void addCutPaper() {
        add(GS, 'V', 0);
    }

    /** ESC a n */
    public void addSelectJustification(JUSTIFICATION justification) {
        add(ESC, 'a', justification.ordinal());
    }

    /** GS P x y: motion units of 1/x and 1/y inch */
    public void addSetHorAndVerMotionUnits(byte x, byte y) {
        add(GS, 'P', x, y);
    }

    /** ESC $ nL nH: n horizontal motion units from the start of the line */
    public void addSetAbsolutePrintPosition(short n) {
        add(ESC, '$', n & 0xFF, (n >> 8) & 0xFF);
    }

    /** ESC ! n: font B (bit 0), emphasized (3), double height (4), double width (5), underline (7) */
    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth,
                                    ENABLE underline) {
        add(ESC, '!', font.ordinal() | emphasized.ordinal() << 3 | doubleHeight.ordinal() << 4
                | doubleWidth.ordinal() << 5 | underline.ordinal() << 7);
    }

    /** GS ! n: width magnification in the high nibble, height in the low */
    public void addSetCharcterSize(WIDTH_ZOOM width, HEIGHT_ZOOM height) {
        add(GS, '!', width.ordinal() << 4 | height.ordinal());
    }

    public void addText(String text) {
        add(text.getBytes(GBK));
    }

    /** GS H n */
    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
        add(GS, 'H', position.value);
    }

    /** GS h n: height in dots */
    public void addSetBarcodeHeight(byte height) {
        add(GS, 'h', height);
    }

    /** GS w n: module width */
    public void addSetBarcodeWidth(byte width) {
        add(GS, 'w', width);
    }

    /** CODE128 data in code set B; a literal '{' is sent as "{{". */
    public String genCodeB(String content) {
        return "{B" + content.replace("{", "{{");
    }

    /** GS k 73 n d1...dn */
    public void addCODE128(String data) {
        byte[] bytes = data.getBytes(GBK);
        add(GS, 'k', 73, bytes.length);
        add(bytes);
    }

    /** GS ( k: QR module size (function 167) */
    public void addSelectSizeOfModuleForQRCode(byte n) {
        add(GS, '(', 'k', 3, 0, 49, 67, n);
    }

    /** GS ( k: QR error correction level (function 169), 48..51 for L, M, Q, H */
    public void addSelectErrorCorrectionLevelForQRCode(byte n) {
        add(GS, '(', 'k', 3, 0, 49, 69, n);
    }

    /** GS ( k: store QR data in the symbol storage area (function 180) */
    public void addStoreQRCodeData(String content) {
        byte[] bytes = content.getBytes(GBK);
        int length = bytes.length + 3;
        add(GS, '(', 'k', length & 0xFF, (length >> 8) & 0xFF, 49, 80, 48);
        add(bytes);
    }

    /** GS ( k: print the stored QR symbol (function 181) */
    public void addPrintQRCode() {
        add(GS, '(', 'k', 3, 0, 49, 81, 48);
    }
}
