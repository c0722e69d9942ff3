package com.vilyever.socketclient.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for vilyever AndroidSocketClient's ThreadExecTool (no registry serves it): runs tasks
 * on a shared pool of daemon threads.
 */
public class ThreadExecTool {
    private static final ThreadExecTool INSTANCE = new ThreadExecTool();

    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "socket-client");
        thread.setDaemon(true);
        return thread;
    });

    public static ThreadExecTool getInstance() {
        return INSTANCE;
    }

    public void exec(Runnable task) {
        pool.execute(task);
    }
}
