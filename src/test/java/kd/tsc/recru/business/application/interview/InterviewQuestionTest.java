/*
 * Checks that question generation turns each responsibility line and then the requirement of a
 * position into one pending prepared question, once per interview. It also fails when the
 * configured process number matches no process row. formatResult must extract the JSON object, or
 * with true the array, from a model answer.
 */
package kd.tsc.recru.business.application.interview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.recru.business.infra.aiplatform.AIPromptService;

public class InterviewQuestionTest extends InterviewTestSupport {
    @Test
    public void createInterviewQuestionSavesTheAnsweredQuestionsOnce() {
        long position = position(loginHr("招聘部"), "负责后端开发\n参与代码评审");
        long mapCandidate = mapCandidate(position, "周八", "13800000008", "");
        long interview = interview(mapCandidate, new Date());

        assertTrue(app.createInterviewQuestion(mapCandidate, interview));
        DynamicObject[] questions = query("recru_prequestion", "interview", interview);
        // Two responsibility lines plus the requirement that position() sets give three questions,
        // numbered 1 to 3 in that order.
        assertEquals(3, questions.length);
        String[] items = {"负责后端开发", "参与代码评审", "熟悉Java"};
        for (int i = 0; i < questions.length; i++) {
            assertEquals(i + 1, questions[i].getInt("questionseq"));
            assertEquals("10", questions[i].getString("questionstatus"));
            assertTrue(questions[i].getString("question").startsWith("周八"));
            assertTrue(questions[i].getString("question").endsWith(items[i]));
        }
        // A second run still reports success but adds no rows.
        assertTrue(app.createInterviewQuestion(mapCandidate, interview));
        assertEquals(3, query("recru_prequestion", "interview", interview).length);
    }

    @Test
    public void createInterviewQuestionFailsWithoutAProcess() {
        long mapCandidate = mapCandidate(position(loginHr("招聘部"), "负责开发"), "吴九", "13800000009", "");
        config("ai_interview_create_question_process_number", "NO_SUCH_PROCESS");
        try {
            assertFalse(app.createInterviewQuestion(mapCandidate, interview(mapCandidate, new Date())));
        } finally {
            // Restored in finally, because later tests need the number to match the process row
            // saved at class load.
            config("ai_interview_create_question_process_number", "AI_QUESTION");
        }
    }

    @Test
    public void formatResultCutsTheJsonOutOfTheAnswer() {
        // Code fences and surrounding prose are dropped, leaving the JSON text.
        assertEquals("{\"a\":1}", AIPromptService.formatResult("```json\n{\"a\":1}\n```", false));
        assertEquals("{\"a\":{\"b\":2}}", AIPromptService.formatResult("好的，题目如下：{\"a\":{\"b\":2}} 祝顺利", false));
        assertEquals("{\"a\":1}", AIPromptService.formatResult("{\"a\":1}", false));
        assertEquals("[{\"a\":1},{\"a\":2}]", AIPromptService.formatResult("```\n[{\"a\":1},{\"a\":2}]\n```", true));
    }
}
