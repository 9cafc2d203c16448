package ka;

import ea.ServiceConfiguration;

import java.util.Map;

import jb.TraceLogger;

import m8.EventLogger;

public class ErrorReporter {

    public static void report(ServiceConfiguration configuration, String code, String message, Map<String, Object> extras) {
        EventLogger event = EventLogger.event("sdk_error").tag(code).level(TraceLogger.Level.ERROR)
                .put("errorMessage", message);
        if (extras != null) {
            for (Map.Entry<String, Object> extra : extras.entrySet()) {
                event.put(extra.getKey(), extra.getValue());
            }
        }
        event.send();
    }
}
