/*
 * Builds one tracking event through a fluent chain in which every setter returns the same
 * instance, then formats it into a single trace line.
 */
package m8;

import java.util.LinkedHashMap;
import java.util.Map;

import jb.TraceLogger;

/**
 * One tracking event: started by event(name), filled in a chain and written by send(). The
 * collector server is not part of this library, so send() writes the event to the trace log.
 */
public class EventLogger {
    private static final String TAG = "EventLogger";
    private final String name;
    /**
     * LinkedHashMap keeps insertion order, so values are logged in the order they were put; a
     * repeated key keeps its first position but takes the new value.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();
    /**
     * Defaults when tag or level is never set: an empty tag and INFO.
     */
    private String tag = "";
    private TraceLogger.Level level = TraceLogger.Level.INFO;

    private EventLogger(String name) {
        this.name = name;
    }

    public static EventLogger event(String name) {
        return new EventLogger(name);
    }

    public EventLogger put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public EventLogger tag(String tag) {
        this.tag = tag;
        return this;
    }

    public EventLogger level(TraceLogger.Level level) {
        this.level = level;
        return this;
    }

    public void send() {
        // The line reads name#tag#{k=v, ...}, e.g. sdk_error#E1#{errorMessage=boom}, logged under
        // the EventLogger tag that tests read back.
        TraceLogger.log(level, TAG, name + "#" + tag + "#" + values);
    }
}
