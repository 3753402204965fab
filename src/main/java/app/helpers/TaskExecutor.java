/*
 * Process-wide singleton around a fixed pool of three threads. submit hands a Callable to the pool
 * and discards the Future, so task results and exceptions never reach the caller. Only exceptions
 * raised while submitting are printed.
 */
package app.helpers;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static volatile TaskExecutor instance;

    private ExecutorService executor;

    private TaskExecutor() {
        // At most three tasks run at once; further tasks queue.
        executor = Executors.newFixedThreadPool(3);
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public void submit(Callable task) {
        try {
            executor.submit(task);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
