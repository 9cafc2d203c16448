/*
 * Fetches single values (the advertising id, the security code) on the shared thread pool and
 * hands each to a ParamCallback, and builds the token JSON. Both fetchers share fetchAsync, which
 * runs the Callable on a pool thread and routes a thrown exception to onFailed, otherwise the
 * value to onSuccess. Callbacks therefore run on a pool thread, not on the caller's thread, and
 * the fetch methods return before any value exists.
 */
package com.alipay.ams.component.framework.security;

import android.content.Context;

import com.alipay.alipaysecuritysdk.face.APSecuritySdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import u8.ThreadUtil;

public class SecurityUtil {

    /**
     * Exactly one of the two methods is called per fetch, from the pool thread.
     */
    public interface ParamCallback {
        void onSuccess(String result);

        void onFailed(String result);
    }

    /**
     * Fetches the advertising id off the caller's thread.
     */
    public static void getAdidCode(final Context context, ParamCallback callback) {
        fetchAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            }
        }, callback);
    }

    /**
     * Asks the security library for its security code off the caller's thread.
     */
    public static void getSecurityCode(ParamCallback callback) {
        fetchAsync(new Callable<String>() {
            @Override
            public String call() {
                return APSecuritySdk.getInstance().getSecurityCode();
            }
        }, callback);
    }

    /**
     * Wraps the token as {"apdidToken": token}; with org.json a null token leaves the key out,
     * giving {}, and the catch also falls back to {}.
     */
    public static String getApdidTokenJson(String token) {
        try {
            return new JSONObject().put("apdidToken", token).toString();
        } catch (JSONException e) {
            return new JSONObject().toString();
        }
    }

    private static void fetchAsync(final Callable<String> fetch, final ParamCallback callback) {
        ThreadUtil.runAsync(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = fetch.call();
                } catch (Exception e) {
                    // onFailed gets the exception's toString text; the return keeps onSuccess from
                    // also running.
                    callback.onFailed(String.valueOf(e));
                    return;
                }
                // Called outside the try, so an exception thrown by onSuccess itself is not turned
                // into an onFailed call.
                callback.onSuccess(result);
            }
        });
    }
}
