/*
 * Runs the AI-interview side of recruiting: candidate login with throttling, listing a candidate's
 * interviews, turning matched or applied resumes into candidates, interviews and AI-generated
 * question sets, sending invitations, and moving interviews to expired or abnormally interrupted
 * states. Data moves along one chain: a map-candidate record yields a candidate, the candidate
 * plus a position yields one interview, and the interview gets pre-questions and, when new, an
 * email or SMS. A status refresh runs under a distributed lock and gives rights back for expired
 * interviews. Login counters live in the distributed cache. A demo path builds the same chain from
 * configured demo position, resume and question records.
 */
package kd.tsc.recru.business.application.interview;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.url.UrlService;
import kd.tsc.recru.business.application.message.MessageCenterApp;
import kd.tsc.recru.business.application.position.PositionApp;
import kd.tsc.recru.business.application.right.SkuRightApp;
import kd.tsc.recru.business.domain.config.PjConfigService;
import kd.tsc.recru.business.domain.interview.CandidateService;
import kd.tsc.recru.business.domain.interview.InterviewManageService;
import kd.tsc.recru.business.domain.interview.InterviewReportService;
import kd.tsc.recru.business.domain.pjmatch.PJMatchResultService;
import kd.tsc.recru.business.domain.position.PositionService;
import kd.tsc.recru.business.domain.resume.ResumeService;
import kd.tsc.recru.business.domain.rights.BizReqMappingDomainService;
import kd.tsc.recru.business.domain.rights.RightRecordDomainService;
import kd.tsc.recru.business.domain.rights.SkuRightService;
import kd.tsc.recru.business.infra.aiplatform.AIProcessService;
import kd.tsc.recru.business.infra.aiplatform.AIPromptService;
import kd.tsc.recru.business.infra.util.CommonUtils;
import kd.tsc.recru.business.infra.util.EncryptUtil;
import kd.tsc.recru.business.infra.util.HRArrayUtils;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;
import kd.tsc.recru.business.infra.util.HRDateTimeUtils;
import kd.tsc.recru.business.infra.util.HRInteDateTimeUtil;
import kd.tsc.recru.business.infra.util.HRStringUtils;
import kd.tsc.recru.business.infra.util.InitConfigUtils;
import kd.tsc.recru.business.infra.util.MessageContext;
import kd.tsc.recru.business.infra.util.PasswordUtils;
import kd.tsc.recru.common.enums.aiinterview.InterviewStatusEnum;
import kd.tsc.recru.common.enums.aiinterview.PreQuestionStatusEnum;

/**
 * Holds no instance state, so callers may create new instances freely, as the async task in
 * arrangeInterview does. Each method builds its own helpers, apart from the shared interview
 * helper below.
 */
public class InterviewManageApp {
    private static final Log LOG = LogFactory.getLog(InterviewManageApp.class);

    /**
     * Shared helper for the interview entity, used by the refresh methods and
     * getMapCandidateIdById; other methods build their own local helper for the same entity.
     */
    private static final HRBaseServiceHelper interviewServiceHelper = new HRBaseServiceHelper("recru_ai_interview");

    /**
     * limitLogin
     *
     * @param account input account
     * @return map
     */
    public Map<String, String> limitLogin(String account) {
        // An empty map means the caller may go on. A map with code "429" means the account or the
        // IP has hit its limit. The caller copies this map into its own login result.
        Map<String, String> result = new HashMap<>(16);
        String accountId = RequestContext.get().getAccountId();
        //尝试次数校验
        String failedKey = "recru:login:failed:" + accountId + ":" + account;
        // Both counters below live in the distributed sessionless cache, so every node shares the
        // same counts.
        DistributeSessionlessCache appCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        // The counter is keyed by account id plus the typed account. The expiry is set only on the
        // increment that creates the key, so the window is fixed at 300 seconds from the first
        // failure, not sliding.
        long inc = appCache.inc(failedKey);
        if (inc == 1) {
            appCache.expireAfter(failedKey, 300);
        }
        // Example: the 4th failed attempt within the 300-second window gives inc = 4 > 3, so code
        // 429 is returned with an empty message.
        if (inc > 3L) {
            result.put("code", "429");
            result.put("msg", "");
            return result;
        }

        //登陆ip限制校验
        String loginIpNum = PjConfigService.getValueByConfig("loginIpNum");
        // With no config, at most 100 attempts per IP within 86400 seconds are allowed. A
        // non-numeric config value makes parseInt throw out of this method.
        int loginIpNumInt = HRStringUtils.isBlank(loginIpNum) ? 100 : Integer.parseInt(loginIpNum);
        String loginIpTime = PjConfigService.getValueByConfig("loginIpTime");
        int loginIpTimeInt = HRStringUtils.isBlank(loginIpTime) ? 86400 : Integer.parseInt(loginIpTime);

        String loginIP = RequestContext.get().getLoginIP();
        // With no login IP in the request context, the IP check is skipped entirely and only the
        // per-account check applies.
        if (HRStringUtils.isNotEmpty(loginIP)) {
            String ipKey = "recru:login:ip:" + accountId + ":" + loginIP;
            long ipInc = appCache.inc(ipKey);
            if (ipInc == 1) {
                // As with the account counter, the expiry starts at the first hit from this IP, so
                // the count resets one whole period after that hit.
                appCache.expireAfter(ipKey, loginIpTimeInt);
            }
            // Example: with the defaults, the 101st attempt from one IP within a day gives ipInc =
            // 101 > 100 and a localized 429 message.
            if (ipInc > loginIpNumInt) {
                String msg = ResManager.loadKDString("当前ip频繁操作，请稍后再试。", "AIRecruitInterviewService_3", "tsc-recru-business", new Object[0]);
                result.put("code", "429");
                result.put("msg", msg);
                return result;
            }
        }

        return result;
    }

    public Map<String, Object> login(String account, String password) {
        // Returns either personInfo on success, or code/msg entries on failure. On an under-limit
        // failed attempt it returns an empty map.
        Map<String, Object> result = new HashMap<>(16);
        Map<String, String> personInfo = new HashMap<>(16);
        personInfo.put("id", "");
        personInfo.put("name", "");

        //账号密码校验
        HRBaseServiceHelper candidateHelper = new HRBaseServiceHelper("recru_candidate");
        // The typed account may be either the phone or the email: the OR filter matches either
        // column. The password filter is ANDed with it as a second filter.
        QFilter accountQFilter = new QFilter("cellphone", "=", account);
        accountQFilter = accountQFilter.or("email", "=", account);
        QFilter pwQFilter = new QFilter("password", "=", password);
        DynamicObject candidate = candidateHelper.queryOne("id,name,loginstatus,acctoken", new QFilter[]{accountQFilter, pwQFilter});
        // limitLogin is called only after a failed match, so only failures count toward the
        // 3-attempt limit. While under the limit, the returned map is empty and the result carries
        // neither code nor personInfo.
        if (candidate == null) {
            //判断尝试次数是否超过3次
            Map<String, String> map = limitLogin(account);
            LOG.info("login candidate is null");
            result.putAll(map);
            return result;
        }
        long candidateId = candidate.getLong("id");


        //可进行多次登录，只限制在面试进行中无法再次登录
        HRBaseServiceHelper aiInterviewHelper = new HRBaseServiceHelper("recru_ai_interview");
        // A candidate with any interview in progress is refused with code 423. A candidate with
        // pending, finished or expired interviews may log in again.
        QFilter aiInterviewQFilter = new QFilter("candidate.id", "=", candidateId);
        aiInterviewQFilter = aiInterviewQFilter.and("interviewstatus", "=", InterviewStatusEnum.IN_PROGRESS.getCode());
        DynamicObject aiInterview = aiInterviewHelper.queryOne("id", aiInterviewQFilter);
        if (aiInterview != null) {
            result.put("code", "423");
            String msg = ResManager.loadKDString("面试进行中，无法再次登录。", "AIRecruitInterviewService_4", "tsc-recru-business", new Object[0]);
            result.put("msg", msg);
            return result;
        }

        //返回候选人信息
        personInfo.put("id", String.valueOf(candidateId));
        personInfo.put("name", candidate.getString("name"));
        result.put("personInfo", personInfo);

        //记录session
        String sessionId = RequestContext.get().getGlobalSessionId();
        candidate.set("acctoken", sessionId);
        candidateHelper.saveOne(candidate);
        LOG.info("login result: Candidate ID ：{}" + candidateId);
        return result;
    }


    /**
     * 对外接口-登录&拉取面试信息
     *
     * @param candidateId input candidate id
     * @return map
     */
    public Map<String, Object> getInterview(long candidateId) {
        Map<String, Object> result = new HashMap<>(16);
        //sessionId校验是否过期
        CandidateService service = new CandidateService();
        // Without a valid login the caller gets code 302 and no interview data.
        boolean login = service.checkCandidateLogin(candidateId);
        if (!login) {
            result.put("error", "candidate not login");
            result.put("code", "302");
            String msg = ResManager.loadKDString("登录已过期。", "AIRecruitInterviewService_5", "tsc-recru-business", new Object[0]);
            result.put("msg", msg);
            LOG.warn("getInterview candidate not login");
            return result;
        }
        LOG.info("getInterview input: candidateId:{}", candidateId);


        //根据候选人搜索所有面试信息
        HRBaseServiceHelper interviewHelper = new HRBaseServiceHelper("recru_ai_interview");
        List<QFilter> qFilters = new ArrayList<>(10);
        qFilters.add(new QFilter("candidate", "=", candidateId));
        //刷新面试状态
        refreshInterviewStatusByQFilters(qFilters);
        DynamicObject[] interviews = interviewHelper.query("sessionid,position,interviewstatus,company,interviewdeadline,startinterviewtime,endinterviewtime", qFilters.toArray(new QFilter[0]));

        // The formatter is created per call and gives a 24-hour, second-precision text. It is used
        // only inside this loop.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Map<String, String>> interviewsInfoList = new ArrayList<>(10);
        for (DynamicObject interview : interviews) {
            Map<String, String> interviewInfo = new HashMap<>(16);
            interviewInfo.put("sessionid", interview.getString("sessionid"));
            interviewInfo.put("position", interview.getString("position.name"));
            interviewInfo.put("positionID", String.valueOf(interview.getLong("position.id")));

            interviewInfo.put("interviewstatus", interview.getString("interviewstatus"));
            interviewInfo.put("company", interview.getString("company"));
            interviewInfo.put("interviewId", String.valueOf(interview.getLong("id")));
            // The three time fields start as empty strings, so the client always receives the keys
            // even when a time is missing.
            interviewInfo.put("interviewdeadline", "");
            interviewInfo.put("startinterviewtime", "");
            interviewInfo.put("endinterviewtime", "");
            Date interviewDeadLine = interview.getDate("interviewdeadline");
            Date startInterviewTime = interview.getDate("startinterviewtime");
            Date endInterviewTime = interview.getDate("endinterviewtime");
            // If the deadline is null, format throws before the start and end times are handled.
            // The catch logs it and all three time fields stay empty, while the other fields are
            // still returned.
            try {
                String interviewDeadLineStr = sdf.format(interviewDeadLine);
                interviewInfo.put("interviewdeadline", interviewDeadLineStr);


                if (startInterviewTime != null) {
                    String startInterviewTimeStr = sdf.format(startInterviewTime);
                    interviewInfo.put("startinterviewtime", startInterviewTimeStr);
                }

                if (endInterviewTime != null) {
                    String endInterviewTimeStr = sdf.format(endInterviewTime);
                    interviewInfo.put("endinterviewtime", endInterviewTimeStr);
                }
            } catch (Exception e) {
                LOG.warn("getInterview error:", e);
            }

            interviewsInfoList.add(interviewInfo);
        }
        result.put("interviewInfo", interviewsInfoList);
        LOG.info("login result:{}", result);

        return result;
    }

    /**
     * 先查询候选人是否已存在，不存在再创建候选人
     */
    public DynamicObject addCandidate(long aiMapCandidateId) {
        // Returns an existing candidate or a newly saved one. Returns null when the map candidate
        // is missing or lacks a name or any contact.
        LOG.info("addCandidate input: aiMapCandidateId:{}", aiMapCandidateId);

        //根据aiMapCandidateId查询候选人信息
        HRBaseServiceHelper mapCandidateHelper = new HRBaseServiceHelper("recru_ai_mapcandidate");
        DynamicObject mapCandidate = mapCandidateHelper.queryOne(aiMapCandidateId);
        if (mapCandidate == null) {
            LOG.info("addCandidate mapCandidate is null");
            return null;
        }

        //判断候选人是否存在
        HRBaseServiceHelper candidateHelper = new HRBaseServiceHelper("recru_candidate");
        // The empty object is built before the existence check and is simply dropped when a
        // matching candidate already exists.
        DynamicObject candidate = candidateHelper.generateEmptyDynamicObject();
        String type = mapCandidate.getString("type");
        long externalResumeId = mapCandidate.getLong("externalresumeid_id");
        LOG.info("addCandidate type:{},externalResumeId:{}", type, externalResumeId);
        // An id of 0 means the map candidate has no linked standard resume. The lookup is then
        // skipped and a new candidate is always created.
        if (externalResumeId != 0) {
            DynamicObject existCandidate = candidateHelper.queryOne("id,password", new QFilter[]{new QFilter("externalresumeid", "=", externalResumeId)});
            if (existCandidate != null) {
                // The existing record is loaded with only id and password, the fields that
                // handleInterview reads through getCandidate.
                return existCandidate;
            }
        }

        //添加候选人
        candidate.set("type", type);
        candidate.set("externalresumeid", externalResumeId);

        String userName = mapCandidate.getString("candidatename");
        String phone = mapCandidate.getString("phone");
        String email = mapCandidate.getString("email");
        // A name plus at least one of phone or email is required. For example, name and email with
        // a blank phone passes, while a name with neither contact returns null.
        if (HRStringUtils.isBlank(userName) || (HRStringUtils.isBlank(phone) && HRStringUtils.isBlank(email))) {
            LOG.info("addCandidate candidatename or phone or email is empty");
            return null;
        }
        // The candidate's name is also used as its number.
        candidate.set("number", userName);
        candidate.set("name", userName);
        candidate.set("cellphone", phone);
        candidate.set("email", email);
        // An 8-character random password is stored. handleInterview later reads it back and passes
        // it to the notification as the initial password.
        String plaintextPassword = PasswordUtils.generateRandomPassword(8);
        candidate.set("password", plaintextPassword);
        candidate.set("enable", "1");
        candidate.set("status", "A");
        return (DynamicObject) candidateHelper.saveOne(candidate);
    }


    /**
     * Lookup-only counterpart of addCandidate. It finds the candidate through the map candidate's
     * standard resume and never creates one, so it returns null for ids whose addCandidate failed.
     */
    public DynamicObject getCandidate(long aiMapCandidateId) {
        LOG.info("getCandidate input: getCandidate:{}", aiMapCandidateId);

        //根据aiMapCandidateId查询候选人信息
        HRBaseServiceHelper mapCandidateHelper = new HRBaseServiceHelper("recru_ai_mapcandidate");
        DynamicObject mapCandidate = mapCandidateHelper.queryOne(aiMapCandidateId);
        if (mapCandidate == null) {
            LOG.info("addCandidate mapCandidate is null");
            return null;
        }
        HRBaseServiceHelper candidateHelper = new HRBaseServiceHelper("recru_candidate");

        //判断候选人是否存在
        long externalResumeId = mapCandidate.getLong("externalresumeid_id");
        LOG.info("addCandidate externalResumeId:{}", externalResumeId);
        if (externalResumeId != 0) {
            DynamicObject existCandidate = candidateHelper.queryOne("id,password", new QFilter[]{new QFilter("externalresumeid", "=", externalResumeId)});
            if (existCandidate != null) {
                return existCandidate;
            }
        }
        return null;
    }

    public Map<String, Object> addAIInterview(long aiMapCandidateId, long candidateId, Date interviewDeadLine) {
        // isExist tells handleInterview whether to send a notification. It stays false on every
        // early return, where interview is null.
        Map<String, Object> result = new HashMap<>(2);
        result.put("interview", null);
        result.put("isExist", false);
        LOG.info("addAIInterview input: aiMapCandidateId:{}, candidateId:{}, interviewDeadLine:{}", aiMapCandidateId, candidateId, interviewDeadLine);
        //根据aiMapCandidateId查询候选人信息
        HRBaseServiceHelper mapCandidateHelper = new HRBaseServiceHelper("recru_ai_mapcandidate");
        DynamicObject mapCandidate = mapCandidateHelper.loadSingle(aiMapCandidateId);
        if (mapCandidate == null) {
            LOG.info("AIRecruitCandidateService addCandidate mapCandidate is null");
            return result;
        }

        //根据职位编号查询其他信息
        long positionId = mapCandidate.getLong("position_id");
        HRBaseServiceHelper positionHelper = new HRBaseServiceHelper("recru_aiposition");
        DynamicObject positionDy = positionHelper.loadSingle(positionId);
        if (positionDy == null) {
            LOG.info("AIRecruitCandidateService addAIInterview positionDy is null");
            return result;
        }
        String workLocation = positionDy.getString("workaddress");

        //查询面试管理信息，已存在则返回
        String sessionId = mapCandidate.getString("session");
        //获取当前负责人信息
        Map<String, String> userInfo = getUserInfo();
        String companyName = userInfo.get("companyname");
        HRBaseServiceHelper aiInterviewHelper = new HRBaseServiceHelper("recru_ai_interview");
        // At most one interview per position and candidate pair is created. An existing one is
        // returned whatever its status, with isExist set to true.
        DynamicObject existAiInterviewDy = aiInterviewHelper.queryOne(new QFilter[]{new QFilter("position", "=", positionId), new QFilter("candidate", "=", candidateId)});
        if (existAiInterviewDy != null) {
            LOG.info("AIRecruitCandidateService addAIInterview existAiInterviewDy");
            result.put("interview", existAiInterviewDy);
            result.put("isExist", true);
            return result;
        }

        //添加面试
        DynamicObject aiInterviewDy = aiInterviewHelper.generateEmptyDynamicObject();
        // The map candidate's session value becomes the interview's name, number and sessionid,
        // which later status refreshes and messages use to group interviews.
        aiInterviewDy.set("name", sessionId);
        aiInterviewDy.set("number", sessionId);
        aiInterviewDy.set("sessionid", sessionId);
        aiInterviewDy.set("position", positionId);
        aiInterviewDy.set("candidate", candidateId);
        aiInterviewDy.set("worklocation", workLocation);
        aiInterviewDy.set("interviewdeadline", interviewDeadLine);
        aiInterviewDy.set("company", companyName);
        // New interviews start pending and resettable. The refresh later moves them to expired
        // once interviewdeadline passes.
        aiInterviewDy.set("interviewstatus", InterviewStatusEnum.PENDING.getCode());
        aiInterviewDy.set("enable", "1");
        aiInterviewDy.set("status", "A");
        aiInterviewDy.set("canreset", true);
        aiInterviewDy.set("creator", RequestContext.get().getCurrUserId());
        aiInterviewDy.set("mapcandidateid", aiMapCandidateId);
        // 面试次数，默认为1
        aiInterviewDy.set("rightnum", 1);
        DynamicObject newAIInterviewDy = (DynamicObject) aiInterviewHelper.saveOne(aiInterviewDy);
        LOG.info("AIRecruitCandidateService addAIInterview result:{}", newAIInterviewDy);
        result.put("interview", newAIInterviewDy);
        return result;
    }

    /**
     * Wraps getInterviewQuestion with retries, because that call returns null on any failure
     * instead of throwing.
     */
    public JSONArray callWithRetry2CreateInterviewQuestion(long aiMapCandidateId) {
        // At most 5 attempts, with a 1-second pause between them. Example: five null results means
        // 5 calls and 4 pauses, so about 4 seconds of sleeping before null is returned.
        for (int attempt = 0, maxRetries = 5; attempt < maxRetries; attempt++) {
            try {
                LOG.info("callWithRetry2CreateInterviewQuestion try :{} times", attempt + 1);
                JSONArray interviewQuestion = getInterviewQuestion(aiMapCandidateId);
                if (interviewQuestion != null) {
                    return interviewQuestion;
                }
            } catch (Exception e) {
                LOG.warn("callWithRetry2CreateInterviewQuestion error:", e);
            }
            try {
                // No pause follows the last attempt, so a final failure returns at once.
                if (attempt < maxRetries - 1) {
                    Thread.sleep(1000);
                }
            } catch (InterruptedException ie) {
                LOG.warn("callWithRetry2CreateInterviewQuestion error:", ie);
                // Re-sets the thread's interrupt flag so callers up the stack can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
        }
        return null;
    }

    public JSONArray getInterviewQuestion(long aiMapCandidateId) {
        LOG.info("getInterviewQuestion input: aiMapCandidateId:{}", aiMapCandidateId);
        // Stays null unless the AI process reports errCode "0". Callers treat null as "retry or
        // give up".
        JSONArray questionArray = null;
        try {
            // 根据aiMapCandidateId查询候选人信息
            HRBaseServiceHelper aiMapCandidateHelper = new HRBaseServiceHelper("recru_ai_mapcandidate");
            // Only the fields needed for the prompt are loaded: name, the linked resume and the
            // position.
            DynamicObject aiMapCandidateDy = aiMapCandidateHelper.queryOne("id,candidatename,externalresumeid.resume_id,position_id", aiMapCandidateId);
            if (aiMapCandidateDy == null) {
                LOG.info("getInterviewQuestion aiMapCandidateDy is null");
                return null;
            }

            //查询候选人姓名
            String candidateName = aiMapCandidateDy.getString("candidatename");

            //查询简历信息
            long externalResumeId = aiMapCandidateDy.getLong("externalresumeid_id");
            HRBaseServiceHelper standardResumeHelper = new HRBaseServiceHelper("recru_standardresume");
            // Each step below expects the previous record to exist. A missing standard resume,
            // parsed resume or position throws, the catch at the end logs it, and null is
            // returned, so the retry wrapper tries again.
            DynamicObject externalResume = standardResumeHelper.loadSingle(externalResumeId);
            DynamicObject resumeInfo = externalResume.getDynamicObject("resume");
            long resumeInfoId = resumeInfo.getLong("id");
            HRBaseServiceHelper parseResumeHelper = new HRBaseServiceHelper("recru_parseresume");
            // The tagged markdown form of the parsed resume is sent to the AI as the resume text.
            DynamicObject parseResumeObj = parseResumeHelper.queryOne("markdowncontent_tag", new QFilter[]{new QFilter("resume_id", "=", resumeInfoId)});
            String markdownContentTag = parseResumeObj.getString("markdowncontent_tag");

            //查询岗位信息及岗位画像
            long positionId = aiMapCandidateDy.getLong("position_id");
            HRBaseServiceHelper positionHelper = new HRBaseServiceHelper("recru_aiposition");
            QFilter idQFilter = new QFilter("id", "=", positionId);
            DynamicObject positionDy = positionHelper.queryOne("portrait,posrespon,anoposrequirement", idQFilter);
            long portraitId = positionDy.getLong("portrait_id");
            HRBaseServiceHelper aiPortraitHelper = new HRBaseServiceHelper("recru_ai_portrait");
            QFilter portraitIdQFilter = new QFilter("id", "=", portraitId);
            DynamicObject portraitDy = aiPortraitHelper.queryOne("portrait,portrait_tag", portraitIdQFilter);
            // A position without a portrait record sends an empty positionModel rather than
            // failing.
            String portrait = "";
            if (portraitDy != null) {
                portrait = portraitDy.getString("portrait_tag");
            }

            //请求中台，得到面试题
            String posrespon = ResManager.loadKDString("工作职责：", "AIRecruitInterviewService_0", "tsc-recru-business", new Object[0]) + positionDy.getString("posrespon");
            String anoposrequirement = ResManager.loadKDString("工作要求：", "AIRecruitInterviewService_1", "tsc-recru-business", new Object[0]) + positionDy.getString("anoposrequirement");
            Map<String, String> map = new HashMap<>(16);
            map.put("resume", markdownContentTag);
            map.put("position", posrespon + ";" + anoposrequirement);
            map.put("positionModel", portrait);
            map.put("candidateName", candidateName);
            LOG.info("createInterviewQuestion input param map:{}", map);
            // 从配置中获取流程编码
            String processNumber = PjConfigService.getValueByConfig("ai_interview_create_question_process_number");
            AIProcessService gptService = new AIProcessService();
            long processId = gptService.getProcessId(processNumber);
            LOG.info("getInterviewQuestion getProcessId result:{}", processId);
            if (processId == 0) {
                return null;
            }
            Map<String, Object> gptProcessResult = gptService.syncCallGPTProcess(processId, "create question", map);
            LOG.info("getInterviewQuestion syncCallGPTProcess result:{}", gptProcessResult);

            // The AI result map is expected to hold "data" as a string map and "errCode" as a
            // string. Any other shape makes a cast throw, which the catch logs.
            Map<String, String> data = (Map<String, String>) gptProcessResult.get("data");
            String errCode = (String) gptProcessResult.get("errCode");
            // Only errCode "0" counts as success. The questions text is cleaned by formatResult,
            // then parsed as a JSON object whose "questions" array holds items with seq and
            // question.
            if ("0".equals(errCode)) {
                String questions = data.get("questions");
                questions = AIPromptService.formatResult(questions, false);
                JSONObject jsonObject = JSONObject.parseObject(questions);
                questionArray = jsonObject.getJSONArray("questions");
            }
        } catch (Exception e) {
            LOG.warn("getInterviewQuestion error", e);
        }
        return questionArray;
    }

    /**
     * Returns false only when no question set could be generated. Returns true both when questions
     * are saved and when the interview already has questions.
     */
    public boolean createInterviewQuestion(long aiMapCandidateId, long interviewId) {
        // The AI is called before the existing-question check below, so an interview that already
        // has questions still triggers generation, whose result is then discarded.
        JSONArray questionArray = callWithRetry2CreateInterviewQuestion(aiMapCandidateId);
        if (questionArray == null) {
            return false;
        }
        //添加面试题库
        HRBaseServiceHelper preQuestionHelper = new HRBaseServiceHelper("recru_prequestion");
        DynamicObject[] existPreQuestions = preQuestionHelper.query(new QFilter[]{new QFilter("interview", "=", interviewId)});
        // Existing pre-questions are never replaced or duplicated, so calling this again for the
        // same interview is harmless to stored data.
        if (existPreQuestions.length > 0) {
            return true;
        }
        List<DynamicObject> preQuestions = new ArrayList<>(10);
        for (int i = 0; i < questionArray.size(); i++) {
            JSONObject item = questionArray.getJSONObject(i);
            // seq may arrive as a number or a string. It goes through String.valueOf and then
            // parseInt, and a non-numeric value throws out of this method.
            int seq = Integer.parseInt(String.valueOf(item.get("seq")));
            String question = String.valueOf(item.get("question"));
            DynamicObject preQuestion = preQuestionHelper.generateEmptyDynamicObject();
            // Every pre-question of an interview carries the interview id as both name and number,
            // and starts in the pending question status.
            preQuestion.set("name", String.valueOf(interviewId));
            preQuestion.set("number", String.valueOf(interviewId));
            preQuestion.set("interview", interviewId);
            preQuestion.set("questionseq", seq);
            preQuestion.set("question", question);
            preQuestion.set("questionstatus", PreQuestionStatusEnum.PENDING.getCode());
            preQuestion.set("enable", "1");
            preQuestion.set("status", "A");
            preQuestion.set("creator", RequestContext.get().getCurrUserId());
            preQuestions.add(preQuestion);
        }
        // All questions of one interview are saved in a single batch.
        preQuestionHelper.save(preQuestions.toArray(new DynamicObject[0]));
        return true;
    }

    /**
     * Creates candidates synchronously, hands interview creation, question generation and
     * notification to a background task, and returns an invitation card JSON. selectIdList and
     * deadline are required in paramMap.
     */
    public String arrangeInterview(Map<String, Object> paramMap, String recruitRecordId) {
        LOG.info("arrangeInterview input: paramMap:{}, recruitRecordId:{}", paramMap, recruitRecordId);
        Object selectIdListObj = paramMap.get("selectIdList");

        Object dateObj = paramMap.get("deadline");
        // Missing ids or deadline return an empty string, and nothing is updated.
        if (null == selectIdListObj || null == dateObj) {
            LOG.warn(ResManager.loadKDString("参数错误", "AIRecruitInterviewService_2", "tsc-recru-business", new Object[]{}));
            return "";
        }
        // 更新匹配结果状态
        PJMatchResultService.updateMatchResultStatus(paramMap);
        // selectIdList is parsed from its JSON text, for example "[11,12]" gives map-candidate ids
        // 11 and 12.
        List<Long> mapCandidateIdList = JSONObject.parseObject(selectIdListObj.toString(),
                new TypeReference<List<Long>>() {
                });
        // The deadline defaults to the current time and stays that way if the "yyyy-MM-dd HH:mm"
        // parse fails. Only a warning is logged.
        Date interviewDeadline = new Date();
        try {
            interviewDeadline = HRDateTimeUtils.parseDate(dateObj.toString(), "yyyy-MM-dd HH:mm");
        } catch (ParseException e) {
            LOG.warn("AIRecruitInterviewService#arrangeInterview error by parse date ", e);
        }
        // The recruit record id is used as a session key to find the position whose name goes on
        // the card.
        DynamicObject position = PositionService.getBySession(recruitRecordId);
        String positionName = "";
        if (null != position && null != position.getLocaleString("name")) {
            positionName = position.getLocaleString("name").getLocaleValue();
        }
        //获取候选人名称
        Map<Long,String> candidateMap=PJMatchResultService.getMatchCandidateNameList(paramMap);
        // 供lambda中使用的截止时间
        Date finalInterviewDeadline = interviewDeadline;

        //批量添加候选人
        List<Long> addCandidateFailList = new ArrayList<>(mapCandidateIdList.size());
        // Candidate creation runs in the request thread so its failures can be reported in the
        // returned card. Interview work that may be slow is left to the async task.
        mapCandidateIdList.forEach(mapCandidateId -> {
            DynamicObject candidate = addCandidate(mapCandidateId);
            if (candidate == null) {
                LOG.warn("handleInterview error by addCandidate empty");
                addCandidateFailList.add(mapCandidateId);
            }
        });

        //异步处理面试
        ThreadPools.executeOnce("arrangeInterview", () -> {
            InterviewManageApp interviewManageApp = new InterviewManageApp();
            interviewManageApp.batchHandleInterview(mapCandidateIdList, finalInterviewDeadline);
        });
        // When every candidate was created, the success card lists all matched candidate names. It
        // does not wait for the interview or notification results.
        if (addCandidateFailList.isEmpty()) {
            List<String> matchCandidateNameList = new ArrayList<>(candidateMap.values());
            return constructInterviewInvite(matchCandidateNameList, dateObj, positionName, "invitation-successful");
        }
        List<String> matchCandidateNameList = new ArrayList<>(addCandidateFailList.size());
        // The failure card lists only failed ids that have a non-blank name in candidateMap. For
        // example, failures 11 and 12 with only 11 named list one name.
        addCandidateFailList.forEach(mapCandidateId -> {
            String candidateName = candidateMap.get(mapCandidateId);
            if (HRStringUtils.isBlank(candidateName)) {
                return;
            }
            matchCandidateNameList.add(candidateName);
        });
        return constructInterviewInvite(matchCandidateNameList, dateObj, positionName, "invitation-fail");
    }

    /**
     * 构建面试邀请卡片内容
     *
     * @param matchCandidateNameList 候选人名称列表
     * @param deadline               截止时间
     * @param positionName           职位名称
     * @param cardType               卡片类型
     * @return java.lang.String
     **/
    private static String constructInterviewInvite(List<String> matchCandidateNameList, Object deadline, String positionName, String cardType) {
        // Builds a two-element array: an empty text item, then a card item whose type is the given
        // card type and whose content holds candidateList, invitationTime (the raw deadline
        // object) and post.
        JSONArray array = new JSONArray();
        Map<String, Object> firstMap = new HashMap<>();
        firstMap.put("type", "text");
        firstMap.put("content", "");

        Map<String, Object> secondMap = new HashMap<>();
        secondMap.put("type", cardType);
        Map<String, Object> contentMap = new HashMap<>();
        contentMap.put("candidateList", matchCandidateNameList);
        contentMap.put("invitationTime", deadline);
        contentMap.put("post", positionName);
        secondMap.put("content", contentMap);

        array.add(firstMap);
        array.add(secondMap);
        return array.toJSONString();
    }

    /**
     * Sends one invitation through MessageContext. Returns silently when the map candidate or its
     * position is missing.
     */
    public void pushEmailOrSms(Long mapCandidateId, Date interviewDeadline, String initPwd) {
        LOG.info("pushEmailOrSms input: mapCandidateId:{}, interviewDeadline:{}", mapCandidateId, interviewDeadline);

        //获取候选人信息
        HRBaseServiceHelper mapCandidateHelper = new HRBaseServiceHelper("recru_ai_mapcandidate");
        DynamicObject mapCandidate = mapCandidateHelper.queryOne("companyname,candidatename,position,email,phone",
                new QFilter[]{new QFilter("id", "=", mapCandidateId)});
        if (null == mapCandidate) {
            LOG.warn("pushEmailOrSms error by getCandidateList empty");
            return;
        }

        //根据岗位ID获取职位名称，岗位职责、岗位要求
        long positionId = mapCandidate.getLong("position.id");
        HRBaseServiceHelper positionHelper = new HRBaseServiceHelper("recru_aiposition");
        DynamicObject positionDy = positionHelper.queryOne("number,name,posrespon,anoposrequirement,portrait,recruitnum,session,startdate,enddate,education,salary", new QFilter[]{new QFilter("id", "=", positionId)});
        if (null == positionDy) {
            LOG.warn("pushEmailOrSms error by getPosition empty by positionId {}", positionId);
            return;
        }

        //生成面试链接
        String accountId = RequestContext.get().getAccountId();
        String tenantId = RequestContext.get().getTenantId();
        Map<String, String> userInfo = getUserInfo();
        String hrContact = userInfo.get("hrcontact");
        // The HR contact phone is encrypted before it is put into the link's uid parameter.
        String hrContactEncrypt = EncryptUtil.encrypt(hrContact);
        String domain = InitConfigUtils.getPublicServerDomainNoProtocol(new ArrayList<>());
        // The interview link is built from the current domain context URL plus tenant id, account
        // id, encrypted HR contact and the public server domain as query parameters.
        String interviewUrl = UrlService.getDomainContextUrl() + "/kingdee/hr/AIinterview/default.html?tid=" + tenantId + "&aid=" + accountId + "&uid=" + hrContactEncrypt + "&domain=" + domain;

        //参数列表需要包括面试截止时间、候选人姓名、职位名称、岗位职责、岗位要求、候选人邮箱，候选人手机，职位要求，职位负责
        String deadLineStr = null == interviewDeadline ? "" : HRInteDateTimeUtil.formatDate("recru_ai_mapcandidate", "createtime", interviewDeadline);
        Map<String, Object> param = new HashMap<>();
        String posrespon = positionDy.getString("posrespon");
        if (HRStringUtils.isNotBlank(posrespon)) {
            // Line breaks are replaced by a "__BR__" marker so multi-line text passes as one
            // value. For example, "a\r\nb" or "a\nb" becomes "a__BR__b".
            posrespon = posrespon.replaceAll("\r?\n", "__BR__");
        }

        String anoposRequirement = positionDy.getString("anoposrequirement");
        if (HRStringUtils.isNotBlank(anoposRequirement)) {
            anoposRequirement = anoposRequirement.replaceAll("\r?\n", "__BR__");
        }

        String candidateName = mapCandidate.getString("candidatename");
        String positionName = mapCandidate.getString("position.name");
        String email = mapCandidate.getString("email");
        String phone = mapCandidate.getString("phone");
        // userInfo (hrname, companyname, hrcontact) is copied first, so the explicit puts below
        // win on any shared key.
        param.putAll(userInfo);
        param.put("candidatename", candidateName);
        param.put("positionname", positionName);
        param.put("companyname", userInfo.get("companyname"));
        param.put("posrespon", posrespon);
        param.put("anoposrequirement", anoposRequirement);
        param.put("interviewurl", interviewUrl);
        param.put("deadline", deadLineStr);
        param.put("email", email);
        // "phone" carries the masked number for display, while "cellphone" keeps the full number,
        // which the sender can use.
        param.put("phone", maskPhoneNumber(phone));
        param.put("cellphone", phone);
        param.put("initpwd", initPwd);
        MessageContext.sendMessage(param);
    }

    /**
     * Returns hrname from the request context, hrcontact as the current user's phone (empty if the
     * user record is missing), and companyname from getDptName.
     */
    public Map<String, String> getUserInfo() {
        Map<String, String> resultMap = new HashMap<>(16);
        String userName = RequestContext.get().getUserName();
        long currUserId = RequestContext.get().getCurrUserId();
        HRBaseServiceHelper userServiceHelper = new HRBaseServiceHelper("bos_user");
        DynamicObject userDy = userServiceHelper.queryOne("phone", currUserId);
        String phone = "";
        if (userDy != null) {
            phone = userDy.getString("phone");
        }

        String name = getDptName();
        resultMap.put("hrname", userName);
        resultMap.put("companyname", name);
        resultMap.put("hrcontact", phone);
        LOG.info("getUserInfo result: companyname:{}", name);
        return resultMap;
    }

    /**
     * 查询用户主任职部门名字
     *
     * @return name
     */
    private String getDptName() {
        final String userIdStr = RequestContext.get().getUserId();
        // The user id from the context must be numeric, or parseLong throws.
        long userId = Long.parseLong(userIdStr);

        final String selectFields = "id, name, picturefield, ispartjob, dpt, position,entryentity";
        QFilter idFilter = new QFilter("id", "=", userId);
        QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
        QFilter[] filters = {idFilter, enableFilter};
        // Only an enabled user is loaded, through the cache. A disabled or missing user gives an
        // empty name.
        DynamicObject userObj = BusinessDataServiceHelper.loadSingleFromCache("bos_user", selectFields, filters);
        if (userObj != null) {
            DynamicObjectCollection entryCol = userObj.getDynamicObjectCollection("entryentity");
            if (entryCol != null && !entryCol.isEmpty()) {
                for (DynamicObject entry : entryCol) {
                    boolean isPartJob = entry.getBoolean("ispartjob");
                    // Only the first entry that is not a part-time job counts. Its department name
                    // is returned, or "" if it has no department. Later entries are never checked,
                    // even when that department is null.
                    if (!isPartJob) {
                        DynamicObject dpt = entry.getDynamicObject("dpt");
                        if (dpt != null) {
                            return String.valueOf(dpt.get("name"));
                        }
                        // 只取第一条主任职
                        break;
                    }
                }
            }
        }
        return "";
    }

    /**
     * 对电话号码进行脱敏处理
     * 规则：非“P”开头的电话号码隐藏第四到第七位，“P”开头的电话号码全部显示
     *
     * @param phoneNumber 待处理的电话号码
     * @return 脱敏后的电话号码，输入为空时返回空字符串
     */
    public static String maskPhoneNumber(String phoneNumber) {
        // Examples: "13812345678" (11 chars) becomes "138****5678" through the last branch, which
        // keeps chars 0-2 and from index 7 on. "12345" becomes "123****". "123" and "P123456789"
        // come back unchanged.
        String START_WITH = "P";
        // Null and empty input both give "", never null.
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return "";
        }

        // 如果是 "P" 开头，直接返回原始号码
        if (phoneNumber.startsWith(START_WITH)) {
            // Numbers starting with "P" are shown in full. addCandidateForDemo creates placeholder
            // phones of this form.
            return phoneNumber;
        }

        // 如果电话号码长度小于等于3，直接返回原始电话号码
        int length = phoneNumber.length();
        if (length <= 3) {
            return phoneNumber;
        }

        // 如果长度小于等于7，则显示前三位，其余用 **** 替换
        if (length <= 7) {
            // For 4 to 7 characters, everything after the first three is replaced by exactly four
            // asterisks, whatever the original length. For example, "12345" becomes "123****".
            return phoneNumber.substring(0, 3) + "****";
        }

        // 长度大于7的情况，显示前三位和第八位起的部分，中间四位隐藏
        return phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
    }

    /**
     * Processes candidates one after another in the calling thread and returns the per-candidate
     * results keyed by map-candidate id. Returns null for a null or empty list.
     */
    public Map<Long, Map<String, Object>> batchHandleInterview(List<Long> mapCandidateIdList, Date interviewDeadline) {
        LOG.info("batchHandleInterview input: mapCandidateIdList:{}, interviewDeadline:{}", mapCandidateIdList, interviewDeadline);
        if (mapCandidateIdList == null || mapCandidateIdList.size() == 0) {
            LOG.warn("batchHandleInterview error by mapCandidateIdList empty");
            return null;
        }
        List<Map<Long, Map<String, Object>>> list = new ArrayList<>(10);
        for (Long mapCandidateId : mapCandidateIdList) {
            // A failure for one candidate does not stop the loop, because handleInterview catches
            // its own exceptions.
            Map<Long, Map<String, Object>> map = handleInterview(mapCandidateId, interviewDeadline);
            list.add(map);
        }

        Map<Long, Map<String, Object>> result = new HashMap<>(16);
        for (Map<Long, Map<String, Object>> map : list) {
            // Each handleInterview result holds exactly one entry, put before any work is done, so
            // taking the first entry always works. A repeated id keeps the later result.
            Map.Entry<Long, Map<String, Object>> entry = map.entrySet().iterator().next();
            result.put(entry.getKey(), entry.getValue());
        }
        LOG.info("batchHandleInterview output: result:{}", result);
        return result;
    }

    /**
     * Runs the per-candidate steps in order: find candidate, create or find the interview,
     * generate questions, then notify. The returned map shows how far it got.
     */
    public Map<Long, Map<String, Object>> handleInterview(Long mapCandidateId, Date interviewDeadline) {
        LOG.info("handleInterview input: mapCandidateId:{}, interviewDeadline:{}", mapCandidateId, interviewDeadline);
        Map<Long, Map<String, Object>> resultMap = new HashMap<>(16);
        try {
            // The default entry goes in first, so an early return or exception still yields one
            // entry. For example, interview 0 means no interview was created.
            Map<String, Object> map = buildHandleInterviewResult();
            resultMap.put(mapCandidateId, map);
            DynamicObject candidate = getCandidate(mapCandidateId);
            if (candidate == null) {
                LOG.warn("handleInterview error by addCandidate empty");
                return resultMap;
            }

            // The candidate's stored password is passed on as the initial password in the
            // invitation.
            String initPwd = candidate.getString("password");
            String candidateName = candidate.getString("name");
            long candidateId = candidate.getLong("id");
            map.put("candidate", candidateId);
            map.put("candidateName", candidateName);

            Map<String, Object> addAIInterviewRltMap = addAIInterview(mapCandidateId, candidateId, interviewDeadline);
            DynamicObject interview = (DynamicObject) addAIInterviewRltMap.get("interview");
            if (interview == null) {
                LOG.warn("handleInterview error by addAIInterview empty");
                return resultMap;
            }
            long interviewId = interview.getLong("id");
            map.put("interview", interviewId);

            // Question generation runs for both new and existing interviews.
            // createInterviewQuestion keeps existing questions untouched.
            boolean createResult = createInterviewQuestion(mapCandidateId, interviewId);
            map.put("createQuestion", createResult);

            // A notification goes out only for a newly created interview, so running this again
            // for the same candidate does not resend the invitation.
            boolean isExist = (boolean) addAIInterviewRltMap.get("isExist");
            if (!isExist) {
                pushEmailOrSms(mapCandidateId, interviewDeadline, initPwd);
            }
            LOG.info("handleInterview output: resultMap:{}", resultMap);
        } catch (Exception e) {
            // Exceptions are logged, not thrown. The caller sees whatever progress the map
            // recorded before the failure.
            LOG.warn("handleInterview error by handleInterview: ", e);
        }

        return resultMap;
    }

    /**
     * Defaults mark every step as not done: ids 0, empty name and createQuestion false.
     */
    private Map<String, Object> buildHandleInterviewResult() {
        Map<String, Object> resultMap = new HashMap<>(4);
        resultMap.put("candidate", 0L);
        resultMap.put("candidateName", "");
        resultMap.put("interview", 0L);
        resultMap.put("createQuestion", false);
        return resultMap;
    }

    /**
     * Moves past-deadline pending interviews to expired, gives back their rights, and marks
     * past-deadline interviews as no longer resettable. Callers' filters narrow the records.
     * Messages are sent for newly expired interviews.
     */
    public void refreshInterviewStatusByQFilters(List<QFilter> qFilters) {
        LOG.info("Starting refreshInterviewStatusByQFilters with qFilters: {}", qFilters);
        // One fixed lock name serves every caller. tryLock does not wait, so a call made while
        // another refresh runs skips its refresh entirely, even when its filters differ.
        DLock lock = DLock.create("recru_InterviewService_refreshInterviewStatusByQFilters");
        try {
            if (lock.tryLock()) {
                LOG.info("Successfully acquired lock for refreshInterviewStatusByQFilters");
                //创建待面试、已中止、异常中止的QFilter
                List<QFilter> queryFilters = new ArrayList<>(10);
                List<String> statusList = new ArrayList<>(10);
                statusList.add(InterviewStatusEnum.PENDING.getCode());
                statusList.add(InterviewStatusEnum.ACTIVE_INTERRUPTION.getCode());
                statusList.add(InterviewStatusEnum.ABNORMAL_INTERRUPTION.getCode());
                queryFilters.add(new QFilter("interviewstatus", "in", statusList));
                if (qFilters != null && !qFilters.isEmpty()) {
                    queryFilters.addAll(qFilters);
                }
                LOG.info("Query filters prepared: {}", queryFilters);

                DynamicObject[] interviewDys = interviewServiceHelper.query("interviewstatus,interviewdeadline,canreset,sessionid,rightnum,mapcandidateid", queryFilters.toArray(new QFilter[0]));
                LOG.info("Queried interview records count: {}", interviewDys == null ? 0 : interviewDys.length);

                if (interviewDys == null || interviewDys.length == 0) {
                    LOG.info("No interview records found, no need to refresh interview status");
                    return;
                }

                Date now = new Date();
                List<DynamicObject> updateDys = new ArrayList<>(10);
                List<DynamicObject> updateSendMsgDys = new ArrayList<>(10);
                List<Long> needReleaseRightList = new ArrayList<>(10);

                for (DynamicObject interviewDy : interviewDys) {
                    Date interviewDeadline = interviewDy.getDate("interviewdeadline");
                    String interviewStatus = interviewDy.getString("interviewstatus");
                    boolean canReset = interviewDy.getBoolean("canreset");
                    int rightNum = interviewDy.getInt("rightnum");
                    LOG.info("Processing interview record - ID: {}, Status: {}, Deadline: {}, Now: {}",
                            interviewDy.getLong("id"), interviewStatus, interviewDeadline, now);

                    // Records whose deadline has not passed are left alone. A record with no
                    // deadline makes after() throw, and the outer catch logs it and ends this run
                    // before anything is saved.
                    if (now.after(interviewDeadline)) {
                        LOG.info("Interview deadline has passed for interview ID: {}", interviewDy.getLong("id"));
                        // The local interviewStatus still holds the old value after this set, so
                        // an expired record also goes through the else branch below and lands in
                        // both update lists.
                        if (InterviewStatusEnum.PENDING.getCode().equals(interviewStatus)) {
                            LOG.info("Changing status from PENDING to EXPIRED for interview ID: {}", interviewDy.getLong("id"));
                            interviewDy.set("interviewstatus", InterviewStatusEnum.EXPIRED.getCode());
                            updateSendMsgDys.add(interviewDy);
                            //通知权益中心回滚权益
                            if (rightNum > 0) {
                                LOG.info("Rights need to be released for interview ID: {}, rightNum: {}", interviewDy.getLong("id"), rightNum);
                                // Rights are tracked by map-candidate id. rightnum is set to 0
                                // only in memory, so it is persisted only if the record survives
                                // the rollback-failure filtering below.
                                needReleaseRightList.add(interviewDy.getLong("mapcandidateid.id"));
                                interviewDy.set("rightnum", 0);
                            }
                        }

                        //截止后canreset字段置为false，已中止、异常中止且已不可重置、无权益的跳过
                        if (InterviewStatusEnum.ACTIVE_INTERRUPTION.getCode().equals(interviewStatus) ||
                                InterviewStatusEnum.ABNORMAL_INTERRUPTION.getCode().equals(interviewStatus)) {
                            if (canReset || rightNum != 0) {
                                LOG.info("Setting canreset to false for interview ID: {}", interviewDy.getLong("id"));
                                interviewDy.set("canreset", false);
                                updateDys.add(interviewDy);
                            } else {
                                LOG.info("Skipping interview ID: {} as it's already non-resettable with zero rights", interviewDy.getLong("id"));
                            }
                        } else {
                            LOG.info("Setting canreset to false for interview ID: {}", interviewDy.getLong("id"));
                            interviewDy.set("canreset", false);
                            updateDys.add(interviewDy);
                        }
                    }
                }

                LOG.info("Need to release rights for {} records, releasing now...", needReleaseRightList.size());
                //维护回滚权益失败的列表
                List<Long> releaseRightFailList = new ArrayList<>();
                if (!needReleaseRightList.isEmpty()) {
                    HRBaseServiceHelper mapCandidateHelper = new HRBaseServiceHelper("recru_ai_mapcandidate");
                    // The match id needed by the rights center is read from each map candidate.
                    DynamicObject[] candidateMatchResultArray = mapCandidateHelper.query("matchid,id",
                            new QFilter[]{new QFilter("id", "in", needReleaseRightList)});
                    LOG.info("Found {} candidate match results for rights rollback", candidateMatchResultArray == null ? 0 : candidateMatchResultArray.length);

                    if (null == candidateMatchResultArray || candidateMatchResultArray.length == 0) {
                        LOG.warn("No candidate match results found for rights rollback");
                        // An empty array keeps the stream below valid. In that case nothing is
                        // added to the failure list, so the expired records are still saved.
                        candidateMatchResultArray = new DynamicObject[0];
                    }

                    //通知权益中心回滚权益
                    SkuRightApp skuRightApp = new SkuRightApp(
                            new RightRecordDomainService(),
                            new BizReqMappingDomainService(),
                            new SkuRightService());
                    Arrays.stream(candidateMatchResultArray).forEach(candidateMatchResult -> {
                        String matchId = candidateMatchResult.getString("matchid");
                        if (HRStringUtils.isEmpty(matchId)) {
                            LOG.warn("Rollback Interview matchid is empty for candidate match result ID: {}", candidateMatchResult.getLong("id"));
                            // A map candidate with no match id is skipped without being added to
                            // the failure list, so its interview is still saved as expired with
                            // zero rights.
                            return;
                        }
                        LOG.info("Attempting to rollback rights for matchId: {}", matchId);
                        // Reports a usage change of -1 for the match, with an empty list as the
                        // second argument, to give one interview right back.
                        Map<String, Object> rollbackResultMap = skuRightApp.reportInterviewUsedCountToCbb(matchId, Collections.emptyList(), -1);
                        LOG.info("Rollback Interview result: {}", rollbackResultMap);

                        // A non-null result whose status is not "0" is logged as rolled back. A
                        // null result or status "0" adds the map-candidate id to the failure list.
                        if (null != rollbackResultMap &&
                                !"0".equals(rollbackResultMap.get("status"))) {
                            LOG.info("Successfully rolled back rights for matchId: {}", matchId);
                        } else {
                            LOG.warn("Rollback Interview error, matchId:{} , message {}", matchId, rollbackResultMap == null ? null : rollbackResultMap.get("message"));
                            releaseRightFailList.add(candidateMatchResult.getLong("id"));
                        }
                    });
                }

                if (!releaseRightFailList.isEmpty()) {
                    LOG.warn("Rights rollback failed for {} records, removing them from update lists", releaseRightFailList.size());
                    // Records whose rollback failed are not saved, so the stored row keeps its
                    // pending status and right count. A later refresh finds it again and retries
                    // the rollback.
                    updateDys.removeIf(dynamicObject -> releaseRightFailList.contains(dynamicObject.getLong("mapcandidateid.id")));
                    updateSendMsgDys.removeIf(dynamicObject -> releaseRightFailList.contains(dynamicObject.getLong("mapcandidateid.id")));
                }

                //更新待面试、已中止、异常中止状态
                LOG.info("Updating {} interview records", updateDys.size());
                if (!updateDys.isEmpty()) {
                    List<Long> idList = updateDys.stream().map(p -> p.getLong("id")).collect(Collectors.toList());
                    LOG.info("Update dys size:{}, idList:{}", updateDys.size(), idList);
                    // Pending-to-expired and canreset changes are written in one batch save.
                    interviewServiceHelper.save(updateDys.toArray(new DynamicObject[0]));
                }

                //面试由"待面试"变为已过期时发送消息
                LOG.info("Sending messages for {} interview records that changed from pending to expired", updateSendMsgDys.size());
                if (!updateSendMsgDys.isEmpty()) {
                    // Null session ids are dropped and duplicates collapse, so each session gets
                    // at most one result-message request.
                    Set<String> sessionIdSet = updateSendMsgDys.stream().filter(p -> p.get("sessionid") != null).map(p -> p.getString("sessionid")).collect(Collectors.toSet());
                    LOG.info("Sending messages for session IDs: {}", sessionIdSet);
                    MessageCenterApp messageCenterApp = new MessageCenterApp();
                    messageCenterApp.genInterViewResultMsg(sessionIdSet);
                }
                LOG.info("Finished refreshInterviewStatusByQFilters successfully");
            } else {
                LOG.warn("Failed to acquire lock for refreshInterviewStatusByQFilters");
            }
        } catch (Exception exception) {
            LOG.warn("refreshInterviewStatusByQFilters error", exception);
        } finally {
            // The unlock runs on every path, including when tryLock failed and when an exception
            // was caught.
            lock.unlock();
            LOG.info("Lock released for refreshInterviewStatusByQFilters");
        }
    }

    /**
     * 根据面试id获取候选人Id
     *
     * @param interviewId 面试id
     * @return 候选人Id
     */
    public long getMapCandidateIdById(long interviewId) {
        // Returns 0 when the interview does not exist, and otherwise the id of its linked map
        // candidate.
        DynamicObject interviewDy = interviewServiceHelper.queryOne("id,mapcandidateid", interviewId);
        if (interviewDy == null) {
            return 0;
        }
        return interviewDy.getLong("mapcandidateid_id");
    }

    public void refreshInterviewStatusByUserId() {
        List<QFilter> qFilters = new ArrayList<>(10);
        // Limits the refresh to interviews created by the current user.
        qFilters.add(new QFilter("creator.id", "=", RequestContext.get().getCurrUserId()));

        // 刷新面试状态
        refreshInterviewStatusByQFilters(qFilters);
    }

    public void refreshInterviewStatusBySessionId(String sessionId) {
        List<QFilter> qFilters = new ArrayList<>(10);
        // Limits the refresh to interviews sharing one session id.
        qFilters.add(new QFilter("sessionid", "=", sessionId));

        // 刷新面试状态
        refreshInterviewStatusByQFilters(qFilters);
    }

    /**
     * Marks in-progress interviews whose start lies more than two hours back as abnormally
     * interrupted, then requests result messages for their sessions. It runs without the refresh
     * lock.
     */
    public void refreshInterviewStatusForTimeout() {
        // 查询状态为进行中的面试
        List<QFilter> queryFilters = new ArrayList<>(10);
        queryFilters.add(new QFilter("interviewstatus", "=", InterviewStatusEnum.IN_PROGRESS.getCode()));

        DynamicObject[] interviewDys = interviewServiceHelper.query("sessionid,interviewstatus,startinterviewtime", queryFilters.toArray(new QFilter[0]));

        if (interviewDys == null || interviewDys.length == 0) {
            LOG.info("InterviewService.refreshInterviewStatusForTimeout：no need to refresh interview status");
            return;
        }

        Date now = new Date();
        List<DynamicObject> updateDys = new ArrayList<>(10);
        Set<String> sessionIdSet = new HashSet<>(10);

        // 面试开始时间距今超过2小时，置为异常中止
        for (DynamicObject interviewDy : interviewDys) {
            Date startInterviewTime = interviewDy.getDate("startinterviewtime");
            // Example: an interview that dateDiff reports as started 3 hours ago gives 3 > 2 and
            // is interrupted. A difference of exactly 2 is not enough.
            long hour = HRDateTimeUtils.dateDiff("h", startInterviewTime, now);
            long twoHours = 2L;
            if (hour > twoHours) {
                interviewDy.set("interviewstatus", InterviewStatusEnum.ABNORMAL_INTERRUPTION.getCode());
                updateDys.add(interviewDy);
                // The session ids are collected only for interrupted records, and the set removes
                // duplicates when several interviews share a session.
                String sessionId = interviewDy.getString("sessionid");
                sessionIdSet.add(sessionId);
            }
        }

        // 更新为异常中止状态
        if (updateDys.size() > 0) {
            List<Long> idList = updateDys.stream().map(p -> p.getLong("id")).collect(Collectors.toList());
            LOG.info("InterviewService.refreshInterviewStatusForTimeout：update dys size:{}, idList:{}", updateDys.size(), idList);
            interviewServiceHelper.save(updateDys.toArray(new DynamicObject[0]));
        }

        // 发送面试结果消息
        MessageCenterApp messageCenterApp = new MessageCenterApp();
        messageCenterApp.genInterViewResultMsg(sessionIdSet);
        LOG.info("InterviewService.refreshInterviewStatusForTimeout: finish");
    }

    /**
     * single user，get interview management
     *
     * @param userId user id
     * @return interview management list
     */
    public List<Map<String, Object>> getInterviewManagement(long userId) {
        // Returns one row per visible interview that already has a report. Each row joins the
        // interview with its resume id, the candidate's openId and the report's match degree as
        // AIScore.
        List<Map<String, Object>> result = new ArrayList<>(10);

        // 1.根据用户id，获取 全部开放的 职位列表
        PositionApp positionApp = new PositionApp();
        // Positions are those the user may see as open. With none, an empty list is returned
        // before any other query.
        List<DynamicObject> positionList = positionApp.getPublicPositionByUserId(userId);
        if (positionList.isEmpty()) {
            LOG.warn("getInterviewManagement: userId={} has no position", userId);
            return result;
        }
        List<Long> positionIds = positionList.stream().map(position -> position.getLong("id")).collect(Collectors.toList());

        // 2.根据职位 获取 职位与简历的投递记录，转换为映射表：(候选人id与职位id的关联标识，简历id)
        Map<String, Long> unionKeyToResumeIdMap = getUnionKeyToResumeIdMap(positionIds);
        if (CollectionUtils.isEmpty(unionKeyToResumeIdMap)) {
            LOG.warn("getInterviewManagement: userId={} has no unionKeyToResumeIdMap", userId);
            return result;
        }

        // 3.根据职位获取投递记录，转换简历id与openId的映射表
        Map<Long, String> resumeIdToOpenIdMap = getOpenIdMap(positionIds);

        // 4.根据 职位id 获取面试信息
        List<DynamicObject> interviewList = getPublicInterviewManagement(positionIds);
        if (interviewList.isEmpty()) {
            LOG.warn("getInterviewManagement: userId={} has no interviews", userId);
            return result;
        }
        List<Long> candidateIds = interviewList.stream().map(interview -> interview.getLong("candidate.id")).collect(Collectors.toList());

        // 5.根据面试获取候选人，转换候选人id与简历id的映射表
        Map<Long, Long> resumeIdMap = getCandidateResumeIdMap(candidateIds);
        Set<Long> interviewIdSet = interviewList.stream().map(interview -> interview.getLong("id")).collect(Collectors.toSet());

        // 查询面试报告得分
        InterviewReportService interviewReportService = new InterviewReportService();
        DynamicObject[] interviewReports = interviewReportService.getReportByInterviewId(interviewIdSet);
        // 转换面试id与面试报告的映射表
        Map<Long, String> matchDegreeMap = Arrays.stream(interviewReports).collect(Collectors.toMap(interviewReport -> interviewReport.getLong("interview.id"),
                interviewReport -> interviewReport.getString("matchdegree"), (v1, v2) -> v1));

        // 6.组装面试信息、简历id、AI得分等
        for (DynamicObject interview : interviewList) {
            Map<String, Object> item = new HashMap<>(16);
            Long id = interview.getLong("id");
            // Interviews without any report are left out of the result entirely.
            if (!matchDegreeMap.containsKey(id)) {
                continue;
            }
            Long candidateId = interview.getLong("candidate.id");
            Long positionId = interview.getLong("position.id");
            // The key joins candidate and position ids, for example candidate 101 and position 202
            // give "101_202", the same format getUnionKeyToResumeIdMap builds.
            String unionKey = candidateId + "_" + positionId;
            Long resumeId = unionKeyToResumeIdMap.get(unionKey);
            if (resumeId == null) {
                resumeId = resumeIdMap.get(candidateId);
            }
            String AIScore = matchDegreeMap.get(id);
            String name = interview.getString("candidate.name");
            String positionName = interview.getString("position.name");
            String companyName = interview.getString("company");
            String interviewStatus = interview.getString("interviewstatus");
            Date startTime = interview.getDate("startinterviewtime");
            String flowStatus = interview.getString("flowstatus");
            String rejectReason = interview.getString("rejectreason");
            String openId = resumeIdToOpenIdMap.get(resumeId);
            item.put("id", String.valueOf(id));
            item.put("name", name);
            item.put("position", positionName);
            item.put("company", companyName);
            item.put("interviewStatus", interviewStatus);
            item.put("interviewTime", startTime);
            item.put("AIScore", AIScore);
            // A blank flow status is shown as "30".
            item.put("flowStatus", HRStringUtils.isBlank(flowStatus) ? "30" : flowStatus);
            item.put("rejectReason", rejectReason);
            item.put("resumeId", String.valueOf(resumeId));
            item.put("positionId", String.valueOf(positionId));
            item.put("openId", openId);
            result.add(item);
        }

        return result;
    }

    /**
     * Returns the interviews on the given positions that the current user may see, using the
     * public-position set and a config list of interview numbers visible to all.
     */
    public List<DynamicObject> getPublicInterviewManagement(List<Long> positionIds) {
        List<DynamicObject> interviewList = new ArrayList<>(10);
        InterviewManageService interviewManageService = new InterviewManageService();

        // 获取配置中视为公开的面试编号
        List<String> publicNumbers = new ArrayList<>(10);
        String publicInterview = CommonUtils.getValueByConfigNum("publicInterview");
        if (HRStringUtils.isNotEmpty(publicInterview)) {
            // The config value is a comma-separated list of interview numbers, for example "A,B"
            // gives ["A","B"]. Items are not trimmed.
            String[] numbers = publicInterview.split(",");
            publicNumbers = Arrays.stream(numbers).collect(Collectors.toList());
        }

        PositionApp positionApp = new PositionApp();
        Set<Long> publicPositionIds = positionApp.getPublicPositionIds();

        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObject[] interviews = interviewManageService.getInterviewByPositionId(positionIds);
        if (HRArrayUtils.isNotEmpty(interviews)) {
            for (DynamicObject interview : interviews) {
                // 公开职位下仅看自己创建的或配置为公开的面试
                long positionId = interview.getLong("position.id");
                long userId = interview.getLong("creator.id");
                String number = interview.getString("number");
                // On public positions a user sees only interviews they created or whose number is
                // on the config list. On other positions every interview is shown.
                if (publicPositionIds.contains(positionId)) {
                    if ((currUserId == userId) || publicNumbers.contains(number)) {
                        interviewList.add(interview);
                    }
                } else {
                    interviewList.add(interview);
                }
            }
        }
        return interviewList;
    }

    /**
     * 获取简历id与openId之间的映射表
     *
     * @param positionIds 职位id
     * @return resumeId与openId的映射表
     */
    private Map<Long, String> getOpenIdMap(List<Long> positionIds) {
        HRBaseServiceHelper applyRecordServiceHelper = new HRBaseServiceHelper("recru_applyrecord");
        QFilter filter = new QFilter("position", "in", positionIds);
        DynamicObject[] records = applyRecordServiceHelper.query("id,name,number,position,resume,openid,createtime", new QFilter[]{filter});
        if (HRArrayUtils.isEmpty(records)) {
            LOG.warn("getOpenIdMap: positionIds={} has no apply record", positionIds);
            return new HashMap<>(0);
        }

        // A resume with several apply records keeps the openId of the first record returned.
        return Arrays.stream(records).collect(Collectors.toMap(record -> record.getLong("resume.id"),
                record -> record.getString("openid"), (v1, v2) -> v1));
    }

    /**
     * 获取候选人id与简历id之间的映射表
     *
     * @param candidateIds 候选人id
     * @return 候选人id与简历id的映射表
     */
    private Map<Long, Long> getCandidateResumeIdMap(List<Long> candidateIds) {
        // Resolves each candidate to a resume id in two hops: candidate to standard resume, then
        // standard resume to resume. A broken link leaves a null value for that candidate.
        Map<Long, Long> resumeIdMap = new HashMap<>(16);
        // 根据候选人id，获取候选人，转换简历标准表id映射表
        CandidateService candidateService = new CandidateService();
        DynamicObject[] candidates = candidateService.getCandidateByPkId(candidateIds);
        if (HRArrayUtils.isEmpty(candidates)) {
            LOG.warn("getCandidateResumeIdMap: candidateIds={} candidates not found", candidateIds);
            return resumeIdMap;
        }
        Map<Long, Long> candidateToStdResumeIdMap = Arrays.stream(candidates).collect(Collectors.toMap(candidate -> candidate.getLong("id"),
                candidate -> candidate.getLong("externalresumeid.id"), (v1, v2) -> v1));
        // The standard-resume id list may hold duplicates or zeros when candidates share or lack a
        // link. Only the second lookup uses it.
        List<Long> stdResumeIds = Arrays.stream(candidates).map(candidate -> candidate.getLong("externalresumeid.id")).collect(Collectors.toList());

        // 根据简历标准表id，获取简历标准表，转换简历表id映射表
        ResumeService resumeService = new ResumeService();
        DynamicObject[] standardResumes = resumeService.getStandardResumesByPkId(stdResumeIds);
        if (HRArrayUtils.isEmpty(standardResumes)) {
            LOG.warn("getCandidateResumeIdMap: stdResumeIds={} standardResumes not found", stdResumeIds);
            return resumeIdMap;
        }
        Map<Long, Long> stdResumeIdToResumeIdMap = Arrays.stream(standardResumes).collect(Collectors.toMap(resume -> resume.getLong("id"),
                resume -> resume.getLong("resume.id"), (v1, v2) -> v1));
        for (Long candidateId : candidateIds) {
            Long stdResumeId = candidateToStdResumeIdMap.get(candidateId);
            Long resumeId = stdResumeIdToResumeIdMap.get(stdResumeId);
            resumeIdMap.put(candidateId, resumeId);
        }

        return resumeIdMap;
    }

    /**
     * 获取候选人id与职位id的关联标识映射表
     *
     * @param positionIds 职位id
     * @return (候选人id与职位id的关联标识，简历id)映射表
     */
    private Map<String, Long> getUnionKeyToResumeIdMap(List<Long> positionIds) {
        // Builds "candidateId_positionId" keys mapped to resume ids, walking from apply records to
        // standard resumes to candidates. Any empty step returns what was built so far, which is
        // an empty map.
        Map<String, Long> unionKeyToResumeIdMap = new HashMap<>(10);

        // 1.根据职位 获取 职位与简历的投递记录
        HRBaseServiceHelper applyRecordServiceHelper = new HRBaseServiceHelper("recru_applyrecord");
        QFilter filter = new QFilter("position", "in", positionIds);
        DynamicObject[] records = applyRecordServiceHelper.query("id,name,number,position,resume,openid,createtime", new QFilter[]{filter});
        if (HRArrayUtils.isEmpty(records)) {
            LOG.warn("getUnionKeyToResumeIdMap: positionIds={} has no apply record", positionIds);
            return unionKeyToResumeIdMap;
        }
        // A resume applied to several of these positions keeps only the first position returned.
        Map<Long, Long> resumeIdToPositionIdMap = Arrays.stream(records).collect(Collectors.toMap(record -> record.getLong("resume.id"),
                record -> record.getLong("position.id"), (v1, v2) -> v1));
        // 2.转换 简历id与简历标准表id的 映射表
        List<Long> resumeIds = Arrays.stream(records).map(record ->
                record.getLong("resume.id")).collect(Collectors.toList());
        ResumeService resumeService = new ResumeService();
        DynamicObject[] standardResumes = resumeService.getStandardResumes(resumeIds);
        if (HRArrayUtils.isEmpty(standardResumes)) {
            LOG.warn("getUnionKeyToResumeIdMap: resumeIds={} standardResumes not found", resumeIds);
            return unionKeyToResumeIdMap;
        }
        // The standard-resume map is keyed by the plain resume id, so the lookup below can start
        // from apply-record resume ids.
        Map<Long, Long> resumeIdToStdResumeIdMap = Arrays.stream(standardResumes).collect(Collectors.toMap(resume -> resume.getLong("resume.id"),
                resume -> resume.getLong("id"), (v1, v2) -> v1));
        // 3.转换简历表id与候选人id的映射表
        List<Long> stdResumeIds = Arrays.stream(standardResumes).map(stdResume -> stdResume.getLong("id")).collect(Collectors.toList());
        CandidateService candidateService = new CandidateService();
        DynamicObject[] candidates = candidateService.getCandidateByStandardResumeId(stdResumeIds);
        if (HRArrayUtils.isEmpty(candidates)) {
            LOG.warn("getUnionKeyToResumeIdMap: stdResumeIds={} candidates not found", stdResumeIds);
            return unionKeyToResumeIdMap;
        }
        Map<Long, Long> stdResumeIdToCandidateIdMap = Arrays.stream(candidates).collect(Collectors.toMap(candidate -> candidate.getLong("externalresumeid.id"),
                candidate -> candidate.getLong("id"), (v1, v2) -> v1));

        // 4.组装 候选人id与职位id的关联标识与简历id的映射表
        for (Long resumeId : resumeIds) {
            Long stdResumeId = resumeIdToStdResumeIdMap.get(resumeId);
            Long candidateId = stdResumeIdToCandidateIdMap.get(stdResumeId);
            Long positionId = resumeIdToPositionIdMap.get(resumeId);
            // When a link is missing, candidateId or positionId is null and the key contains
            // "null", so it never matches an interview's key in getInterviewManagement.
            String unionKey = candidateId + "_" + positionId;
            unionKeyToResumeIdMap.put(unionKey, resumeId);
        }
        return unionKeyToResumeIdMap;
    }

    /**
     * call inter view service，invite interview create question
     *
     * @param resumeIds resume pk id list
     * @return invite data
     */
    public Map<String, Object> inviteInterview(List<Long> resumeIds) {
        // 1.根据简历获取简历标准库id，查询是否已有候选人，没有则创建候选人
        addCandidates(resumeIds);

        // 2.创建面试
        Map<String, Object> resultInfo = addInterviewManage(resumeIds);
        // 3.创建面试问题
        addInterviewQuestion(resumeIds);
        return resultInfo;
    }

    /**
     * Third step of inviteInterview: it needs the candidates, interviews and map candidates
     * created by the two steps before it, and finds them again by standard resume.
     */
    private void addInterviewQuestion(List<Long> resumeIds) {
        // 转换 简历id与简历标准表id的 映射表
        ResumeService resumeService = new ResumeService();
        DynamicObject[] standardResumes = resumeService.getStandardResumes(resumeIds);
        if (HRArrayUtils.isEmpty(standardResumes)) {
            LOG.warn("addInterviewManage: resumeIds={} standardResumes not found", resumeIds);
            return;
        }
        List<Long> stdResumeIds = Arrays.stream(standardResumes).map(stdResume -> stdResume.getLong("id")).collect(Collectors.toList());
        CandidateService candidateService = new CandidateService();
        DynamicObject[] candidates = candidateService.getCandidateByStandardResumeId(stdResumeIds);
        if (HRArrayUtils.isEmpty(candidates)) {
            LOG.warn("addInterviewManage: resumeIds={} candidates not found", resumeIds);
            return;
        }
        Map<Long, Long> stdResumeIdCandidateIdMap = Arrays.stream(candidates).collect(Collectors.toMap(candidate -> candidate.getLong("externalresumeid.id"),
                candidate -> candidate.getLong("id"), (v1, v2) -> v1));

        List<Long> candidateIds = Arrays.stream(candidates).map(candidate -> candidate.getLong("id")).collect(Collectors.toList());
        InterviewManageService interviewManageService = new InterviewManageService();
        DynamicObject[] interviews = interviewManageService.getInterviewByCandidateId(candidateIds);
        if (HRArrayUtils.isEmpty(interviews)) {
            LOG.warn("addInterviewManage: resumeIds={} interviews not found", resumeIds);
            return;
        }
        // A candidate with several interviews gets questions only for the first interview
        // returned.
        Map<Long, Long> candidateIdInterviewIdMap = Arrays.stream(interviews).collect(Collectors.toMap(interview -> interview.getLong("candidate.id"),
                interview -> interview.getLong("id"), (v1, v2) -> v1));

        HRBaseServiceHelper mapCandidateHelper = new HRBaseServiceHelper("recru_ai_mapcandidate");
        QFilter resumeFilter = new QFilter("externalresumeid", "in", stdResumeIds);
        DynamicObject[] mapCandidates = mapCandidateHelper.query("id,externalresumeid", new QFilter[]{resumeFilter});
        if (HRArrayUtils.isEmpty(mapCandidates)) {
            LOG.warn("addInterviewManage: resumeIds={} mapCandidates not found", resumeIds);
            return;
        }
        // Map candidates are matched to standard resumes by their externalresumeid. The first one
        // per resume is kept.
        Map<Long, Long> stdResumeIdMapCandidateIdMap = Arrays.stream(mapCandidates).collect(Collectors.toMap(mapCandidate -> mapCandidate.getLong("externalresumeid.id"),
                mapCandidate -> mapCandidate.getLong("id"), (v1, v2) -> v1));
        for (Long stdResumeId : stdResumeIds) {
            Long mapCandidateId = stdResumeIdMapCandidateIdMap.get(stdResumeId);
            Long candidateId = stdResumeIdCandidateIdMap.get(stdResumeId);
            Long interviewId = candidateIdInterviewIdMap.get(candidateId);
            // Resumes missing any of the three links are skipped silently. Each remaining one
            // makes an AI question call, with retries, in this thread.
            if (mapCandidateId == null || candidateId == null || interviewId == null) continue;
            createInterviewQuestion(mapCandidateId, interviewId);
        }
    }

    /**
     * Creates one pending interview and one map candidate per resume that has a candidate and no
     * interview for its applied position. Returns inviteData, or errMsg when a required lookup
     * comes back empty.
     */
    private Map<String, Object> addInterviewManage(List<Long> resumeIds) {
        Map<String, Object> result = new HashMap<>(16);

        // 简历id与简历的映射表
        ResumeService resumeService = new ResumeService();
        DynamicObject[] resumeDys = resumeService.getResumes(resumeIds);
        if (HRArrayUtils.isEmpty(resumeDys)) {
            LOG.warn("addInterviewManage: resumeIds={} resumeDys not found", resumeIds);
            result.put("errMsg", "resume not found");
            return result;
        }
        Map<Long, DynamicObject> resumeIdToResumeMap = Arrays.stream(resumeDys).collect(Collectors.toMap(resume -> resume.getLong("id"),
                resume -> resume, (v1, v2) -> v1));

        // 岗位map
        HRBaseServiceHelper applyRecordHelper = new HRBaseServiceHelper("recru_applyrecord");
        QFilter resumeFilter = new QFilter("resume", "in", resumeIds);
        DynamicObject[] applyRecords = applyRecordHelper.query("id,resume,position", new QFilter[]{resumeFilter});
        if (HRArrayUtils.isEmpty(applyRecords)) {
            LOG.warn("addInterviewManage: resumeIds={} applyRecords not found", resumeIds);
            result.put("errMsg", "applyRecord not found");
            return result;
        }
        // Each resume is paired with the position of its first apply record. Interviews for other
        // positions the same resume applied to are not created here.
        Map<Long, Long> resumeIdToPositionIdMap = Arrays.stream(applyRecords).collect(Collectors.toMap(applyRecord -> applyRecord.getLong("resume.id"),
                applyRecord -> applyRecord.getLong("position.id"), (v1, v2) -> v1));
        PositionService positionService = new PositionService();
        ArrayList<Long> positionIds = new ArrayList<>(resumeIdToPositionIdMap.values());
        DynamicObject[] positions = positionService.getPositions(positionIds);
        if (HRArrayUtils.isEmpty(positions)) {
            LOG.warn("addInterviewManage: resumeIds={} positions not found", resumeIds);
            result.put("errMsg", "position not found");
            return result;
        }
        Map<Long, DynamicObject> positionIdToPositionMap = Arrays.stream(positions).collect(Collectors.toMap(position -> position.getLong("id"),
                position -> position, (v1, v2) -> v1));

        // 标准简历库map
        DynamicObject[] standardResumes = resumeService.getStandardResumes(resumeIds);
        if (HRArrayUtils.isEmpty(standardResumes)) {
            LOG.warn("addInterviewManage: resumeIds={} standardResumes not found", resumeIds);
            result.put("errMsg", "standardResume not found");
            return result;
        }
        Map<Long, Long> resumeIdToStdResumeIdMap = Arrays.stream(standardResumes).collect(Collectors.toMap(standardResume -> standardResume.getLong("resume.id"),
                standardResume -> standardResume.getLong("id"), (v1, v2) -> v1));

        // 候选人map
        List<Long> stdResumeIds = Arrays.stream(standardResumes).map(stdResume -> stdResume.getLong("id")).collect(Collectors.toList());
        CandidateService candidateService = new CandidateService();
        DynamicObject[] candidates = candidateService.getCandidateByStandardResumeId(stdResumeIds);
        if (HRArrayUtils.isEmpty(candidates)) {
            LOG.warn("addInterviewManage: resumeIds={} candidates not found", resumeIds);
            result.put("errMsg", "candidate not found");
            return result;
        }
        Map<Long, DynamicObject> stdResumeIdToCandidateMap = Arrays.stream(candidates).collect(Collectors.toMap(candidate -> candidate.getLong("externalresumeid.id"),
                candidate -> candidate, (v1, v2) -> v1));

        HRBaseServiceHelper mapCandidateHelper = new HRBaseServiceHelper("recru_ai_mapcandidate");
        HRBaseServiceHelper aiInterviewHelper = new HRBaseServiceHelper("recru_ai_interview");
        List<DynamicObject> aiInterviewList = new ArrayList<>(10);
        List<DynamicObject> mapCandidateList = new ArrayList<>(10);
        List<Map<String, Object>> inviteData = new ArrayList<>(10);
        for (Long resumeId : resumeIds) {
            Long stdResumeId = resumeIdToStdResumeIdMap.get(resumeId);
            DynamicObject candidate = stdResumeIdToCandidateMap.get(stdResumeId);
            if (candidate == null) {
                LOG.warn("addInterviewManage: resumeId={} candidate not found", resumeId);
                continue;
            }
            Long candidateId = candidate.getLong("id");
            String candidateName = candidate.getString("name");
            Long positionId = resumeIdToPositionIdMap.get(resumeId);

            // 已有的面试则跳过创建
            QFilter[] filters = {
                    new QFilter("position", "=", positionId),
                    new QFilter("candidate", "=", candidateId)
            };
            // An existing interview for the same position and candidate, in any status, skips both
            // the interview and the map candidate for that resume.
            boolean exists = aiInterviewHelper.isExists(filters);
            if (exists) {
                LOG.info("addAIInterview exists, candidateId={}, positionId={}", candidateId, positionId);
                continue;
            }

            // The user info is looked up again for every resume. The company name is the same for
            // all of them, because it comes from the current user.
            Map<String, String> userInfo = getUserInfo();
            String companyName = userInfo.get("companyname");
            DynamicObject position = positionIdToPositionMap.get(positionId);
            String workLocation = position.getString("workaddress");
            // The deadline is 168 hours from midnight at the start of today in the system zone, so
            // it falls at midnight seven days later, whatever the time of the call.
            Date today = Date.from(LocalDate.now().atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
            Date interviewDeadLine = HRDateTimeUtils.addHour(today, 168L);
            String phone = candidate.getString("cellphone");
            String email = candidate.getString("email");
            DynamicObject resume = resumeIdToResumeMap.get(resumeId);
            String lastEmployer = resume.getString("lastemployer");
            String lastJobTitle = resume.getString("lastjobtitle");

            // 构建面试登记候选人对象
            DynamicObject interviewManage = aiInterviewHelper.generateEmptyDynamicObject();
            // The position id doubles as session id, name and number. All interviews on one
            // position share one session, and so one status refresh and message group.
            String sessionId = String.valueOf(positionId);
            interviewManage.set("sessionid", sessionId);
            interviewManage.set("name", sessionId);
            interviewManage.set("number", sessionId);
            interviewManage.set("position", positionId);
            interviewManage.set("candidate", candidateId);
            interviewManage.set("worklocation", workLocation);
            interviewManage.set("interviewdeadline", interviewDeadLine); // 7天后
            interviewManage.set("company", companyName);
            interviewManage.set("interviewstatus", InterviewStatusEnum.PENDING.getCode());
            interviewManage.set("enable", "1");
            interviewManage.set("status", "A");
            interviewManage.set("canreset", true);
            interviewManage.set("creator", RequestContext.get().getCurrUserId());
            // 面试次数，默认为1
            interviewManage.set("rightnum", 1);
            aiInterviewList.add(interviewManage);

            // 构建候选人映射对象
            DynamicObject mapCandidate = mapCandidateHelper.generateEmptyDynamicObject();
            mapCandidate.set("number", sessionId);
            mapCandidate.set("name", candidateName);
            mapCandidate.set("externalresumeid", stdResumeId);
            mapCandidate.set("position", positionId);
            mapCandidate.set("candidatename", candidateName);
            mapCandidate.set("phone", phone);
            mapCandidate.set("email", email);
            // Map candidates made here are type "2" and get a fixed match degree of 0.6. Their
            // companyname and positionname come from the resume's last employer and job title.
            mapCandidate.set("type", "2");
            mapCandidate.set("session", sessionId);
            mapCandidate.set("companyname", lastEmployer);
            mapCandidate.set("positionname", lastJobTitle);
            mapCandidate.set("matchdegree", BigDecimal.valueOf(0.6));
            mapCandidateList.add(mapCandidate);

            Map<String, Object> data = new HashMap<>(16);
            data.put("resumeId", resumeId);
            data.put("candidateId", candidateId);
            data.put("deadline", interviewDeadLine);
            inviteData.add(data);
        }
        // Saves happen only after the loop, in two batches with interviews first. If every resume
        // was skipped, empty arrays are saved and inviteData is empty.
        aiInterviewHelper.save(aiInterviewList.toArray(new DynamicObject[0]));
        mapCandidateHelper.save(mapCandidateList.toArray(new DynamicObject[0]));
        result.put("inviteData", inviteData);
        return result;
    }

    /**
     * First step of inviteInterview: creates type "2" candidates for standard resumes that have
     * none yet. Their number is the openId from the resume's apply record.
     */
    private void addCandidates(List<Long> resumeIds) {
        // 1.转换 简历id与简历标准表id的 映射表
        ResumeService resumeService = new ResumeService();
        DynamicObject[] standardResumes = resumeService.getStandardResumes(resumeIds);
        if (HRArrayUtils.isEmpty(standardResumes)) {
            LOG.warn("addCandidates: resumeIds={} standardResumes not found", resumeIds);
            return;
        }
        Map<Long, Long> stdResumeIdToResumeIdMap = Arrays.stream(standardResumes).collect(Collectors.toMap(standardResume -> standardResume.getLong("id"),
                standardResume -> standardResume.getLong("resume.id"), (v1, v2) -> v1));

        // 2.根据简历id 获取 职位与简历的投递记录，转换 简历id与openId的 映射表
        HRBaseServiceHelper applyRecordHelper = new HRBaseServiceHelper("recru_applyrecord");
        QFilter filter = new QFilter("resume", "in", resumeIds);
        DynamicObject[] applyRecords = applyRecordHelper.query("id,position,resume,openid", new QFilter[]{filter});
        if (HRArrayUtils.isEmpty(applyRecords)) {
            LOG.warn("addCandidates: resumeIds={} applyRecord not found", resumeIds);
            return;
        }
        // When a resume has several apply records, the first openId wins.
        Map<Long, String> resumeIdToOpenIdMap = Arrays.stream(applyRecords).collect(Collectors.toMap(applyRecord -> applyRecord.getLong("resume.id"),
                applyRecord -> applyRecord.getString("openid"), (v1, v2) -> v1));

        // 3.根据openId，查询候选人，获取已存在的候选人
        List<String> openIds = Arrays.stream(applyRecords).map(applyRecord -> applyRecord.getString("openid")).collect(Collectors.toList());
        CandidateService candidateService = new CandidateService();
        DynamicObject[] existsCandidates = candidateService.getCandidateByNumber(openIds);
        // Existing candidates are found by openId as their number, then compared by linked
        // standard resume. A standard resume already linked to such a candidate is skipped.
        List<Long> existsStdResumeIds = Arrays.stream(existsCandidates).map(candidate ->
                candidate.getLong("externalresumeid.id")).collect(Collectors.toList());

        // 4.创建新的候选人数据
        List<DynamicObject> createCandidates = new ArrayList<>(10);
        HRBaseServiceHelper candidateHelper = new HRBaseServiceHelper("recru_candidate");
        for (DynamicObject standardResume : standardResumes) {
            Long standardResumeId = standardResume.getLong("id");

            if (!existsStdResumeIds.contains(standardResumeId)) {
                Long resumeId = stdResumeIdToResumeIdMap.get(standardResumeId);
                String openId = resumeIdToOpenIdMap.get(resumeId);
                // 添加候选人
                DynamicObject candidate = candidateHelper.generateEmptyDynamicObject();
                candidate.set("type", "2");
                candidate.set("externalresumeid", standardResumeId);

                String userName = standardResume.getString("name");
                String phone = standardResume.getString("cellphone");
                String email = standardResume.getString("contactemail");
                // A resume without a name, or without both phone and email, is skipped with a
                // warning. The others are still created.
                if (HRStringUtils.isBlank(userName) || (HRStringUtils.isBlank(phone) && HRStringUtils.isBlank(email))) {
                    LOG.warn("addCandidateByStandardResume: standardResumeId={} candidatename or phone or email is empty", standardResumeId);
                } else {
                    candidate.set("number", openId);
                    candidate.set("name", userName);
                    candidate.set("cellphone", phone);
                    candidate.set("email", email);
                    String plaintextPassword = PasswordUtils.generateRandomPassword(8);
                    candidate.set("password", plaintextPassword);
                    candidate.set("enable", "1");
                    // These candidates get status "C", unlike addCandidate, which uses "A".
                    candidate.set("status", "C");
                    createCandidates.add(candidate);
                }
            }
        }
        // All new candidates are saved in one batch, which may be empty.
        candidateHelper.save(createCandidates.toArray(new DynamicObject[0]));
    }

    /**
     * Resolves a candidate for an openId, creating demo data when needed, and returns id, phone,
     * email and stored password.
     */
    public Map<String, Object> getCandidateInfo(String openIdInfo) {
        String openId = openIdInfo;
        String interviewType = null;
        // A "_copy" or "_release" suffix is split off at the last underscore. For example,
        // "ab_cd_release" gives openId "ab_cd" and type "release". Other values are used whole,
        // with no type.
        if (openIdInfo.contains("_copy") || openIdInfo.contains("_release")) {
            int idx = openIdInfo.lastIndexOf("_");
            openId = openIdInfo.substring(0, idx);
            interviewType = openIdInfo.substring(idx + 1);
        }

        Map<String, Object> result = new HashMap<>(16);
        CandidateService candidateService = new CandidateService();
        DynamicObject candidate = null;
        DynamicObject[] candidates = candidateService.getCandidateByNumber(Collections.singletonList(openId));

        boolean isNeedCreateCandidate = true;
        if (HRArrayUtils.isNotEmpty(candidates)) {
            if ("release".equals(interviewType)) {
                // For "release", the last candidate with this number is used as is, and no demo
                // data is ever created.
                candidate = candidates[candidates.length - 1];
                isNeedCreateCandidate = false;
            } else {
                // Otherwise the first candidate is used. Demo data is created again unless that
                // candidate already has a pending interview.
                candidate = candidates[0];
                Long candidateId = candidate.getLong("id");
                // 已有候选人存在状态为10的面试时，不用再创建
                HRBaseServiceHelper aiInterviewHelper = new HRBaseServiceHelper("recru_ai_interview");
                QFilter[] filters = {
                        new QFilter("candidate", "=", candidateId),
                        new QFilter("interviewstatus", "=", InterviewStatusEnum.PENDING.getCode())
                };
                boolean exists = aiInterviewHelper.isExists(filters);
                if (exists) {
                    isNeedCreateCandidate = false;
                }
            }
        }

        if (isNeedCreateCandidate) {
            // addCandidateForDemo reuses an existing candidate with this number, so this call
            // mostly adds a new demo interview and its questions for that same candidate.
            candidate = createCandidateInfoForDemo(openId);
            if (candidate == null) {
                result.put("errMsg", "getCandidateInfo error");
                return result;
            }
        }

        result.put("candidateId", candidate.getLong("id"));
        result.put("phone", candidate.getString("cellphone"));
        result.put("email", candidate.getString("email"));
        result.put("passKey", candidate.getString("password"));
        return result;
    }

    private DynamicObject createCandidateInfoForDemo(String openId) {
        // The demo position and resume are picked by numbers stored in config. Either one missing
        // returns null, which the caller reports as errMsg.
        String positionNumber = CommonUtils.getValueByConfigNum("demoPosition");
        String resumeNumber = CommonUtils.getValueByConfigNum("demoResume");
        if (HRStringUtils.isBlank(positionNumber) || HRStringUtils.isBlank(resumeNumber)) {
            LOG.warn("createCandidateForDemo: openId={}, positionNumber or resumeNumber is empty", openId);
            return null;
        }

        ResumeService resumeService = new ResumeService();
        DynamicObject resume = resumeService.getResumeByNumber(resumeNumber);
        if (resume == null) {
            LOG.warn("createCandidateForDemo: resumeNumber={} standardResumes not found", resumeNumber);
            return null;
        }
        Long resumeId = resume.getLong("id");
        DynamicObject[] standardResumes = resumeService.getStandardResumes(Collections.singletonList(resumeId));
        if (HRArrayUtils.isEmpty(standardResumes)) {
            LOG.warn("createCandidateForDemo: resumeId={} standardResumes not found", resumeId);
            return null;
        }

        PositionService positionService = new PositionService();
        DynamicObject[] positions = positionService.getPositionByNumber(Collections.singletonList(positionNumber));
        if (HRArrayUtils.isEmpty(positions)) {
            LOG.warn("createCandidateForDemo: positionNumber={} position not found", positionNumber);
            return null;
        }


        // 新增候选人
        DynamicObject standardResume = standardResumes[0];
        // Only the first standard resume and the first matching position are used.
        DynamicObject candidate = addCandidateForDemo(openId, standardResume);

        // 新增面试
        addInterviewManageForDemo(positions[0], resume, candidate);
        return candidate;
    }


    /**
     * Creates a pending demo interview with a 7-day deadline, a map candidate for the resume and
     * position pair if none exists, and copies of the demo questions.
     */
    private void addInterviewManageForDemo(DynamicObject position, DynamicObject resume, DynamicObject candidate) {
        if (position == null || resume == null || candidate == null) {
            LOG.warn("addInterviewManageForDemo: position={}, resume={}, candidate={}", position, resume, candidate);
            return;
        }
        Long stdResumeId = candidate.getLong("externalresumeid.id");
        Long positionId = position.getLong("id");
        Long candidateId = candidate.getLong("id");
        HRBaseServiceHelper aiInterviewHelper = new HRBaseServiceHelper("recru_ai_interview");
        String candidateName = candidate.getString("name");
        // 已有的面试则跳过创建
        QFilter[] filters = {
                new QFilter("position", "=", positionId),
                new QFilter("candidate", "=", candidateId),
                new QFilter("interviewstatus", "=", InterviewStatusEnum.PENDING.getCode())
        };
        // Unlike addInterviewManage, only a pending interview blocks creation here, so a candidate
        // whose demo interview expired or finished gets a new one.
        boolean exists = aiInterviewHelper.isExists(filters);
        if (exists) {
            LOG.info("addAIInterview exists, candidateId={}, positionId={}", candidateId, positionId);
            return;
        }
        Map<String, String> userInfo = getUserInfo();
        String companyName = userInfo.get("companyname");
        String workLocation = position.getString("workaddress");
        // The deadline is 168 hours from now, not from midnight as in addInterviewManage.
        Date interviewDeadLine = HRDateTimeUtils.addHour(new Date(), 168L);
        String phone = candidate.getString("cellphone");
        String email = candidate.getString("email");
        String lastEmployer = resume.getString("lastemployer");
        String lastJobTitle = resume.getString("lastjobtitle");

        // save interview info
        DynamicObject interviewManage = aiInterviewHelper.generateEmptyDynamicObject();
        String sessionId = String.valueOf(positionId);
        // A freshly generated id gives each demo interview its own name and number, while the
        // session id is still the position id.
        String unionKey = String.valueOf(ID.genLongId());
        interviewManage.set("sessionid", sessionId);
        interviewManage.set("name", unionKey);
        interviewManage.set("number", unionKey);
        interviewManage.set("position", positionId);
        interviewManage.set("candidate", candidateId);
        interviewManage.set("worklocation", workLocation);
        interviewManage.set("interviewdeadline", interviewDeadLine); // 7天后
        interviewManage.set("company", companyName);
        interviewManage.set("interviewstatus", InterviewStatusEnum.PENDING.getCode());
        interviewManage.set("enable", "1");
        interviewManage.set("status", "A");
        interviewManage.set("canreset", true);
        interviewManage.set("creator", RequestContext.get().getCurrUserId());
        // 面试次数，默认为1
        interviewManage.set("rightnum", 1);
        aiInterviewHelper.saveOne(interviewManage);

        // save candidate info
        HRBaseServiceHelper mapCandidateHelper = new HRBaseServiceHelper("recru_ai_mapcandidate");
        QFilter stdResumeFilter = new QFilter("externalresumeid", "=", stdResumeId);
        QFilter positionFilter = new QFilter("position", "=", positionId);
        DynamicObject mapCandidate = mapCandidateHelper.queryOne("id", new QFilter[]{stdResumeFilter, positionFilter});
        // An existing map candidate for the same standard resume and position is kept untouched.
        if (mapCandidate == null) {
            mapCandidate = mapCandidateHelper.generateEmptyDynamicObject();
            mapCandidate.set("number", unionKey);
            mapCandidate.set("name", candidateName);
            mapCandidate.set("externalresumeid", stdResumeId);
            mapCandidate.set("position", positionId);
            mapCandidate.set("candidatename", candidateName);
            mapCandidate.set("phone", phone);
            mapCandidate.set("email", email);
            mapCandidate.set("type", "2");
            mapCandidate.set("session", sessionId);
            mapCandidate.set("companyname", lastEmployer);
            mapCandidate.set("positionname", lastJobTitle);
            mapCandidate.set("matchdegree", BigDecimal.valueOf(0.6));
            mapCandidateHelper.saveOne(mapCandidate);
        }

        // save interview question
        long interviewId = interviewManage.getLong("id");
        // The id is read from the object saved above, so questions are copied only after the
        // interview save has run.
        createInterviewQuestionForDemo(interviewId);
    }

    /**
     * Copies the template questions, the pre-questions whose number is "demo", onto the given
     * interview. Nothing is saved when no template exists.
     */
    private void createInterviewQuestionForDemo(long interviewId) {
        HRBaseServiceHelper preQuestionHelper = new HRBaseServiceHelper("recru_prequestion");
        DynamicObject[] existPreQuestions = preQuestionHelper.query("id,questionseq,question", new QFilter[]{new QFilter("number", "=", "demo")});
        if (HRArrayUtils.isEmpty(existPreQuestions)) {
            LOG.warn("createInterviewQuestionForDemo: demo questions is empty");
            return;
        }
        List<DynamicObject> preQuestions = new ArrayList<>(10);
        for (int i = 0; i < existPreQuestions.length; i++) {
            DynamicObject questionObj = existPreQuestions[i];
            int seq = questionObj.getInt("questionseq");
            String question = questionObj.getString("question");
            DynamicObject preQuestion = preQuestionHelper.generateEmptyDynamicObject();
            // The copies take the interview id as name and number, so they no longer match the
            // "demo" template filter.
            preQuestion.set("name", String.valueOf(interviewId));
            preQuestion.set("number", String.valueOf(interviewId));
            preQuestion.set("interview", interviewId);
            preQuestion.set("questionseq", seq);
            preQuestion.set("question", question);
            preQuestion.set("questionstatus", PreQuestionStatusEnum.PENDING.getCode());
            preQuestion.set("enable", "1");
            preQuestion.set("status", "A");
            preQuestion.set("creator", RequestContext.get().getCurrUserId());
            preQuestions.add(preQuestion);
        }
        preQuestionHelper.save(preQuestions.toArray(new DynamicObject[0]));
    }


    /**
     * Returns the first existing candidate with this openId as number. Otherwise it saves a new
     * type "2" candidate with status "C" from the standard resume.
     */
    private DynamicObject addCandidateForDemo(String openId, DynamicObject standardResume) {
        CandidateService candidateService = new CandidateService();
        DynamicObject[] candidates = candidateService.getCandidateByNumber(Collections.singletonList(openId));
        if (HRArrayUtils.isNotEmpty(candidates)) {
            LOG.info("addCandidateForDemo: openId={} candidate exists", openId);
            return candidates[0];
        }
        HRBaseServiceHelper candidateHelper = new HRBaseServiceHelper("recru_candidate");
        Long stdResumeId = standardResume.getLong("id");
        DynamicObject newCandidate = candidateHelper.generateEmptyDynamicObject();
        newCandidate.set("type", "2");
        newCandidate.set("externalresumeid", stdResumeId);

        String userName = standardResume.getString("name");
        // The placeholder phone starts with "P", so maskPhoneNumber shows it unmasked. No email is
        // set on this candidate.
        String phone = "P" + ID.genLongId();
        newCandidate.set("number", openId);
        newCandidate.set("name", userName);
        newCandidate.set("cellphone", phone);

        // As with the other candidate builders, an 8-character random password is stored.
        // getCandidateInfo returns it as passKey.
        String plaintextPassword = PasswordUtils.generateRandomPassword(8);
        newCandidate.set("password", plaintextPassword);
        newCandidate.set("enable", "1");
        newCandidate.set("status", "C");
        candidateHelper.saveOne(newCandidate);
        return newCandidate;
    }

}
