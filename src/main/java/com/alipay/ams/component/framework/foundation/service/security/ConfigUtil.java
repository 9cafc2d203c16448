/*
 * Reads one config group from the RemoteConfigService singleton and parses it as a JSON array,
 * turning absence and parse failures into null.
 */
package com.alipay.ams.component.framework.foundation.service.security;

import org.json.JSONArray;
import org.json.JSONException;

import v9.RemoteConfigService;

public class ConfigUtil {

    /**
     * The group's value in the remote config as a JSONArray; null when absent or not an array.
     */
    public static JSONArray getAsJSONArray(ConfigGroup group) {
        String value = RemoteConfigService.getInstance().getConfig(group.key);
        if (value == null) {
            return null;
        }
        try {
            // Both a JSON object's text and plain text such as "not json" throw JSONException
            // here, so both end as null.
            return new JSONArray(value);
        } catch (JSONException e) {
            return null;
        }
    }
}
