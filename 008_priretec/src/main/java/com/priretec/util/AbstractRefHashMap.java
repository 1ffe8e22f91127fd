/*
 * Keeps a HashMap from each key to a RefEntry whose value is held only through a reference made by
 * the subclass and registered with one shared queue. Every get, put, remove, size and entrySet
 * call first runs expunge, which drains the queue and drops the entries whose references were
 * enqueued. A key whose value was collected, or was stored as null, reads as absent: get returns
 * null and containsKey returns false.
 */
package com.priretec.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Хэш-отображение, значения которого хранятся через ссылки (мягкие, слабые...),
 * вид ссылки задаёт наследник в createReference. Пары, значения которых убраны
 * сборщиком мусора, исчезают из отображения.
 */
public abstract class AbstractRefHashMap<K, V> extends AbstractMap<K, V> {

    /**
     * Ссылка на значение, знающая свою пару отображения.
     */
    public interface Ref<K, V> {
        public V get();

        public Map.Entry<K, V> getEntry();

        public void clearEntry();
    }

    /**
     * Holds only the entry wrappers; values are reached only through each entry's Ref.
     */
    private final HashMap<K, RefEntry> table;
    private final ReferenceQueue<V> queue = new ReferenceQueue<V>();

    public AbstractRefHashMap(int initialCapacity) {
        this(initialCapacity, 0.75f);
    }

    public AbstractRefHashMap(int initialCapacity, float loadFactor) {
        if (initialCapacity < 0) {
            throw new IllegalArgumentException(Messages.getString("AbstractRefHashMap.illegalInitialCapacity") + initialCapacity);
        }
        if (loadFactor <= 0 || Float.isNaN(loadFactor)) {
            throw new IllegalArgumentException(Messages.getString("AbstractRefHashMap.illegalLoadFactor") + loadFactor);
        }
        table = new HashMap<K, RefEntry>(initialCapacity, loadFactor);
    }

    /**
     * Создать ссылку на значение пары.
     */
    protected abstract Ref<K, V> createReference(Map.Entry<K, V> entry, V value, ReferenceQueue<V> referenceQueue);

    /** Убрать пары, значения которых собраны. */
    private void expunge() {
        Reference<? extends V> r;
        while ((r = queue.poll()) != null) {
            // Each polled Reference is cast to Ref, so createReference must return an object that
            // is both a Reference on this queue and a Ref.
            Ref<K, V> ref = (Ref<K, V>) r;
            RefEntry entry = (RefEntry) ref.getEntry();
            // Removes only if the key still maps to this very entry; after a later put under the
            // same key, the stale reference must not delete the newer pair.
            if (entry != null && table.get(entry.key) == entry) {
                table.remove(entry.key);
            }
            ref.clearEntry();
        }
    }

    @Override
    public V get(Object key) {
        expunge();
        RefEntry entry = table.get(key);
        return (entry == null) ? null : entry.getValue();
    }

    @Override
    public boolean containsKey(Object key) {
        return get(key) != null;
    }

    @Override
    public V put(K key, V value) {
        expunge();
        // The entry is created before its reference because createReference receives it, giving
        // the reference a way back to its pair.
        RefEntry entry = new RefEntry(key);
        entry.ref = createReference(entry, value, queue);
        RefEntry old = table.put(key, entry);
        if (old == null) {
            return null;
        }
        old.ref.clearEntry();
        // The replaced value comes back only if not yet collected; otherwise null, the same as for
        // a new key.
        return old.getValue();
    }

    @Override
    public V remove(Object key) {
        expunge();
        RefEntry old = table.remove(key);
        if (old == null) {
            return null;
        }
        old.ref.clearEntry();
        return old.getValue();
    }

    @Override
    public int size() {
        expunge();
        return table.size();
    }

    @Override
    public void clear() {
        // Drains the queue without expunging, since with the table empty no enqueued reference has
        // a pair left to remove.
        table.clear();
        while (queue.poll() != null) {
        }
    }

    /**
     * Снимок пар, значения которых ещё не собраны.
     */
    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        // Returns a detached copy of immutable entries: changes to the set do not reach the map,
        // setValue throws, and a value collected after expunge but before getValue is left out.
        expunge();
        Set<Map.Entry<K, V>> result = new LinkedHashSet<Map.Entry<K, V>>();
        for (RefEntry entry : table.values()) {
            V value = entry.getValue();
            if (value != null) {
                result.add(new AbstractMap.SimpleImmutableEntry<K, V>(entry.key, value));
            }
        }
        return result;
    }

    /** Пара отображения: ключ и ссылка на значение. */
    private class RefEntry implements Map.Entry<K, V> {
        final K key;
        Ref<K, V> ref;

        RefEntry(K key) {
            this.key = key;
        }

        public K getKey() {
            return key;
        }

        public V getValue() {
            return (ref == null) ? null : ref.get();
        }

        public V setValue(V value) {
            throw new UnsupportedOperationException();
        }
    }
}
