package kd.tsc.recru.business.domain.rights;

import java.util.Map;

import kd.bos.rights.RightsCentre;

/**
 * Talks to the rights centre.
 */
public class SkuRightService {
    /**
     * Reports {@code count} more (negative: fewer) uses of the match's interview right.
     *
     * @return the centre's answer: success (Boolean) and message
     */
    public Map<String, Object> reportUsedCount(String matchId, int count) {
        return RightsCentre.reportUsedCount(matchId, count);
    }
}
