/*
 * Results are collected by task name into a shared map under the instance lock, and the finished
 * flag lets exactly one terminal callback through. The callback runs after the lock is released,
 * so a slow or reentrant callback does not hold up other threads. An empty task list finishes on
 * the first complete call, because every set contains all of an empty list.
 */
package ta;

import java.util.HashMap;
import java.util.List;

/**
 * Waits for a list of tasks: onAllComplete once every task is complete, or onTasksHasError on the
 * first failure. Only one of the two is called, and only once.
 */
public class TaskMerger {
    private final List<String> tasks;
    private final Callback callback;
    /**
     * Results keyed by task name; names outside the list are stored too but do not count toward
     * finishing.
     */
    private final HashMap<String, Object> context = new HashMap<>();
    private boolean finished = false;

    public interface Callback {
        void onAllComplete(HashMap<String, Object> context);

        void onTasksHasError(Throwable throwable);
    }

    public TaskMerger(List<String> tasks, Callback callback) {
        this.tasks = tasks;
        this.callback = callback;
    }

    public void complete(String task, Object result) {
        synchronized (this) {
            if (finished) {
                return;
            }
            // Before finishing, a repeated task name overwrites its earlier result.
            context.put(task, result);
            if (!context.keySet().containsAll(tasks)) {
                return;
            }
            finished = true;
        }
        // The live map is passed, not a copy; once finished is set, no later call writes to it.
        callback.onAllComplete(context);
    }

    public void fail(String task, Throwable throwable) {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
        }
        // Any task name fails the merge, even one that is not in the list.
        callback.onTasksHasError(throwable);
    }
}
