package com.priretec.util;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Отображение с наследованием значений: ключ ищется сначала в собственном
 * содержимом, затем в отображении по умолчанию. Изменения затрагивают только
 * собственное содержимое.
 */
public class InheritedMap<K, V> extends AbstractMap<K, V> {
    /** Значения по умолчанию (может быть {@code null}). */
    private final Map<? extends K, ? extends V> defaults;
    /** Собственное содержимое. */
    private final Map<K, V> content;

    public InheritedMap(Map<? extends K, ? extends V> defaults, Map<K, V> content) {
        this.defaults = defaults;
        this.content = content;
    }

    @Override
    public V get(Object key) {
        if (content.containsKey(key) || defaults == null) {
            return content.get(key);
        }
        return defaults.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return content.containsKey(key) || (defaults != null && defaults.containsKey(key));
    }

    @Override
    public V put(K key, V value) {
        return content.put(key, value);
    }

    @Override
    public V remove(Object key) {
        return content.remove(key);
    }

    /**
     * Все пары: значения по умолчанию, перекрытые собственным содержимым.
     */
    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        Map<K, V> all = new LinkedHashMap<K, V>();
        if (defaults != null) {
            all.putAll(defaults);
        }
        all.putAll(content);
        return all.entrySet();
    }
}
