/*
 * Empty request type that reportStaticData takes; it has no fields.
 */
package com.alipay.alipaysecuritysdk.mpaas.rpc.model;

public class ReportRequest {
}
