package kd.tsc.recru.business.domain.rights;

/**
 * Records of rights used. SkuRightApp is built with it; no job calls a member of it yet.
 */
public class RightRecordDomainService {
}
