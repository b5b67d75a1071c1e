package kd.tsc.recru.business.infra.aiplatform;

import java.util.HashMap;
import java.util.Map;

import kd.bos.ai.GPTProcessPlatform;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * Calls processes of the AI platform (entity ai_process).
 */
public class AIProcessService {
    private static final Log LOG = LogFactory.getLog(AIProcessService.class);

    /**
     * @return the id of the process with this number, 0 when there is none
     */
    public long getProcessId(String number) {
        if (HRStringUtils.isBlank(number)) {
            return 0L;
        }
        DynamicObject process = new HRBaseServiceHelper("ai_process").queryOne("id", new QFilter("number", "=", number));
        return process == null ? 0L : process.getLong("id");
    }

    /**
     * Runs the process and waits for its answer.
     *
     * @return errCode ("0" on success), errMsg and data, the process's outputs
     */
    public Map<String, Object> syncCallGPTProcess(long processId, String purpose, Map<String, String> inputs) {
        Map<String, Object> result = new HashMap<>(4);
        try {
            result.put("data", GPTProcessPlatform.call(processId, inputs));
            result.put("errCode", "0");
            result.put("errMsg", "");
        } catch (RuntimeException e) {
            LOG.warn("syncCallGPTProcess {} error", purpose, e);
            result.put("data", new HashMap<String, String>(0));
            result.put("errCode", "1");
            result.put("errMsg", e.getMessage());
        }
        return result;
    }
}
