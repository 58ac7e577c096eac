/*
 * Runs each added request as a NetworkDispatcher on a fixed-size pool, sharing one cache, network
 * and delivery among them. A request added before start or after stop waits in pending and runs on
 * the next start. stop lets running requests finish and moves waiting ones back to pending. Every
 * change to executor and pending happens under the queue's lock.
 */
package com.ixnovio.platform.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A queue that runs requests on a small pool of worker threads and delivers the answers
 * through a {@link ResponseDelivery} (by default on the main thread).
 */
public class RequestQueue {
    private static final int DEFAULT_THREAD_POOL_SIZE = 4;
    /** Idle worker threads end after this time, so unused queues do not keep threads. */
    private static final long KEEP_ALIVE_SECONDS = 30;

    private final Cache cache;
    private final Network network;
    private final ResponseDelivery delivery;
    private final int threadPoolSize;
    /**
     * Sequence numbers start at 1 and keep counting across stop and start, and thread names do the
     * same.
     */
    private final AtomicInteger sequence = new AtomicInteger();
    private final AtomicInteger threadNumber = new AtomicInteger();
    /** Requests added while the queue is stopped. */
    private final List<Runnable> pending = new ArrayList<Runnable>();
    private ThreadPoolExecutor executor;

    public RequestQueue(Cache cache, Network network, int threadPoolSize, ResponseDelivery delivery) {
        this.cache = cache;
        this.network = network;
        this.threadPoolSize = threadPoolSize;
        this.delivery = delivery;
    }

    public RequestQueue(Cache cache, Network network, int threadPoolSize) {
        // By default, answers are delivered on the main thread.
        this(cache, network, threadPoolSize,
                new ExecutorDelivery(new Handler(Looper.getMainLooper())));
    }

    public RequestQueue(Cache cache, Network network) {
        this(cache, network, DEFAULT_THREAD_POOL_SIZE);
    }

    /** Starts the workers. Does nothing when the queue is already running. */
    public synchronized void start() {
        if (executor != null) {
            return;
        }
        // The cache is initialized on the calling thread, before any worker can use it, and again
        // on every restart.
        cache.initialize();
        // Core and maximum size are equal, and the queue is unbounded, so extra requests wait
        // instead of adding threads. With the default size, at most 4 run at once.
        executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "Volley-" + threadNumber.incrementAndGet());
                        // Daemon threads do not keep the JVM from exiting.
                        t.setDaemon(true);
                        return t;
                    }
                });
        executor.allowCoreThreadTimeOut(true);
        // Requests held while stopped run in the order they were added.
        for (Runnable task : pending) {
            executor.execute(task);
        }
        pending.clear();
    }

    /**
     * Stops the workers. Requests already running finish; requests still waiting are kept and
     * run on the next {@link #start()}.
     */
    public synchronized void stop() {
        if (executor == null) {
            return;
        }
        // Tasks still waiting are taken back before shutdown, so shutdown only waits for the
        // running ones.
        executor.getQueue().drainTo(pending);
        executor.shutdown();
        executor = null;
    }

    /** Adds a request to the queue; it runs as soon as a worker is free. */
    public <T> Request<T> add(Request<T> request) {
        request.setSequence(sequence.incrementAndGet());
        Runnable task = new NetworkDispatcher(request, network, cache, delivery);
        // The lock keeps this check from racing with start or stop, so a task is never handed to a
        // shut-down executor.
        synchronized (this) {
            if (executor != null) {
                executor.execute(task);
            } else {
                pending.add(task);
            }
        }
        return request;
    }

    public Cache getCache() {
        return cache;
    }
}
