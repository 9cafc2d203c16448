package com.alipay.ams.component.framework.foundation.service.security;

import android.content.Context;
import android.text.TextUtils;

import ea.ServiceConfiguration;

import java.lang.ref.WeakReference;

import m8.EventLogger;

import n8.SecurityFeatureSwitch;
import n8.SecurityLoader;

import o9.SdkMetaData;
import o9.SecurityParam;

import p9.RiskLogger;

import s7.ResultCallback;

import v9.RemoteConfigService;

public class SecurityService {

    public static String TAG = "SecurityService";

    private String securityScene;


    private SdkMetaData sdkMetaData;

    public ServiceConfiguration configuration;

    public WeakReference<Context> contextWeakReference;

    /**
     * Written by the wrapping callback in initSecurity and reset by destroy. Without a callback,
     * the outcome is never recorded and this stays false.
     */
    boolean securityInitialized = false;

    private RemoteConfigService remoteConfigService;

    public SecurityService(RemoteConfigService remoteConfigService) {
        this.remoteConfigService = remoteConfigService;
    }

    public void init(Context context, ServiceConfiguration configuration, String securityScene, SdkMetaData sdkMetaData) {
        this.configuration = configuration;
        this.contextWeakReference = new WeakReference<Context>(context);
        this.securityScene = securityScene;
        this.sdkMetaData = sdkMetaData;
    }

    private String getSecurityScene(SecurityParam param) {
        //@formatter:off
        /*#[[*/
        if (TextUtils.isEmpty(param.actionScene)) {
            return securityScene;
        } else {
            return param.actionScene;
        }
        /*]]#*/
        //@formatter:on
    }

    public void preInitSecurity() {
        try {
            //@formatter:off
            /*#[[*/
            SecurityLoader.securityInit(contextWeakReference.get(), new SecurityLoader.Listener() {
                @Override
                public void onLoad() {
                    SecurityServiceInternal.getInstance(securityScene)
                            .initSync(true, contextWeakReference.get(), sdkMetaData.security, configuration);
                }
            });
            /*]]#*/
            //@formatter:on
        } catch (Exception e) {
            RiskLogger.error("init security SDK#exception", e);
        }
    }

    public void initSecurityAndIgnoreResult(SecurityParam param) {
        initSecurity(param, new ResultCallback<Boolean>() {
            @Override
            public void callback(Boolean var) {

            }
        });
    }

    public void initSecurity(SecurityParam param, ResultCallback<Boolean> initResultCallback) {
        //@formatter:off
        /*#[[*/
        if (SecurityFeatureSwitch.isSecurityDisabled(configuration)) {
            EventLogger.event("sdk_event_security_unneeded_scenarios").send();
        }

        // A normal call switches the stored scene through update whenever it differs. A pre-init
        // call gives up unless the library is already loaded, and fills the scene only if none is
        // set yet.
        if(!param.preInit){
            if(this.securityScene == null || !this.securityScene.equals(param.actionScene)){
                update(param);
            }
        }else{
            if(!SecurityLoader.isSecurityLoaded()){
                return;
            }
            if (this.securityScene == null) {
                this.securityScene = param.actionScene;
            }
        }

        // After a callback reports true, later calls skip init entirely. A false result leaves
        // room for another attempt.
        if (!securityInitialized) {
            if (initResultCallback != null) {
                final ResultCallback<Boolean> resultCallback = initResultCallback;
                // remember the init result before handing it on
                initResultCallback = new ResultCallback<Boolean>() {
                    @Override
                    public void callback(Boolean var) {
                        securityInitialized = var;
                        resultCallback.callback(var);
                    }
                };
            }
            update(param);
            // Instances are kept per scene, so the scene chosen here decides whose token, gaid and
            // security code get initialized.
            SecurityServiceInternal.getInstance(getSecurityScene(param))
                    .initWithCallback(param.preInit,contextWeakReference.get(),
                            sdkMetaData.security,this.configuration,initResultCallback);
        }
        /*]]#*/
        //@formatter:on
    }

    public void update(SecurityParam param) {
        if (!TextUtils.isEmpty(param.actionScene)) {
            this.securityScene = param.actionScene;
        }
    }

    public String tryGetApdIdToken(SecurityParam param) {
        return SecurityServiceInternal.getInstance(getSecurityScene(param)).getApdidToken();
    }

    public String tryGetGaid(SecurityParam param) {
        return SecurityServiceInternal.getInstance(getSecurityScene(param)).getGaid();
    }

    public String tryGetSecurityCode(SecurityParam param) {
        return SecurityServiceInternal.getInstance(getSecurityScene(param)).getSecurityCode();
    }

    public void destroy(String scene) {
        SecurityServiceInternal.destroy(scene);
        securityInitialized = false;
    }


    public String tag() {
        return TAG;
    }



}
