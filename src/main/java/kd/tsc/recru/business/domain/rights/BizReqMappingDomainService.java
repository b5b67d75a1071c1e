package kd.tsc.recru.business.domain.rights;

/**
 * Mapping of business requests to rights. SkuRightApp is built with it; no job calls a member of it yet.
 */
public class BizReqMappingDomainService {
}
