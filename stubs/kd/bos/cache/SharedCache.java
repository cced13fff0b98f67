// Platform stand-in: the cache shared by the platform's servers, held in memory here.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class SharedCache {

    private static final Map<String, Object> values = new HashMap<>();

    public static Object get(String key) {
        return values.get(key);
    }

    public static void put(String key, Object value) {
        values.put(key, value);
    }

    public static void remove(String key) {
        values.remove(key);
    }
}
