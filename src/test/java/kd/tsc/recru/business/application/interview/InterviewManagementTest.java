/*
 * Covers the HR-side interview list and the two invitation paths that do not go through
 * arrangeInterview. getInterviewManagement lists the current HR's interviews that have a report,
 * plus interviews that the publicInterview setting names. inviteInterview builds candidates,
 * interviews and questions from resumes, and skips those already invited. getCandidateInfo sets up
 * one demo interview from the configured demo position, resume and question. The settings are
 * written through config and read by the app.
 */
package kd.tsc.recru.business.application.interview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;

public class InterviewManagementTest extends InterviewTestSupport {
    private static final Date TOMORROW = new Date(System.currentTimeMillis() + 86400000L);

    /**
     * Ids come back as strings, so they are compared against String.valueOf of the row ids.
     */
    private List<String> managedInterviewIds(long userId) {
        return app.getInterviewManagement(userId).stream().map(item -> (String) item.get("id")).collect(Collectors.toList());
    }

    @Test
    public void interviewManagementListsReportedInterviewsOfOwnAndPublicPositions() {
        long hr = loginHr("招聘部");
        long own = position(hr, "负责开发");
        long mapCandidate = mapCandidate(own, "冯一", "13800000021", "");
        long reported = interview(mapCandidate, TOMORROW);
        long unreported = interview(mapCandidate(own, "陈二", "13800000022", ""), TOMORROW);
        // Only interviews with a report row are listed, and the report's matchdegree becomes
        // AIScore.
        save("recru_ai_report", "interview", reported, "matchdegree", "88");
        long publicPosition = position(0L, "公开职位");
        // The public position is configured by its number, yet its interview stays off the list
        // until publicInterview names it.
        config("publicPosition", load("recru_aiposition", publicPosition).getString("number"));
        loginHr("其他部门");
        long othersInterview = interview(mapCandidate(publicPosition, "褚三", "13800000023", ""), TOMORROW);
        save("recru_ai_report", "interview", othersInterview, "matchdegree", "70");
        // Switches back to the first HR, whose own interviews the list should hold.
        RequestContext.get().setCurrUserId(hr);

        List<Map<String, Object>> items = app.getInterviewManagement(hr);
        assertEquals(1, items.size());
        Map<String, Object> item = items.get(0);
        assertEquals(String.valueOf(reported), item.get("id"));
        assertEquals("88", item.get("AIScore"));
        long resume = load("recru_ai_mapcandidate", mapCandidate).getLong("externalresumeid.resume.id");
        assertEquals(String.valueOf(resume), item.get("resumeId"));
        // openId is the apply record's openid, which resume() builds as "open" plus the resume id;
        // flowStatus is 30 here.
        assertEquals("open" + resume, item.get("openId"));
        assertEquals("30", item.get("flowStatus"));

        // A comma-separated list of interview numbers, in which the real number may sit beside
        // other entries.
        config("publicInterview", "other," + load("recru_ai_interview", othersInterview).getString("number"));
        List<String> ids = managedInterviewIds(hr);
        assertTrue(ids.contains(String.valueOf(othersInterview)));
        assertFalse(ids.contains(String.valueOf(unreported)));
        // Cleared so other tests see no public interviews.
        config("publicInterview", "");
    }

    @Test
    public void inviteInterviewCreatesCandidateInterviewAndQuestionsOnce() {
        long position = position(loginHr("招聘部"), "负责开发");
        long resume = resume(position, "卫四", "13800000024", "wei@example.com");
        // The resume without contact details comes first and is skipped; only the second yields
        // invite data.
        List<Long> resumeIds = Arrays.asList(resume(position, "没有联系方式", "", ""), resume);

        List<?> inviteData = (List<?>) app.inviteInterview(resumeIds).get("inviteData");
        assertEquals(1, inviteData.size());
        // The candidate's number is the apply record's openid.
        DynamicObject candidate = query("recru_candidate", "number", "open" + resume)[0];
        assertEquals(candidate.getLong("id"), ((Map<?, ?>) inviteData.get(0)).get("candidateId"));
        DynamicObject interview = query("recru_ai_interview", "candidate", candidate.getLong("id"))[0];
        assertEquals(position, interview.getLong("position.id"));
        assertEquals("10", interview.getString("interviewstatus"));
        assertEquals(1, query("recru_ai_mapcandidate", "externalresumeid", candidate.getLong("externalresumeid.id")).length);
        assertTrue(query("recru_prequestion", "interview", interview.getLong("id")).length > 0);

        // Inviting the same resumes again yields no invite data and creates no second candidate,
        // interview or map candidate.
        assertEquals(0, ((List<?>) app.inviteInterview(resumeIds).get("inviteData")).size());
        assertEquals(1, query("recru_candidate", "number", "open" + resume).length);
        assertEquals(1, query("recru_ai_interview", "candidate", candidate.getLong("id")).length);
    }

    @Test
    public void candidateInfoCreatesTheDemoInterviewOnceAndReleaseReusesIt() {
        long position = position(loginHr("招聘部"), "体验");
        long resume = resume(position, "蒋五", "", "");
        // The demo position and resume are selected by number. The prequestion numbered "demo" is
        // the template copied into the demo interview.
        config("demoPosition", load("recru_aiposition", position).getString("number"));
        config("demoResume", load("recru_resume", resume).getString("number"));
        save("recru_prequestion", "number", "demo", "questionseq", 1, "question", "请做自我介绍");
        String openId = "wx" + ID.genLongId();

        // An openid with the _copy suffix creates a candidate whose phone starts with P, which
        // maskPhoneNumber leaves unmasked.
        Map<String, Object> info = app.getCandidateInfo(openId + "_copy");
        long candidate = (Long) info.get("candidateId");
        assertTrue(info.get("phone").toString().startsWith("P"));
        DynamicObject[] interviews = query("recru_ai_interview", "candidate", candidate);
        assertEquals(1, interviews.length);
        assertEquals(position, interviews[0].getLong("position.id"));
        assertEquals("请做自我介绍", query("recru_prequestion", "interview", interviews[0].getLong("id"))[0].getString("question"));

        // Calling again returns the same candidate. The _release suffix returns the same passKey,
        // and there is still only one interview.
        assertEquals(candidate, app.getCandidateInfo(openId + "_copy").get("candidateId"));
        assertEquals(info.get("passKey"), app.getCandidateInfo(openId + "_release").get("passKey"));
        assertEquals(1, query("recru_ai_interview", "candidate", candidate).length);
    }

    @Test
    public void mapCandidateIdIsReadFromTheInterview() {
        long mapCandidate = mapCandidate(position(loginHr("招聘部"), "负责开发"), "沈六", "13800000026", "");
        assertEquals(mapCandidate, app.getMapCandidateIdById(interview(mapCandidate, TOMORROW)));
        // An unknown interview id gives 0 rather than an error.
        assertEquals(0L, app.getMapCandidateIdById(-1L));
    }
}
