/*
 * Checks the bytes the two order print templates produce by decoding them with EscPos and looking
 * for expected tokens in sequence. Orders load from JSON resources under /orders, with their font
 * size swapped in, and each test runs one or both templates on the paper size it names. The
 * expected strings fix alignment, column positions, dividers, font modes and spacing, and the
 * closing barcode, QR codes and cut.
 */
package com.elnora.yxc.print.templates;

import static org.junit.Assert.assertTrue;

import com.soldevel.network.entity.OrderPrintVo;
import com.soldevel.network.util.JacksonEngine;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderPrintTemplateTest {
    /**
     * Forty-eight dashes as EscPos shows text: the divider expected on HP_PAGE_SIZE_80 paper.
     */
    private static final String LINE_48 = "[" + "-".repeat(48) + "]";

    private static OrderPrintVo order(String name, String fontSize) throws Exception {
        String json = new String(OrderPrintTemplateTest.class.getResourceAsStream("/orders/" + name)
                .readAllBytes(), StandardCharsets.UTF_8);
        // Only the first quoted "medium" or "large" is replaced, quotes included, so a resource
        // must hold one of those two for the requested size to take effect; "small" in a resource
        // would never be swapped.
        return JacksonEngine.fromJson(json.replaceFirst("\"medium\"|\"large\"", '"' + fontSize + '"'),
                OrderPrintVo.class);
    }

    private static String print(OrderPrintTemplate template) {
        return EscPos.decode(template.getPrintBytes());
    }

    /** Each part must follow the one before it in the decoded output. */
    private static void assertInOrder(String out, String... parts) {
        // Each search starts where the previous match ended, so a part that only occurs earlier in
        // the output fails even though it is present.
        int at = 0;
        for (String part : parts) {
            int found = out.indexOf(part, at);
            assertTrue("missing after " + at + ": " + part + "\nin: " + out, found >= 0);
            at = found + part.length();
        }
    }

    @Test
    public void bothTemplatesPrintALargeType1OrderWithSubtotalsBarcodeAndQrCodes() throws Exception {
        OrderPrintVo vo = order("type1.json", "large");
        // Both templates must decode to the same tokens, in the same order, for every part
        // checked.
        for (OrderPrintTemplate template : new OrderPrintTemplate[]{
                new HPOrderPrintTemplate(vo, PrintPaperSize.HP_PAGE_SIZE_80),
                new NormalOrderPrintTemplate(vo, PrintPaperSize.HP_PAGE_SIZE_80)}) {
            assertInOrder(print(template), "init ", "mode48 size17 align1 [销售单] |", LINE_48,
                    "align0 [单号:NO001] |", "[客户] pos", " [张三] feed1", LINE_48,
                    // section 1: bold subtitle; in large font 小计 leaves the columns for its own line
                    "mode56 size17 align0 [商品] |", LINE_48, "pos0 [名称] pos96 [数量] |", LINE_48,
                    "pos0 [苹果] pos114 [2] |", "align2 [小计:7.00] |", "align0 [红富士]", LINE_48,
                    "[服务] |", "[项目] pos96 [次数] |", "[洗车] pos114 [1] |", "[小计:30.00]", LINE_48,
                    // a 应收金额 header has no divider under it
                    "[套餐] |", LINE_48, "pos72 [应收金额] | align0 units43,0 mode48 size17 pos84 [会员卡] |",
                    "[小计:99.00]", LINE_48, "align2 [合计:136.00] |", "align1 [谢谢惠顾] |",
                    "hri2 height60 width1 code128 {BNO001",
                    "align1 [扫码查看订单] | qrsize6 qrlevel49 qr https://o.example/1 qrprint |", LINE_48,
                    "align1 [扫码付款] | qrsize6 qrlevel49 qr pay:1 qrprint |", LINE_48,
                    "align1 [24小时内有效] |", "feed2 ", "cut0");
        }
    }

    @Test
    public void aSpaceBetweenRowAfterACenteredTitleStartsAtTheLeft() throws Exception {
        OrderPrintVo vo = order("simple.json", "medium");
        for (OrderPrintTemplate template : new OrderPrintTemplate[]{
                new HPOrderPrintTemplate(vo, PrintPaperSize.HP_PAGE_SIZE_80),
                new NormalOrderPrintTemplate(vo, PrintPaperSize.HP_PAGE_SIZE_80)}) {
            // align0 right before units shows the row does not inherit the title's centering.
            assertInOrder(print(template), "align1 [收银小票] |", "align0 units43,0 [日期] pos");
        }
    }

    @Test
    public void columnsCountWideCharactersTwiceAndALongCellWraps() throws Exception {
        // Worked HP numbers: 42 columns of 3 units make 126, and amounts end at column 40, unit
        // 120, so "3.00" starts at (40-4)*3 = 108 and "128.00" at (40-6)*3 = 102. The name column
        // ends at column 17 (pos51), so the 11 wide characters, counted as 22 columns, wrap onto
        // their own line.
        OrderPrintVo vo = order("simple.json", "medium");
        // HP, 42 columns of 3 units: the last column ends at column 40, middle ones every 8 columns
        assertInOrder(print(new HPOrderPrintTemplate(vo, PrintPaperSize.HP_PAGE_SIZE_80)),
                "pos0 [名称] pos51 [数量] pos75 [单价] pos108 [金额] |",
                "pos0 [有机高山绿茶礼盒装特级] | pos51 [1] pos75 [128.00] pos102 [128.00] |",
                "pos0 [水] pos51 [2] pos75 [1.50] pos108 [3.00] |");
        // Normal on 58mm paper, 32 columns of 2 units
        assertInOrder(print(new NormalOrderPrintTemplate(vo, PrintPaperSize.PAGE_SIZE_58)),
                "[" + "-".repeat(32) + "] |", "pos0 [名称] pos38 [数量] pos54 [单价] pos64 [金额] |",
                "pos0 [有机高山绿茶礼盒装特级] | pos38 [1] pos54 [128.00] pos60 [128.00] feed1",
                "pos0 [水] pos38 [2] pos54 [1.50] pos64 [3.00] feed1");
    }

    @Test
    public void fontSizeSetsSpacingZoomAndTheRightHandTextPosition() throws Exception {
        // font, line spacing, zoom of the table, what follows a divider (small needs no restore)
        String[][] sizes = {{"small", "40", "mode0 size0", "|"}, {"medium", "55", "mode16 size1", "spacing55"},
                {"large", "60", "mode48 size17", "spacing60"}};
        // Each size decodes separately. The 合计 row is expected at mode48 size17 for all three
        // sizes, and every divider is preceded by spacing40 mode0 size0, then followed by the
        // size's own restore.
        for (String[] size : sizes) {
            assertInOrder(print(new HPOrderPrintTemplate(order("simple.json", size[0]),
                            PrintPaperSize.HP_PAGE_SIZE_80)),
                    "init spacing" + size[1], "[日期] pos93 [2024-05-01] |",
                    // a large row pulls its right-hand text further in
                    "mode48 size17 align0 units43,0 [合计] pos87 [131.00] |",
                    "spacing40 mode0 size0 " + LINE_48 + " " + size[3],
                    size[2] + " align0 units43,0 pos0 [名称]");
        }
        // below large, 小计 stays a column
        assertInOrder(print(new NormalOrderPrintTemplate(order("type1.json", "medium"),
                        PrintPaperSize.PAGE_SIZE_58)),
                "[名称] pos54 [数量] pos64 [小计] |", "[苹果] pos54 [2] pos64 [7.00] |");
    }
}
