/*
 * Lazily builds one shared thread pool sized from IoUtils.getCpuCount, whose workers run at
 * lowered priority under numbered names.
 */
package com.wellenia.cn.core;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorHolder {
    public static Executor executor;
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        public Thread newThread(final Runnable r) {
            return new Thread(new Runnable() {
                public void run() {
                    // Lower the priority of each worker thread
                    android.os.Process.setThreadPriority(10);
                    r.run();
                }
            }, "HttpThreadFactory#" + threadCounter.getAndIncrement());
        }
    };
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);

    public static Executor getExecutor() {
        if(executor == null) {
            int CPU_COUNT = IoUtils.getCpuCount();
            // With 4 CPUs this gives 20 core threads, at most 256 threads, and a 20-second idle
            // time. Threads beyond the core start only once the 10-slot queue is full, and further
            // tasks are rejected by the default policy.
            executor = new ThreadPoolExecutor(CPU_COUNT*5, CPU_COUNT*64, CPU_COUNT*5, TimeUnit.SECONDS,workQueue,threadFactory);
        }
        return executor;
    }
}
