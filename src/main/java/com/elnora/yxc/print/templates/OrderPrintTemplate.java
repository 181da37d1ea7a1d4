package com.elnora.yxc.print.templates;

import android.text.TextUtils;

import com.allavio.esc.utils.Utils;
import com.gprinter.command.EscCommand;
import com.soldevel.network.entity.OrderPrintVo;

/**
 * Base of the order receipt templates: the order, the paper it prints on, the divider for that
 * paper, and the command buffer each getPrintBytes call fills.
 */
public abstract class OrderPrintTemplate {

    protected OrderPrintVo vo;

    protected EscCommand escCommand;

    protected PrintPaperSize printPaperSize;

    protected PrintTemplateConfig printTemplateConfig;

    public OrderPrintTemplate(OrderPrintVo vo, PrintPaperSize printPaperSize) {
        this.vo = vo;
        this.printPaperSize = printPaperSize;

        int lineCharLength = printPaperSize.lineCharLength;
        // 80mm宽的纸每行按48个字符计算
        if (printPaperSize == PrintPaperSize.HP_PAGE_SIZE_80) {
            lineCharLength = 48;
        }
        printTemplateConfig = new PrintTemplateConfig((short) lineCharLength);
    }

    protected static String getText(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }

    /**
     * Columns the text takes at normal size: a character above 0x100 (Chinese) counts two, any
     * other one.
     */
    protected static int getTextLength(String text) {
        return Utils.getStringCharacterLength(text);
    }

    /**
     * @return the ESC/POS bytes of the whole receipt
     */
    public abstract byte[] getPrintBytes();
}
