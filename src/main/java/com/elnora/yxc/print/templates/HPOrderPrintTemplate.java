/*
 * Renders an OrderPrintVo into one ESC/POS byte array using the inherited escCommand, vo,
 * printPaperSize and printTemplateConfig. getPrintBytes starts a fresh command buffer and emits
 * each receipt section in a fixed top-to-bottom order: title, header, item tables, footer, tips,
 * barcodes and two QR blocks. It then feeds and cuts. Text rows go through printRowContent, which
 * sets the font size, writes text by gravity, and can add a divider; the caller adds the line
 * feed. Table rows are laid out column by column at absolute print positions counted in character
 * units and scaled by 3. Most steps change printer state such as line spacing, font size and
 * justification, so the order of commands matters.
 */
package com.elnora.yxc.print.templates;

import android.text.TextUtils;

import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.entity.OrderPrintVo;
import com.gprinter.command.EscCommand;
import com.gprinter.command.GpUtils;

import java.util.Arrays;
import java.util.List;

public class HPOrderPrintTemplate extends OrderPrintTemplate {

    /**
     * Horizontal motion unit sent before every absolute positioning, so positions computed as
     * character count times 3 land in the same place each time.
     */
    private static final short PRINT_UNIT = 43;


    public HPOrderPrintTemplate(OrderPrintVo vo, PrintPaperSize printPaperSize) {
        super(vo, printPaperSize);
    }

    @Override
    public byte[] getPrintBytes() {
        // A new EscCommand on every call means the same template can be rendered again without
        // leftover commands.
        escCommand = new EscCommand();
        escCommand.addInitializePrinter();
        // Base line spacing from the order's font size: 60 for large, 55 for medium, and 40
        // otherwise. printDividedLine restores these same values after drawing a divider.
        if ("large".equals(vo.getFontSize())) {
            escCommand.addSetLineSpacing((byte) 60);
        } else if ("medium".equals(vo.getFontSize())) {
            escCommand.addSetLineSpacing((byte) 55);
        } else {
            escCommand.addSetLineSpacing((byte) 40);
        }
        //打印标题
        printTemplateTitle();

        //打印单据头部
        printTemplateHeader();

        //打印列表主体
        printTemplateList();

        //打印底部信息
        printTemplateFooter();

        //打印声明/温馨提示等信息
        printTemplateTips();

        //打印文本条形码
        printTemplateBarcode();

        //打印二维码
        printTemplateQrCode(vo.getQrCode());

        //打印二维码
        printTemplateQrCode(vo.getPaymentQRCode());

        //打印纸张换行 并 切纸
        escCommand.addPrintAndFeedLines((byte) 2);
        escCommand.addCutPaper();
        // The command list is converted to a plain byte array, which is the form PrintQueue.add
        // and write take.
        return GpUtils.ByteTo_byte(escCommand.getCommand());
    }

    private void addPrintAndLineFeed() {
        escCommand.addPrintAndLineFeed();
    }

    private void printTemplateTitle() {
        List<OrderPrintVo.TextType> titles = vo.getTitle();
        if (titles != null) {
            for (OrderPrintVo.TextType title : titles) {
                String[] content = title.getContent();
                if (content == null || content.length == 0) {
                    continue;
                }
                // Each title row sets its own line spacing from its integer size (2, 1 or other),
                // using the same 60/55/40 scale. The divider after the titles then resets the
                // spacing to the order's size.
                int fontSize = title.getFontSize();
                if (fontSize == 2) {
                    escCommand.addSetLineSpacing((byte) 60);
                } else if (fontSize == 1) {
                    escCommand.addSetLineSpacing((byte) 55);
                } else {
                    escCommand.addSetLineSpacing((byte) 40);
                }
                printRowContent(title, false);
                addPrintAndLineFeed();
            }
            // The divider is printed whenever the title list is non-null, even if every entry was
            // skipped for empty content.
            printDividedLine();
            addPrintAndLineFeed();
        }
    }

    private void printTemplateHeader() {
        List<OrderPrintVo.TextType> headers = vo.getHeader();
        if (headers != null) {
            for (OrderPrintVo.TextType header : headers) {
                printRowContent(header, false);
                addPrintAndLineFeed();
            }
            printDividedLine();
            addPrintAndLineFeed();
        }
    }

    /**
     * With print type 1, up to three tables are printed, each optionally preceded by a subtitle,
     * its own header and a divider. Other print types print only the first table.
     */
    private void printTemplateList() {
        boolean hasTotal = false;
        if (vo.getPrintType() == 1 && vo.getSubTitles() != null && vo.getSubTitles().length > 0) {
            printType1Title(vo.getSubTitles()[0]);
        }
        if (vo.getMiddleTitle() != null && vo.getMiddleTitle().size() > 0) {
            // The header decides whether its rows use the subtotal layout. When a later table has
            // no header, hasTotal keeps the value from the table printed before it.
            hasTotal = printTemplateListHeader(vo.getMiddleTitle());
            // No divider is drawn under a header whose first cell starts with this fixed prefix.
            if (!vo.getMiddleTitle().get(0).getItem()[0].startsWith("应收金额")) {
                printDividedLine();
                addPrintAndLineFeed();
            }
        }
        // Each table's header sets hasTotal for its own list.
        printTemplateListContent(vo.getMiddleList(), hasTotal);
        printDividedLine();
        addPrintAndLineFeed();

        if (vo.getPrintType() == 1) {
            if (vo.getSubTitles() != null && vo.getSubTitles().length > 1) {
                printType1Title(vo.getSubTitles()[1]);
            }
            if (vo.getMiddleTitle1() != null && vo.getMiddleTitle1().size() > 0) {
                hasTotal = printTemplateListHeader(vo.getMiddleTitle1());
                if (!vo.getMiddleTitle1().get(0).getItem()[0].startsWith("应收金额")) {
                    printDividedLine();
                    addPrintAndLineFeed();
                }
            }
            if (vo.getMiddleList1() != null && vo.getMiddleList1().size() > 0) {
                printTemplateListContent(vo.getMiddleList1(), hasTotal);
                printDividedLine();
                addPrintAndLineFeed();
            }
            if (vo.getSubTitles() != null && vo.getSubTitles().length > 2) {
                printType1Title(vo.getSubTitles()[2]);
            }
            if (vo.getMiddleTitle2() != null && vo.getMiddleTitle2().size() > 0) {
                hasTotal = printTemplateListHeader(vo.getMiddleTitle2());
                if (!vo.getMiddleTitle2().get(0).getItem()[0].startsWith("应收金额")) {
                    printDividedLine();
                    addPrintAndLineFeed();
                }
            }
            if (vo.getMiddleList2() != null && vo.getMiddleList2().size() > 0) {
                printTemplateListContent(vo.getMiddleList2(), hasTotal);
                printDividedLine();
                addPrintAndLineFeed();
            }
        }
    }

    private void printType1Title(String title) {
        OrderPrintVo.TextType textType = new OrderPrintVo.TextType();
        textType.setContent(new String[]{title});
        textType.setGravity("LEFT");
        // Subtitles are printed bold at the order's font size, each followed by its own divider.
        printRowContent(textType, true, vo.getFontSize());
        addPrintAndLineFeed();
        printDividedLine();
        addPrintAndLineFeed();
    }

    private boolean printTemplateListHeader(List<OrderPrintVo.TableType> tableTitle) {
        boolean hasTotal = false;
        if (tableTitle != null && !tableTitle.isEmpty()) {
            OrderPrintVo.TableType tableType = tableTitle.get(0);
            String[] item = tableType.getItem();
            // The subtotal layout is used only in large font when the last header cell is exactly
            // this label. The label column is dropped, the remaining cells are laid out by
            // printTemplateListItemsByLargeSize, and true is returned so the rows match.
            if ("large".equals(vo.getFontSize()) && "小计".equals(item[item.length - 1])) {
                printTemplateListItemsByLargeSize(Arrays.copyOf(item, item.length - 1, String[].class), "large");
                hasTotal = true;
            } else {
                printTemplateListItems(item, vo.getFontSize());
            }
            addPrintAndLineFeed();
        }
        return hasTotal;
    }

    private void printTemplateListContent(List<OrderPrintVo.TableType> tableList, boolean hasTotal) {
        if (tableList == null || tableList.isEmpty()) {
            return;
        }
        for (int i = 0; i < tableList.size(); i++) {
            OrderPrintVo.TableType tableType = tableList.get(i);
            String[] itemList = tableType.getItem();
            List<OrderPrintVo.TextType> textList = tableType.getExtraItemContent();
            if (hasTotal) {
                // In subtotal mode, the columns before the last go on one line. The last column's
                // value then goes on its own right-aligned line after the fixed label and colon.
                // For example, the row [name, qty, 12.50] prints name and qty, then a line with
                // 12.50 at the right.
                printTemplateListItemsByLargeSize(Arrays.copyOf(itemList, itemList.length - 1, String[].class), "large");
                addPrintAndLineFeed();
                OrderPrintVo.TextType subtotalRow = new OrderPrintVo.TextType();
                subtotalRow.setContent(new String[]{"小计:" + itemList[itemList.length - 1]});
                subtotalRow.setGravity("RIGHT");
                printRowContent(subtotalRow, false, vo.getFontSize());
            } else {
                printTemplateListItems(itemList, vo.getFontSize());
            }

            // Each extra text entry starts on a new line below the row, at the order's font size.
            if (textList != null && !textList.isEmpty()) {
                for (OrderPrintVo.TextType textType : textList) {
                    addPrintAndLineFeed();
                    printRowContent(textType, false, vo.getFontSize());
                }
            }
            addPrintAndLineFeed();
        }
    }

    private void printTemplateListItems(String[] items, String fontSize) {
        if (items == null || items.length == 0) {
            return;
        }
        int fontSizeInt = 0;
        if ("large".equals(fontSize)) {
            fontSizeInt = 2;
        } else if ("medium".equals(fontSize)) {
            fontSizeInt = 1;
        }

        setFontSizeCommand(fontSizeInt, false);
        escCommand.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        escCommand.addSetHorAndVerMotionUnits((byte) PRINT_UNIT, (byte) 0);

        // The last column is right-aligned. The columns between the first and last are spaced
        // columnSpace apart, ending just before it. For example, with lineCharLength 48,
        // columnSpace 10 and four items, firstItemStartPoint = 48-2-30 = 16. Item 0 starts at 0,
        // item 1 at 17, item 2 at 27, and a 5-character last item at 48-2-5 = 41.
        int firstItemStartPoint = printPaperSize.lineCharLength - 2 - (items.length - 1) * printPaperSize.columnSpace;
        boolean newLine = false;

        for (int i = 0; i < items.length; i++) {
            String itemText = getText(items[i]);
            int length = getTextLength(itemText);
            int position;
            if (i == items.length - 1) {
                position = printPaperSize.lineCharLength - 2 - length;
            } else if (i == 0) {
                position = 0;
            } else {
                position = firstItemStartPoint + (i - 1) * printPaperSize.columnSpace + 1;
            }

            // The column just placed wrapped the line, so this one starts on a new line. It moves
            // 2 positions left if its text is at least columnSpace-2 characters wide.
            if (newLine) {
                if (length >= printPaperSize.columnSpace - 2) {
                    position -= 2;
                }
                newLine = false;
            }
            escCommand.addSetAbsolutePrintPosition((short) (position * 3));
            escCommand.addText(itemText);
            if (items.length > 1 && i < items.length - 1) {
                // The first column may use up to firstItemStartPoint characters, and each middle
                // column up to columnSpace. The "WithBlank" limit allows 2 more before wrapping.
                int maxCharLengthWithBlank = i == 0 ? firstItemStartPoint + 2 : printPaperSize.columnSpace + 2;
                int maxCharLength = i == 0 ? firstItemStartPoint : printPaperSize.columnSpace;
                int checkLength = length + 1;
                // For the column before the last, wrapping depends on both texts together. For
                // example, with columnSpace 10, lengths 12 and 9 give 21 > 20, so a line feed is
                // sent and the last column goes on the next line.
                if (i == items.length - 2) {
                    //如果是最后一列前边的一列
                    String lastItemText = getText(items[items.length - 1]);
                    int lastItemTextLength = getTextLength(lastItemText);
                    checkLength = lastItemTextLength;

                    if (length + lastItemTextLength > maxCharLength * 2) {
                        escCommand.addPrintAndLineFeed();
                        newLine = true;
                    }
                }
                // Only columns before the second-to-last use this test. For example, with
                // firstItemStartPoint 16, a 18-character first item gives 19 > 18, so the line
                // wraps.
                if (checkLength > maxCharLengthWithBlank && i < items.length - 2) {
                    escCommand.addPrintAndLineFeed();
                    newLine = true;
                }

            }
            CommonLogger.i("OrderPrintTemplate", "itemText=" + itemText + ", length=" + length + ", position=" + position);
        }
    }

    private void printTemplateListItemsByLargeSize(String[] items, String fontSize) {
        if (items == null || items.length == 0) {
            return;
        }
        int fontSizeInt = 0;
        if ("large".equals(fontSize)) {
            fontSizeInt = 2;
        } else if ("medium".equals(fontSize)) {
            fontSizeInt = 1;
        }

        escCommand.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        escCommand.addSetHorAndVerMotionUnits((byte) PRINT_UNIT, (byte) 0);
        setFontSizeCommand(fontSizeInt, false);

        int length = printPaperSize.lineCharLength;
        // The 80 mm HP paper uses a fixed 48-character width for column sizing. Other sizes use
        // their lineCharLength.
        if (printPaperSize == PrintPaperSize.HP_PAGE_SIZE_80) {
            length =48;
        }
        int cellWidthLimit = length / items.length;

        if (fontSizeInt > 0) {
            // Wider fonts shrink the per-cell limit. For example, with 48 characters and 3 items,
            // the limit is 16, and in large font 16-6 = 10.
            cellWidthLimit = cellWidthLimit - fontSizeInt * 3;
        }
        int preItemCharLength = 0;
        for (int i = 0; i < items.length; i++) {
            String itemText = getText(items[i]);
            int charLength = getTextLength(itemText);

            int position = 0;
            if (i == items.length - 1) {
                // The last cell is right-aligned, with its width scaled by 1 + 0.5 per font step.
                // For example, 4 characters in large font count as 4+4 = 8, giving
                // lineCharLength-2-8. Middle cells all start at half the line minus 4.
                position = printPaperSize.lineCharLength - 2 - (int) (charLength + charLength * 0.5f * fontSizeInt);
            } else if (i != 0) {
                position = printPaperSize.lineCharLength / 2 - 4;
            }
            // A previous cell wider than the limit pushes this cell to a new line, 2 positions
            // further left.
            if (preItemCharLength > cellWidthLimit) {
                position = position - 2;
                addPrintAndLineFeed();
            }
            // When this cell and the next would together run past the line width, this cell moves
            // 4 positions left.
            if (i + 1 < items.length && position + charLength + getTextLength(getText(items[i + 1])) > printPaperSize.lineCharLength) {
                position = position - 4;
            }
            escCommand.addSetAbsolutePrintPosition((short) (position * 3));
            escCommand.addText(itemText);
            preItemCharLength = charLength;
            CommonLogger.i("OrderPrintTemplate", "itemText=" + itemText + ", length=" + charLength + ", position=" + position);

        }
    }



    private void printTemplateFooter() {
        List<OrderPrintVo.TextType> footer = vo.getFooter();
        // Footer sections end with a divider. Tips, which follow, do not.
        if (footer.isEmpty()) {
            return;
        }
        for (OrderPrintVo.TextType textType : footer) {
            printRowContent(textType, false);
            addPrintAndLineFeed();
        }
        printDividedLine();
        addPrintAndLineFeed();
    }

    private void printTemplateTips() {
        List<OrderPrintVo.TextType> tips = vo.getTips();
        if (tips == null ||tips.isEmpty()) {
            return;
        }
        for (OrderPrintVo.TextType textType : tips) {
            printRowContent(textType, false);
            addPrintAndLineFeed();
        }
    }

    private void printTemplateBarcode() {
        List<OrderPrintVo.TextType> barcode = vo.getBarcode();
        if (barcode == null ||barcode.isEmpty()) {
            return;
        }
        for (OrderPrintVo.TextType textType : barcode) {
            for (String str : textType.getContent()) {
                escCommand.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
                escCommand.addSetBarcodeHeight((byte) 60);
                escCommand.addSetBarcodeWidth((byte) 1);
                // Each string becomes a CODE128 barcode in code set B, 60 high and 1 wide, with
                // its readable text printed below.
                escCommand.addCODE128(escCommand.genCodeB(str));
                addPrintAndLineFeed();
            }
        }
    }

    /**
     * The list is read by position. Index 0 is a centered caption above the code, index 1 is the
     * QR data (followed by a divider), and index 2 is a centered caption below it. An empty entry
     * skips only its own part.
     */
    private void printTemplateQrCode(List<String> qrCode) {
        if (qrCode == null || qrCode.isEmpty()) {
            return;
        }
        int fontSizeInt = 0;
        if ("large".equals(vo.getFontSize())) {
            fontSizeInt = 2;
        } else if ("medium".equals(vo.getFontSize())) {
            fontSizeInt = 1;
        }

        if (!TextUtils.isEmpty(qrCode.get(0))) {
            OrderPrintVo.TextType textType = new OrderPrintVo.TextType();
            textType.setContent(new String[]{qrCode.get(0)});
            textType.setGravity("center");
            textType.setFontSize(fontSizeInt);
            printRowContent(textType, false);
            addPrintAndLineFeed();
        }

        if (qrCode.size() > 1 && !TextUtils.isEmpty(qrCode.get(1))) {
            String qrData = qrCode.get(1);
            escCommand.addSelectSizeOfModuleForQRCode((byte) 0x06);
            escCommand.addSelectErrorCorrectionLevelForQRCode((byte) 0x31);
            escCommand.addStoreQRCodeData(qrData);
            escCommand.addPrintQRCode();
            addPrintAndLineFeed();
            printDividedLine();
        }

        if (qrCode.size() > 2 && !TextUtils.isEmpty(qrCode.get(2))) {
            OrderPrintVo.TextType textType = new OrderPrintVo.TextType();
            textType.setContent(new String[]{qrCode.get(2)});
            textType.setGravity("center");
            textType.setFontSize(fontSizeInt);
            printRowContent(textType, false);
            addPrintAndLineFeed();
        }
    }

    /**
     * Uses the TextType's own integer font size. The three-argument form instead maps the order's
     * "large"/"medium" string to 2/1, with 0 for anything else.
     */
    private void printRowContent(OrderPrintVo.TextType textType, boolean isBold) {

        setPrintPreferenceCommand(textType, isBold);

    }

    private void printRowContent(OrderPrintVo.TextType textType, boolean isBold, String fontSize) {

        setPrintPreferenceCommand(textType, isBold, fontSize);

    }

    private void setPrintPreferenceCommand(OrderPrintVo.TextType textType, boolean isBold, String fontSize) {
        String align = textType.getGravity();
        String[] content = textType.getContent();
        boolean isSplit = textType.isShowSplit();
        int fontSizeInt = 0;
        if ("large".equals(fontSize)) {
            fontSizeInt = 2;
        } else if ("medium".equals(fontSize)) {
            fontSizeInt = 1;
        }

        // The font size is set before the text is written so it applies to this row. No line feed
        // is added here; callers add it after the row.
        setFontSizeCommand(fontSizeInt, isBold);
        setGravityCommand(align, content, fontSizeInt);
        setShowSplitCommand(isSplit);
    }

    private void setPrintPreferenceCommand(OrderPrintVo.TextType textType, boolean isBold) {
        String align = textType.getGravity();
        String[] content = textType.getContent();
        int fontSize = textType.getFontSize();
        boolean isSplit = textType.isShowSplit();

        setFontSizeCommand(fontSize, isBold);
        setGravityCommand(align, content, fontSize);
        setShowSplitCommand(isSplit);
    }

    private void setGravityCommand(String align, String[] content, int fontSize) {

        // Only the first two content entries are printed. For LEFT, CENTER and RIGHT they are
        // joined with no separator. An unrecognised gravity prints nothing.
        String firstText = getText(content[0]);
        String lastText = "";
        if (content.length > 1) {
            lastText = getText(content[1]);
        }

        if ("LEFT".equalsIgnoreCase(align)) {
            escCommand.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            escCommand.addText(firstText + lastText);
        } else if ("CENTER".equalsIgnoreCase(align)) {
            escCommand.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
            escCommand.addText(firstText + lastText);
        } else if ("RIGHT".equalsIgnoreCase(align)) {
            escCommand.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
            escCommand.addText(firstText + lastText);
        } else if ("space-between".equalsIgnoreCase(align)) {
            escCommand.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            escCommand.addSetHorAndVerMotionUnits((byte) PRINT_UNIT, (byte) 0);
            escCommand.addText(firstText);
            int lastTextLength = getTextLength(lastText);
            short position;
            if (fontSize == 2) {
                // The second text ends near the right edge, with its width scaled by font size.
                // For example, on a 48-character line with a 6-character text, normal size gives
                // (48-3-4.8)*3 = 120. Large size gives (48-2-6*1.78)*3 = 105.96, which is
                // truncated to 105.
                position = (short) ((printPaperSize.lineCharLength - 2 - lastTextLength * (1 + 0.39 * fontSize)) * 3);
            } else {
                position = (short) ((printPaperSize.lineCharLength - 3 - lastTextLength * 0.8f) * 3);
            }
            escCommand.addSetAbsolutePrintPosition(position);
            escCommand.addText(lastText);
        }
    }

    private void setFontSizeCommand(int fontSize, boolean isBold) {
        EscCommand.WIDTH_ZOOM width = EscCommand.WIDTH_ZOOM.MUL_1;
        EscCommand.HEIGHT_ZOOM height = EscCommand.HEIGHT_ZOOM.MUL_1;
        if (fontSize == 1) {
            height = EscCommand.HEIGHT_ZOOM.MUL_2;
        } else if (fontSize == 2) {
            width = EscCommand.WIDTH_ZOOM.MUL_2;
            height = EscCommand.HEIGHT_ZOOM.MUL_2;
        }

        // Double height is turned on for sizes 1 and 2, and double width only for size 2. The same
        // zoom is also sent as character size, so the two commands agree.
        escCommand.addSelectPrintModes(EscCommand.FONT.FONTA, isBold ? EscCommand.ENABLE.ON : EscCommand.ENABLE.OFF, 
        		height == EscCommand.HEIGHT_ZOOM.MUL_1 ? EscCommand.ENABLE.OFF : EscCommand.ENABLE.ON,
        		width == EscCommand.WIDTH_ZOOM.MUL_1 ? EscCommand.ENABLE.OFF : EscCommand.ENABLE.ON,
        		EscCommand.ENABLE.OFF);
        escCommand.addSetCharcterSize(width, height);
    }

    private void setShowSplitCommand(boolean isSplit) {
        if (isSplit) {
            // The divider goes on the line after the row. No line feed follows it here.
            escCommand.addPrintAndFeedLines((byte) 1);
            printDividedLine();
        }
    }

    private void printDividedLine() {
        // Dividers are always drawn with 40 spacing and normal, non-bold size. The spacing is then
        // restored for large and medium orders; the other sizes already use 40. The font size is
        // not restored, so the next row sets its own.
        escCommand.addSetLineSpacing((byte) 40);
        setFontSizeCommand(0, false);
        escCommand.addText(printTemplateConfig.getDividedLineText());
        if ("large".equals(vo.getFontSize())) {
            escCommand.addSetLineSpacing((byte) 60);
        } else if ("medium".equals(vo.getFontSize())) {
            escCommand.addSetLineSpacing((byte) 55);
        }
    }


}
