/*
 * Finds recru_candidate rows by number, id or standard resume id. It also checks whether a
 * candidate is logged in by comparing the acctoken on the row with the global session id of the
 * current request. The lookups select only the id field.
 */
package kd.tsc.recru.business.domain.interview;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * Candidates of AI interviews (recru_candidate).
 */
public class CandidateService {
    private final HRBaseServiceHelper candidateHelper = new HRBaseServiceHelper("recru_candidate");

    /**
     * @return whether the candidate's login token, kept at login, is this request's session
     */
    public boolean checkCandidateLogin(long candidateId) {
        // Loads only id and acctoken. A missing candidate yields null, which the check below
        // treats as not logged in.
        DynamicObject candidate = candidateHelper.queryOne("id,acctoken", candidateId);
        String sessionId = RequestContext.get().getGlobalSessionId();
        // False when there is no row, when the session id is null or empty, or when the token
        // differs; the comparison is exact. For example, session "session-42" with acctoken
        // "session-42" gives true.
        return candidate != null && HRStringUtils.isNotEmpty(sessionId) && sessionId.equals(candidate.getString("acctoken"));
    }

    public DynamicObject[] getCandidateByNumber(List<String> numbers) {
        return candidateHelper.query(new QFilter[]{new QFilter("number", "in", numbers)});
    }

    public DynamicObject[] getCandidateByPkId(List<Long> candidateIds) {
        return candidateHelper.query(new QFilter[]{new QFilter("id", "in", candidateIds)});
    }

    public DynamicObject[] getCandidateByStandardResumeId(List<Long> standardResumeIds) {
        // Matches the candidate's externalresumeid, which holds the id of a standard resume.
        return candidateHelper.query(new QFilter[]{new QFilter("externalresumeid", "in", standardResumeIds)});
    }
}
