/*
 * Runs background work on two static executors created when the class loads. One is a general pool
 * with 2 to 4 core threads, and the other is a single-thread executor with an unbounded queue that
 * runs tasks in order. Both use one thread factory, so the thread numbers in names count across
 * both pools.
 */
package net.meldarix.app.shop.manager;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {
    //CPU核数
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    //核心线程数量
    private static int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));

    //最大线程数量
    private static int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    //线程空闲时间
    private static int KEEP_ALIVE_TIME = 30;

    //任务队列，容量128
    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(
            128);

    //为了初始化线程池创建了线程 所以要给予对应的线程名字
    private static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger integer = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "myThreadPool thread:" + integer.getAndIncrement());
        }
    };

    //初始化线程池
    private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, workQueue, threadFactory);

    //单线程池，任务按提交顺序执行
    private static ThreadPoolExecutor signalThreadPool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);

    //私有构造，防止外部实例化
    private ThreadPoolManager() {
    }

    public static void executeTask(Runnable runnable) {
        // Threads beyond the core size start only once the 128-slot queue is full. When that queue
        // and MAX_POOL_SIZE threads are both used up, the default policy throws
        // RejectedExecutionException.
        threadPool.execute(runnable);
    }

    public static void executeSignalTask(Runnable runnable) {
        signalThreadPool.execute(runnable);
    }
}
