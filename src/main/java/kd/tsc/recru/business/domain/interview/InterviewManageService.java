/*
 * Loads recru_ai_interview rows whose position or candidate is among the given ids. Both lookups
 * go through query(filters), so the rows carry only the id field.
 */
package kd.tsc.recru.business.domain.interview;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * AI interviews (recru_ai_interview).
 */
public class InterviewManageService {
    private final HRBaseServiceHelper interviewHelper = new HRBaseServiceHelper("recru_ai_interview");

    public DynamicObject[] getInterviewByPositionId(List<Long> positionIds) {
        return interviewHelper.query(new QFilter[]{new QFilter("position", "in", positionIds)});
    }

    public DynamicObject[] getInterviewByCandidateId(List<Long> candidateIds) {
        return interviewHelper.query(new QFilter[]{new QFilter("candidate", "in", candidateIds)});
    }
}
