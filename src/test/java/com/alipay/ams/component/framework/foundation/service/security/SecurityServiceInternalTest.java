/*
 * Tests the per-scene internal service: token and environment polling, the env JSON content,
 * library detection and init rejections. Each test takes an instance by its own scene name so that
 * one test's state does not leak into another. Polling answers land in a queue filled from
 * callbacks that may run on other threads.
 */
package com.alipay.ams.component.framework.foundation.service.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alipay.ams.component.framework.security.SecurityServicePollingCallback;

import ea.ServiceConfiguration;

import i9.SecurityInitParam;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityServiceInternalTest {
    /**
     * Expected env JSON before any value is known: both fields present as empty strings,
     * securityCode first.
     */
    private static final String NO_VALUES = "{\"securityCode\":\"\",\"gaid\":\"\"}";
    private final Context context = RuntimeEnvironment.getApplication();
    private final ServiceConfiguration configuration = new ServiceConfiguration();
    /**
     * A complete init config; the rejections test passes null in its place.
     */
    private final SecurityInitParam config = new SecurityInitParam("app", "app-1", "workspace-1", "checkout", "secret");
    /**
     * Thread-safe queue, since answers may arrive from pool threads; poll without a timeout only
     * checks what is already there.
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private final SecurityServicePollingCallback polling = new SecurityServicePollingCallback() {
        @Override
        public void respApdidToken(String apdidTokenJson) {
            answers.add(apdidTokenJson);
        }

        @Override
        public void respEnvInfoWithSecurityCode(String envInfoJson) {
            answers.add(envInfoJson);
        }
    };

    /**
     * Turns the callback-style init into a blocking call: waits up to 5 seconds and returns null
     * when no answer came.
     */
    private Boolean initWithCallback(SecurityServiceInternal internal, SecurityInitParam config) throws InterruptedException {
        BlockingQueue<Boolean> results = new LinkedBlockingQueue<>();
        internal.initWithCallback(false, context, config, configuration, results::add);
        return results.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void tokenPollingAnswersAtOnceBeforeInitAndOnceTheTokenHasReported() throws Exception {
        SecurityServiceInternal internal = SecurityServiceInternal.getInstance("tokenPolling");
        // Before init there is no token, and the poll is expected to answer at once with an empty
        // token, which is why the poll below needs no timeout.
        internal.getTokenByPolling(3000, 100, polling);
        assertEquals("{\"apdidToken\":\"\"}", answers.poll());

        // After a sync init, the same polling call is expected to answer at once with the stored
        // token.
        assertTrue(internal.initSync(false, context, config, configuration));
        internal.getTokenByPolling(3000, 100, polling);
        // Compares the JSON field with the getter, so the answer must carry this instance's own
        // token.
        assertEquals(internal.getApdidToken(), new JSONObject(answers.poll()).getString("apdidToken"));
        assertFalse(internal.getApdidToken().isEmpty());
    }

    @Test
    public void envPollingWaitsForTheValuesOrUntilTheAttemptsRunOut() throws Exception {
        SecurityServiceInternal internal = SecurityServiceInternal.getInstance("envPolling");
        // Before init the env poll is expected to keep waiting, so nothing is queued right after
        // the call.
        internal.getSecurityCodeByPolling(5000, 20, polling);
        assertNull(answers.poll());
        // Finishing the init is expected to let the waiting poll answer within 5 seconds with the
        // values now held.
        assertTrue(initWithCallback(internal, config));
        JSONObject envInfo = new JSONObject(answers.poll(5, TimeUnit.SECONDS));
        assertEquals(internal.getSecurityCode(), envInfo.getString("securityCode"));
        assertEquals(internal.getGaid(), envInfo.getString("gaid"));

        long start = System.currentTimeMillis();
        // A fresh scene that is never initialized: with a 200 ms limit and a 50 ms interval, the
        // poll is expected to give up and answer with empty values.
        SecurityServiceInternal.getInstance("envPollingRunsOut").getSecurityCodeByPolling(200, 50, polling);
        assertEquals(NO_VALUES, answers.poll(5, TimeUnit.SECONDS));
        // Expects at least 150 ms, three 50 ms intervals, to have passed, so the poll must have
        // waited through its attempts rather than giving up at once.
        assertTrue(System.currentTimeMillis() - start >= 150);
    }

    @Test
    public void envInfoJsonHoldsTheSecurityCodeAndGaid() throws Exception {
        SecurityServiceInternal internal = SecurityServiceInternal.getInstance("envInfo");
        // Before init both values are expected to be empty strings.
        assertEquals(NO_VALUES, internal.getEnvInfoJsonStringWithSecCodeAndGaid());
        assertTrue(internal.initSync(false, context, config, configuration));
        JSONObject envInfo = new JSONObject(internal.getEnvInfoJsonStringWithSecCodeAndGaid());
        // Only the security code is required to be non-empty; gaid is checked only for equality
        // with its getter.
        assertFalse(envInfo.getString("securityCode").isEmpty());
        assertEquals(internal.getSecurityCode(), envInfo.getString("securityCode"));
        assertEquals(internal.getGaid(), envInfo.getString("gaid"));
    }

    @Test
    public void securityLibraryIsDetected() {
        // Passes a real configuration, whereas SecurityLoader passes null.
        assertTrue(SecurityServiceInternal.checkSecuritySDKIntegration(configuration));
    }

    @Test
    public void initRejectsANullConfigAndASecondInitOfTheScene() throws Exception {
        SecurityServiceInternal internal = SecurityServiceInternal.getInstance("rejections");
        // A null config is expected to be rejected both synchronously and through the callback.
        assertFalse(internal.initSync(false, context, null, configuration));
        assertFalse(initWithCallback(internal, null));

        assertTrue(internal.initSync(false, context, config, configuration));
        // A second init of the same scene is expected to answer false, both sync and by callback.
        assertFalse(internal.initSync(false, context, config, configuration));
        assertFalse(initWithCallback(internal, config));
    }
}
