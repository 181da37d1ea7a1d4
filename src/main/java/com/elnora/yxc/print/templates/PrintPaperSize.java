package com.elnora.yxc.print.templates;

/**
 * Receipt paper: the characters in a line and the width of a table column, both in the columns the
 * templates lay text out in (a column is 2 or 3 motion units of 1/43 inch).
 */
public enum PrintPaperSize {
    /** 58mm paper (48mm printed, 32 characters at normal size) */
    PAGE_SIZE_58(32, 8),
    /** 80mm paper (72mm printed): 42 columns of 3 units, while a divider takes 48 characters */
    HP_PAGE_SIZE_80(42, 8);

    public final int lineCharLength;

    public final int columnSpace;

    PrintPaperSize(int lineCharLength, int columnSpace) {
        this.lineCharLength = lineCharLength;
        this.columnSpace = columnSpace;
    }
}
