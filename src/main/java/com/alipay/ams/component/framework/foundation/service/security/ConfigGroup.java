/*
 * Enumerates remote config groups, each carrying the string key looked up in RemoteConfigService.
 */
package com.alipay.ams.component.framework.foundation.service.security;

public enum ConfigGroup {
    SECURITY_INFOSEC_PRELOAD("security_infosec_preload");

    public final String key;

    ConfigGroup(String key) {
        this.key = key;
    }
}
