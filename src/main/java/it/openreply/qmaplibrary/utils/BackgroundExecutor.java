package it.openreply.qmaplibrary.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for short jobs off the main thread, run in the order given.
 */
public class BackgroundExecutor {

    private static BackgroundExecutor instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    public void exec(Runnable runnable) {
        executor.execute(runnable);
    }
}
