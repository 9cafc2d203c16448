/*
 * Service interface with one call, reportStaticData; the tests reach it through a dynamic proxy
 * that supplies the body.
 */
package com.alipay.alipaysecuritysdk.mpaas.rpc.service;

import com.alipay.alipaysecuritysdk.mpaas.rpc.model.ReportRequest;
import com.alipay.alipaysecuritysdk.mpaas.rpc.model.ReportResult;

/**
 * 设备数据上报服务
 */
public interface DataReportService {
    public ReportResult reportStaticData(ReportRequest request);
}
