/*
 * Receives polling answers as JSON text: one method for the token, one for environment info.
 */
package com.alipay.ams.component.framework.security;

public interface SecurityServicePollingCallback {
    void respApdidToken(String apdidTokenJson);

    void respEnvInfoWithSecurityCode(String envInfoJson);
}
