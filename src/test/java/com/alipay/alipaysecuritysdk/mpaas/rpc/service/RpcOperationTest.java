/*
 * Checks that calls through a dynamic proxy carry the operation names declared by RpcOperation on
 * each service method, in call order.
 */
package com.alipay.alipaysecuritysdk.mpaas.rpc.service;

import static org.junit.Assert.assertEquals;

import cb.RpcOperation;

import com.alipay.alipaysecuritysdk.mpaas.rpc.model.BehaviorPbRequestPB;
import com.alipay.alipaysecuritysdk.mpaas.rpc.model.ReportRequest;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RpcOperationTest {

    @Test
    public void callsCarryTheirOperationNames() {
        final List<String> operations = new ArrayList<>();
        // The handler stands in for the host's RPC framework: it records the method's annotation
        // value and returns null as the call's result.
        InvocationHandler host = (proxy, method, args) -> {
            operations.add(method.getAnnotation(RpcOperation.class).value());
            return null;
        };
        Class<?>[] services = {BehaviorReportPbService.class, DeviceDataReportServiceV2.class};
        Object proxy = Proxy.newProxyInstance(getClass().getClassLoader(), services, host);
        ((BehaviorReportPbService) proxy).upload(new BehaviorPbRequestPB());
        ((DataReportService) proxy).reportStaticData(new ReportRequest());
        // The expected order follows the two calls: upload first, then reportStaticData.
        assertEquals(Arrays.asList("alipay.security.edge.behavior.report.pb", "com.alipay.tscentercore.device.report"),
                operations);
    }
}
