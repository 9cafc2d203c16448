/*
 * Shared cached thread pool: runAsync returns at once, and the pool reuses idle threads or creates
 * new ones, so tasks may run in any order.
 */
package u8;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void runAsync(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
