// Stand-in for com.google.android.gms.tagmanager.DataLayer (play-services-tagmanager) which no
// registry serves: keeps the pushed values in memory, as the real data layer's model does.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {
    private final Map<String, Object> model = new HashMap<>();

    public static Map<String, Object> mapOf(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("expected an even number of arguments");
        }
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    public synchronized void push(String key, Object value) {
        model.put(key, value);
    }

    public synchronized Object get(String key) {
        // Looks the key up whole; the library also reads dotted keys such as a.b as paths into
        // nested maps.
        return model.get(key);
    }
}
