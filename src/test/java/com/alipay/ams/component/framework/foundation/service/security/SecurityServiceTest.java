/*
 * Tests SecurityService end to end: scene init from SdkMetaData, pre-init waiting for the library
 * load, skipping after a successful init, retrying after a failed one, the disable switch, scene
 * switching and destroy. Each test uses its own scene name, while SecurityLoader's flag and the
 * config singleton are shared by the whole process.
 */
package com.alipay.ams.component.framework.foundation.service.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ea.ServiceConfiguration;

import i9.SecurityInitParam;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import n8.SecurityFeatureSwitch;
import n8.SecurityLoader;

import o9.SdkMetaData;
import o9.SecurityParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import v9.RemoteConfigService;

@RunWith(RobolectricTestRunner.class)
public class SecurityServiceTest {
    private final SdkMetaData sdkMetaData = new SdkMetaData();
    private final ServiceConfiguration configuration = new ServiceConfiguration();
    /**
     * A fresh service per test, built on the shared config singleton.
     */
    private final SecurityService service = new SecurityService(RemoteConfigService.getInstance());

    /**
     * Stores a complete init config, runs service.init for the scene and returns a matching
     * request; passing an empty appName makes the library init fail.
     */
    private SecurityParam init(String scene, String appName) {
        sdkMetaData.security = new SecurityInitParam(appName, "app-1", "workspace-1", "checkout", "secret");
        service.init(RuntimeEnvironment.getApplication(), configuration, scene, sdkMetaData);
        return param(scene);
    }

    private static SecurityParam param(String scene) {
        SecurityParam param = new SecurityParam();
        param.actionScene = scene;
        return param;
    }

    /**
     * Waits up to 5 seconds for the init answer; null means none came.
     */
    private Boolean initSecurity(SecurityParam param) throws InterruptedException {
        BlockingQueue<Boolean> results = new LinkedBlockingQueue<>();
        service.initSecurity(param, results::add);
        return results.poll(5, TimeUnit.SECONDS);
    }

    /**
     * Checks a condition every 10 ms and fails the test after 5 seconds, for state that another
     * thread sets.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    @Test
    public void preInitGivesUpUntilTheLibraryIsLoadedThenInitsTheScene() throws Exception {
        SecurityParam param = init("preInit", "app");
        param.preInit = true;
        SecurityInitParam security = sdkMetaData.security;
        // without a config, a call that went on to init would answer false at once
        sdkMetaData.security = null;
        List<Boolean> results = new ArrayList<>();
        service.initSecurity(param, results::add);
        // Nothing is expected in the list: a pre-init call before the library is loaded neither
        // inits nor calls back.
        assertTrue(results.isEmpty());

        sdkMetaData.security = security;
        // preInitSecurity is expected to load the library and then init the stored pre-init scene,
        // so a token eventually appears.
        service.preInitSecurity();
        await(() -> !service.tryGetApdIdToken(param).isEmpty());
        // The load flag is process-wide, so later tests also see it set.
        assertTrue(SecurityLoader.isSecurityLoaded());
    }

    @Test
    public void initSecurityFetchesTheValuesAndIsSkippedAfterTrue() throws Exception {
        SecurityParam param = init("init", "app");
        service.initSecurityAndIgnoreResult(param);
        // securityInitialized is set from another thread, so the test polls it instead of reading
        // it once.
        await(() -> service.securityInitialized);
        assertFalse(service.tryGetApdIdToken(param).isEmpty());
        assertFalse(service.tryGetGaid(param).isEmpty());
        assertFalse(service.tryGetSecurityCode(param).isEmpty());

        List<Boolean> results = new ArrayList<>();
        service.initSecurity(param, results::add);
        // After a true init, another initSecurity call is expected to skip without calling back at
        // all.
        assertTrue(results.isEmpty());
    }

    @Test
    public void initSecurityTriesAgainAfterAFailedLibraryInit() throws Exception {
        SecurityParam param = init("retry", "");
        // The empty appName makes the library init answer false, which is expected not to block a
        // later try.
        assertFalse(initSecurity(param));
        sdkMetaData.security = new SecurityInitParam("app", "app-1", "workspace-1", "checkout", "secret");
        // Putting a good config into the same sdkMetaData lets the retry succeed.
        assertTrue(initSecurity(param));
    }

    @Test
    public void disabledFeatureSendsItsEventAndAnswersFalse() throws Exception {
        // A null configuration counts as enabled.
        assertFalse(SecurityFeatureSwitch.isSecurityDisabled(null));
        configuration.disableSecurityFeature = true;
        SecurityParam param = init("disabled", "app");
        assertFalse(initSecurity(param));
        // The event goes through EventLogger, so its trace line begins with the event name and is
        // read back under the EventLogger tag.
        assertTrue(ShadowLog.getLogsForTag("EventLogger").get(0).msg.startsWith("sdk_event_security_unneeded_scenarios"));
    }

    @Test
    public void updateSwitchesTheStoredScene() throws Exception {
        init("before", "app");
        // update with a scene replaces the stored scene.
        service.update(param("after"));
        SecurityParam noScene = param(null);
        service.update(noScene);
        // A request without a scene is expected to fall back to the stored scene, now "after".
        assertTrue(initSecurity(noScene));
        assertFalse(SecurityServiceInternal.getInstance("after").getApdidToken().isEmpty());
        // The old scene's instance is expected to stay uninitialized, with an empty token.
        assertTrue(SecurityServiceInternal.getInstance("before").getApdidToken().isEmpty());
    }

    @Test
    public void destroyForgetsTheScene() throws Exception {
        SecurityParam param = init("destroyed", "app");
        assertTrue(initSecurity(param));
        service.destroy("destroyed");
        // After destroy, the scene reads as an empty token, and the next init succeeds as it would
        // for a new scene.
        assertEquals("", service.tryGetApdIdToken(param));
        assertTrue(initSecurity(param));
        // tag() is expected to return the class's simple name.
        assertEquals("SecurityService", service.tag());
    }
}
