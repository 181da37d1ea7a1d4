/*
 * Executor that posts each Runnable to a Handler on the main looper, so commands run later on the
 * UI thread and never inline.
 */
package com.allavio.esc.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * 线程调度
 */
public class ThreadExecutors {
    /**
     * 在主线程中执行
     */
    public static final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };
}
