// Stands in for the IM SDK's kit: a bounded cache that drops the least recently used entry.
package io.rong.imkit.widget.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public class RongCache<K, V> {
    private final Map<K, V> map;

    public RongCache(final int maxSize) {
        map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }
}
