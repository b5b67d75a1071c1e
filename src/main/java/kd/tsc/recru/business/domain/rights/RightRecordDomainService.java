package kd.tsc.recru.business.domain.rights;

/**
 * Records of rights used; SkuRightApp is built with it and reads none yet.
 */
public class RightRecordDomainService {
}
