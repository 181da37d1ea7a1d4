package com.allavio.esc.listener;

/**
 * 外抗打印状态监听：result 0 打印完成（deviceId 为设备ID），1 错误，2 结束，3 清除（deviceId 为 -1）
 */
public interface MissPrintListener {
    void onResult(int result, int deviceId);
}
