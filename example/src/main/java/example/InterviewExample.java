/*
 * Does the host platform's part for a run by hand: sets the request context, seeds a small sample
 * through HRBaseServiceHelper, calls the jobs and prints what they return.
 */
package example;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.application.interview.InterviewManageApp;
import kd.tsc.recru.business.infra.util.ChannelConfigUtil;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * Each step writes rows through HRBaseServiceHelper and reads them back the same way, so later
 * steps can find the earlier ones by number, session or id.
 */
public class InterviewExample {
    public static void main(String[] args) throws Exception {
        // Every call below runs in this one request context, so the account, tenant, user and
        // session set here apply to all of them.
        RequestContext context = RequestContext.get();
        context.setAccountId("account1");
        context.setTenantId("tenant1");
        context.setLoginIP("local-client");
        // nanoTime gives each run its own global session id. CandidateService.checkCandidateLogin
        // compares a candidate's stored acctoken with this value.
        context.setGlobalSessionId("session-" + System.nanoTime());
        context.setUserName("王招聘");

        // Config rows are read back by PjConfigService. publicPosition and demoPosition name
        // PUB01, seeded below, and demoResume names R-DEMO, seeded near the end.
        config("loginIpNum", "100");
        config("aesKey", "0123456789abcdef");
        config("ai_interview_create_question_process_number", "AI_QUESTION");
        config("publicPosition", "PUB01");
        config("demoPosition", "PUB01");
        config("demoResume", "R-DEMO");
        // The process number matches the config value set above, and AIProcessService.getProcessId
        // looks a process up by that number.
        save("ai_process", "number", "AI_QUESTION");
        // The organisation id becomes the department of the user's entry row.
        long org = save("bos_adminorg", "name", "人力资源部");
        DynamicObject user = new HRBaseServiceHelper("bos_user").generateEmptyDynamicObject();
        user.set("name", "王招聘");
        user.set("phone", "13911112222");
        user.set("enable", true);
        DynamicObject entry = new DynamicObject("bos_user.entryentity");
        entry.set("ispartjob", false);
        entry.set("dpt", org);
        user.getDynamicObjectCollection("entryentity").add(entry);
        // saveOne returns the saved row, and the new id is read from it. That id becomes the
        // current user and the creator of position P01.
        long hr = ((DynamicObject) new HRBaseServiceHelper("bos_user").saveOne(user)).getLong("id");
        context.setCurrUserId(hr);

        long portrait = save("recru_ai_portrait", "portrait_tag", "后端开发，熟悉分布式系统");
        long position = save("recru_aiposition", "number", "P01", "name", "Java开发工程师", "session", "S01", "creator", hr,
                "portrait", portrait, "workaddress", "深圳", "posrespon", "负责招聘系统后端开发\n参与接口设计",
                "anoposrequirement", "三年以上Java经验");
        // PUB01 has no creator and belongs to session S02, so a user sees it only through the
        // publicPosition config.
        save("recru_aiposition", "number", "PUB01", "name", "演示职位", "session", "S02",
                "posrespon", "体验AI面试", "anoposrequirement", "无");
        // Three slots: the loop fills slots 0 and 1, and the unnamed candidate fills slot 2.
        long[] mapCandidates = new long[3];
        // Each row holds name, phone and email. Row 1 has an empty phone and row 2 an empty email.
        // In MessageContext, a blank phone makes the email the login account, and a blank email or
        // cellphone skips that channel.
        String[][] people = {{"张三", "13812345678", "zhangsan@example.com"}, {"李四", "", "lisi@example.com"},
                {"赵六", "13700001111", ""}};
        // Each person gets a resume (R00, R01, R02), a standard resume, a parsed markdown resume
        // and an application to P01.
        for (int i = 0; i < people.length; i++) {
            long resume = save("recru_resume", "number", "R0" + i, "lastemployer", "某科技公司", "lastjobtitle", "工程师");
            long stdResume = save("recru_standardresume", "resume", resume, "name", people[i][0], "cellphone", people[i][1],
                    "contactemail", people[i][2]);
            save("recru_parseresume", "resume", resume, "markdowncontent_tag", "# " + people[i][0] + "\n五年Java开发");
            save("recru_applyrecord", "resume", resume, "position", position, "openid", "open-" + i);
            // The first two people become match results of session S01, with matchid M-0 and M-1.
            // The third is passed by resume id to inviteInterview instead.
            if (i < 2) {
                mapCandidates[i] = save("recru_ai_mapcandidate", "candidatename", people[i][0], "phone", people[i][1],
                        "email", people[i][2], "position", position, "externalresumeid", stdResume, "session", "S01",
                        "type", "1", "matchid", "M-" + i);
            } else {
                print("inviteInterview", new InterviewManageApp().inviteInterview(Arrays.asList(resume)));
            }
        }
        // This match result has only a name, position and session: no phone, email or standard
        // resume.
        mapCandidates[2] = save("recru_ai_mapcandidate", "candidatename", "王五", "position", position, "session", "S01");

        InterviewManageApp app = new InterviewManageApp();
        Map<String, Object> param = new HashMap<>();
        // Arrays.toString gives text such as "[101, 102, 103]". PJMatchResultService parses that
        // text as a JSON array of Long.
        param.put("selectIdList", Arrays.toString(mapCandidates));
        // 86,400,000 ms is 24 hours, so the deadline is this time tomorrow. It uses the same
        // yyyy-MM-dd HH:mm pattern as HRInteDateTimeUtil.
        param.put("deadline", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L)));
        print("arrangeInterview", app.arrangeInterview(param, "S01"));
        HRBaseServiceHelper interviewHelper = new HRBaseServiceHelper("recru_ai_interview");
        QFilter[] bySession = {new QFilter("sessionid", "=", "S01")};
        // Polls up to 100 times, 200 ms apart (about 20 seconds), until session S01 has at least
        // two interviews. After the last poll it goes on regardless, and index 0 of an empty
        // result would throw.
        for (int i = 0; i < 100 && interviewHelper.query(bySession).length < 2; i++) {
            Thread.sleep(200);
        }
        // Takes whichever interview loads first; the filter does not fix which one that is.
        DynamicObject interview = interviewHelper.query(bySession)[0];
        long interviewId = interview.getLong("id");
        // Selects the question field of every prequestion row linked to this interview.
        print("questions", Arrays.toString(new HRBaseServiceHelper("recru_prequestion").query("question",
                new QFilter[]{new QFilter("interview", "=", interviewId)})));

        DynamicObject candidate = interview.getDynamicObject("candidate");
        // Four logins with a wrong password come before the one with the stored password.
        for (int i = 0; i < 4; i++) {
            print("login with a wrong password", app.login(candidate.getString("email"), "wrong"));
        }
        print("login", app.login(candidate.getString("email"), candidate.getString("password")));
        print("getInterview", app.getInterview(candidate.getLong("id")));
        print("getMapCandidateIdById", app.getMapCandidateIdById(interviewId));

        // Adds a report with match degree 86. InterviewReportService reads reports back with id,
        // interview and matchdegree.
        save("recru_ai_report", "interview", interviewId, "matchdegree", "86");
        print("getInterviewManagement", app.getInterviewManagement(hr));

        // Puts the deadline one minute in the past, saves it, refreshes session S01 and then
        // reloads the row to read the new status.
        interview.set("interviewdeadline", new Date(System.currentTimeMillis() - 60000L));
        interviewHelper.saveOne(interview);
        app.refreshInterviewStatusBySessionId("S01");
        print("status after the deadline (rights centre unpaid)", interviewHelper.loadSingle(interviewId).getString("interviewstatus"));
        // Reloads the row instead of reusing the object from before the refresh, whose fields may
        // no longer match the saved row.
        interview = interviewHelper.loadSingle(interviewId);
        interview.set("interviewstatus", "20");
        // 3 × 3,600,000 ms is three hours. HRDateTimeUtils.dateDiff("h", start, now) would give 3
        // for this start time.
        interview.set("startinterviewtime", new Date(System.currentTimeMillis() - 3 * 3600000L));
        interviewHelper.saveOne(interview);
        app.refreshInterviewStatusForTimeout();
        print("status after three hours running", interviewHelper.loadSingle(interviewId).getString("interviewstatus"));
        // Passes null as the filter array to print recru_ai_message rows, which are of the kind
        // MessageCenterApp writes.
        print("result messages", Arrays.toString(new HRBaseServiceHelper("recru_ai_message").query(null)));

        // Number R-DEMO matches the demoResume config. The prequestion numbered "demo" is linked
        // to no interview.
        long demoResume = save("recru_resume", "number", "R-DEMO", "lastemployer", "演示公司", "lastjobtitle", "演示");
        save("recru_standardresume", "resume", demoResume, "name", "体验者");
        save("recru_prequestion", "number", "demo", "questionseq", 1, "question", "请做一个自我介绍");
        // The same key is used twice, so the two printed results can be compared.
        print("getCandidateInfo", app.getCandidateInfo("wx-demo_copy"));
        print("getCandidateInfo again", app.getCandidateInfo("wx-demo_copy"));
        print("getByKey(1,A,C)", ChannelConfigUtil.getInstance().getByKey("1,A,C"));
    }

    /**
     * Writes one recru_pjconfig row. PjConfigService returns the first row it loads for a number,
     * so saving the same number twice leaves one of the two values unused.
     */
    private static void config(String number, String value) {
        save("recru_pjconfig", "number", number, "value", value);
    }

    /**
     * fields alternate between name and value. For example, ("number", "P01", "name", "X") sets
     * two fields. An odd count makes fields[i + 1] overflow the array, and a non-String name fails
     * the cast. Returns the new row's id.
     */
    private static long save(String entity, Object... fields) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fields.length; i += 2) {
            row.set((String) fields[i], fields[i + 1]);
        }
        return ((DynamicObject) helper.saveOne(row)).getLong("id");
    }

    /**
     * String concatenation prints a null result as "null".
     */
    private static void print(String job, Object result) {
        System.out.println("== " + job + ": " + result);
    }
}
