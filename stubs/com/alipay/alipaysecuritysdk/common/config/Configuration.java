/*
 * Stand-in for the security library's init configuration, which is not served to this build: it
 * keeps what it was created with, and its text is part of the input the stand-in library derives
 * its values from.
 */
package com.alipay.alipaysecuritysdk.common.config;

import java.util.Map;
import java.util.TreeMap;

public class Configuration {
    private final String text;

    private Configuration(String text) {
        this.text = text;
    }

    public static Configuration createConfiguration(String bizCode, int mode, Map<String, String> params, boolean debug, String version) {
        return new Configuration(bizCode + "|" + mode + "|" + new TreeMap<>(params) + "|" + debug + "|" + version);
    }

    @Override
    public String toString() {
        return text;
    }
}
