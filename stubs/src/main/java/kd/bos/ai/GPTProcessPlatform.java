/*
 * Stand-in for the host platform's AI-process (GPT) platform; the host is not to be had here. It
 * answers the interview-question process the way a model does: a ```json fenced object
 * {"questions":[{"seq":1,"question":"..."}]} with one question per duty or requirement item of
 * the "position" input, addressed to "candidateName". It never answers a fixed list.
 */
package kd.bos.ai;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class GPTProcessPlatform {
    /**
     * Runs a process and gives its output variables.
     */
    public static Map<String, String> call(long processId, Map<String, String> inputs) {
        String position = inputs.get("position");
        if (position == null || position.trim().isEmpty()) {
            throw new IllegalArgumentException("process " + processId + ": input position is empty");
        }
        JSONArray questions = new JSONArray();
        for (String part : position.split("[;；\r\n]+")) {
            String item = part.substring(part.indexOf('：') + 1).trim();
            if (item.isEmpty() || "null".equals(item)) {
                continue;
            }
            JSONObject question = new JSONObject(true);
            question.put("seq", questions.size() + 1);
            question.put("question", inputs.get("candidateName") + "，请结合你的经历谈谈：" + item);
            questions.add(question);
        }
        JSONObject answer = new JSONObject();
        answer.put("questions", questions);
        Map<String, String> outputs = new HashMap<>(2);
        outputs.put("questions", "根据岗位生成的面试题如下：\n```json\n" + answer.toJSONString() + "\n```");
        return outputs;
    }
}
