/*
 * Checks the invitation flow of InterviewManageApp. arrangeInterview turns a request map of
 * selected map-candidate ids into candidates, interviews, prepared questions, sent messages and a
 * JSON card list. handleInterview sends each candidate's invitation exactly once. Sent messages
 * are read from the log that captureLog collects, which waits until the texts the test names
 * appear. The last test pins the phone masking that becomes the candidate's login account.
 */
package kd.tsc.recru.business.application.interview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

public class ArrangeInterviewTest extends InterviewTestSupport {
    /**
     * One day (86 400 000 ms) ahead, formatted to minutes. The stored deadline is formatted with
     * the same pattern when compared, so both sides drop seconds.
     */
    private static final String DEADLINE = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L));

    /**
     * Builds the request map as arrangeInterview reads it. The ids go in as one bracketed string,
     * so ids 12 and 34 give "[12, 34]".
     */
    private static Map<String, Object> param(long... mapCandidates) {
        Map<String, Object> param = new HashMap<>();
        param.put("selectIdList", Arrays.toString(mapCandidates));
        param.put("deadline", DEADLINE);
        return param;
    }

    @Test
    public void arrangeInterviewInvitesAndHandlesEachCandidate() throws Exception {
        long position = position(loginHr("招聘部"), "负责开发");
        long zhang = mapCandidate(position, "张三", "13812345678", "zhang@example.com");
        long li = mapCandidate(position, "李四", "", "li@example.com");
        String session = load("recru_aiposition", position).getString("session");
        // A one-element array lets the lambda passed to captureLog hand the returned card back.
        String[] card = new String[1];

        // Waits for the e-mail to the second candidate, the one without a phone, before the log is
        // read.
        String log = captureLog(() -> card[0] = app.arrangeInterview(param(zhang, li), session),
                "message sent by email to li@example.com");

        // The card list is a JSON array whose second element is the invitation card.
        JSONObject invitation = JSONArray.parseArray(card[0]).getJSONObject(1);
        assertEquals("invitation-successful", invitation.getString("type"));
        assertEquals(Arrays.asList("张三", "李四"), invitation.getJSONObject("content").getJSONArray("candidateList"));
        assertEquals(load("recru_aiposition", position).getString("name"), invitation.getJSONObject("content").getString("post"));
        assertTrue(load("recru_ai_mapcandidate", zhang).getBoolean("isinvited"));
        DynamicObject interview = query("recru_ai_interview", "mapcandidateid", zhang)[0];
        assertEquals("10", interview.getString("interviewstatus"));
        assertEquals(DEADLINE, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(interview.getDate("interviewdeadline")));
        assertEquals("张三", interview.getString("candidate.name"));
        assertTrue(query("recru_prequestion", "interview", interview.getLong("id")).length > 0);
        assertTrue(log.contains("message sent by email to zhang@example.com"));
        assertTrue(log.contains("message sent by email to li@example.com"));
        // split yields one more piece than there are matches when the text does not end the log.
        // So length minus one counts the SMS messages to the first candidate, and a total split
        // length of 2 means a single SMS overall: the candidate with an empty phone gets none.
        assertEquals(1, log.split("message sent by sms to 13812345678").length - 1);
        assertEquals(2, log.split("message sent by sms").length);
    }

    @Test
    public void arrangeInterviewNamesOnlyTheCandidatesThatCannotBeAdded() throws Exception {
        long position = position(loginHr("招聘部"), "负责开发");
        // With no phone and no e-mail this candidate cannot be added. It gets no interview row and
        // is the only name on the fail card.
        long noContact = mapCandidate(position, "王五", "", "");
        long zhao = mapCandidate(position, "赵六", "13700001111", "");
        String session = load("recru_aiposition", position).getString("session");
        String[] card = new String[1];
        String log = captureLog(() -> card[0] = app.arrangeInterview(param(noContact, zhao), session), "message sent by sms to 13700001111");

        assertTrue(log.contains("message sent by sms to 13700001111"));
        assertEquals(0, query("recru_ai_interview", "mapcandidateid", noContact).length);
        JSONObject invitation = JSONArray.parseArray(card[0]).getJSONObject(1);
        assertEquals("invitation-fail", invitation.getString("type"));
        assertEquals(Arrays.asList("王五"), invitation.getJSONObject("content").getJSONArray("candidateList"));
        // With an empty request map the result is an empty string.
        assertEquals("", app.arrangeInterview(new HashMap<>(), "S"));
    }

    @Test
    public void pushEmailOrSmsSendsTheInvitationOnceWithAnEncryptedHrContact() throws Exception {
        // Saved directly without a creator and with a two-line responsibility text. The HR logged
        // in next is the one whose phone ends up in the invitation link.
        long position = save("recru_aiposition", "name", "测试工程师", "posrespon", "负责测试\n编写用例", "anoposrequirement", "细心");
        loginHr("质量部");
        long mapCandidate = mapCandidate(position, "孙七", "13812345678", "sun@example.com");
        Date deadline = new Date(System.currentTimeMillis() + 86400000L);

        // addCandidate runs first so the generated password can be matched in the invitation text.
        String password = app.addCandidate(mapCandidate).getString("password");
        String log = captureLog(() -> app.handleInterview(mapCandidate, deadline));
        assertTrue(log.contains("message sent by email to sun@example.com"));
        assertTrue(log.contains("孙七，您好"));
        assertTrue(log.contains("测试工程师"));
        assertTrue(log.contains("岗位职责：\n负责测试\n编写用例\n"));
        // The login account is the masked phone, not the raw number.
        assertTrue(log.contains("登录账号：138****5678\n初始密码：" + password));
        assertTrue(log.contains("message sent by sms to 13812345678"));
        // Cuts the link from just after the five-character label up to the end of its line.
        String link = log.substring(log.indexOf("面试链接：") + 5, log.indexOf("\n", log.indexOf("面试链接：")));
        assertTrue(link, link.endsWith("&domain=localhost:8080"));
        String uid = link.substring(link.indexOf("uid=") + 4, link.indexOf("&domain="));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        // The uid parameter is the logged-in HR's phone, encrypted with AES/ECB/PKCS5 under the
        // configured key and then URL-safe Base64 encoded. Decrypting it must give back the phone
        // that loginHr stored.
        assertEquals("13900000000", new String(cipher.doFinal(Base64.getUrlDecoder().decode(uid)), StandardCharsets.UTF_8));

        Map<String, String> userInfo = app.getUserInfo();
        // The company name is the main job's department, not the part-time one added first.
        assertEquals("质量部", userInfo.get("companyname"));
        assertEquals("13900000000", userInfo.get("hrcontact"));
        // A second call for the same map candidate logs no message, so the invitation goes out
        // only once.
        assertFalse(captureLog(() -> app.handleInterview(mapCandidate, deadline)).contains("message sent"));
    }

    @Test
    public void phoneNumbersAreMaskedUnlessTheyStartWithP() {
        // Eleven characters keep the first three and the last four. Seven keep three and mask four
        // with nothing after. Three stay as they are, P-prefixed values are left unmasked, and
        // null becomes empty.
        assertEquals("138****5678", InterviewManageApp.maskPhoneNumber("13812345678"));
        assertEquals("P1234567890", InterviewManageApp.maskPhoneNumber("P1234567890"));
        assertEquals("123****", InterviewManageApp.maskPhoneNumber("1234567"));
        assertEquals("123", InterviewManageApp.maskPhoneNumber("123"));
        assertEquals("", InterviewManageApp.maskPhoneNumber(null));
    }
}
