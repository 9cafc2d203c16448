/*
 * Stand-in for the security library's token listener, which is not served to this build.
 */
package com.alipay.alipaysecuritysdk.common.model;

public interface InitResultListener {
    void onResult(Boolean success, TokenResult tokenResult, String message);
}
