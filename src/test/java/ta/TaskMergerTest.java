/*
 * Checks that TaskMerger delivers exactly one terminal callback for tasks a and b, recording each
 * callback's argument in calls.
 */
package ta;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class TaskMergerTest {
    private final List<Object> calls = new ArrayList<>();
    private final TaskMerger merger = new TaskMerger(Arrays.asList("a", "b"), new TaskMerger.Callback() {
        @Override
        public void onAllComplete(HashMap<String, Object> context) {
            // Copies the map, since the merger hands over its own live map.
            calls.add(new HashMap<>(context));
        }

        @Override
        public void onTasksHasError(Throwable throwable) {
            calls.add(throwable);
        }
    });

    @Test
    public void completesOnceEveryListedTaskIsComplete() {
        merger.complete("a", 1);
        // Only one of the two tasks is done, so no callback yet.
        assertEquals(0, calls.size());
        merger.complete("b", 2);
        // Calls after the merge finished are ignored: the second b and the failure keep the
        // recorded 2 and add nothing.
        merger.complete("b", 3);
        merger.fail("a", new Exception());
        HashMap<String, Object> context = new HashMap<>();
        context.put("a", 1);
        context.put("b", 2);
        assertEquals(Arrays.asList(context), calls);
    }

    @Test
    public void aFailureIsReportedOnceAndEndsTheMerge() {
        Exception failure = new Exception("failed");
        merger.complete("a", 1);
        // A task name not in the list still fails the merge at once.
        merger.fail("other", failure);
        merger.fail("a", new Exception());
        // After the failure, later calls add nothing, so b's completion never leads to
        // onAllComplete.
        merger.complete("b", 2);
        assertEquals(Arrays.asList(failure), calls);
    }
}
