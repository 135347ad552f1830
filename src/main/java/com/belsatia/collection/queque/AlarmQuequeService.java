/*
 * Runs incoming alarm messages off the caller's thread: add wraps each message in a task for a
 * fixed pool of two workers, and each worker passes the message to alarmService.dispose. The pool
 * is built in afterPropertiesSet and shut down in destroy, so add works only between those two
 * calls; before the first, the executor field is still null. A bounded queue of 10000 holds
 * waiting tasks, and failures are logged rather than thrown.
 */
package com.belsatia.collection.queque;

import com.alibaba.fastjson.JSONObject;
import com.belsatia.collection.service.AlarmService;
import com.belsatia.platform.service.BaseService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component("AlarmQuequeService")
@Order(value = 2)
public class AlarmQuequeService extends BaseService implements InitializingBean, DisposableBean {
    private static final Logger log = LoggerFactory.getLogger(AlarmQuequeService.class);
    private static final int threadNum = 2;
    private static final int queueSize = 10000;
    /**
     * Built when the bean is created, before the web server takes requests.
     */
    private ThreadPoolExecutor THREAD_POOL_EXECUTOR = null;
    @Autowired
    AlarmService alarmService;

    /**
     * Returns at once. When both workers are busy and 10000 tasks already wait, or after destroy,
     * the message goes to AlarmPolicy and is dropped.
     */
    public void add(JSONObject message) {
        THREAD_POOL_EXECUTOR.execute(new AlarmRunnable(message));
    }

    private class AlarmRunnable implements Runnable {
        JSONObject message;

        public AlarmRunnable(JSONObject message) {
            this.message = message;
        }

        public void run() {
            AlarmQuequeService.this.parseAlarmMessage(message);
        }

        public String getMessage() {
            return this.message.toString();
        }
    }

    private static class AlarmThreadFactory implements ThreadFactory {
        /**
         * Static, so thread numbers keep rising across every factory instance, giving names such
         * as alarmThreadPool-1 and alarmThreadPool-2.
         */
        private static AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "alarmThreadPool-" + threadNumber.getAndIncrement());
            thread.setDaemon(false);
            return thread;
        }
    }

    // When the queue is full the message is only logged and dropped.
    private static class AlarmPolicy implements RejectedExecutionHandler {
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // The cast holds because add is the only place tasks are submitted, and it always
            // submits an AlarmRunnable.
            AlarmQuequeService.log.warn("Alarm message is discarded.({})", ((AlarmQuequeService.AlarmRunnable) r).getMessage());
        }
    }

    public void afterPropertiesSet() {
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(queueSize);
        ThreadFactory threadFactory = new AlarmQuequeService.AlarmThreadFactory();
        RejectedExecutionHandler rejectedExecutionHandler = new AlarmQuequeService.AlarmPolicy();
        // Core and maximum size are both 2, so the pool never grows or shrinks and the zero
        // keep-alive has no effect.
        this.THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(threadNum, threadNum, 0L, TimeUnit.SECONDS, workQueue, threadFactory, rejectedExecutionHandler);
        log.info("Alarm MessageService init,threadMinNum={},threadManNum={},queueSize={}", threadNum, threadNum, queueSize);
    }

    /** The workers finish the queued messages and end when the application stops. */
    public void destroy() {
        THREAD_POOL_EXECUTOR.shutdown();
    }

    private void parseAlarmMessage(JSONObject message) {
        try {
            // Catching RuntimeException keeps one bad message from ending its task with an
            // exception; it is logged with its data, and the next queued message still runs.
            // Errors are not caught.
            alarmService.dispose(message);
        } catch (RuntimeException e) {
            log.error("failure of alarm and processing, data = {}, msg = {}", message.toString(), e.getMessage());
        }
    }

}
