/*
 * Uses two helpers, one per entity. Standard resumes are found either by the resume they point to
 * or by their own id, while resumes are found by id or number. Every lookup selects only the id
 * field.
 */
package kd.tsc.recru.business.domain.resume;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * Resumes (recru_resume) and their standard form (recru_standardresume).
 */
public class ResumeService {
    private final HRBaseServiceHelper resumeHelper = new HRBaseServiceHelper("recru_resume");
    private final HRBaseServiceHelper standardResumeHelper = new HRBaseServiceHelper("recru_standardresume");

    /**
     * Matches the standard resume's resume field, which is the link back to recru_resume.
     */
    public DynamicObject[] getStandardResumes(List<Long> resumeIds) {
        return standardResumeHelper.query(new QFilter[]{new QFilter("resume", "in", resumeIds)});
    }

    public DynamicObject[] getStandardResumesByPkId(List<Long> standardResumeIds) {
        return standardResumeHelper.query(new QFilter[]{new QFilter("id", "in", standardResumeIds)});
    }

    public DynamicObject[] getResumes(List<Long> resumeIds) {
        return resumeHelper.query(new QFilter[]{new QFilter("id", "in", resumeIds)});
    }

    /**
     * Null when no resume has the number; the first row loaded when several do.
     */
    public DynamicObject getResumeByNumber(String number) {
        return resumeHelper.queryOne(new QFilter[]{new QFilter("number", "=", number)});
    }
}
