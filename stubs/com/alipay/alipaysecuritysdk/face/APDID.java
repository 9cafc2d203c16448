/*
 * Stand-in for the security library's device-token entry, which is not served to this build. The
 * token is derived from the library's init input, the app name and the extra values; before init
 * the listener gets false.
 */
package com.alipay.alipaysecuritysdk.face;

import com.alipay.alipaysecuritysdk.common.model.InitResultListener;
import com.alipay.alipaysecuritysdk.common.model.TokenResult;

import java.util.Map;
import java.util.TreeMap;

public class APDID {

    public static void initToken(String appName, Map<String, String> extMap, InitResultListener listener) {
        TokenResult result = new TokenResult();
        try {
            result.apdidToken = APSecuritySdk.getInstance().derive("apdidToken|" + appName + "|" + new TreeMap<>(extMap));
        } catch (IllegalStateException e) {
            listener.onResult(false, null, e.getMessage());
            return;
        }
        listener.onResult(true, result, "success");
    }
}
