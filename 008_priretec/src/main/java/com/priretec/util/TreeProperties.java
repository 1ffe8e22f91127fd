/*
 * Treats dot-separated property keys as a tree. A branch is copied out as a ConfigProp with its
 * prefix removed, or a Properties set is added under a prefix.
 */
package com.priretec.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

// Расширение Properties до дерева
public class TreeProperties extends ConfigProp
{
	public TreeProperties ()
	{
	}
	
	public TreeProperties (Properties defaults)
	{
		super(defaults);
	}
	
	public TreeProperties (String fname) throws IOException
	{
		super(fname);
	}
	
	// --------------------------------------------------------------------
	// Возвращает набор ключей из дерева. Префикс отрезается.
	// --------------------------------------------------------------------
	public ConfigProp getSubKeys (String key)
	{
		String prefix = createPrefix(key);
		ConfigProp p = new ConfigProp();
		
		// propertyNames also yields keys from the defaults, so inherited entries are copied too.
		for (Enumeration e = propertyNames(); e.hasMoreElements();)
		{
			String s = (String) e.nextElement();
			
			if (s.startsWith(prefix))
			{
				String subKey = getSubKey(s, prefix);
				p.put(subKey, getProperty(s));
			}
		}
		
		return p;
	}
	
	// --------------------------------------------------------------------
	// Добавляет набор ключей в дерево. Префикс вставляется в начале.
	// --------------------------------------------------------------------
	public void addSubKeys (String key, Properties p)
	{
		String prefix = createPrefix(key);
		
		for (Enumeration e = p.propertyNames(); e.hasMoreElements();)
		{
			String subKey = (String) e.nextElement();
			setProperty(prefix + subKey, p.getProperty(subKey));
		}
	}
	
	/**
	 * The key must be non-empty, since an empty key makes charAt read index -1 and throw. Both "a"
	 * and "a." give the prefix "a.".
	 */
	private String createPrefix (String key)
	{
		// Добавляем точку в конец ключа, если её нет
		if (key.charAt(key.length() - 1) == '.')
		{
			return key;
		}
		else
		{
			return key + ".";
		}
	}
	
	private String getSubKey (String fullKey, String prefix)
	{
		// Searching back from the prefix's last index finds its trailing dot, so fullKey "a.b.c"
		// with prefix "a." gives pos 2 and sub-key "b.c".
		int pos = fullKey.lastIndexOf('.', prefix.length() - 1) + 1;
		return fullKey.substring(pos);
	}
}
