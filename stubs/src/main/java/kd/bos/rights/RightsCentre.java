/*
 * Stand-in for the rights (billing) centre; the service is not to be had here. It answers unpaid:
 * it refuses to take an interview right back. Only code among the tests switches it to paid.
 */
package kd.bos.rights;

import java.util.HashMap;
import java.util.Map;

public class RightsCentre {
    static volatile boolean paid;
    private static final Map<String, Integer> USED_COUNTS = new HashMap<>();

    /**
     * Adds {@code count} (negative to give rights back) to what the match has used.
     */
    public static synchronized Map<String, Object> reportUsedCount(String matchId, int count) {
        Map<String, Object> answer = new HashMap<>(2);
        answer.put("success", paid);
        if (!paid) {
            answer.put("message", "unpaid: rights of " + matchId + " are not changed");
            return answer;
        }
        answer.put("message", "used count of " + matchId + ": " + USED_COUNTS.merge(matchId, count, Integer::sum));
        return answer;
    }
}
