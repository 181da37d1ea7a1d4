/*
 * Lays out rows of separator-delimited text as fixed-width, space-padded columns for text
 * printing. getTableText splits each row and passes the cells to formatRow. When a cell holds a
 * newline, or is wider than its column (except in the last column), formatRow moves the excess
 * into overflowCells. It then formats the row again, and nextOverflowLine emits the excess as
 * extra lines beneath, repeating until nothing is left over. Width is measured by
 * Utils.getStringCharacterLength rather than String.length.
 */
package com.allavio.esc.printer;

import com.allavio.esc.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Table {
    private List<String> rows = new ArrayList<String>();   // 所有的行,每一行的所有格为一个字符串，每一格之间由分割符分割，在打印输出时再将其拆分
    private int[] columnWidths;    // 每一列的宽度（每一行可用的字符数）

    /**
     * Filled by formatRow and emptied by nextOverflowLine. It only carries text between those two
     * calls while a single row is being formatted.
     */
    private HashMap<Integer, String> overflowCells = new HashMap<>();   // 当有一格的数据需要折叠打印时，key为其所在的列数，value为没打印的字符
    /**
     * 0 pads on the right and 2 pads on the left; any other value, including the default 0 set
     * before setColumnAlign is called, centers by the else branch.
     */
    private int alignMode;//0左，1中，2右
    private String separator;

    public Table(String firstRow,String separator,int[] columnWidths){
        rows.add(firstRow);
        this.separator = separator;
        // Without widths, the column count comes from the first row, and each column is 8 wide.
        // The separator is a regular expression because it goes to String.split.
        if(columnWidths == null){
            this.columnWidths = new int[firstRow.split(separator).length];
            for (int i = 0; i < this.columnWidths.length; i++) {
                this.columnWidths[i] = 8;
            }
            return;
        }
        this.columnWidths = columnWidths;
    }

    /**
     * 将上一行被折叠的数据返回为新的一行
     * @return 上一行未打印的数据
     */
    private String nextOverflowLine(String[] cells){
        // Returns an empty string when nothing wrapped, so formatRow can append the result
        // unconditionally.
        if(overflowCells.isEmpty()){
            return "";
        }
        StringBuffer sb = new StringBuffer();
        String[] cellsNext = new String[cells.length];
        for (Map.Entry<Integer, String> entry : overflowCells.entrySet()) {
            Integer columnIndex = entry.getKey();
            String overflowText = entry.getValue();
            // Overflow recorded for a column the current row does not have is dropped.
            if(columnIndex<cells.length){
                cellsNext[columnIndex]=overflowText;
            }
        }
        // Cleared before formatting because formatRow may record new overflow for text that still
        // does not fit.
        overflowCells.clear();
        // Empty columns get a single space, which formatRow trims and then pads to the column
        // width.
        for (int i=0;i<cellsNext.length;i++) {
            if (cellsNext[i]==null||cellsNext[i]=="") {
                cellsNext[i]=" ";
            }
        }
        // The leading newline puts the wrapped text on its own line below the row just produced.
        sb.append(formatRow(cellsNext));
        return "\n"+sb.toString();
    }

    /**
     * 根据给定的行数据，按照本Table的各列格式绘制该行的格式化文本数据
     * @param cells 要格式化的文本数据
     * @return 已格式化的文本数据
     */
    private String formatRow(String[] cells){
        StringBuffer sb = new StringBuffer();

        // 处理每一格，如果超出列宽，将多的文字放入下一行
        for(int i=0;i<cells.length;i++){
            // Cells are trimmed and shortened in place, so the caller's array changes.
            cells[i] = cells[i].trim();
            int newLineCharIndex = cells[i].indexOf("\n");
            // The text after the first newline is deferred. The row is then formatted again from
            // scratch with the shortened cell, and any text already built in sb is discarded.
            if(newLineCharIndex !=-1){
                // 把后面的存入到下一也显示。
                overflowCells.put(i,cells[i].substring(newLineCharIndex+1));
                cells[i] = cells[i].substring(0, newLineCharIndex);
                StringBuffer rowSb = new StringBuffer();
                rowSb.append(formatRow(cells));
                rowSb.append(nextOverflowLine(cells));
                return rowSb.toString();
            }

            int cellLen = Utils.getStringCharacterLength(cells[i]);    // 获取该格字符数量（数字、字母每一个占一个字符，中文、日文每一个占两个字符）
            int columnWidth = 8;   // 当前列的宽度
            // Columns beyond the widths array default to 8.
            if(i<columnWidths.length){
                columnWidth = columnWidths[i];
            }

            // 超出本列宽的数据折叠到下一行打印
            if(cellLen>columnWidth
                    // 最后一列不折叠
                    &&(i!=cells.length-1)){
                // 获取截取多少个字符来打印
                int subLen = Utils.getSubLength(cells[i], columnWidth);

                // The text beyond the fitting length returned by Utils.getSubLength is deferred.
                // As with a newline, the whole row is formatted again, so earlier cells are
                // processed once more.
                overflowCells.put(i,cells[i].substring(subLen,cells[i].length()));
                cells[i]=cells[i].substring(0,subLen);


                StringBuffer rowSb = new StringBuffer();
                rowSb.append(formatRow(cells));
                rowSb.append(nextOverflowLine(cells));
                return rowSb.toString();
            }

            // 填充空格，达到对齐的效果
            if(alignMode == 2){
                // 填充空白
                for(int j=0;j<columnWidth - cellLen;j++){
                    // Right-aligned: with width 8 and "abc", 5 spaces come before the text.
                    sb.append(" ");
                }
                sb.append(cells[i]);
            }else if(alignMode==0){
                sb.append(cells[i]);
                for(int j=0;j<columnWidth - cellLen;j++){
                    // 最后一列不填充
                    if(i!=cells.length-1){
                        // Left-aligned: padding goes after the text, except in the last column.
                        sb.append(" ");
                    }
                }
            }else{
                int padding = columnWidth-cellLen;
                // Centered: with padding 5, 2 spaces go left and 3 go right, the odd space falling
                // on the right. The last column gets no right padding.
                int leftPadding = padding/2;
                for(int j = 0;j<leftPadding;j++){
                    sb.append(" ");
                }
                sb.append(cells[i]);
                padding = padding-leftPadding;
                for(int j=0;j<padding;j++){
                    // 最后一列不填充
                    if(i!=cells.length-1){
                        sb.append(" ");
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * 在该Table中增加一行
     * @param row 以分隔符分割各格的行文本
     */
    public void addRow(String row){
        if(rows!=null){
            rows.add(row);
        }
    }

    /**
     * 将本Table所有的行拼接为文本返回
     * @return 打印文本
     */
    public String getTableText(){
        StringBuffer sb = new StringBuffer();
        for (int i = 0;i<rows.size();i++) {
            // Each row is split and formatted independently. Wrapped lines already begin with
            // their own newline, so each row ends with exactly one more.
            String[] splitStrings = rows.get(i).split(separator);
            sb.append(formatRow(splitStrings));
            sb.append("\n");
        }
        return sb.toString();
    }

    public void setColumnAlign(int alignMode){
        this.alignMode = alignMode;
    }

}
