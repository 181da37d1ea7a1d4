package com.soldevel.network.entity;

import java.util.List;

/**
 * An order laid out for a receipt, as the server sends it (read with JacksonEngine): text rows for
 * the title, header, footer, tips and barcodes, up to three tables, and two QR blocks (caption,
 * data, optional caption below).
 */
public class OrderPrintVo {
    /** small, medium or large */
    private String fontSize;
    /** 1: the tables come in up to three sections, each under its subtitle */
    private int printType;
    private String[] subTitles;
    private List<TextType> title;
    private List<TextType> header;
    private List<TableType> middleTitle;
    private List<TableType> middleList;
    private List<TableType> middleTitle1;
    private List<TableType> middleList1;
    private List<TableType> middleTitle2;
    private List<TableType> middleList2;
    private List<TextType> footer;
    private List<TextType> tips;
    private List<TextType> barcode;
    private List<String> qrCode;
    private List<String> paymentQRCode;

    public String getFontSize() {
        return fontSize;
    }

    public int getPrintType() {
        return printType;
    }

    public String[] getSubTitles() {
        return subTitles;
    }

    public List<TextType> getTitle() {
        return title;
    }

    public List<TextType> getHeader() {
        return header;
    }

    public List<TableType> getMiddleTitle() {
        return middleTitle;
    }

    public List<TableType> getMiddleList() {
        return middleList;
    }

    public List<TableType> getMiddleTitle1() {
        return middleTitle1;
    }

    public List<TableType> getMiddleList1() {
        return middleList1;
    }

    public List<TableType> getMiddleTitle2() {
        return middleTitle2;
    }

    public List<TableType> getMiddleList2() {
        return middleList2;
    }

    public List<TextType> getFooter() {
        return footer;
    }

    public List<TextType> getTips() {
        return tips;
    }

    public List<TextType> getBarcode() {
        return barcode;
    }

    public List<String> getQrCode() {
        return qrCode;
    }

    public List<String> getPaymentQRCode() {
        return paymentQRCode;
    }

    /**
     * One row of text: one or two parts, aligned LEFT, CENTER, RIGHT or space-between (first part
     * left, second right), in font size 0, 1 (medium) or 2 (large), with a divider under it when
     * showSplit.
     */
    public static class TextType {
        private String[] content;
        private String gravity;
        private int fontSize;
        private boolean showSplit;

        public String[] getContent() {
            return content;
        }

        public void setContent(String[] content) {
            this.content = content;
        }

        public String getGravity() {
            return gravity;
        }

        public void setGravity(String gravity) {
            this.gravity = gravity;
        }

        public int getFontSize() {
            return fontSize;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        public boolean isShowSplit() {
            return showSplit;
        }
    }

    /**
     * One table row: its cells, and rows of text printed under it.
     */
    public static class TableType {
        private String[] item;
        private List<TextType> extraItemContent;

        public String[] getItem() {
            return item;
        }

        public List<TextType> getExtraItemContent() {
            return extraItemContent;
        }
    }
}
