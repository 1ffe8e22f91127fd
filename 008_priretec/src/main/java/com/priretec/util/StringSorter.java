/*
 * Orders strings for sorting, comparing each object through toString. Nulls come first. Characters
 * are compared one by one, case-insensitively by upper-cased code, with the exact code breaking
 * ties; when one string is a prefix of the other, the shorter one comes first. ё and Ё are placed
 * against other characters by their own rules.
 */
package com.priretec.util;

import java.util.Comparator;

// Сортировка строк на русском языке
public class StringSorter implements Comparator
{
	// ------------------------------------------------------------------------
	public StringSorter ()
	{
	}
	
	// ------------------------------------------------------------------------
	public int compare (Object obj1, Object obj2)
	{
		//---------------------------------------------------------------------
		if (obj1 == null)
		{
			// Two nulls are equal, and a null sorts before any non-null.
			return (obj2 == null) ? 0 : -1;
		}
		if (obj2 == null)
		{
			return 1;
		}
		
		
		//---------------------------------------------------------------------
		char[] s1 = obj1.toString().toCharArray();
		char[] S1 = obj1.toString().toUpperCase().toCharArray();
		char[] s2 = obj2.toString().toCharArray();
		char[] S2 = obj2.toString().toUpperCase().toCharArray();
		// Only the shared length is compared per character; any remaining difference is settled by
		// length at the end.
		int lenCommon = Math.min(s1.length, s2.length);
		
		
		//---------------------------------------------------------------------
		for (int loop = 0; loop < lenCommon; loop++)
		{
			if (s1[loop] == 'ё')
			{
				if (s2[loop] == 'ё')
				{
					continue;
				}
				else
				if (s2[loop] == 'Ё')
				{
					// Lowercase ё sorts after uppercase Ё, the mirror of the case below.
					return 1;
				}
				else
				if (((int) S2[loop]) - 1045 <= 0)
				{
					// ё sorts after any character whose upper-case code is 1045 or below and
					// before one above 1046. Exactly 1046 falls through to the plain comparison.
					return 1;
				}
				else
				if (1046 - ((int) S2[loop]) < 0)
				{
					return -1;
				}
			}
			else
			if (s1[loop] == 'Ё')
			{
				if (s2[loop] == 'ё')
				{
					return -1;
				}
				else
				if (s2[loop] == 'Ё')
				{
					continue;
				}
				else
				if (((int) S2[loop]) - 1045 <= 0)
				{
					return 1;
				}
				else
				if (1046 - ((int) S2[loop]) < 0)
				{
					return -1;
				}
			}
			else
			{
				if (s2[loop] == 'ё')
				{
					if (((int) S1[loop]) - 1045 <= 0)
					{
						return -1;
					}
					else
					if (1046 - ((int) S1[loop]) < 0)
					{
						return 1;
					}
				}
				else
				if (s2[loop] == 'Ё')
				{
					if (((int) S1[loop]) - 1045 <= 0)
					{
						return -1;
					}
					else
					if (1046 - ((int) S1[loop]) < 0)
					{
						return 1;
					}
				}
			}
			
			if (S1[loop] != S2[loop])
			{
				return ((int) S1[loop]) - ((int) S2[loop]);
			}
			else
			if (s1[loop] != s2[loop])
			{
				// Only case differs here: 'a' against 'A' gives 97 - 65 = 32, so lowercase sorts
				// after.
				return ((int) s1[loop]) - ((int) s2[loop]);
			}
		}
		
		
		//---------------------------------------------------------------------
		return s1.length - s2.length;
	}
}
