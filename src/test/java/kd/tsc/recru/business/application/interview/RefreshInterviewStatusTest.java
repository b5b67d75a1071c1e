/*
 * Checks the status refresh jobs. A pending interview past its deadline expires to 40 only when
 * its right can be handed back to the rights centre, or when there is no right to return. An
 * interrupted interview keeps its status and only loses canreset. Interviews that run too long
 * become 60. Each status change must leave a message row in the interview's session that carries
 * the candidate's name and the new status.
 */
package kd.tsc.recru.business.application.interview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.rights.RightsCentrePaid;

public class RefreshInterviewStatusTest extends InterviewTestSupport {
    /**
     * An hour in the past: overdue as a deadline, but short as a running time.
     */
    private static final Date AN_HOUR_AGO = new Date(System.currentTimeMillis() - 3600000L);

    @Test
    public void expiryWaitsForTheRightsCentreToTakeTheRightBack() {
        long position = position(loginHr("招聘部"), "负责开发");
        long interview = interview(mapCandidate(position, "郑十", "13800000010", ""), AN_HOUR_AGO);
        String session = load("recru_ai_interview", interview).getString("sessionid");

        // The rights centre starts unpaid, so the right is not taken back. The interview stays
        // pending, keeps its right and canreset, and no message is written.
        app.refreshInterviewStatusBySessionId(session);
        DynamicObject refused = load("recru_ai_interview", interview);
        assertEquals("10", refused.getString("interviewstatus"));
        assertEquals(1, refused.getInt("rightnum"));
        assertTrue(refused.getBoolean("canreset"));
        assertEquals(0, query("recru_ai_message", "session", session).length);

        // Paid lets the right be returned; it is reset in finally so other tests start unpaid.
        RightsCentrePaid.set(true);
        try {
            // The refresh by user now expires the same overdue interview, clearing rightnum and
            // canreset.
            app.refreshInterviewStatusByUserId();
        } finally {
            RightsCentrePaid.set(false);
        }
        DynamicObject expired = load("recru_ai_interview", interview);
        assertEquals("40", expired.getString("interviewstatus"));
        assertEquals(0, expired.getInt("rightnum"));
        assertFalse(expired.getBoolean("canreset"));
        String message = query("recru_ai_message", "session", session)[0].getString("content");
        assertTrue(message, message.contains("\"candidateName\":\"郑十\",\"interviewStatus\":\"40\""));
    }

    @Test
    public void expiryWithoutRightsOrAfterAnInterruption() {
        long position = position(loginHr("招聘部"), "负责开发");
        String session = "S" + ID.genLongId();
        // Saved directly with rightnum 0, so this expiry does not depend on the rights centre.
        long noRight = save("recru_ai_interview", "sessionid", session, "interviewstatus", "10", "interviewdeadline", AN_HOUR_AGO,
                "rightnum", 0, "canreset", true);
        long interrupted = save("recru_ai_interview", "sessionid", session, "interviewstatus", "50", "interviewdeadline", AN_HOUR_AGO,
                "rightnum", 0, "canreset", true);

        app.refreshInterviewStatusBySessionId(session);
        assertEquals("40", load("recru_ai_interview", noRight).getString("interviewstatus"));
        // Status 50 (ended by the candidate) is kept, but canreset is cleared.
        assertEquals("50", load("recru_ai_interview", interrupted).getString("interviewstatus"));
        assertFalse(load("recru_ai_interview", interrupted).getBoolean("canreset"));

        // an invited interview holds a right but no match row: nothing to give back, it expires all the same
        List<?> inviteData = (List<?>) app.inviteInterview(Collections.singletonList(resume(position, "周十", "13800000019", ""))).get("inviteData");
        DynamicObject invited = query("recru_ai_interview", "candidate", ((Map<?, ?>) inviteData.get(0)).get("candidateId"))[0];
        // Only the deadline moves into the past, so the invited row keeps its right.
        update("recru_ai_interview", invited.getLong("id"), "interviewdeadline", AN_HOUR_AGO);
        app.refreshInterviewStatusBySessionId(invited.getString("sessionid"));
        DynamicObject expired = load("recru_ai_interview", invited.getLong("id"));
        assertEquals("40", expired.getString("interviewstatus"));
        assertEquals(0, expired.getInt("rightnum"));
        assertFalse(expired.getBoolean("canreset"));
        String message = query("recru_ai_message", "session", invited.getString("sessionid"))[0].getString("content");
        assertTrue(message, message.contains("\"candidateName\":\"周十\",\"interviewStatus\":\"40\""));
    }

    @Test
    public void interviewsRunningOverTwoHoursAreAbnormallyInterrupted() {
        long position = position(loginHr("招聘部"), "负责开发");
        long running = interview(mapCandidate(position, "钱一", "13800000011", ""), new Date());
        long recent = interview(mapCandidate(position, "孙二", "13800000012", ""), new Date());
        // Three hours of running exceeds the limit; the one-hour interview on the next line does
        // not.
        update("recru_ai_interview", running, "interviewstatus", "20", "startinterviewtime", new Date(System.currentTimeMillis() - 3 * 3600000L));
        update("recru_ai_interview", recent, "interviewstatus", "20", "startinterviewtime", AN_HOUR_AGO);

        app.refreshInterviewStatusForTimeout();
        assertEquals("60", load("recru_ai_interview", running).getString("interviewstatus"));
        assertEquals("20", load("recru_ai_interview", recent).getString("interviewstatus"));
        String session = load("recru_ai_interview", running).getString("sessionid");
        String message = query("recru_ai_message", "session", session)[0].getString("content");
        assertTrue(message, message.contains("\"candidateName\":\"钱一\",\"interviewStatus\":\"60\""));
    }
}
