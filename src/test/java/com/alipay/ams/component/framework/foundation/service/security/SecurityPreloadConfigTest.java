/*
 * Tests the preload config: finding a product's entry in the remote config array, then deciding
 * from its platform, enable flag and version pattern whether preload applies. Each test writes the
 * group into the shared RemoteConfigService singleton first, replacing whatever an earlier test
 * left.
 */
package com.alipay.ams.component.framework.foundation.service.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import v9.RemoteConfigService;

@RunWith(RobolectricTestRunner.class)
public class SecurityPreloadConfigTest {
    /**
     * The singleton is shared by all tests, so every test sets the config it needs before reading.
     */
    private final RemoteConfigService remoteConfigService = RemoteConfigService.getInstance();

    private void givePreloadGroup(Object value) throws Exception {
        // Replaces the whole config with one that holds only the preload group, so any other group
        // disappears.
        remoteConfigService.updateConfig(new JSONObject().put(ConfigGroup.SECURITY_INFOSEC_PRELOAD.key, value));
    }

    @Test
    public void findsTheProductEntryAndMatchesItsVersion() throws Exception {
        // Two entries: the first is for another product, so the lookup must go past it; the second
        // has an upper-case platform and a pattern that needs a leading "2.".
        givePreloadGroup(new JSONArray()
                .put(new JSONObject().put("product", "wallet").put("platform", "android"))
                .put(new JSONObject().put("product", "checkout").put("platform", "ANDROID").put("v", "2\\..*")));
        SecurityPreloadConfig.ProductConfig config =
                SecurityPreloadConfig.getCheckoutAppPreloadConfig(remoteConfigService, "checkout", "android");
        assertEquals("checkout", config.getProduct());
        assertTrue(config.isEnable("2.4.0"));
        // 12.4.0 fails because the pattern must match the whole version, not a substring of it.
        assertFalse(config.isEnable("12.4.0"));
        // Product names are expected to match case-sensitively, unlike the platform.
        assertNull(SecurityPreloadConfig.getCheckoutAppPreloadConfig(remoteConfigService, "Checkout", "android"));
    }

    @Test
    public void productConfigDefaultsAndVersionRules() throws Exception {
        JSONObject entry = new JSONObject().put("platform", "Android");
        // With no v key, a null version is expected to count as enabled.
        assertTrue(new SecurityPreloadConfig.ProductConfig(entry).isEnable(null));
        // An entry without a platform is expected to be disabled.
        assertFalse(new SecurityPreloadConfig.ProductConfig(new JSONObject()).isEnable("1.0"));
        assertFalse(new SecurityPreloadConfig.ProductConfig(new JSONObject().put("platform", "iOS")).isEnable("1.0"));
        // Copying through toString leaves entry itself without the enable key for the versioned
        // cases below.
        assertFalse(new SecurityPreloadConfig.ProductConfig(new JSONObject(entry.toString()).put("enable", false)).isEnable("1.0"));
        // entry.put changes entry itself and returns it; each ProductConfig here is built right
        // after its own put.
        SecurityPreloadConfig.ProductConfig versioned = new SecurityPreloadConfig.ProductConfig(entry.put("v", "1\\..*"));
        assertFalse(versioned.isValidVersion(null));
        // "[" does not compile as a regular expression, which is expected to give false rather
        // than throw.
        assertFalse(new SecurityPreloadConfig.ProductConfig(entry.put("v", "[")).isValidVersion("1.0"));
    }

    @Test
    public void preloadGroupIsNullWhenAbsentOrNotAnArray() throws Exception {
        remoteConfigService.updateConfig(new JSONObject());
        assertNull(ConfigUtil.getAsJSONArray(ConfigGroup.SECURITY_INFOSEC_PRELOAD));
        // An object under the group key comes back as text starting with a brace, so JSONArray
        // parsing fails.
        givePreloadGroup(new JSONObject().put("product", "checkout"));
        assertNull(ConfigUtil.getAsJSONArray(ConfigGroup.SECURITY_INFOSEC_PRELOAD));
        givePreloadGroup("not json");
        // Unparseable text is expected to make the product lookup answer null as well.
        assertNull(SecurityPreloadConfig.getCheckoutAppPreloadConfig(remoteConfigService, "checkout", "android"));
    }
}
