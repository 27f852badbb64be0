package com.calsavia.xlhybird.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for the screens' database and file work.
 */
public class ThreadManager {
    private static ThreadPool sThreadPool;

    public static synchronized ThreadPool getThreadPool() {
        if (sThreadPool == null) {
            sThreadPool = new ThreadPool(Runtime.getRuntime().availableProcessors() + 1);
        }
        return sThreadPool;
    }

    public static class ThreadPool {
        private final ExecutorService mExecutor;

        ThreadPool(int size) {
            mExecutor = Executors.newFixedThreadPool(size);
        }

        public void execute(Runnable runnable) {
            if (runnable != null) {
                mExecutor.execute(runnable);
            }
        }
    }
}
