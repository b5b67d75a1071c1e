package kd.tsc.recru.business.infra.aiplatform;

public class AIPromptService {
    /**
     * Cuts the JSON object (or array) out of a model's answer, dropping ``` fences and prose.
     *
     * @return the JSON text, or the answer as it is when it holds none
     */
    public static String formatResult(String answer, boolean isArray) {
        if (answer == null) {
            return null;
        }
        int start = answer.indexOf(isArray ? '[' : '{');
        int end = answer.lastIndexOf(isArray ? ']' : '}');
        return start < 0 || end < start ? answer : answer.substring(start, end + 1);
    }
}
