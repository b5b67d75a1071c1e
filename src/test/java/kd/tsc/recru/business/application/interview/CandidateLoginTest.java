/*
 * Exercises candidate login and the interview list behind it. Login limits repeated wrong
 * passwords and requests per IP, refuses while an interview is running, and stores the request's
 * global session id on the candidate. getInterview then requires that session id. Each test builds
 * a candidate with one pending interview through candidateWithInterview.
 */
package kd.tsc.recru.business.application.interview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;

public class CandidateLoginTest extends InterviewTestSupport {
    /**
     * Deadline one day ahead; getInterview reports it formatted to the second.
     */
    private static final Date TOMORROW = new Date(System.currentTimeMillis() + 86400000L);

    private DynamicObject candidateWithInterview() {
        long position = position(loginHr("招聘部"), "开发");
        // A phone of at most eleven characters taken from a fresh id, so wrong-password counts
        // from different tests do not share one account.
        String phone = "1" + ID.genLongId() % 10000000000L;
        long mapCandidate = mapCandidate(position, "张三", phone, phone + "@example.com");
        DynamicObject candidate = app.addCandidate(mapCandidate);
        app.addAIInterview(mapCandidate, candidate.getLong("id"), TOMORROW);
        // Reloaded so the caller sees the stored password and contact fields.
        return load("recru_candidate", candidate.getLong("id"));
    }

    @Test
    public void fourthWrongPasswordIsRefusedAndRightLoginKeepsTheSession() {
        DynamicObject candidate = candidateWithInterview();
        String phone = candidate.getString("cellphone");
        // The first three wrong attempts return no code; from the fourth attempt on the answer is
        // 429.
        for (int i = 0; i < 3; i++) {
            assertNull(app.login(phone, "wrong").get("code"));
        }
        assertEquals("429", app.login(phone, "wrong").get("code"));
        assertEquals("429", app.login(phone, "wrong").get("code"));

        // Logging in by e-mail with the right password still works after the refusals. It also
        // records the session id as the candidate's access token.
        Map<String, Object> result = app.login(candidate.getString("email"), candidate.getString("password"));
        assertEquals(String.valueOf(candidate.getLong("id")), ((Map<?, ?>) result.get("personInfo")).get("id"));
        assertEquals(RequestContext.get().getGlobalSessionId(), load("recru_candidate", candidate.getLong("id")).getString("acctoken"));
    }

    @Test
    public void loginLimitsByIpAndRefusesWhileAnInterviewRuns() {
        loginHr("招聘部");
        // Allows two requests per IP. loginHr gave this context a fresh IP, so the third request
        // is the first one refused.
        config("loginIpNum", "2");
        try {
            app.login("a" + ID.genLongId(), "x");
            app.login("b" + ID.genLongId(), "x");
            Map<String, Object> third = app.login("c" + ID.genLongId(), "x");
            assertEquals("429", third.get("code"));
            assertEquals("当前ip频繁操作，请稍后再试。", third.get("msg"));
        } finally {
            // Restored in finally so later tests are not throttled.
            config("loginIpNum", "100");
        }

        DynamicObject candidate = candidateWithInterview();
        long interview = query("recru_ai_interview", "candidate", candidate.getLong("id"))[0].getLong("id");
        // Status 20 means in progress, and login then answers 423.
        update("recru_ai_interview", interview, "interviewstatus", "20");
        assertEquals("423", app.login(candidate.getString("cellphone"), candidate.getString("password")).get("code"));
    }

    @Test
    public void getInterviewNeedsTheLoginSessionAndRefreshesFirst() {
        DynamicObject candidate = candidateWithInterview();
        long candidateId = candidate.getLong("id");
        // A second interview, still marked pending, whose deadline passed a minute ago.
        long expired = save("recru_ai_interview", "candidate", candidateId, "position", position(0L, "测试"), "sessionid", "old",
                "interviewstatus", "10", "interviewdeadline", new Date(System.currentTimeMillis() - 60000L), "rightnum", 0, "canreset", true);
        app.login(candidate.getString("cellphone"), candidate.getString("password"));

        // getInterview refreshes statuses before listing. The overdue interview therefore comes
        // back as 40, listed after the pending one.
        List<?> interviews = (List<?>) app.getInterview(candidateId).get("interviewInfo");
        assertEquals(2, interviews.size());
        Map<?, ?> pending = (Map<?, ?>) interviews.get(0);
        assertEquals("10", pending.get("interviewstatus"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(TOMORROW), pending.get("interviewdeadline"));
        assertTrue(pending.get("position").toString().startsWith("职位P"));
        assertEquals(String.valueOf(expired), ((Map<?, ?>) interviews.get(1)).get("interviewId"));
        assertEquals("40", ((Map<?, ?>) interviews.get(1)).get("interviewstatus"));

        // A global session that differs from the one stored at login gets code 302 instead of
        // data.
        RequestContext.get().setGlobalSessionId("another-session");
        assertEquals("302", app.getInterview(candidateId).get("code"));
    }
}
