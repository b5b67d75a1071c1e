/*
 * Loads the recru_ai_report rows for a set of interview ids, with their id, interview and
 * matchdegree fields.
 */
package kd.tsc.recru.business.domain.interview;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * Reports of finished AI interviews (recru_ai_report).
 */
public class InterviewReportService {
    private final HRBaseServiceHelper reportHelper = new HRBaseServiceHelper("recru_ai_report");

    public DynamicObject[] getReportByInterviewId(Set<Long> interviewIds) {
        // An interview with several reports gives several rows; one with none gives none.
        return reportHelper.query("id,interview,matchdegree", new QFilter[]{new QFilter("interview", "in", interviewIds)});
    }
}
