/*
 * Turns the bytes a print template produces back into a readable token string, so tests can
 * compare output as text. It walks the array once, collecting plain bytes as GBK text until a line
 * feed, ESC (0x1B) or GS (0x1D) byte. It then emits the pending text and one token for the
 * command, and skips the command by its fixed or encoded length. An ESC or GS command missing from
 * its tables fails the test through name.
 */
package com.elnora.yxc.print.templates;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Reads ESC/POS bytes back as one token per command (name and argument, e.g. "align1", "pos96",
 * "qr data"), text as [text] and a line feed as |.
 */
class EscPos {
    private static final Charset GBK = Charset.forName("GBK");

    static String decode(byte[] b) {
        StringBuilder out = new StringBuilder();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // The loop runs one step past the end, where c is -1, so trailing text is flushed before
        // the break.
        for (int i = 0; i <= b.length; ) {
            // Masking with 0xFF reads bytes as unsigned, so a 0xFF byte becomes 255 and cannot be
            // mistaken for the end marker -1.
            int c = i < b.length ? b[i] & 0xFF : -1;
            if (c >= 0 && c != 0x0A && c != 0x1B && c != 0x1D) {
                text.write(b[i++]);
                continue;
            }
            if (text.size() > 0) {
                out.append('[').append(new String(text.toByteArray(), GBK)).append("] ");
                text.reset();
            }
            if (c < 0) break;
            // n is the first argument byte, or 0 when there is none; len 3 covers prefix, command
            // byte and one argument.
            int op = c == 0x0A ? 0 : b[i + 1], n = i + 2 < b.length ? b[i + 2] & 0xFF : 0, len = 3;
            String t;
            if (c == 0x0A) {
                t = "|";
                len = 1;
            } else if (c == 0x1B && op == '@') {
                t = "init";
                len = 2;
            } else if (c == 0x1B && op == '$') {
                // A little-endian 16-bit position: argument bytes 0x60 0x00 give "pos96".
                t = "pos" + (n | (b[i + 3] & 0xFF) << 8);
                len = 4;
            } else if (c == 0x1B) {
                // For example, ESC 'a' 1 becomes "align1".
                t = name("3spacing dfeed aalign !mode", op) + n;
            } else if (op == 'P') {
                t = "units" + n + "," + b[i + 3];
                len = 4;
            } else if (op == 'k') {
                // GS k: the byte at i+3 is the data length and the data follows it; the byte at
                // i+2 does not appear in the token.
                len = 4 + b[i + 3];
                t = "code128 " + new String(b, i + 4, b[i + 3], GBK);
            } else if (op == '(') {
                // GS ( k: size counts the bytes after the two length bytes, so the command spans 5
                // + size. The function byte sits at i+6, and function 80's data starts at i+8,
                // after three header bytes.
                int size = (b[i + 3] & 0xFF) | (b[i + 4] & 0xFF) << 8, fn = b[i + 6];
                len = 5 + size;
                t = fn == 80 ? "qr " + new String(b, i + 8, size - 3, GBK)
                        : fn == 81 ? "qrprint" : name("Cqrsize Eqrlevel", fn) + b[i + 7];
            } else {
                t = name("!size Vcut Hhri hheight wwidth", op) + n;
            }
            out.append(t).append(' ');
            i += len;
        }
        return out.toString().trim();
    }

    private static String name(String names, int op) {
        for (String s : names.split(" ")) {
            // The first character of each entry is the command byte and the rest is the token
            // name; for example, fn 'C' with argument 6 gives "qrsize6".
            if (s.charAt(0) == op) return s.substring(1);
        }
        throw new AssertionError("unknown command " + op);
    }
}
