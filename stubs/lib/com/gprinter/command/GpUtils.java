package com.gprinter.command;

import java.util.Vector;

/**
 * Replacement for the gprinter SDK's helper, which is not served: own code with the one member the
 * order templates call.
 */
public class GpUtils {

    /** The boxed bytes of a command, as the byte array that goes to the printer. */
    public static byte[] ByteTo_byte(Vector<Byte> vector) {
        byte[] bytes = new byte[vector.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = vector.get(i);
        }
        return bytes;
    }
}
