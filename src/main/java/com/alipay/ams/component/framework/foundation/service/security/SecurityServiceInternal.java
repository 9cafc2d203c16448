package com.alipay.ams.component.framework.foundation.service.security;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.alipaysecuritysdk.common.config.Configuration;
import com.alipay.alipaysecuritysdk.common.model.InitResultListener;
import com.alipay.alipaysecuritysdk.common.model.TokenResult;
import com.alipay.alipaysecuritysdk.face.APDID;
import com.alipay.alipaysecuritysdk.face.APSecuritySdk;
import com.alipay.ams.component.framework.security.SecurityServicePollingCallback;
import com.alipay.ams.component.framework.security.SecurityUtil;

import ea.ServiceConfiguration;

import i9.SecurityInitParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jb.TraceLogger;

import ka.ErrorReporter;

import m8.EventLogger;

import n8.SecurityFeatureSwitch;

import org.json.JSONException;
import org.json.JSONObject;

import p9.RiskLogger;

import s7.ResultCallback;

import ta.TaskMerger;

import u8.ThreadUtil;

/**
 * Holds one instance per scene with the apdid token, gaid and security code fetched through the
 * security library. initStatus moves UNDO, then DOING, then DONE. A failed library init puts it
 * back to UNDO so a later call can try again. Any init that finds it other than UNDO is rejected.
 */
public class SecurityServiceInternal {
    public static final String TAG = "SecurityService";
    private static final String INIT_STATUS_UNDO = "UNDO";
    private static final String INIT_STATUS_DOING = "DOING";
    private static final String INIT_STATUS_DONE = "DONE";
    private final String scene;
    private String initStatus = INIT_STATUS_UNDO;
    private SecurityInitParam initParam;
    /**
     * Starts empty rather than null. The polling checks test for emptiness.
     */
    private String apdidToken = "";
    private String gaid;
    private String securityCode;
    /**
     * Each flag is set once its fetch has reported, whether it succeeded or failed. Polling uses
     * the flags to decide whether waiting can still help.
     */
    private boolean getSecurityFinish = false;
    private boolean getAdidFinish = false;
    private boolean getApdidTokenFinish = false;

    private SecurityServiceInternal(String scene) {
        this.scene = scene;
    }

    private static final ConcurrentHashMap<String, SecurityServiceInternal> instances = new ConcurrentHashMap<>();

    /**
     * Detects the security library by loading its entry class. A missing class yields false and,
     * when a configuration is given, is reported through ErrorReporter.
     */
    public static boolean checkSecuritySDKIntegration(ServiceConfiguration configuration) {
        try {

            //@formatter:off
            /*#[[*/
            Class.forName("com.alipay.alipaysecuritysdk.face.APSecuritySdk");
            /*]]#*/
            //@formatter:on
            return true;
        } catch (ClassNotFoundException e) {
            RiskLogger.error("DeviceMsgInit.checkSecuritySDKIntegration", e);
            if (configuration != null) {
                ErrorReporter.report(configuration,
                        "SDK_INTEGRATION_ERROR",
                        "miss security sdk dependent packages", null);
            }
            return false;
        }

    }

    /**
     * The lock guards only creation, so two threads asking for a new scene share one instance, and
     * later lookups take no lock. scene must not be null, because ConcurrentHashMap rejects null
     * keys.
     */
    public static SecurityServiceInternal getInstance(String scene) {
        if (instances.get(scene) == null) {
            synchronized (SecurityServiceInternal.class) {
                if (instances.get(scene) == null) {
                    instances.put(scene, new SecurityServiceInternal(scene));
                }
            }
        }
        return instances.get(scene);
    }

    public static void destroy(String scene) {
        instances.remove(scene);
    }

    private void initApdidTokenFromSDK(final SecurityInitParam config, final ResultCallback<Boolean> resultCallback) {
        //@formatter:off
        /*#[[*/
        if (config == null) {
            EventLogger.event("a3753.b101271.c388193.d513044").put("scene", scene).
                    put("errorMessage", "config is null ").send();
        }
        /*]]#*/
        //@formatter:on
        Map<String, String> localExtMap = new HashMap<>();
        // The token is requested with empty tid and userId.
        localExtMap.put("tid", "");
        localExtMap.put("userId", "");
        //@formatter:off
        /*#[[*/
        TraceLogger.info(TAG, "#" + scene + "#security initSecuritySDKToken() appName: " + config.appName());
        // start is taken before the asynchronous call, so timeCost covers the whole round trip.
        // For example, a start of 1000 and a result at 1350 logs 350.
        final long start = System.currentTimeMillis();
        try {
            APDID.initToken(config.appName(), localExtMap, new InitResultListener() {
                @Override
                public void onResult(Boolean aBoolean, TokenResult tokenResult, String s) {
                    if (aBoolean && tokenResult != null) {
                        apdidToken = tokenResult.apdidToken;
                        RiskLogger.info(TAG, "init apdidToken success#" + scene + "#hasValue" + !TextUtils.isEmpty(tokenResult.apdidToken) + "#msg: " + s);
                        long end = System.currentTimeMillis();
                        EventLogger.event("a3753.b101271.c388193.d512439").put("timeCost",end - start).send();
                    } else {
                        RiskLogger.info(TAG, "init apdidToken failed#" + scene + "#msg: " + s);
                        long end = System.currentTimeMillis();
                        EventLogger.event("a3753.b101271.c388189.d513035").put("errorMessage", s).put("timeCost",end - start).send();
                    }
                    // Set on both outcomes so getTokenByPolling stops waiting once the library has
                    // answered.
                    getApdidTokenFinish = true;
                    resultCallback.callback(apdidToken != null);
                }
            });
        } catch (Exception e) {
            EventLogger.event("a3753.b101271.c388193.d513044").put("errorMessage", "Exception").put("scene", scene).send();
            RiskLogger.error(TAG + "#initApdidToken failed", e);
            resultCallback.callback(false);
        }
        /*]]#*/
        //@formatter:on
    }

    /**
     * Both branches set getAdidFinish, but only success stores the value. After a failure, gaid
     * keeps its earlier value, which is null at first.
     */
    private void initGaid(Context context, ResultCallback<Boolean> resultCallback) {
        final long start = System.currentTimeMillis();

        SecurityUtil.getAdidCode(context, new SecurityUtil.ParamCallback() {
            @Override
            public void onSuccess(String result) {
                gaid = result;
                getAdidFinish = true;
                //@formatter:off
                /*#[[*/
                long end = System.currentTimeMillis();
                EventLogger.event("a3753.b101271.c388193.d512434").put("timeCost",end - start).send();
                RiskLogger.info(TAG, "init GAID success#" + scene + "#hasValue:" + !TextUtils.isEmpty(gaid));
                resultCallback.callback(true);
                /*]]#*/
                //@formatter:on
            }

            @Override
            public void onFailed(String result) {
                getAdidFinish = true;
                //@formatter:off
                /*#[[*/
                long end = System.currentTimeMillis();
                EventLogger.event("a3753.b101271.c388193.d513038").tag("sdk_error_getGaidFailed").
                        put("timeCost",end - start).put("errorMessage", result).send();
                RiskLogger.warn(TAG + "#initGaid", result);
                resultCallback.callback(false);
                /*]]#*/
                //@formatter:on
            }
        });
    }

    /**
     * As with gaid, the finish flag is set on both outcomes, while securityCode changes only on
     * success.
     */
    private void initSecurityCodeFromSDK(final ResultCallback<Boolean> resultCallback) {
        SecurityUtil.getSecurityCode(new SecurityUtil.ParamCallback() {
            @Override
            public void onSuccess(String result) {
                //@formatter:off
                /*#[[*/
                securityCode = result;
                getSecurityFinish = true;
                RiskLogger.info(TAG, "init securityCode success#" + scene +
                        "#hasValue:" + !TextUtils.isEmpty(securityCode));
                resultCallback.callback(true);
                /*]]#*/
                //@formatter:on
            }

            @Override
            public void onFailed(String result) {
                //@formatter:off
                /*#[[*/
                getSecurityFinish = true;
                RiskLogger.warn(TAG + "#initSecurityCode", result);
                resultCallback.callback(false);
                /*]]#*/
                //@formatter:on
            }
        });
    }

    /**
     * Runs the synchronous library init inside ThreadUtil.runAsync and passes its boolean result
     * to resultCallback.
     */
    private void initSecuritySDK(final boolean preInit, final Context context,
                                 final SecurityInitParam config, final ResultCallback<Boolean> resultCallback) {
        ThreadUtil.runAsync(new Runnable() {
            @Override
            public void run() {
                resultCallback.callback(initSecuritySDK(preInit, context, config));
            }
        });
    }

    private boolean isInitDone() {
        return TextUtils.equals(INIT_STATUS_DONE, initStatus);
    }

    private void respTokenValue(SecurityServicePollingCallback callback) {
        //@formatter:off
        /*#[[*/
        callback.respApdidToken(SecurityUtil.getApdidTokenJson(this.apdidToken));
        /*]]#*/
        //@formatter:on
    }

    private void respEnvData(SecurityServicePollingCallback callback) {
        //@formatter:off
        /*#[[*/
        callback.respEnvInfoWithSecurityCode(getEnvInfoJsonStringWithSecCodeAndGaid());
        /*]]#*/
        //@formatter:on
    }

    /**
     * Empty values are written back to the fields as "", so the JSON always has both keys, for
     * example {"securityCode":"","gaid":""} before any fetch succeeds. On a JSON error it answers
     * "{}".
     */
    public String getEnvInfoJsonStringWithSecCodeAndGaid() {
        try {

            //@formatter:off
            /*#[[*/
            if (TextUtils.isEmpty(securityCode)) {
                securityCode = "";
            }
            if (TextUtils.isEmpty(gaid)) {
                gaid = "";
            }

            JSONObject envInfo = new JSONObject();
            envInfo.put("securityCode", securityCode);
            envInfo.put("gaid", gaid);
            return envInfo.toString();
            /*]]#*/
            //@formatter:on
        } catch (JSONException e) {
            RiskLogger.error("DeviceMsgInit.getEnvData", e);
            return new JSONObject().toString();
        }

    }

    /**
     * Answers at once when the security code fetch has reported and either init is not DONE or the
     * gaid fetch has also reported. Otherwise it polls until both values are non-empty or the
     * attempts run out, then answers with whatever is held.
     */
    public void getSecurityCodeByPolling(int totalTime, int interval, SecurityServicePollingCallback callback) {

        //@formatter:off
        /*#[[*/
        RiskLogger.info(TAG, String.format("#%s#getTokenByPolling: time=%s , interval=%s", scene, totalTime, interval));

        // keeps polling while the security code is still pending, even before the SDK init is done
        if ((!isInitDone() || getAdidFinish) && getSecurityFinish) {
            respEnvData(callback);
            return;
        }

        // A zero interval becomes 1 ms. This avoids dividing by zero below and the exception
        // Timer.schedule throws for a non-positive period.
        if(interval==0){
            interval = 1;
        }
        // Each call starts its own Timer, cancelled right after answering. The callback therefore
        // runs exactly once, on the timer's thread rather than the caller's.
        Timer timer = new Timer();
        int finalInterval = interval;
        timer.schedule(new TimerTask() {
            // The attempt count is ceil(totalTime / interval): 3000 and 500 give 6, and 3100 and
            // 500 give 7. The first run is immediate, so the last answer comes at about (attempts
            // - 1) × interval, here 2500 ms. A totalTime of 0 answers on the first run.
            int pollingTimes = (int)Math.ceil((double)totalTime/finalInterval);
            @Override
            public void run() {
                if (TextUtils.isEmpty(securityCode) || TextUtils.isEmpty(gaid)) {
                    --pollingTimes;
                    if (pollingTimes <= 0) {
                        respEnvData(callback);
                        timer.cancel();
                    }
                    TraceLogger.debug(TAG, "getEnvInfo times: "  + pollingTimes);
                }else{
                    respEnvData(callback);
                    timer.cancel();
                }
            }

        }, 0, interval);

        /*]]#*/
        //@formatter:on
    }

    public void getTokenByPolling(int totalTime, int interval, SecurityServicePollingCallback callback) {

        //@formatter:off
        /*#[[*/
        if (!isInitDone() || getApdidTokenFinish) {
            respTokenValue(callback);
            return;
        }

        if(interval==0){
            interval = 1;
        }
        Timer timer = new Timer();
        int finalInterval = interval;
        timer.schedule(new TimerTask() {
            // The attempts and timing follow the same rule as in getSecurityCodeByPolling.
            int pollingTimes = (int)Math.ceil((double)totalTime/finalInterval);
            @Override
            public void run() {
                if (TextUtils.isEmpty(apdidToken)) {
                    --pollingTimes;
                    if (pollingTimes <= 0) {
                        respTokenValue(callback);
                        timer.cancel();
                    }
                    RiskLogger.info(TAG, "getTokenByPolling#empty times poll: " + pollingTimes);
                }else{
                    RiskLogger.info(TAG, "getTokenByPolling#token times: " + pollingTimes);
                    respTokenValue(callback);
                    timer.cancel();
                }
            }

        }, 0, interval);

        /*]]#*/
        //@formatter:on
    }

    //@formatter:off
    /*#[[*/

    /**
     * @param preInit 是否启动前初始化
     * @param config  初始化参数
     */
    public boolean initSync(boolean preInit, Context context, SecurityInitParam config, ServiceConfiguration configuration) {
        // Blocking init: it runs the library init on this thread, then starts three fetches and
        // waits up to 1800 ms for them. Returns true only if the library init succeeded, all three
        // reported in time, and none reported false.
        try {
            RiskLogger.info(TAG, "start init#" + scene + "#status:" + initStatus + "#pre:" + preInit);

            if (config == null) {
                return false;
            }

            if (SecurityFeatureSwitch.isSecurityDisabled(configuration)) {
                RiskLogger.info(TAG, "SecurityService disableSecurityFeature");
                return false;
            }
            if (!checkSecuritySDKIntegration(configuration)) {
                RiskLogger.warn(TAG + "#initSecurity", scene + "#not import SDK");
                return false;
            }
            // Only an instance still in UNDO goes on. A repeated call for the same scene returns
            // false without touching state.
            if (!TextUtils.equals(INIT_STATUS_UNDO, initStatus)) {
                TraceLogger.debug(TAG, "SecurityService has start init");
                return false;
            }
            initStatus = INIT_STATUS_DOING;
            this.initParam = config;

            // An array so the anonymous callback can update it. Results are ANDed, so one false
            // makes the whole result false.
            final boolean[] isSecurityComponentsSuccess = {true};
            // The count of 3 matches the three fetches below. Each must call componentCallback
            // once, or await runs the full 1800 ms.
            final CountDownLatch countDownLatch = new CountDownLatch(3);
            final ResultCallback<Boolean> componentCallback = new ResultCallback<Boolean>() {
                @Override
                public void callback(Boolean var) {
                    countDownLatch.countDown();
                    isSecurityComponentsSuccess[0] = isSecurityComponentsSuccess[0] && var;
                }
            };
            // The fetches start even when the library init failed. That failure only changes the
            // returned value.
            boolean isSecuritySDKSuccess = initSecuritySDK(preInit, context, config);
            initGaid(context, componentCallback);
            initSecurityCodeFromSDK(componentCallback);
            initApdidTokenFromSDK(config, componentCallback);

            // On timeout await returns false, so a slow fetch fails the result even though its
            // value may still arrive and be stored later.
            return countDownLatch.await(1800L, TimeUnit.MILLISECONDS) && isSecuritySDKSuccess && isSecurityComponentsSuccess[0];
        } catch (Exception e) {
            RiskLogger.error(TAG, e);
            return false;
        }
    }


    /**
     * Non-blocking counterpart of initSync. Each rejection path calls initResultCallback with
     * false and returns. Otherwise the outcome comes from the TaskMerger callbacks.
     */
    public void initWithCallback(boolean preInit, Context context, SecurityInitParam config, ServiceConfiguration configuration, ResultCallback<Boolean> initResultCallback) {

        try {
            RiskLogger.info(TAG, "start init#" + scene + "#status:" + initStatus + "#pre:" + preInit);

            if (config == null) {
                initResultCallback.callback(false);
                return;
            }

            if (SecurityFeatureSwitch.isSecurityDisabled(configuration)) {
                RiskLogger.info(TAG, "SecurityService disableSecurityFeature");
                initResultCallback.callback(false);
                return;
            }
            if (!checkSecuritySDKIntegration(configuration)) {
                RiskLogger.warn(TAG + "#initSecurity", scene + "#not import SDK");
                initResultCallback.callback(false);
                return;
            }
            if (!TextUtils.equals(INIT_STATUS_UNDO, initStatus)) {
                TraceLogger.debug(TAG, "SecurityService has start init");
                initResultCallback.callback(false);
                return;
            }
            initStatus = INIT_STATUS_DOING;
            this.initParam = config;

            // One task name per fetch, the same names completed below.
            List<String> taskList = new ArrayList<>();
            taskList.add("initGaid");
            taskList.add("initSecurityCodeFromSDK");
            taskList.add("initApdidTokenFromSDK");
            final TaskMerger securityTaskMerger = new TaskMerger(taskList, new TaskMerger.Callback() {
                @Override
                public void onAllComplete(HashMap<String, Object> context) {
                    initResultCallback.callback(true);
                }

                @Override
                public void onTasksHasError(Throwable throwable) {
                    initResultCallback.callback(false);
                }


            });

            final Context finalContext = context;
            final SecurityInitParam finalConfig = config;
            // The three fetches start only after the library init succeeds. A failed init is
            // passed to the merger as a failure instead.
            initSecuritySDK(preInit, context, config, new ResultCallback<Boolean>() {
                @Override
                public void callback(Boolean isSuccess) {
                    try {
                        if (!isSuccess) {
                            securityTaskMerger.fail("initWithCallback", new Exception("Init Security SDK failed"));
                        } else {

                            initGaid(finalContext, new ResultCallback<Boolean>() {
                                @Override
                                public void callback(Boolean isSuccess) {
                                    securityTaskMerger.complete("initGaid", isSuccess);
                                }
                            });
                            initSecurityCodeFromSDK(new ResultCallback<Boolean>() {
                                @Override
                                public void callback(Boolean isSuccess) {
                                    securityTaskMerger.complete("initSecurityCodeFromSDK", true);
                                }
                            });
                            initApdidTokenFromSDK(finalConfig, new ResultCallback<Boolean>() {
                                @Override
                                public void callback(Boolean isSuccess) {
                                    securityTaskMerger.complete("initApdidTokenFromSDK", true);
                                }
                            });
                        }
                    } catch (Exception e) {
                        RiskLogger.error(TAG, e);
                        initResultCallback.callback(false);
                    }
                }
            });
        } catch (Exception e) {
            RiskLogger.error(TAG, e);
            initResultCallback.callback(false);
        }
    }

    /*]]#*/
    //@formatter:on

    private boolean initSecuritySDK(boolean preInit, Context context, SecurityInitParam config) {
        //@formatter:off
        /*#[[*/
        EventLogger.event(preInit ? "a3753.b101271.c388193.d512427" : "a3753.b101271.c388193.d512435").send();

        // Back to UNDO so a later call can retry.
        if (config == null) {
            this.initStatus = INIT_STATUS_UNDO;
            EventLogger.event("a3753.b101271.c388193.d513045")
                    .level(TraceLogger.Level.ERROR).put("errorMessage", "securityConfig is null ").send();
            return false;
        }
        TraceLogger.debug(TAG, "security initSecurity param : " + config);

        Map<String, String> configMap = new HashMap<>();
        configMap.put("workspaceid", config.workspaceId());
        configMap.put("appid", config.appId());

        try {
            Configuration configuration = Configuration.createConfiguration(config.bizCode(), 0, configMap, false, "1");

            APSecuritySdk.getInstance().configuration(configuration).init(context, config.appName(), config.secret());
            // DONE is set only here, once the library init returns without throwing. The polling
            // methods depend on it.
            this.initStatus = INIT_STATUS_DONE;

            EventLogger.event(preInit ?
                    "a3753.b101271.c388193.d512426" : "a3753.b101271.c388193.d512377").send();

            RiskLogger.info(TAG, "init securitySDK success#" + scene);
            return true;

        } catch (Exception e) {
            // Reset so a later init can retry.
            this.initStatus = INIT_STATUS_UNDO;
            String securityParam = config.toString();
            EventLogger.event("a3753.b101271.c388193.d513045").put("errorMessage", securityParam).send();
            RiskLogger.error(TAG + "#initSecuritySDK", e);
            return false;
        }

        /*]]#*/
        //@formatter:on
    }

    public String getApdidToken() {
        return apdidToken;
    }

    public String getGaid() {
        return gaid;
    }

    public String getSecurityCode() {
        return securityCode;
    }
}
