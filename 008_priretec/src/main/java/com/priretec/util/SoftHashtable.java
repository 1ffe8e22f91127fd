package com.priretec.util;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * Values are stored wrapped in SoftReference; only put, get and remove unwrap them, so other
 * inherited Hashtable methods see the SoftReference wrappers rather than the values.
 */
public class SoftHashtable extends Hashtable
{
	public SoftHashtable ()
	{
		new SoftReference(new Object());
	}

    /**
     * Puts the specified element into the Hashtable, using the specified
     * key.  The element may be retrieved by doing a get() with the same key.
     * The key cannot be null.
     *
     * @param key
     *          the specified key in the hashtable
     * @param value
     *          the specified element
     * @return
     *          the old value of the key, or null if it did not have one.
     * @see     Object#equals(Object)
     * @see     SoftHashtable#get(Object)
     * @exception  NullPointerException If the key is null.
     */
    public Object put(Object key, Object value)
	{
		// Each value is wrapped, so it can be reclaimed under memory pressure while its key stays
		// in the table.
		SoftReference old_sref =
			(SoftReference) super.put(key, new SoftReference(value));
		
		if (old_sref == null)
		{
			return null;
		}
		else
		{
			// The old value may already have been reclaimed, so null here can also mean the
			// mapping existed.
			return old_sref.get();
		}
	}

    /**
     * Returns the value to which the specified key is mapped in this map.
     *
     * @param   key   a key in the hashtable.
     * @return  the value to which the key is mapped in this hashtable;
     *          <code>null</code> if the key is not mapped to any value in
     *          this hashtable.
     * @see     Object#equals(Object)
     * @see     SoftHashtable#put(Object, Object)
     */
    public Object get(Object key)
	{
		SoftReference obj = (SoftReference) super.get(key);
		
		if (obj == null)
		{
			return null;
		}
		else
		{
			// Returns null both for an absent key and for a value already reclaimed; callers
			// cannot tell these apart.
			return obj.get();
		}
	}

    /**
     * Removes the key (and its corresponding value) from this
     * hashtable. This method does nothing if the key is not in the hashtable.
     *
     * @param   key   the key that needs to be removed
     * @return  the value to which the key had been mapped in this hashtable,
     *          or null if the key did not have a mapping
     */
    public Object remove(Object key)
	{
		SoftReference old_sref = (SoftReference) super.remove(key);
		
		if (old_sref == null)
		{
			return null;
		}
		else
		{
			return old_sref.get();
		}
	}
}
