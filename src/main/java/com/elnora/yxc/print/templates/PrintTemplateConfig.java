package com.elnora.yxc.print.templates;

import java.util.Arrays;

/**
 * Layout settings derived from the characters a line holds.
 */
public class PrintTemplateConfig {

    private final short lineCharLength;

    public PrintTemplateConfig(short lineCharLength) {
        this.lineCharLength = lineCharLength;
    }

    /**
     * @return a dashed line filling one line at normal size
     */
    public String getDividedLineText() {
        char[] line = new char[lineCharLength];
        Arrays.fill(line, '-');
        return new String(line);
    }
}
