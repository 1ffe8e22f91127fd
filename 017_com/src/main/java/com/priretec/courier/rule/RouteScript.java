/*
 * Represents a script by its path relative to a configured root directory, and lists every
 * non-hidden file under that root as a script. Equality and ordering compare the name text.
 */
package com.priretec.courier.rule;

import com.priretec.util.ConfigProp;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

/**
 * <p>Сценарий маршрута или операции.</p>
 * Содержит имя файла сценария в хранилище.
 */
public class RouteScript implements Comparable, Cloneable
{
	/**
	 * The root is read once at class load from PathRuleScript, defaulting to Config/Rule; getFile
	 * and isFileExists resolve names against it.
	 */
	static String scriptPath = ConfigProp.getDefaultConfig().getProperty("PathRuleScript", "Config/Rule");

	public static Vector getList()
	{
		Vector list = new Vector();
		File dir = new File(scriptPath);
		// The empty-named entry is always present, and after sorting it comes first because ""
		// precedes any non-empty string.
		list.add(new RouteScript(""));
		if (dir.exists())
		{
			readPath(list, dir, "");
		}
		Collections.sort(list);
		return list;
	}
	
	private static void readPath(Vector list, File dir, String addPath)
	{
		File[] files = dir.listFiles();
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				File f = files[i];
				if (f.isHidden() )
				{
					continue;
				}
				if (f.isDirectory())
				{	
					// The prefix grows with each level: file b.txt inside directory a is listed as
					// "a/b.txt".
					readPath(list, f, addPath + f.getName() + '/');
				}
				else if (f.isFile())
				{
					list.add(new RouteScript(addPath + f.getName()));
				}
			}
		}
	}
	
	private String name;

	public RouteScript(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}

	public String getName()
	{
		return name;
	}

	public File getFile()
	{
		return isFileExists() ? new File(scriptPath, name) : null;
	}

	public boolean isFileExists()
	{
		// Null or blank names report false without touching the file system.
		return name != null && name.trim().length() != 0 && new File(scriptPath, name).exists();
	}

	public boolean equals(Object obj)
	{
		return obj != null && obj instanceof RouteScript ? toString().equals(obj.toString()) : false;
	}

	public int compareTo(Object o)
	{
		// Null or other types make this script sort after them.
		return o != null && o instanceof RouteScript ? toString().compareTo(o.toString()) : 1;
	}

	public Object clone() throws CloneNotSupportedException
	{
		return new RouteScript(toString());
	}
}
