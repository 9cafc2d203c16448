/*
 * Process-wide singleton that swaps in a whole config object on each update and reads single
 * values by group key.
 */
package v9;

import org.json.JSONObject;

/**
 * Holds the remote config: one key a config group, its value a string or JSON.
 */
public class RemoteConfigService {
    private static final RemoteConfigService INSTANCE = new RemoteConfigService();
    /**
     * Volatile so a reader on any thread sees the most recently set object.
     */
    private volatile JSONObject config = new JSONObject();

    public static RemoteConfigService getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the config server's answer in place of the config held so far.
     */
    public void updateConfig(JSONObject config) {
        this.config = config;
    }

    /**
     * The group's value as a string (JSON as its text), or null when the group is absent.
     */
    public String getConfig(String key) {
        // optString with a null fallback gives null for a missing key and the text of any other
        // value, so an array or object comes back as its JSON text.
        return config.optString(key, null);
    }
}
