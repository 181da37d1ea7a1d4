package com.allavio.esc.listener;

/**
 * 网络配置结果监听，在主线程回调：0 成功，-1 无响应，-2 打印机或数据为空
 */
public interface SetConfigListener {
    void onResult(int result);
}
