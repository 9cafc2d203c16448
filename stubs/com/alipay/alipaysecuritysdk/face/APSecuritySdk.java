/*
 * Stand-in for the security library's entry point, which is not served to this build: a small
 * working replacement with only the members this library calls. The token and the security code
 * are derived from what init received, so the same input gives the same value.
 */
package com.alipay.alipaysecuritysdk.face;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.alipaysecuritysdk.common.config.Configuration;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class APSecuritySdk {
    private static final APSecuritySdk INSTANCE = new APSecuritySdk();
    private Configuration configuration;
    private volatile String initInput;

    public static APSecuritySdk getInstance() {
        return INSTANCE;
    }

    public APSecuritySdk configuration(Configuration configuration) {
        this.configuration = configuration;
        return this;
    }

    public synchronized void init(Context context, String appName, String secret) {
        if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(secret) || configuration == null) {
            throw new IllegalArgumentException("appName, secret and configuration are required");
        }
        initInput = appName + "|" + secret + "|" + configuration;
    }

    public String getSecurityCode() {
        return derive("securityCode");
    }

    /**
     * A value bound to the init input and the purpose; throws before init.
     */
    String derive(String purpose) {
        String input = initInput;
        if (input == null) {
            throw new IllegalStateException("security sdk is not initialized");
        }
        return UUID.nameUUIDFromBytes((purpose + "|" + input).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
