package kd.tsc.recru.business.domain.rights;

/**
 * Mapping of business requests to rights; SkuRightApp is built with it and reads none yet.
 */
public class BizReqMappingDomainService {
}
