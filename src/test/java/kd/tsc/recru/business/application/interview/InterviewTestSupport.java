/*
 * Base class for the interview tests. Static helpers write, read and update rows of named entities
 * through HRBaseServiceHelper and keep settings in recru_pjconfig rows. Other helpers build HR
 * users, positions, resumes, map candidates and interviews with fresh numbers. loginHr also fills
 * the request context, so the app sees that HR as the current user with its own IP and session.
 * captureLog swaps System.err to collect what the app logs, sent messages included.
 */
package kd.tsc.recru.business.application.interview;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Arrays;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * Seeds rows the way the host would hold them; each call makes new, unique rows.
 */
public abstract class InterviewTestSupport {
    /**
     * Sixteen ASCII characters make a 16-byte AES-128 key. The arrange test decrypts with the same
     * value configured here.
     */
    static final String AES_KEY = "0123456789abcdef";

    static {
        // Runs once when the class is first loaded, before any test. The process-number setting
        // must match the ai_process row saved after it.
        config("aesKey", AES_KEY);
        config("ai_interview_create_question_process_number", "AI_QUESTION");
        save("ai_process", "number", "AI_QUESTION");
    }

    /**
     * JUnit makes a new instance for each test method, so each test gets its own app.
     */
    final InterviewManageApp app = new InterviewManageApp();

    /**
     * Fields come as name, value pairs, so save("e", "a", 1, "b", 2) sets a to 1 and b to 2. An
     * odd count throws ArrayIndexOutOfBoundsException at the last name. Returns the new row's id.
     */
    static long save(String entity, Object... fields) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fields.length; i += 2) {
            row.set((String) fields[i], fields[i + 1]);
        }
        return ((DynamicObject) helper.saveOne(row)).getLong("id");
    }

    static DynamicObject load(String entity, long id) {
        return new HRBaseServiceHelper(entity).loadSingle(id);
    }

    static DynamicObject[] query(String entity, String field, Object value) {
        // A single equality filter; callers check the length of the result for the no-match case.
        return new HRBaseServiceHelper(entity).query(new QFilter[]{new QFilter(field, "=", value)});
    }

    /**
     * Loads the row, sets the pairs as save does and writes the row back. The row must already
     * exist, or row.set fails on null.
     */
    static void update(String entity, long id, Object... fields) {
        DynamicObject row = load(entity, id);
        for (int i = 0; i < fields.length; i += 2) {
            row.set((String) fields[i], fields[i + 1]);
        }
        new HRBaseServiceHelper(entity).saveOne(row);
    }

    /**
     * Upserts by number: the first matching row is updated, otherwise a new row is created.
     */
    static void config(String number, String value) {
        DynamicObject[] rows = query("recru_pjconfig", "number", number);
        if (rows.length == 0) {
            save("recru_pjconfig", "number", number, "value", value);
        } else {
            update("recru_pjconfig", rows[0].getLong("id"), "value", value);
        }
    }

    /**
     * A new HR user in a department of that name, logged in as the request's user.
     */
    static long loginHr(String department) {
        // Every HR user gets the same phone, which the invitation link carries in encrypted form.
        DynamicObject user = new HRBaseServiceHelper("bos_user").generateEmptyDynamicObject();
        user.set("phone", "13900000000");
        user.set("enable", true);
        // The part-time job is added before the main job, so the department reported for the user
        // is not simply the first entry's.
        DynamicObject partJob = new DynamicObject("bos_user.entryentity");
        partJob.set("ispartjob", true);
        partJob.set("dpt", save("bos_adminorg", "name", "兼职部门"));
        DynamicObject mainJob = new DynamicObject("bos_user.entryentity");
        mainJob.set("dpt", save("bos_adminorg", "name", department));
        user.getDynamicObjectCollection("entryentity").add(partJob);
        user.getDynamicObjectCollection("entryentity").add(mainJob);
        long userId = ((DynamicObject) new HRBaseServiceHelper("bos_user").saveOne(user)).getLong("id");
        RequestContext context = RequestContext.get();
        context.setAccountId("account");
        context.setTenantId("tenant");
        // The IP and session are derived from the user id, so each call starts with fresh per-IP
        // login counts and its own session.
        context.setLoginIP("client-" + userId);
        context.setGlobalSessionId("session-" + userId);
        context.setCurrUserId(userId);
        context.setUserName("HR" + userId);
        return userId;
    }

    static long position(long creator, String posrespon) {
        // The number is "P" plus a fresh id, and the name and session are derived from it. The
        // tests recognise a position's name by the prefix "职位P".
        String number = "P" + ID.genLongId();
        long portrait = save("recru_ai_portrait", "portrait_tag", "画像");
        return save("recru_aiposition", "number", number, "name", "职位" + number, "session", "S" + number,
                "creator", creator, "portrait", portrait, "workaddress", "深圳", "posrespon", posrespon,
                "anoposrequirement", "熟悉Java");
    }

    /**
     * A resume applied for the position, with its standard form and parsed text.
     *
     * @return the resume id
     */
    static long resume(long position, String name, String phone, String email) {
        long resume = save("recru_resume", "number", "R" + ID.genLongId(), "lastemployer", "某公司", "lastjobtitle", "工程师");
        save("recru_standardresume", "resume", resume, "name", name, "cellphone", phone, "contactemail", email);
        save("recru_parseresume", "resume", resume, "markdowncontent_tag", "# " + name);
        // The openid "open" plus the resume id later becomes the candidate number and the openId
        // in the managed list.
        save("recru_applyrecord", "resume", resume, "position", position, "openid", "open" + resume);
        return resume;
    }

    /**
     * A candidate matched to the position, with a resume.
     *
     * @return the map candidate id
     */
    static long mapCandidate(long position, String name, String phone, String email) {
        long resume = resume(position, name, phone, email);
        // The map candidate points to the standard resume, not to the resume itself, and its
        // session is copied from the position.
        long stdResume = query("recru_standardresume", "resume", resume)[0].getLong("id");
        return save("recru_ai_mapcandidate", "candidatename", name, "phone", phone, "email", email, "position", position,
                "externalresumeid", stdResume, "session", load("recru_aiposition", position).getString("session"),
                "type", "1", "matchid", "M" + stdResume);
    }

    /**
     * An interview of the map candidate, as arrangeInterview makes it.
     */
    long interview(long mapCandidate, Date deadline) {
        long candidate = app.addCandidate(mapCandidate).getLong("id");
        // Creates the candidate, then its interview, which is read from the result's "interview"
        // entry.
        return ((DynamicObject) app.addAIInterview(mapCandidate, candidate, deadline).get("interview")).getLong("id");
    }

    /**
     * Runs the action and waits until the log holds each awaited text, at most 15 s.
     *
     * @return what was logged meanwhile, the messages of the e-mail/SMS channel among it
     */
    static String captureLog(Runnable action, String... awaited) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An autoflushing stream encoded as UTF-8, so the Chinese message text reaches the buffer
        // intact.
        System.setErr(new PrintStream(out, true, "UTF-8"));
        try {
            action.run();
            // Polls every 100 ms for at most 150 rounds, which is 15 s. With no awaited texts
            // allMatch is true at once, so nothing waits. If the texts never appear, the log is
            // still returned and the caller's assertions decide.
            for (int i = 0; i < 150 && !Arrays.stream(awaited).allMatch(text -> out.toString().contains(text)); i++) {
                Thread.sleep(100);
            }
        } finally {
            // Restored even if the action throws, so later tests log to the original stream.
            System.setErr(err);
        }
        return out.toString("UTF-8");
    }
}
