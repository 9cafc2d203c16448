package com.alipay.alipaysecuritysdk.mpaas.rpc.service;

import cb.RpcOperation;

import com.alipay.alipaysecuritysdk.mpaas.rpc.model.ReportRequest;
import com.alipay.alipaysecuritysdk.mpaas.rpc.model.ReportResult;

/**
 * 客户端设备数据上报服务
 */
public interface DeviceDataReportServiceV2 extends DataReportService {

    /**
     * 设备数据上报服务
     *
     * @return ReportResult
     */
    @Override
    @RpcOperation("com.alipay.tscentercore.device.report")
    public ReportResult reportStaticData(ReportRequest request);
}
