/*
 * A String-keyed HashMap whose put, get and containsKey upper-case the key, so lookups ignore
 * letter case; put drops null keys and returns null, and get and containsKey treat null as absent.
 */
package com.priretec.mns.formatchecker.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class CaseInsensitiveHashMap<V> extends HashMap<String,V> implements Map<String,V>, Cloneable, Serializable {
	public CaseInsensitiveHashMap()
	{
		super();
	}
	public CaseInsensitiveHashMap(int initialCapacity)
	{
		super(initialCapacity);
	}

	@Override
    public V put(String key, V value)
    {
		if (key==null)
			return null;
		// get and containsKey upper-case their argument the same way, so "кнд" and "КНД" land on
		// one entry and the later put replaces the earlier value.
		key = key.toUpperCase();
		return super.put(key, value);
	}
    
    @SuppressWarnings("unchecked")
	@Override
	public V get(Object key)
	{
		if (key==null)
			return null;
		if (!(key instanceof String))
			return super.get(key);
		String s = (String) key;
		s = s.toUpperCase();
		return super.get(s);
	}

	public boolean containsKey(Object key)
	{
		if (key==null || !(key instanceof String))
			return false;
		return super.containsKey(((String) key).toUpperCase());
	}
}
