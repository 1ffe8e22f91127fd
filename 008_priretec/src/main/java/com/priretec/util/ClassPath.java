/*
 * Builds the application class path from java.class.path in order, dropping repeats, and after
 * each new token appends the Class-Path entries that PackageInfo reads from its manifest. Manifest
 * entries are not opened in turn, a token already added from a manifest is skipped without reading
 * its own manifest, and an IOException just skips that token's manifest.
 */
package com.priretec.util;

import com.priretec.util.jar.PackageInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class ClassPath {
/**
 *  Собирает элементы java.class.path и Class-Path из их манифестов без повторов.
 */		
	public static String[] getApplicationClasspath()
	{	
		ArrayList<String> classpathList = new ArrayList<String>();
	
		String propertyClassPath = System.getProperty("java.class.path");
		StringTokenizer st = new StringTokenizer(propertyClassPath, java.io.File.pathSeparator);
		
		while (st.hasMoreTokens())
		{
			String token = (String)st.nextElement();
			
			if(classpathList.contains(token))	continue;
			
			classpathList.add(token);
			
			try
			{
				PackageInfo packageInfo = new PackageInfo(token);
				String [] manifestClasspath = packageInfo.getManifestAllClasspath();
				
				if(manifestClasspath==null)	continue;				
				
				for (int i = 0; i < manifestClasspath.length; i++)
				{					
					if(!classpathList.contains(manifestClasspath[i]))
						classpathList.add(manifestClasspath[i]);
				}
			}
			catch (IOException ioe) {}				
		}
		
		String[] resArray= classpathList.toArray(new String[classpathList.size()]);
	
		return resArray;
	}
	
}
