/*
 * Reports an SDK error as an "sdk_error" tracking event at ERROR level, with the code as its tag
 * and the message under errorMessage.
 */
package ka;

import ea.ServiceConfiguration;

import java.util.Map;

import jb.TraceLogger;

import m8.EventLogger;

public class ErrorReporter {

    public static void report(ServiceConfiguration configuration, String code, String message, Map<String, Object> extras) {
        EventLogger.event("sdk_error").tag(code).level(TraceLogger.Level.ERROR)
                .put("errorMessage", message).send();
    }
}
