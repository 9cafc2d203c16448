package com.alipay.ams.component.framework.foundation.service.security;

import android.text.TextUtils;

import ka.PlatformUtil;
import ka.VersionUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import v9.RemoteConfigService;

public class SecurityPreloadConfig {
    /**
     * product level config of the security preload
     */
    public static final class ProductConfig {
        private final JSONObject jsonObject;
        private final String product;
        private final boolean enable;
        private final String version;
        private final String platform;

        public ProductConfig(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
            product = jsonObject.optString("product", "");
            // A missing "enable" key counts as enabled, so only an explicit false turns a product
            // off.
            enable = jsonObject.optBoolean("enable", true);
            version = jsonObject.optString("v", "");
            platform = jsonObject.optString("platform", "");
        }

        public boolean isEnable(String version) {
            return isMatchAndroid() && isValidVersion(version) && enable;
        }

        public boolean isMatchAndroid() {
            return PlatformUtil.isAndroid(platform);
        }

        public boolean isValidVersion(String version) {
            // With no "v" entry, every version matches.
            if (TextUtils.isEmpty(this.version)) {
                return true;
            }
            return VersionUtil.isVersionMatch(version, this.version);
        }

        public String getProduct() {
            return product;
        }

        @Override
        public String toString() {
            return jsonObject.toString();
        }
    }

    /**
     * Returns the first entry in the preload group whose product equals the argument. Returns null
     * when the group is absent or no entry matches.
     */
    public static ProductConfig getCheckoutAppPreloadConfig(RemoteConfigService remoteConfigService, String product, String platform) {
        //@formatter:off
        /*#[[*/
        JSONArray array = ConfigUtil.getAsJSONArray(ConfigGroup.SECURITY_INFOSEC_PRELOAD);
        if(array == null){
            return null;
        }
        for (int i=0;i < array.length();i++) {
            ProductConfig config = new ProductConfig(array.optJSONObject(i));
            // Matching is exact and case-sensitive. An entry without "product" holds "" and
            // matches only an empty argument.
            if(config.getProduct().equals(product)){
                return config;
            }
        }
        return null;
        /*]]#*/
        //@formatter:on
    }
}
