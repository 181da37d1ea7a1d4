/*
 * Keeps one shared Printer reference that one caller sets and others read. The holder itself is
 * created lazily with double-checked locking on a volatile field.
 */
package com.elnora.yxc.print;

import com.allavio.esc.printer.Printer;

public class BtConnectionHolder {
    Printer printer;
    private static volatile BtConnectionHolder mInstance;

    private BtConnectionHolder() {
    }

    public static BtConnectionHolder getInstance() {
        if (mInstance == null) {
            synchronized (BtConnectionHolder.class) {
                if (mInstance == null) {
                    mInstance = new BtConnectionHolder();
                }
            }
        }
        return mInstance;
    }


    public void setPrinter(Printer printer) {
        this.printer = printer;
    }

    public Printer getPrinter() {
        return printer;
    }
}
