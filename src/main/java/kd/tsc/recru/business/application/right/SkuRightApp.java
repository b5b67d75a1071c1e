package kd.tsc.recru.business.application.right;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.recru.business.domain.rights.BizReqMappingDomainService;
import kd.tsc.recru.business.domain.rights.RightRecordDomainService;
import kd.tsc.recru.business.domain.rights.SkuRightService;

public class SkuRightApp {
    private static final Log LOG = LogFactory.getLog(SkuRightApp.class);

    private final RightRecordDomainService rightRecordDomainService;
    private final BizReqMappingDomainService bizReqMappingDomainService;
    private final SkuRightService skuRightService;

    public SkuRightApp(RightRecordDomainService rightRecordDomainService, BizReqMappingDomainService bizReqMappingDomainService,
                       SkuRightService skuRightService) {
        this.rightRecordDomainService = rightRecordDomainService;
        this.bizReqMappingDomainService = bizReqMappingDomainService;
        this.skuRightService = skuRightService;
    }

    /**
     * Reports the interviews used under a match to the rights centre; -1 gives one right back.
     *
     * @param usedIds the interviews used, logged with the report
     * @return status "1" when the centre took the report, "0" when it refused, and its message
     */
    public Map<String, Object> reportInterviewUsedCountToCbb(String matchId, List<?> usedIds, int count) {
        LOG.info("reportInterviewUsedCountToCbb matchId:{}, usedIds:{}, count:{}", matchId, usedIds, count);
        Map<String, Object> answer = skuRightService.reportUsedCount(matchId, count);
        Map<String, Object> result = new HashMap<>(2);
        result.put("status", Boolean.TRUE.equals(answer.get("success")) ? "1" : "0");
        result.put("message", answer.get("message"));
        return result;
    }
}
