/*
 * Stand-in for the host platform's distributed cache; the host is not to be had here. Counters
 * live in memory and drop out once their expiry has passed.
 */
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class DistributeSessionlessCache {
    private final Map<String, Long> counters = new HashMap<>();
    private final Map<String, Long> expiries = new HashMap<>();

    public synchronized long inc(String key) {
        Long expiry = expiries.get(key);
        if (expiry != null && expiry <= System.currentTimeMillis()) {
            remove(key);
        }
        return counters.merge(key, 1L, Long::sum);
    }

    public synchronized void expireAfter(String key, int seconds) {
        expiries.put(key, System.currentTimeMillis() + seconds * 1000L);
    }

    public synchronized void remove(String key) {
        counters.remove(key);
        expiries.remove(key);
    }
}
