package com.alipay.alipaysecuritysdk.mpaas.rpc.service;

import cb.RpcOperation;

import com.alipay.alipaysecuritysdk.mpaas.rpc.model.BehaviorPbRequestPB;
import com.alipay.alipaysecuritysdk.mpaas.rpc.model.BehaviorPbResultPB;

/**
 * Remote call interface; upload is bound to the operation named in its RpcOperation annotation.
 */
public interface BehaviorReportPbService {
     /**
      * 用户行为数据上报
      *
      * @param request request
      * @return response
      */
@RpcOperation("alipay.security.edge.behavior.report.pb")
     public BehaviorPbResultPB upload(BehaviorPbRequestPB request);
}
