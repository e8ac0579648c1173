/*
 * Lazily creates one shared instance whose cached pool runs each task on a reused or new thread.
 * getInstance is synchronized, so two first calls at once still build only one instance.
 */
package com.game.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static ThreadPool instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized ThreadPool getInstance() {
        if (instance == null) {
            instance = new ThreadPool();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
