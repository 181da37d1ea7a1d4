/*
 * Builds print jobs and talks to a printer through a BaseOperator channel. The add methods turn
 * text, codes, images and settings into command bytes through PrinterCMD and PrinterDataCore and
 * append them to a queue in call order. print then joins the queue into one buffer, writes it in a
 * single call and empties it. Query and switch methods bypass the queue and write at once; the
 * queries first drain leftover input and then wait up to 2 s for a reply. A background task reads
 * the same channel and turns miss-print frames into MissPrintListener callbacks until it is
 * stopped or the channel disconnects.
 */
package com.allavio.esc.printer;

import android.graphics.Bitmap;

import com.allavio.esc.connect.BaseOperator;
import com.allavio.esc.constant.Constants;
import com.allavio.esc.constant.PrinterCMD;
import com.allavio.esc.listener.MissPrintListener;
import com.allavio.esc.log.Log;
import com.allavio.esc.utils.ByteUtil;
import com.allavio.esc.utils.Utils;
import com.allavio.udplibrary.constant.Command;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class Printer {
    /**
     * Pending bytes, one array per command or content piece, kept in the order they must reach the
     * printer. print merges this list and then clears it.
     */
    private List<byte[]> dataList = new ArrayList<>();
    private BaseOperator operator = null;
    /**
     * Used only by addData(String), addText and addTable. QR and PDF417 data are always encoded as
     * UTF-8, and barcode data as ASCII.
     */
    private String languageEncode = "GBK";//打印内容编码格式
    private String printerTag = "";
    // One worker at most, which ends after 60 s idle and starts again for the next listener.
    private ExecutorService executor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingDeque<>());
    /**
     * handleMissPrint sets this when its loop starts and setMissPrintEnd clears it. The loop
     * rechecks it on every pass.
     */
    private AtomicBoolean missPrintActive = new AtomicBoolean(false);
    /**
     * Bytes the listener has read but not yet matched to a frame. Leading bytes are dropped one at
     * a time until a valid frame starts at the head.
     */
    private LinkedBlockingDeque<Byte> missPrintBytes = new LinkedBlockingDeque<>();

    /**
     * 构造方法
     *
     * @param operator
     * @param printerTAG
     */
    public Printer(BaseOperator operator, String printerTAG) {
        // A null operator is accepted. The add methods still queue data, while each method that
        // needs the channel returns false, -1, an empty string or null, or does nothing.
        this.operator = operator;
        this.printerTag = printerTAG;
    }

    /**
     * 读空打印通道中残留的数据
     */
    private void drainInput() {
        if (!checkOperator()) {
            return;
        }

        // Reads in 50 ms windows until one window returns no bytes, so stale output can't be taken
        // as the reply to the next query. A printer that keeps sending holds this loop open.
        while (true) {
            byte[] buf = operator.readData(50);
            if (buf.length <= 0) {
                break;
            }
        }
    }

    /**
     * 检查打印通道操作类
     */
    private boolean checkOperator() {
        if (operator == null) {
            Log.e("mBaseOperator == null");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 添加打印通道可打印的数据
     *
     * @param data
     */
    public void addData(byte[] data) {
        // The array is queued by reference, so changing it before print changes what is sent.
        if (dataList != null) {
            dataList.add(data);
        }
    }

    /**
     * 添加打印通道可打印的字符串
     *
     * @param data
     */
    public void addData(String data) {
        // Any failure is swallowed and nothing is queued; a null string fails this way.
        try {
            if (dataList != null) {
                // A newline is appended when it is missing, so each string ends its own line. A
                // string already ending in a newline is queued unchanged.
                if (!data.endsWith("\n")) {
                    data = data + "\n";
                }
                // setLanguageEncode accepts only a supported encoding, so the text always encodes.
                dataList.add(data.getBytes(getLanguageEncode()));
            }
        } catch (Exception e) {

        }
    }

    /**
     * 打印机初始化
     */
    public void addInitialize() {
        if (dataList != null) {
            // The initialize command is queued like any other entry, so it takes effect only at
            // its place in the job when print runs.
            dataList.add(PrinterCMD.getInitializeCMD());
        }
    }

    /**
     * 打印文本
     *
     * @param msg
     * @param alignment
     * @param isLargeText
     * @param isBold
     * @param isDeleteLine
     * @param isCompress
     * @param horizontalScale
     * @param verticalScale
     */
    public void addText(String msg, int alignment, boolean isLargeText, boolean isBold, boolean isDeleteLine, boolean isCompress, int horizontalScale, int verticalScale) {
        try {
            if (dataList != null) {
                // These commands are queued ahead of the text so they apply to it: alignment,
                // style, size, then compression. Nothing here queues a reset after the text.
                addAlignment(alignment);
                // isLargeText sets bit 0x01, isBold sets 0x08 and isDeleteLine sets 0x80.
                addFontStyle(isLargeText, isBold, isDeleteLine);
                addFontMultiplier(horizontalScale, verticalScale);
                dataList.add(PrinterCMD.getCompressFontCMD(isCompress));
                // Text without a trailing newline gets a carriage return and a line feed, while
                // addData(String) adds only a line feed. A null msg throws after the four commands
                // are already queued, and the exception is swallowed.
                if (!msg.endsWith("\n")) {
                    msg = msg + "\r\n";
                }
                dataList.add(msg.getBytes(getLanguageEncode()));
            }
        } catch (Exception e) {

        }
    }

    /**
     * 绝对打印位置
     */
    public void addPageModeAbsolutePosition(int horizontalPos, int verticalPos) {
        byte[] data = PrinterCMD.getPageModeAbsolutePositionCMD(horizontalPos, verticalPos);
        if (dataList != null) {
            dataList.add(data);
        }
    }

    /**
     * 间隔打印
     */
    public void addFeedLine(int line) {
        byte[] data = PrinterCMD.getPrintAndFeedNLineCMD(line);
        if (dataList != null) {
            dataList.add(data);
        }
    }

    /**
     * 定位
     */
    public void addPositioning() {
        byte[] data = PrinterCMD.getPositioningCMD();
        if (dataList != null) {
            dataList.add(data);
        }
    }

    /**
     * 设置对齐方式
     *
     * @param alignment
     */
    public void addAlignment(int alignment) {
        // addText, addBarCode, addQRCode and both image methods call this first to set their
        // alignment.
        byte[] data = PrinterCMD.getAlignmentCMD(alignment);
        if (dataList != null) {
            dataList.add(data);
        }
    }

    /**
     * 设置打印行间距
     *
     * @param lineSpace
     */
    public void addLineSpace(int lineSpace) {
        byte[] data = PrinterCMD.getLineSpaceCMD(lineSpace);
        if (dataList != null) {
            dataList.add(data);
        }
    }

    /**
     * 设置打印机字符样式
     *
     * @param mode
     */
    public void addPrinterCharacter(int mode) {
        byte[] data = PrinterCMD.getPrinterCharacterCMD(mode);
        if (dataList != null) {
            dataList.add(data);
        }
    }


    /**
     * 设置左边距
     *
     * @param marginLeft
     */
    public void addLeftMargin(int marginLeft) {
        byte[] data = PrinterCMD.getLeftMarginCMD(marginLeft);
        if (dataList != null) {
            dataList.add(data);
        }
    }

    /**
     * 设置字体放大倍数
     *
     * @param scaleX
     * @param scaleY
     */
    public void addFontMultiplier(int scaleX, int scaleY) {
        int scale = 0;
        // The horizontal scale goes in the high nibble and the vertical scale in the low one. For
        // example, scaleX 1 and scaleY 2 give 0x12. Values above 15 spill into the other nibble.
        scale |= scaleX;
        scale = scale << 4;
        scale |= scaleY;
        byte[] data = PrinterCMD.getFontMultiplierCMD(scale);
        if (dataList != null) {
            dataList.add(data);
        }
    }

    /**
     * 设置文字显示样式
     *
     * @param isLargeText
     * @param isBold
     * @param isDeleteLine
     */
    public void addFontStyle(boolean isLargeText, boolean isBold, boolean isDeleteLine) {
        // For example, isBold with isDeleteLine gives 0x88. All three false gives 0, which is
        // still queued.
        int mode = 0;
        if (isLargeText) {
            mode |= 0x01;
        }
        if (isBold) {
            mode |= 0x08;
        }
        if (isDeleteLine) {
            mode |= 0x80;
        }
        byte[] data = PrinterCMD.getFontStyleCMD(mode);
        if (dataList != null) {
            dataList.add(data);
        }
    }

    /**
     * 打印PDF417
     *
     * @param msg
     * @param maxColumns
     * @param maxRows
     * @param moduleWidth
     * @param rowHeight
     * @param errorLevelMode
     * @param errorLevel
     * @param options
     */
    public void addPDF417(String msg, int maxColumns, int maxRows, int moduleWidth, int rowHeight, int errorLevelMode, int errorLevel, int options) {
        try {
            if (dataList != null) {
                // The six PDF417 settings are queued first. The length of the encoded data, the
                // data itself and the end command follow.
                this.dataList.add(PrinterCMD.getPDF417ColumnsCMD(maxColumns));
                this.dataList.add(PrinterCMD.getPDF417RowsCMD(maxRows));
                this.dataList.add(PrinterCMD.getPDF417WidthCMD(moduleWidth));
                this.dataList.add(PrinterCMD.getPDF417HeightCMD(rowHeight));
                this.dataList.add(PrinterCMD.getPDF417ModeCMD(errorLevelMode, errorLevel));
                this.dataList.add(PrinterCMD.getPDF417OptionsCMD(options));

                // The length counts encoded bytes, not characters: "é" is one character but two
                // UTF-8 bytes.
                byte[] data = msg.getBytes("UTF-8");
                this.dataList.add(PrinterCMD.getPDF417DataLenCMD(data.length));
                this.dataList.add(data);
                this.dataList.add(PrinterCMD.getPDF417EndCMD());
            }
        } catch (Exception e) {

        }
    }

    /**
     * 打印条形码
     *
     * @param codeSystem
     * @param msg
     * @param scaleX
     * @param scaleY
     * @param hriPos
     * @param alignment
     */
    public void addBarCode(int codeSystem, String msg, int scaleX, int scaleY, int hriPos, int alignment) {
        try {
            if (dataList != null) {
                addAlignment(alignment);
                dataList.add(PrinterCMD.getBarCodeHRIPositionCMD(hriPos));
                dataList.add(PrinterCMD.getBarCodeWidthCMD(scaleX));
                dataList.add(PrinterCMD.getBarCodeHeightCMD(scaleY));
                dataList.add(PrinterCMD.getBarCodeTypeCMD(codeSystem));
                // The data is encoded as ASCII and preceded by a single byte holding its length,
                // so "12345" is queued as 5 followed by the five digit bytes.
                byte[] data = msg.getBytes("ASCII");
                dataList.add(new byte[]{(byte) data.length});
                dataList.add(data);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 打印二维码
     *
     * @param msg
     * @param moduleSize
     * @param errorLevel
     * @param alignment
     */
    public void addQRCode(String msg, int moduleSize, int errorLevel, int alignment) {
        try {
            if (dataList != null) {
                addAlignment(alignment);
                dataList.add(PrinterCMD.getQRSizeOfModuleCMD(moduleSize));
                dataList.add(PrinterCMD.getQRErrorLevelCMD(errorLevel));
                // As with PDF417, the length sent is that of the UTF-8 bytes. Alignment, module
                // size and error level come before it, and the end command comes last.
                byte[] data = msg.getBytes("UTF-8");
                dataList.add(PrinterCMD.getQRDataLenCMD(data.length));
                dataList.add(data);
                dataList.add(PrinterCMD.getQREndCMD());
            }
        } catch (Exception e) {

        }
    }

    /**
     * 打印多色打印
     *
     * @param halftoneMode
     * @param blackBmp
     * @param redBmp
     */
    public boolean printDoubleColor(int halftoneMode, Bitmap blackBmp, Bitmap redBmp) {
        // Both bitmaps must exist and match in width and height, because the head command is sized
        // from redBmp alone and covers the combined data.
        if (blackBmp == null || redBmp == null || blackBmp.getWidth() != redBmp.getWidth() || blackBmp.getHeight() != redBmp.getHeight()) {
            return false;
        }

        if (!checkOperator()) {
            return false;
        }

        // The image is written directly rather than queued, so it reaches the printer before any
        // data still waiting for print.
        PrinterDataCore printerDataCore = new PrinterDataCore();
        printerDataCore.halftoneMode = (byte) halftoneMode;
        printerDataCore.scaleMode = 0;
        printerDataCore.compressMode = 2;

        // Bytes per row are the width rounded up to whole bytes, then doubled. A 384-pixel width
        // gives (384 + 7) / 8 = 48, then 96.
        int rowBytes = (redBmp.getWidth() + 7) / 8 * 2;
        byte[] blackData = printerDataCore.printDataFormat(blackBmp, 0);
        byte[] redData = printerDataCore.printDataFormat(redBmp, 0);

        byte[] doubleColorData = Utils.getDoubleColorData(blackData, redData);

        // The data is written only if the head command was written. Either failure returns false.
        if (operator.writeData(PrinterCMD.getDoubleColorHeadCMD(rowBytes, redBmp.getHeight()))) {
            if (operator.writeData(doubleColorData)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 打印图片
     *
     * @param alignment
     */
    public void addImage(int alignment, int type, int algorithm, int direction, boolean bandPrint, Bitmap bitmap) {
        try {
            if (dataList != null && bitmap != null) {
                // The bitmap is first transformed by Utils.toBitmap with the given algorithm and
                // direction. A null bitmap queues nothing.
                bitmap = Utils.toBitmap(bitmap, algorithm, direction);
                addAlignment(alignment);
                PrinterDataCore printerDataCore = new PrinterDataCore();
                printerDataCore.halftoneMode = (byte) type;
                printerDataCore.scaleMode = 0;
                // Without band printing, the whole raster goes into one entry using compress mode
                // 1. With band printing, compress mode 2 is used and subcontractingLzo gets the
                // row width in bytes and the row count.
                if (!bandPrint) {
                    printerDataCore.compressMode = 1;
                    dataList.add(printerDataCore.printDataFormat(bitmap, 0));
                } else {
                    printerDataCore.compressMode = 2;
                    // Row width in bytes, rounded up: 100 pixels give 12 full bytes plus one
                    // partial byte, so 13.
                    int width = (bitmap.getWidth() % 8 == 0) ? (bitmap.getWidth() / 8) : (bitmap.getWidth() / 8 + 1);
                    byte[] rasterData = printerDataCore.printDataFormat(bitmap, 0);
                    dataList.add(printerDataCore.subcontractingLzo(rasterData, width, bitmap.getHeight()));
                }
                // Alignment goes back to 0 after the image, so entries added later don't inherit
                // the image's alignment.
                addAlignment(0);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 外抗存储图片打印准备
     *
     * @param alignment
     * @param type
     * @param algorithm
     * @param direction
     * @param bitmap
     */
    public void addMissImage(int alignment, int type, int algorithm, int direction, Bitmap bitmap) {
        try {
            if (dataList != null && bitmap != null) {
                bitmap = Utils.toBitmap(bitmap, algorithm, direction);
                addAlignment(alignment);
                int width = (bitmap.getWidth() % 8 == 0) ? (bitmap.getWidth() / 8) : (bitmap.getWidth() / 8 + 1);
                PrinterDataCore printerDataCore = new PrinterDataCore();
                printerDataCore.halftoneMode = (byte) type;
                printerDataCore.scaleMode = 0;
                printerDataCore.compressMode = 2;
                // This follows the banded path of addImage, but addPrintNVImage wraps each chunk
                // as its own queued entry.
                byte[] rasterData = printerDataCore.printDataFormat(bitmap, 0);
                // The raster data is split into chunks of width × 12 bytes, so each chunk
                // holds up to 12 rows. The last chunk's row count comes from its own length.
                List<byte[]> chunks = Utils.addBytesToList(rasterData, width * 12);
                // For a raster 48 bytes wide and 30 rows high (1440 bytes), the chunks are 576,
                // 576 and 288 bytes. They are sent as 12, 12 and 6 rows.
                for (int i = 0; i < chunks.size(); i++) {
                    byte[] chunk = chunks.get(i);
                    dataList.add(printerDataCore.addPrintNVImage(chunk, width, chunk.length / width));
                }
                addAlignment(0);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 打印表格对象数据
     *
     * @param table
     */
    public void addTable(Table table) {
        try {
            if (table != null && dataList != null) {
                // The table text is encoded whole with the current charset, and no newline is
                // added.
                dataList.add(table.getTableText().getBytes(getLanguageEncode()));
            }
        } catch (Exception e) {

        }
    }

    /**
     * 进纸
     *
     * @param cutterType
     * @param distance
     */
    public void addCutterPaperFeeding(int cutterType, int distance) {
        byte[] data = PrinterCMD.getCutterPaperFeedingCMD(cutterType, distance);
        if (dataList != null) {
            dataList.add(data);
        }
    }

    /**
     * 蜂鸣
     *
     * @param time_on
     * @param time_off
     * @param number
     */
    public void addBeepBuzzer(int time_on, int time_off, int number) {
        byte[] data = PrinterCMD.getBeepBuzzerCMD(time_on, time_off, number);
        if (dataList != null) {
            dataList.add(data);
        }
    }

    /**
     * 上钱箱
     *
     * @param cashdraw
     */
    public void addOpenCashDrawer(int cashdraw) {
        byte[] data = PrinterCMD.getOpenCashDrawerCMD(cashdraw);
        if (dataList != null) {
            dataList.add(data);
        }
    }

    /**
     * 设置打印页面模式指令
     */
    public void addSelectPageMode() {
        // The page-mode commands are queued independently and nothing here enforces their order.
        // Callers must add them in the sequence the printer expects.
        byte[] data = PrinterCMD.getSelectPageModeCMD();
        if (dataList != null) {
            dataList.add(data);
        }
    }

    /**
     * 清除打印区域的数据指令
     */
    public void addClearPageModePrintAreaData() {
        byte[] data = PrinterCMD.getClearPageModePrintAreaDataCMD();
        if (dataList != null) {
            dataList.add(data);
        }
    }

    /**
     * 设置打印方向指令
     */
    public void addPageModePrintDirection(int direction) {
        byte[] data = PrinterCMD.getPageModePrintDirectionCMD(direction);
        if (dataList != null) {
            dataList.add(data);
        }
    }

    /**
     * 设置打印区域
     *
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public void addPageModePrintArea(int x, int y, int width, int height) {
        byte[] data = PrinterCMD.getPageModePrintAreaCMD(x, y, width, height);
        if (dataList != null) {
            dataList.add(data);
        }
    }

    /**
     * 打印页面模式数据指令
     */
    public void addPrintPageModeData() {
        byte[] data = PrinterCMD.getPrintPageModeDataCMD();
        if (dataList != null) {
            dataList.add(data);
        }
    }

    /**
     * 设置打印机打印速度
     *
     * @param level
     */
    public void addPrintSpeed(int level) {
        // Like the other add methods, this only queues the command. The setting reaches the
        // printer when print runs.
        byte[] data = PrinterCMD.getPrintSpeedCMD(level);
        if (dataList != null) {
            dataList.add(data);
        }
    }

    /**
     * 设置打印机打印浓度
     *
     * @param level
     */
    public void addPrintDensity(int level) {
        byte[] data = PrinterCMD.getPrintDensityCMD(level);
        if (dataList != null) {
            dataList.add(data);
        }
    }

    /**
     * 获取打印通道连接状态
     *
     * @return
     */
    public boolean isConnect() {
        if (operator != null) {
            // Without an operator the printer counts as disconnected.
            return operator.isConnect();
        } else {
            return false;
        }
    }

    /**
     * 关闭打印通道连接
     *
     * @return
     */
    public boolean closeOperator() {
        if (operator != null) {
            // Closing goes to the operator alone; commands already queued stay in the list.
            return operator.closeOperator();
        } else {
            return false;
        }
    }

    /**
     * 开启/关闭打印结束通知
     *
     * @param opened
     * @return
     */
    public boolean setPrintEndSwitch(boolean opened) {
        if (!checkOperator()) {
            return false;
        }
        // Each switch method writes one command and reports only whether the write succeeded. No
        // reply is read.
        if (!operator.writeData(PrinterCMD.getPrintEndSwitchCMD(opened))) {
            return false;
        }
        return true;
    }

    /**
     * 开启/关闭外抗存储状态监听
     *
     * @param opened
     * @return
     */
    public boolean setMissPrintSwitch(boolean opened) {
        if (!checkOperator()) {
            return false;
        }
        if (!operator.writeData(PrinterCMD.getMissPrintSwitchCMD(opened))) {
            return false;
        }
        return true;
    }

    /**
     * 设置外抗存储设备ID指令
     *
     * @param deviceId
     * @return
     */
    public boolean setMissPrintID(int deviceId) {
        if (!checkOperator()) {
             return false;
        }
        // IDs from 1 to 9999 are accepted, which fits the four ID bytes a finish frame carries. 0,
        // negatives and anything from 10000 up fail without writing.
        if(deviceId > 9999 || deviceId <= 0){
            return false;
        }

        if (!operator.writeData(PrinterCMD.getMissPrintIDCMD(deviceId))) {
            return false;
        }
        return true;
    }

    /**
     * 清除外抗存储中保存的数据
     *
     * @return
     */
    public boolean cleanMissPrintData() {
        if (!checkOperator()) {
            return false;
        }
        if (!operator.writeData(PrinterCMD.getMissPrintCleanCMD())) {
            return false;
        }
        return true;
    }

    /**
     * 手动设置外抗存储的打印结束
     *
     * @return
     */
    public boolean checkMissPrintEnd() {
        if (!checkOperator()) {
            return false;
        }
        if (!operator.writeData(PrinterCMD.getMissPrintEndCMD())) {
            return false;
        }
        return true;
    }

    /**
     * 设置外抗打印结束监听
     *
     * @param listener
     */
    public void setMissPrintListener(MissPrintListener listener) {
        if (!checkOperator()) {
            return;
        }
        // Each call queues one more listener task. With a single worker, a second task starts only
        // after the first one's loop ends through setMissPrintEnd or a disconnect. The running
        // task reads the same channel, so it may consume replies to queries made meanwhile.
        executor.submit(() -> handleMissPrint(listener));
    }

    /**
     * 停止外抗打印状态监听
     */
    public void setMissPrintEnd() {
        // This takes effect at the loop's next check, which can come up to one read timeout later.
        // A call made before the task starts has no effect, because handleMissPrint sets the flag
        // to true on entry.
        missPrintActive.set(false);
    }

    /**
     * 读取并解析外抗打印状态
     *
     * @param listener
     */
    private void handleMissPrint(MissPrintListener listener) {
        // Any exception thrown inside the loop ends the listener with no callback.
        try {
            // Leftover bytes from an earlier run are dropped before the flag is raised.
            missPrintBytes.clear();
            missPrintActive.set(true);
            byte[] chunk;
            // Each pass blocks for up to 1 s, or 50 ms while 3 or more bytes wait to be scanned.
            // Because of this, stopping or disconnecting can take that long to be noticed.
            while (missPrintActive.get() && isConnect()) {
                chunk = operator.readData(missPrintBytes.size() >= 3 ? 50 : 1000);
                if (chunk != null && chunk.length > 0) {
                    for (int i = 0; i < chunk.length; i++) {
                        missPrintBytes.put(chunk[i]);
                    }
                }
                // A frame needs a header, a type and at least one more byte. With fewer than 3
                // bytes buffered, the loop just reads again.
                if (missPrintBytes.size() >= 3) {
                    Iterator<Byte> iterator = missPrintBytes.iterator();
                    // For every frame type, only the first byte of MISS_PRINT_FINISH is compared
                    // as the header.
                    if (iterator.next() != Constants.MISS_PRINT_FINISH[0]) {
                        missPrintBytes.pollFirst();
                        continue;
                    }
                    byte type = iterator.next();
                    // A type byte that matches no frame drops the header byte, so the scan moves on.
                    if (type != Constants.MISS_PRINT_FINISH[1] && type != Constants.MISS_PRINT_ERROR[1]
                            && type != Constants.MISS_PRINT_END[1] && type != Constants.MISS_PRINT_CLEAN[1]) {
                        missPrintBytes.pollFirst();
                        continue;
                    }
                    // A finish frame is 7 bytes: header, type, four ID bytes and one more byte. If
                    // fewer than 7 are buffered, nothing is removed and the loop reads more before
                    // trying again.
                    if (type == Constants.MISS_PRINT_FINISH[1] && missPrintBytes.size() >= 7) {
                        chunk = new byte[7];
                        for (int i = 0; i < chunk.length; i++) {
                            chunk[i] = missPrintBytes.pollFirst();
                        }
                        byte[] idBytes = new byte[4];
                        System.arraycopy(chunk, 2, idBytes, 0, 4);
                        // A frame whose ID is not numeric is dropped, and the scan goes on.
                        int deviceId;
                        try {
                            // The four ID bytes are decoded with the default charset, so bytes
                            // spelling "0012" give device ID 12.
                            deviceId = Integer.valueOf(new String(idBytes));
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        // Result 0 carries the parsed device ID. The other results pass -1.
                        if (listener != null) {
                            listener.onResult(0, deviceId);
                        }
                    }
                    // The error, end and clean frames are each 3 bytes long and map to result
                    // codes 1, 2 and 3.
                    if (type == Constants.MISS_PRINT_ERROR[1]) {
                        for (int i = 0; i < 3; i++) {
                            missPrintBytes.pollFirst();
                        }
                        if (listener != null) {
                            listener.onResult(1, -1);
                        }
                    }
                    if (type == Constants.MISS_PRINT_END[1]) {
                        for (int i = 0; i < 3; i++) {
                            missPrintBytes.pollFirst();
                        }
                        if (listener != null) {
                            listener.onResult(2, -1);
                        }
                    }
                    if (type == Constants.MISS_PRINT_CLEAN[1]) {
                        for (int i = 0; i < 3; i++) {
                            missPrintBytes.pollFirst();
                        }
                        if (listener != null) {
                            listener.onResult(3, -1);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 获取打印机序列号
     *
     * @return
     */
    public String getPrinterSN() {
        if (!checkOperator()) {
            return "";
        }
        // Stale input is drained first so the 2 s read takes only the reply. The whole reply
        // becomes the serial number in the platform default charset, and any failure gives an
        // empty string.
        drainInput();
        if (!operator.writeData(PrinterCMD.getPrinterSNCMD())) {
            return "";
        }
        byte[] buf = operator.readData(2000);
        if (buf != null && buf.length != 0) {
            return new String(buf);
        } else {
            return "";
        }
    }

    /**
     * 获取打印机状态
     *
     * @param type
     * @return -1 失败
     */
    public int getPrinterStatus(int type) {
        if (!checkOperator()) {
            return -1;
        }
        drainInput();
        if (!operator.writeData(PrinterCMD.getPrinterStatusCMD(type))) {
            return -1;
        }
        byte[] data = operator.readData(2000);
        int result;
        // Only a reply of exactly one byte counts, and its unsigned value, 0 to 255, is returned.
        // No reply, or a longer one, gives -1.
        if (data != null && data.length == 1) {
            result = data[0]&0xFF;
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * 获取打印宽度
     *
     * @return 打印宽度，-1 失败
     */
    public int getPrintWidth() {
        if (!checkOperator()) {
            return -1;
        }
        drainInput();
        if (!operator.writeData(PrinterCMD.getPrintWidth())) {
            return -1;
        }
        byte[] data = operator.readData(2000);
        int result = -1;
        // The reply must be exactly two bytes, combined by ByteUtil.byteToInt. Any other length
        // gives -1.
        if (data != null && data.length == 2) {
            result = ByteUtil.byteToInt(data, 0, 2);
        }
        return result;
    }

    /**
     * 获得当前打印语言编码
     *
     * @return
     */
    public String getLanguageEncode() {
        return languageEncode;
    }

    /**
     * 设置当前打印语言编码
     *
     * @param languageEncode a supported encoding; another name throws, and the encoding stays as it was
     */
    public void setLanguageEncode(String languageEncode) {
        Charset.forName(languageEncode);
        this.languageEncode = languageEncode;
    }

    /**
     * 获取打印机标识
     *
     * @return
     */
    public String getPrinterTAG() {
        return printerTag;
    }

    /**
     * 返回打印结果
     *
     * @param timeout
     * @return -1打印通道不可用，-2失败，0成功
     */
    public int getPrintResult(long timeout) {
        String data;
        try {
            if (!checkOperator()) {
                return -1;
            }
            long startTime = System.currentTimeMillis();
            while (true) {
                // The timeout is checked before each read, and each read may wait up to 1 s, so
                // the call can return up to about a second after the timeout. Each read is
                // searched on its own for PRINT_END, and any other data is discarded.
                if ((System.currentTimeMillis() - startTime) < timeout) {
                    byte[] buff = operator.readData(1000);
                    if (buff != null) {
                        data = new String(buff);
                        if (data.contains(Constants.PRINT_END)) {
                            return 0;
                        }
                    }
                } else {
                    return -2;
                }
            }
        } catch (Exception e) {
            return -2;
        }
    }

    /**
     * 读取当前打印机发送数据
     *
     * @param ms
     * @return
     */
    public byte[] readData(long ms) {
        try {
            if (checkOperator()) {
                // Returns whatever the operator returns. The result is null when there is no
                // operator or the read throws.
                return operator.readData(ms);
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 合并缓存的数据并发送到打印机
     *
     * @return
     */
    public boolean print() {
        if (!checkOperator()) {
            return false;
        }
        // Entries are joined in the order they were added. An empty queue returns false without
        // writing.
        if (dataList != null && dataList.size() > 0) {
            byte[] data = new byte[0];
            for (int i = 0; i < dataList.size(); i++) {
                byte[] newData = dataList.get(i);
                data = ByteUtil.mergeBytes(data, newData);
            }
            // The queue is emptied before the write, so its contents are gone whatever the write
            // returns.
            dataList.clear();
            return operator.writeData(data);
        } else {
            return false;
        }

    }

    /**
     * 查询打印机数量值
     *
     * @return
     */
    public int getPrinterQuantity() {
        if (!checkOperator()) {
            return -1;
        }
        drainInput();
        if (!operator.writeData(PrinterCMD.getPrinterQuantityCMD())) {
            return -1;
        }
        byte[] data = operator.readData(2000);
        // Any non-empty reply is accepted, and only its first byte is used.
        if (data != null && data.length != 0) {
            // The byte is read unsigned, giving 0 to 255.
            return data[0] & 0xFF;
        } else {
            return -1;
        }
    }

    /**
     * 设置打印宽度并保存参数
     *
     * @param width 打印宽度
     * @return
     */
    public boolean setPrintWidth(int width) {
        if (!checkOperator()) {
            return false;
        }

        // The width is written first and then Command.saveParam. If the first write fails, the
        // save command is not sent.
        if (!operator.writeData(PrinterCMD.setPrintWidthCMD(width))) {
            return false;
        }
        if (!operator.writeData(Command.saveParam())) {
            return false;
        }
        return true;
    }

}
