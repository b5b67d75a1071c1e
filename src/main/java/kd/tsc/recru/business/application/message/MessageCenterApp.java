/*
 * For each session id given, loads that session's interviews with the candidate and the status,
 * and builds a two-part JSON array. The first part is an empty text part and the second an
 * interview-result card listing each candidate's name and status. The array is then saved as one
 * recru_ai_message row stamped with the session and the current time. A session with no interviews
 * gets no message.
 */
package kd.tsc.recru.business.application.message;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * Messages posted to a recruiting session (recru_ai_message).
 */
public class MessageCenterApp {
    /**
     * Saves, for each session, a card listing its interviews: candidate name and status.
     */
    public void genInterViewResultMsg(Set<String> sessionIds) {
        HRBaseServiceHelper interviewHelper = new HRBaseServiceHelper("recru_ai_interview");
        HRBaseServiceHelper messageHelper = new HRBaseServiceHelper("recru_ai_message");
        for (String sessionId : sessionIds) {
            // "candidate.name" reads through the candidate reference. Only candidate and
            // interviewstatus are selected.
            DynamicObject[] interviews = interviewHelper.query("candidate,interviewstatus", new QFilter[]{new QFilter("sessionid", "=", sessionId)});
            if (interviews.length == 0) {
                continue;
            }
            JSONArray interviewList = new JSONArray();
            for (DynamicObject interview : interviews) {
                Map<String, Object> item = new HashMap<>(2);
                item.put("candidateName", interview.getString("candidate.name"));
                item.put("interviewStatus", interview.getString("interviewstatus"));
                interviewList.add(item);
            }
            Map<String, Object> textMap = new HashMap<>(2);
            textMap.put("type", "text");
            textMap.put("content", "");
            Map<String, Object> cardMap = new HashMap<>(2);
            cardMap.put("type", "interview-result");
            Map<String, Object> contentMap = new HashMap<>(2);
            contentMap.put("interviewList", interviewList);
            cardMap.put("content", contentMap);
            // Yields text such as
            // [{"type":"text","content":""},{"type":"interview-result","content":{"interviewList":[{"candidateName":"A","interviewStatus":"20"}]}}].
            // Key order inside each map is not fixed, because they are HashMaps.
            JSONArray card = new JSONArray();
            card.add(textMap);
            card.add(cardMap);

            DynamicObject message = messageHelper.generateEmptyDynamicObject();
            message.set("session", sessionId);
            message.set("content", card.toJSONString());
            message.set("createtime", new Date());
            messageHelper.saveOne(message);
        }
    }
}
