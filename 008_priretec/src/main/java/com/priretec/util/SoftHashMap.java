/*
 * Map whose values are held through soft references, so the garbage collector may clear them when
 * memory runs low. createReference is the hook through which AbstractRefHashMap wraps each value
 * with its queue.
 */
package com.priretec.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Map;

public class SoftHashMap<K, V> extends AbstractRefHashMap<K, V> {
	public SoftHashMap() {
		super(16);
	}
	public SoftHashMap(int initialCapacity) {
		super(initialCapacity);
	}
   
	protected AbstractRefHashMap.Ref<K, V> createReference(Map.Entry<K, V> entry, V value, ReferenceQueue<V> referenceQueue) {
		return new SoftEntryValue(entry, value, referenceQueue);
	}
   
	/**
	 * Keeps a link to its map entry, which clearEntry drops.
	 */
	private class SoftEntryValue extends SoftReference<V> implements AbstractRefHashMap.Ref<K, V> {
		Map.Entry<K, V> entry;
		SoftEntryValue(Map.Entry<K, V> entry, V value, ReferenceQueue<V> referenceQueue) {
			super(value, referenceQueue);
			this.entry = entry;
		}
		public Map.Entry<K,V> getEntry() { return entry; }
      
		public void clearEntry() { entry=null; }
	}
}
