/*
 * Callback for each printer that a LAN search reports.
 */
package com.allavio.esc.listener;

import com.allavio.udplibrary.data.Printer;

/**
 * 搜索打印机监听，在主线程回调
 */
public interface SearchPrinterListener {
    void onResult(Printer printer);
}
