/*
 * Finds recru_aiposition rows by session, id or number through one static helper, and each lookup
 * selects only the id field.
 */
package kd.tsc.recru.business.domain.position;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * Positions of AI recruiting (recru_aiposition).
 */
public class PositionService {
    private static final HRBaseServiceHelper POSITION_HELPER = new HRBaseServiceHelper("recru_aiposition");

    /**
     * @return the position of the recruiting session, or null
     */
    public static DynamicObject getBySession(String sessionId) {
        // queryOne takes the first matching row, so if two positions share a session the first one
        // loaded is returned; null when none matches.
        return POSITION_HELPER.queryOne(new QFilter[]{new QFilter("session", "=", sessionId)});
    }

    public DynamicObject[] getPositions(List<Long> positionIds) {
        return POSITION_HELPER.query(new QFilter[]{new QFilter("id", "in", positionIds)});
    }

    public DynamicObject[] getPositionByNumber(List<String> numbers) {
        return POSITION_HELPER.query(new QFilter[]{new QFilter("number", "in", numbers)});
    }
}
