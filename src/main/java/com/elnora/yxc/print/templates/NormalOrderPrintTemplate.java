/*
 * Builds the ESC/POS command bytes for one order receipt from an OrderPrintVo, using the gprinter
 * EscCommand builder. getPrintBytes creates a fresh builder and then emits the sections in a fixed
 * order: title, header, one or three item tables, footer, tips, barcodes, two QR blocks, then a
 * feed and a paper cut. Every section helper writes into the shared escCommand field, so they only
 * work after getPrintBytes has created it. Plain text rows go through printRowContent, which sets
 * the font size, then the alignment and text, then an optional divider. Table rows instead place
 * each cell at an absolute print position computed from the paper's character width.
 */
package com.elnora.yxc.print.templates;

import android.text.TextUtils;

import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.entity.OrderPrintVo;
import com.gprinter.command.EscCommand;
import com.gprinter.command.GpUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 普通订单小票打印模板
 */
public class NormalOrderPrintTemplate extends OrderPrintTemplate {
    private static final String TAG = "OrderPrintTemplate";

    // 移动的基本单位
    private static final short PRINT_UNIT = 43;

    protected OrderPrintVo vo;

    /**
     * Replaced on every getPrintBytes call; all helper methods append to whichever builder is
     * current.
     */
    protected EscCommand escCommand;

    protected PrintPaperSize printPaperSize;

    /**
     * Holds the line width used only for the divider text; column layout below reads
     * printPaperSize directly instead.
     */
    protected PrintTemplateConfig printTemplateConfig;

    /**
     * Maps null or empty to "" so later concatenation, length measuring and addText never receive
     * null.
     */
    protected static String getText(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }

    public NormalOrderPrintTemplate(OrderPrintVo vo, PrintPaperSize printPaperSize) {
        super(vo, printPaperSize);

        this.vo = vo;
        this.printPaperSize = printPaperSize;

        // Only the 80mm size is forced to 48 characters here, and every other size keeps its own
        // lineCharLength. This changes only the divider width in printTemplateConfig, because the
        // table layout still uses printPaperSize.lineCharLength.
        int lineCharLength = printPaperSize.lineCharLength;

        // 80mm宽的纸每行按48个字符计算
        // 此处设置每行打印的最大长度
        if (printPaperSize == PrintPaperSize.HP_PAGE_SIZE_80) {
            lineCharLength = 48;
        }
        printTemplateConfig = new PrintTemplateConfig((short) lineCharLength);
    }

    @Override
    public byte[] getPrintBytes() {
        // A new builder per call keeps a second call from re-sending the first call's commands;
        // initializing first resets any modes left on the printer.
        escCommand = new EscCommand();
        escCommand.addInitializePrinter();

        // 标题
        printTemplateTitle();
        // 头部信息
        printTemplateHeader();
        // 内容列表
        printTemplateList();

        // 尾部信息
        printTemplateFooter();

        // 提示内容
        printTemplateTips();

        // 打印条形码
        printTemplateBarcode();

        // 打印二维码
        printTemplateQrCode(vo.getQrCode());
        // The order QR block and the payment QR block are independent, and each one returns at
        // once when its list is null or empty.
        printTemplateQrCode(vo.getPaymentQRCode());
        // Every receipt ends with a four-line feed followed by a cut, whatever sections were
        // printed.
        escCommand.addPrintAndFeedLines((byte) 4);
        escCommand.addCutPaper();

        // Turns the builder's collected command bytes into the primitive byte array the caller
        // sends to the printer.
        return GpUtils.ByteTo_byte(escCommand.getCommand());
    }


    private void addPrintAndLineFeed() {
        escCommand.addPrintAndLineFeed();
    }

    private void printTemplateTitle() {
        List<OrderPrintVo.TextType> title = vo.getTitle();
        if (title != null) {
            for (OrderPrintVo.TextType textType : title) {
                String[] content = textType.getContent();
                // Skipped because setGravityCommand reads content[0]; an empty array would fail
                // there.
                if (content == null || content.length == 0) {
                    continue;
                }

                printRowContent(textType, false);
                addPrintAndLineFeed();
            }

            // 分割线
            printDividedLine();
            addPrintAndLineFeed();
        }
    }


    private void printTemplateHeader() {
        List<OrderPrintVo.TextType> header = vo.getHeader();
        if (header != null) {
            for (OrderPrintVo.TextType textType : header) {
                // Header rows print their content as given, with no empty-content filter like the
                // title uses.
                printRowContent(textType, false);
                addPrintAndLineFeed();
            }

            // 分割线
            printDividedLine();
            addPrintAndLineFeed();
        }
    }


    /**
     * Prints the first table in every case, followed by an unconditional divider, even when it has
     * no rows. When printType is 1, up to two more tables follow, each with an optional subtitle
     * taken from subTitles index 1 or 2. Each table's header also decides whether its rows use the
     * large-font layout.
     */
    private void printTemplateList() {
        boolean isLargeFontSize = false;

        // 内容
        if (vo.getPrintType() == 1 && vo.getSubTitles() != null && vo.getSubTitles().length > 0) {
            printType1Title(vo.getSubTitles()[0]);
        }

        if (vo.getMiddleTitle() != null && vo.getMiddleTitle().size() > 0) {
            // Each table's header sets the large-font flag for its own list; a list without a
            // header keeps the flag of the one before.
            isLargeFontSize = printTemplateListHeader(vo.getMiddleTitle());
            // A header whose first cell starts with "应收金额" gets no divider under it.
            if (!vo.getMiddleTitle().get(0).getItem()[0].startsWith("应收金额")) {
                printDividedLine();
                addPrintAndLineFeed();
            }
        }

        // A null or empty middle list prints nothing here, but the divider below is still printed.
        printTemplateListContent(vo.getMiddleList(), isLargeFontSize);

        printDividedLine();
        addPrintAndLineFeed();

        if (vo.getPrintType() == 1) {
            if (vo.getSubTitles() != null && vo.getSubTitles().length > 1) {
                printType1Title(vo.getSubTitles()[1]);
            }

            if (vo.getMiddleTitle1() != null && vo.getMiddleTitle1().size() > 0) {
                isLargeFontSize = printTemplateListHeader(vo.getMiddleTitle1());
                if (!vo.getMiddleTitle1().get(0).getItem()[0].startsWith("应收金额")) {
                    printDividedLine();
                    addPrintAndLineFeed();
                }
            }

            // Unlike the first table, the second and third tables print their closing divider only
            // when they have rows.
            if (vo.getMiddleList1() != null && vo.getMiddleList1().size() > 0) {
                printTemplateListContent(vo.getMiddleList1(), isLargeFontSize);

                // 分割线
                printDividedLine();
                addPrintAndLineFeed();
            }

            if (vo.getSubTitles() != null && vo.getSubTitles().length > 2) {
                printType1Title(vo.getSubTitles()[2]);
            }

            if (vo.getMiddleTitle2() != null && vo.getMiddleTitle2().size() > 0) {
                isLargeFontSize = printTemplateListHeader(vo.getMiddleTitle2());
                if (!vo.getMiddleTitle2().get(0).getItem()[0].startsWith("应收金额")) {
                    printDividedLine();
                    addPrintAndLineFeed();
                }
            }

            if (vo.getMiddleList2() != null && vo.getMiddleList2().size() > 0) {
                printTemplateListContent(vo.getMiddleList2(), isLargeFontSize);

                // 分割线
                printDividedLine();
                addPrintAndLineFeed();
            }
        }
    }

    /**
     * Prints a subtitle as a bold, left-aligned row at the order's font size, followed by a
     * divider.
     */
    private void printType1Title(String title) {
        OrderPrintVo.TextType textType = new OrderPrintVo.TextType();
        textType.setContent(new String[]{title});
        textType.setGravity("LEFT");

        printRowContent(textType, true, vo.getFontSize());
        addPrintAndLineFeed();

        // 分割线
        printDividedLine();
        addPrintAndLineFeed();
    }

    /**
     * 列表标题
     */
    private boolean printTemplateListHeader(List<OrderPrintVo.TableType> header) {
        boolean isLargeFontSize = false;

        // 表头
        if (header != null && !header.isEmpty()) {
            String[] listHeader = header.get(0).getItem();

            if ("large".equals(vo.getFontSize())
                    && "小计".equals(listHeader[listHeader.length - 1])) {
                isLargeFontSize = true;
                String[] newListHeader = Arrays.copyOf(listHeader, listHeader.length - 1, String[].class);
                printTemplateListItemsByLargeSize(newListHeader, "large");
            } else {
                printTemplateListItems(listHeader, vo.getFontSize());
            }

            addPrintAndLineFeed();
        }

        return isLargeFontSize;
    }

    /**
     * 列表内容
     */
    private void printTemplateListContent(List<OrderPrintVo.TableType> list, boolean isLargeFontSize) {
        if (list == null || list.isEmpty()) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            OrderPrintVo.TableType content = list.get(i);
            String[] listItem = content.getItem();

            List<OrderPrintVo.TextType> extraItemContent = content.getExtraItemContent();
            if (isLargeFontSize) {
                // In large mode the last cell of each row is removed from the columns. For
                // example, the row {"Tea", "2", "12.00"} prints "Tea" and "2" as columns, then
                // "小计:12.00" right-aligned on the next line.
                String[] newListItem = Arrays.copyOf(listItem, listItem.length - 1, String[].class);
                printTemplateListItemsByLargeSize(newListItem, "large");
                addPrintAndLineFeed();

                OrderPrintVo.TextType textType = new OrderPrintVo.TextType();
                textType.setContent(new String[]{"小计:" + listItem[listItem.length - 1]});
                textType.setGravity("RIGHT");

                printRowContent(textType, false, vo.getFontSize());
            } else {
                printTemplateListItems(listItem, vo.getFontSize());
            }

            // 额外数据内容
            if (extraItemContent != null && !extraItemContent.isEmpty()) {
                // Each extra line is preceded by a line feed so it starts below the row or the
                // previous extra line.
                for (OrderPrintVo.TextType subTextType : extraItemContent) {
                    addPrintAndLineFeed();
                    printRowContent(subTextType, false, vo.getFontSize());
                }
            }

            escCommand.addPrintAndFeedLines((byte) 1);
        }
    }

    /**
     * 列表项(如果是英文字符，则使用两个字符的位置，做列对齐)
     */
    private void printTemplateListItems(String[] listItem, String fontSize) {
        if (listItem == null || listItem.length == 0) {
            return;
        }

        int fontSizeByCommand;
        if ("large".equals(fontSize)) {
            fontSizeByCommand = 2;
        } else if ("medium".equals(fontSize)) {
            fontSizeByCommand = 1;
        } else {
            fontSizeByCommand = 0;
        }

        // 字体大小
        setFontSizeCommand(fontSizeByCommand, false);
        escCommand.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);

        // 设置移动的基本单位(每一次设置移动位置，都需要重新设置这个)
        escCommand.addSetHorAndVerMotionUnits((byte) PRINT_UNIT, (byte) 0);

        // 第一列的宽度
        int begin = printPaperSize.lineCharLength + 6;
        begin -= printPaperSize.columnSpace * (listItem.length - 1);

        boolean isNewLine = false;

        for (int i = 0; i < listItem.length; i++) {
            String itemText = getText(listItem[i]);

            int length = getTextLength(itemText);
            int position = 0;

            if (i == listItem.length - 1) {
                // 最后一列
                position = printPaperSize.lineCharLength + 4 - length;
            } else if (i != 0) {
                // 中间列
                position = begin + 4 + printPaperSize.columnSpace * (i - 1) + 1;
            } // 第一列，开头位置

            // After a wrap, a long cell on the new line is shifted two positions left so it has
            // more room before the next column.
            if (isNewLine) {
                int spaceLength = printPaperSize.columnSpace - 2;

                // 如果大于列标准宽度，则提前两个位置打印
                if (length >= spaceLength) {
                    position -= 2;
                }

                isNewLine = false;
            }

            // 设置打印位置
            escCommand.addSetAbsolutePrintPosition((short) (position * 2));
            // 打印文本
            escCommand.addText(itemText);

            // Wrapping is checked only after non-last cells. For the second-to-last cell, the row
            // wraps when that cell's length plus the last cell's length exceeds twice the column
            // width. For earlier cells, it wraps when length + 1 exceeds the column width. With
            // begin 34, a first cell in a three-column row wraps once its length reaches 34.
            if (listItem.length > 1 && i < listItem.length - 1) {
                int columnLength = 0;//列长度
                int endLength = 0;//预留长度
                if (i == 0) {
                    columnLength = begin;
                    endLength = length + 1;
                } else {
                    columnLength = printPaperSize.columnSpace;
                    endLength = length + 1;
                }

                // 当前列的文字超过标准长度的位置，需要换行打印
                if (i == listItem.length - 2) {
                    endLength = getTextLength(getText(listItem[listItem.length - 1]));
                    if (length + endLength > columnLength * 2) {
                        escCommand.addPrintAndLineFeed();
                        isNewLine = true;
                    }
                }
                if (endLength > columnLength && i < listItem.length - 2) {
                    escCommand.addPrintAndLineFeed();
                    isNewLine = true;
                }
            }
            // Logs every cell's text, measured length and computed position so alignment problems
            // can be traced.
            CommonLogger.i(TAG, "itemText=" + itemText + ", length=" + length + ", position=" + position);
        }
    }

    /**
     * 列表项(按大号字体排列)
     */
    private void printTemplateListItemsByLargeSize(String[] listItem, String fontSize) {
        if (listItem == null || listItem.length == 0) {
            return;
        }

        int fontSizeByCommand;
        if ("large".equals(fontSize)) {
            fontSizeByCommand = 2;
        } else if ("medium".equals(fontSize)) {
            fontSizeByCommand = 1;
        } else {
            fontSizeByCommand = 0;
        }

        escCommand.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);

        // 设置移动的基本单位(每一次设置移动位置，都需要重新设置这个)
        escCommand.addSetHorAndVerMotionUnits((byte) PRINT_UNIT, (byte) 0);

        setFontSizeCommand(fontSizeByCommand, false);

        int halfLineLength = printPaperSize.lineCharLength / 2; // 一行的一半长度
        // For example, lineCharLength 48 with two columns at large size gives 48 / 2 - 3 * 2 = 18
        // as the width allowed per cell before wrapping.
        int spaceLength = printPaperSize.lineCharLength / listItem.length; // 平均一个列文本的长度
        if (fontSizeByCommand > 0) {
            spaceLength -= 3 * fontSizeByCommand; // 字体放大后，平均长度需要减少
        }

        int lastTextLength = 0;

        for (int i = 0; i < listItem.length; i++) {
            String itemText = getText(listItem[i]);
            int length = getTextLength(itemText);

            int position = 0;

            // For example, with lineCharLength 48, a last cell of length 6 at size 2 counts as 6 +
            // 6 = 12, so it sits at 48 - 2 - 12 = 34.
            if (i == listItem.length - 1) {
                // 右对齐
                position = printPaperSize.lineCharLength - 2 - (int) (length + length * fontSizeByCommand * 0.5f);
            } else if (i != 0) {
                // 中间列，放在一半
                position = printPaperSize.lineCharLength / 2 - 4;
            } // 第一列，不需要特殊处理

            // 检查上一项或当前项是否超过列宽度，如果超过，则换行
            if (lastTextLength > spaceLength || (length + length * fontSizeByCommand * 0.5f) > spaceLength) {
                addPrintAndLineFeed();
                position -= 2;
            }

            // 检查加上下一项内容后是否超出一行
            if (i + 1 < listItem.length) {
                int nextLength = getTextLength(getText(listItem[i + 1]));
                // A further two-unit left shift applies when this cell plus the next one would run
                // past the line width from this position.
                if (position + length + nextLength > printPaperSize.lineCharLength) {
                    position -= 2;
                }
            }

            // 设置打印位置
            escCommand.addSetAbsolutePrintPosition((short) (position * 3));
            // 打印文本
            escCommand.addText(itemText);
            CommonLogger.i(TAG, "itemText=" + itemText + ", length=" + length + ", position=" + position);

            // Kept so the next cell can wrap when this one was too wide.
            lastTextLength = length;
        }
    }

    /**
     * 订单封尾
     */
    private void printTemplateFooter() {
        List<OrderPrintVo.TextType> footer = vo.getFooter();
        if (footer == null || footer.isEmpty()) {
            return;
        }

        // 尾部信息
        for (OrderPrintVo.TextType textType : footer) {
            printRowContent(textType, false);
            addPrintAndLineFeed();
        }

        printDividedLine();
        addPrintAndLineFeed();
    }

    /**
     * Tips are printed without a closing divider, so the barcode or QR block follows them
     * directly.
     */
    private void printTemplateTips() {
        // 温馨提示
        List<OrderPrintVo.TextType> tips = vo.getTips();
        if (tips == null || tips.isEmpty()) {
            return;
        }

        for (OrderPrintVo.TextType textType : tips) {
            printRowContent(textType, false);
            addPrintAndLineFeed();
        }
    }

    /**
     * 添加条形码
     */
    private void printTemplateBarcode() {
        List<OrderPrintVo.TextType> barcode = vo.getBarcode();
        if (barcode != null && !barcode.isEmpty()) {
            for (OrderPrintVo.TextType textType : barcode) {
                String[] content = textType.getContent();

                for (String s : content) {
                    escCommand.addPrintAndFeedLines((byte) 1);
                    // 条码可识读字符打印在条码下方
                    escCommand.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
                    // 设置条形码高度为60点
                    escCommand.addSetBarcodeHeight((byte) 60);
                    // 设置条形码宽度
                    escCommand.addSetBarcodeWidth((byte) 1);
                    // 打印CODE128条形码
                    escCommand.addCODE128(escCommand.genCodeB(s));
                }
            }
        }
    }

    /**
     * 添加二维码
     */
    private void printTemplateQrCode(List<String> qrCodeData) {
        if (qrCodeData == null || qrCodeData.isEmpty()) {
            return;
        }

        int fontSizeByCommand;
        if ("large".equals(vo.getFontSize())) {
            fontSizeByCommand = 2;
        } else if ("medium".equals(vo.getFontSize())) {
            fontSizeByCommand = 1;
        } else {
            fontSizeByCommand = 0;
        }

        escCommand.addPrintAndFeedLines((byte) 3);//打印并走纸三行

        if (qrCodeData.size() > 0) {
            OrderPrintVo.TextType textType = new OrderPrintVo.TextType();
            textType.setContent(new String[]{qrCodeData.get(0)});
            textType.setGravity("center");
            textType.setFontSize(fontSizeByCommand);
            printRowContent(textType, false);
            addPrintAndLineFeed();
        }

        // The QR image and its following divider are printed only when a payload exists at index
        // 1.
        if (qrCodeData.size() > 1) {
            String qrData = qrCodeData.get(1);
            // 设置二维码的尺寸
            escCommand.addSelectSizeOfModuleForQRCode((byte) 6);
            // 设置二维码的纠错级别
            escCommand.addSelectErrorCorrectionLevelForQRCode((byte) 49);
            // 设置二维码数据
            escCommand.addStoreQRCodeData(qrData);
            // 打印二维码
            escCommand.addPrintQRCode();
            addPrintAndLineFeed();

            // 分割线
            printDividedLine();
            addPrintAndLineFeed();
        }

        // The text below the code is skipped when it is empty, whereas the text above is printed
        // even when it is blank.
        if (qrCodeData.size() > 2 && !TextUtils.isEmpty(qrCodeData.get(2))) {
            OrderPrintVo.TextType textType = new OrderPrintVo.TextType();
            textType.setContent(new String[]{qrCodeData.get(2)});
            textType.setGravity("center");
            textType.setFontSize(fontSizeByCommand);
            printRowContent(textType, false);
            addPrintAndLineFeed();
        }

        escCommand.addPrintAndFeedLines((byte) 2);//打印并走纸两行
    }

    /**
     * 打印一行内容
     */
    private void printRowContent(OrderPrintVo.TextType textType, boolean isBold) {
        setPrintPreferenceCommand(textType, isBold);
    }

    /**
     * Uses a size name instead, mapped from "large" to 2, from "medium" to 1, and to 0 for
     * anything else, including null.
     */
    private void printRowContent(OrderPrintVo.TextType textType, boolean isBold, String fontSize) {
        setPrintPreferenceCommand(textType, isBold, fontSize);
    }

    /**
     * Order matters. The size is sent first so the text that follows prints at that size, and the
     * divider is printed after the text.
     */
    private void setPrintPreferenceCommand(OrderPrintVo.TextType textType, boolean isBold, String fontSize) {
        String gravity = textType.getGravity();
        String[] content = textType.getContent();
        boolean showSplit = textType.isShowSplit();
        int fontSizeByCommand;
        if ("large".equals(fontSize)) {
            fontSizeByCommand = 2;
        } else if ("medium".equals(fontSize)) {
            fontSizeByCommand = 1;
        } else {
            fontSizeByCommand = 0;
        }

        // 先设置放大
        setFontSizeCommand(fontSizeByCommand, isBold);
        // 再设置内容
        setGravityCommand(gravity, content, fontSizeByCommand);
        // 设置分割线(以行为单位)
        setShowSplitCommand(showSplit);
    }

    private void setPrintPreferenceCommand(OrderPrintVo.TextType textType, boolean isBold) {
        String gravity = textType.getGravity();
        String[] content = textType.getContent();
        int fontSize = textType.getFontSize();
        boolean showSplit = textType.isShowSplit();

        // 先设置放大
        setFontSizeCommand(fontSize, isBold);
        // 再设置内容
        setGravityCommand(gravity, content, fontSize);
        // 设置分割线(以行为单位)
        setShowSplitCommand(showSplit);
    }

    /**
     * The LEFT, CENTER and RIGHT gravities, matched case-insensitively, print both parts joined
     * together. A null or unknown gravity prints nothing, and the line feed the caller adds still
     * follows. At most the first two content entries are used.
     */
    private void setGravityCommand(String gravity, String[] content, int fontSize) {
        String leftText = getText(content[0]);
        String rightText = "";

        if (content.length > 1) {
            rightText = getText(content[1]);
        }

        if ("LEFT".equalsIgnoreCase(gravity)) {
            // 设置左对齐
            escCommand.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            escCommand.addText(leftText + rightText);
        } else if ("CENTER".equalsIgnoreCase(gravity)) {
            // 设置居中对齐
            escCommand.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
            // 打印内容
            escCommand.addText(leftText + rightText);
        } else if ("RIGHT".equalsIgnoreCase(gravity)) {
            // 设置右对齐
            escCommand.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
            // 打印内容
            escCommand.addText(leftText + rightText);
        } else if ("space-between".equalsIgnoreCase(gravity)) {
            // 设置两端对齐
            escCommand.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            // 设置移动的基本单位(每一次设置移动位置，都需要重新设置这个)
            escCommand.addSetHorAndVerMotionUnits((byte) PRINT_UNIT, (byte) 0);
            escCommand.addText(leftText);

            //需要换算刚好靠右对齐的位置
            int rightTextLength = getTextLength(rightText);//右端文字长度
            // 边界位置
            int boundaryPosition = printPaperSize.lineCharLength - 8;
            double position = boundaryPosition - rightTextLength * 0.8;
            int right = (int) (position * 3);

            // 设置打印位置
            escCommand.addSetAbsolutePrintPosition((short) right);
            // 打印文本
            escCommand.addText(rightText);
        }
    }

    /**
     * Size 1 doubles only the height, size 2 doubles both width and height, and any other value
     * prints at normal size. The print-mode flags are kept in step with the zoom, always use font
     * A, and set bold from the isBold argument.
     */
    private void setFontSizeCommand(int fontSize, boolean isBold) {
        // 大小为1倍时
        EscCommand.WIDTH_ZOOM widthZoom = EscCommand.WIDTH_ZOOM.MUL_1;
        EscCommand.HEIGHT_ZOOM heightZoom = EscCommand.HEIGHT_ZOOM.MUL_1;
        //字体放大两倍
        if (fontSize == 1) { // 中号
            widthZoom = EscCommand.WIDTH_ZOOM.MUL_1;
            heightZoom = EscCommand.HEIGHT_ZOOM.MUL_2;
        } else if (fontSize == 2) { // 大号
            widthZoom = EscCommand.WIDTH_ZOOM.MUL_2;
            heightZoom = EscCommand.HEIGHT_ZOOM.MUL_2;
        }

        escCommand.addSelectPrintModes(EscCommand.FONT.FONTA,
                isBold ? EscCommand.ENABLE.ON : EscCommand.ENABLE.OFF,
                heightZoom == EscCommand.HEIGHT_ZOOM.MUL_1 ? EscCommand.ENABLE.OFF : EscCommand.ENABLE.ON,
                widthZoom == EscCommand.WIDTH_ZOOM.MUL_1 ? EscCommand.ENABLE.OFF : EscCommand.ENABLE.ON,
                EscCommand.ENABLE.OFF);
        escCommand.addSetCharcterSize(widthZoom, heightZoom);
    }

    /**
     * When enabled, the row gets a divider on the next line. The caller still adds the line feed
     * after it.
     */
    private void setShowSplitCommand(boolean showSplit) {
        // 设置分割线
        if (showSplit) {
            escCommand.addPrintAndFeedLines((byte) 1);
            // 分割横线
            printDividedLine();
        }
    }

    /**
     * Resets to normal size without bold before drawing the divider, so its width does not depend
     * on the previous row. That reset also stays in effect for the text that follows.
     */
    private void printDividedLine() {
        setFontSizeCommand(0, false);
        escCommand.addText(printTemplateConfig.getDividedLineText());
    }
}
