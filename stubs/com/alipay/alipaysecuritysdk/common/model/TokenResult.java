/*
 * Stand-in for the security library's token result, which is not served to this build.
 */
package com.alipay.alipaysecuritysdk.common.model;

public class TokenResult {
    public String apdidToken;
}
