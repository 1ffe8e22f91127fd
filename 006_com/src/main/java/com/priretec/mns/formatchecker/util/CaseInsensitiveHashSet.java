package com.priretec.mns.formatchecker.util;

import java.util.HashSet;

/**
 * Реализация интерфейса Set, полученная из HashSet и имеющая функции 
 * вызванные фактом того, что в таблице хранятся строки без учета регистра символов
 *
 */
public class CaseInsensitiveHashSet extends HashSet<String> 
{
	public CaseInsensitiveHashSet()
	{
		super();
	}
	
	public CaseInsensitiveHashSet(int initialCapacity)
	{
		super(initialCapacity);
	}

	/**
	 * Elements are stored upper-cased, so after add("abc"), contains("ABC") is true. A null
	 * element is refused and false is returned.
	 */
	@Override
    public boolean add(String key)
    {
		if (key==null)
			return false;
		return super.add(key.toUpperCase());
	}
    
	@SuppressWarnings("unchecked")
	@Override
	public boolean contains(Object key)
	{
		if (key==null)
			return false;
		// Non-string arguments are looked up unchanged.
		if (!(key instanceof String))
			return super.contains(key);
		String s = ((String) key).toUpperCase();
	    return super.contains(s);
	}
}
