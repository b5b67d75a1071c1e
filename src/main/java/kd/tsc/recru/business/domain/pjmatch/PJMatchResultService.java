package kd.tsc.recru.business.domain.pjmatch;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * Candidates matched to a position (recru_ai_mapcandidate), chosen by the ids in the JSON list
 * selectIdList of the parameters.
 */
public class PJMatchResultService {
    private static final HRBaseServiceHelper MAP_CANDIDATE_HELPER = new HRBaseServiceHelper("recru_ai_mapcandidate");

    /**
     * Marks the chosen match results as invited.
     */
    public static void updateMatchResultStatus(Map<String, Object> paramMap) {
        DynamicObject[] matchResults = getSelected(paramMap);
        for (DynamicObject matchResult : matchResults) {
            matchResult.set("isinvited", true);
        }
        MAP_CANDIDATE_HELPER.save(matchResults);
    }

    /**
     * @return id to candidate name of the chosen match results
     */
    public static Map<Long, String> getMatchCandidateNameList(Map<String, Object> paramMap) {
        Map<Long, String> nameMap = new LinkedHashMap<>(16);
        for (DynamicObject matchResult : getSelected(paramMap)) {
            nameMap.put(matchResult.getLong("id"), matchResult.getString("candidatename"));
        }
        return nameMap;
    }

    private static DynamicObject[] getSelected(Map<String, Object> paramMap) {
        List<Long> ids = JSONArray.parseArray(String.valueOf(paramMap.get("selectIdList")), Long.class);
        return MAP_CANDIDATE_HELPER.query("id,candidatename,isinvited", new QFilter[]{new QFilter("id", "in", ids)});
    }
}
