/*
 * Walks through the library as an app would use it: scene init with a callback, reading the three
 * values, both polling calls, a preload config lookup and RPC calls through a proxy. Every
 * asynchronous answer goes into one queue read with a 5 second limit, so each print shows either
 * the answer or null after a timeout.
 */
package example;

import android.content.Context;

import cb.RpcOperation;

import com.alipay.alipaysecuritysdk.mpaas.rpc.model.BehaviorPbRequestPB;
import com.alipay.alipaysecuritysdk.mpaas.rpc.model.ReportRequest;
import com.alipay.alipaysecuritysdk.mpaas.rpc.service.BehaviorReportPbService;
import com.alipay.alipaysecuritysdk.mpaas.rpc.service.DeviceDataReportServiceV2;
import com.alipay.ams.component.framework.foundation.service.security.ConfigGroup;
import com.alipay.ams.component.framework.foundation.service.security.SecurityPreloadConfig;
import com.alipay.ams.component.framework.foundation.service.security.SecurityService;
import com.alipay.ams.component.framework.foundation.service.security.SecurityServiceInternal;
import com.alipay.ams.component.framework.security.SecurityServicePollingCallback;

import ea.ServiceConfiguration;

import i9.SecurityInitParam;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import o9.SdkMetaData;
import o9.SecurityParam;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import v9.RemoteConfigService;

/**
 * The library as an app uses it: run with `mvn -q test -Dtest=SecurityExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityExample {

    @Test
    public void run() throws Exception {
        // Robolectric supplies the application Context.
        Context context = RuntimeEnvironment.getApplication();
        SdkMetaData sdkMetaData = new SdkMetaData();
        // The five init values; the bizCode here has the same text as the scene used below.
        sdkMetaData.security = new SecurityInitParam("exampleApp", "app-001", "workspace-001", "checkout", "example-secret");
        SecurityService service = new SecurityService(RemoteConfigService.getInstance());
        // init stores the config and scene that initSecurity later reads, so it must run first.
        service.init(context, new ServiceConfiguration(), "checkout", sdkMetaData);

        SecurityParam param = new SecurityParam();
        param.actionScene = "checkout";
        // One queue takes both the Boolean init answer and the JSON polling answers, hence Object.
        final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        // The answer comes through the callback, possibly on another thread, so the value is taken
        // from the queue.
        service.initSecurity(param, answers::add);
        System.out.println("init result: " + answers.poll(5, TimeUnit.SECONDS));
        // These reads run only after the init answer has arrived or 5 seconds have passed.
        System.out.println("apdid token: " + service.tryGetApdIdToken(param));
        System.out.println("gaid: " + service.tryGetGaid(param));
        System.out.println("security code: " + service.tryGetSecurityCode(param));

        SecurityServicePollingCallback polling = new SecurityServicePollingCallback() {
            @Override
            public void respApdidToken(String apdidTokenJson) {
                answers.add(apdidTokenJson);
            }

            @Override
            public void respEnvInfoWithSecurityCode(String envInfoJson) {
                answers.add(envInfoJson);
            }
        };
        // getInstance with the same scene reaches the instance the service just initialized, so
        // the token poll is expected to answer at once.
        SecurityServiceInternal.getInstance("checkout").getTokenByPolling(3000, 100, polling);
        System.out.println("token by polling: " + answers.poll(5, TimeUnit.SECONDS));
        // With values already held, the env poll is expected to answer without running out its
        // 3000 ms.
        SecurityServiceInternal.getInstance("checkout").getSecurityCodeByPolling(3000, 100, polling);
        System.out.println("env info by polling: " + answers.poll(5, TimeUnit.SECONDS));

        // A wallet entry first, then a checkout entry limited by its pattern to versions that
        // start with "2.".
        JSONArray preload = new JSONArray()
                .put(new JSONObject().put("product", "wallet").put("platform", "Android"))
                .put(new JSONObject().put("product", "checkout").put("platform", "Android").put("v", "2\\..*"));
        // This replaces the whole singleton config, not just the preload group.
        RemoteConfigService.getInstance().updateConfig(new JSONObject().put(ConfigGroup.SECURITY_INFOSEC_PRELOAD.key, preload));
        SecurityPreloadConfig.ProductConfig checkout = SecurityPreloadConfig.getCheckoutAppPreloadConfig(
                RemoteConfigService.getInstance(), "checkout", "android");
        // 2.4.0 matches the pattern as a whole string, so the entry is expected to report enabled.
        System.out.println("preload entry: " + checkout + ", enabled for 2.4.0: " + checkout.isEnable("2.4.0"));

        // the host app's RPC framework: a proxy that carries each call under its operation name
        InvocationHandler host = (proxy, method, args) -> {
            // Prints the operation name from the method's RpcOperation annotation, which is only
            // readable because the annotation is retained at runtime.
            System.out.println("rpc operation: " + method.getAnnotation(RpcOperation.class).value());
            return null;
        };
        // Each proxy implements a single interface, so each call goes through its own proxy with
        // the same handler.
        ClassLoader loader = SecurityExample.class.getClassLoader();
        ((BehaviorReportPbService) Proxy.newProxyInstance(loader, new Class<?>[]{BehaviorReportPbService.class}, host))
                .upload(new BehaviorPbRequestPB());
        ((DeviceDataReportServiceV2) Proxy.newProxyInstance(loader, new Class<?>[]{DeviceDataReportServiceV2.class}, host))
                .reportStaticData(new ReportRequest());
    }
}
