/*
 * Orders document fields and methods for display lists. Fields always sort before methods;
 * otherwise items are ordered by their toString text.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.filter.DocMethodInfo;
import com.priretec.courier.doc.IDocInfo;

import java.util.Comparator;

public class DSCComparator implements Comparator{
	
	public int compare(Object o1,Object o2){
		// Pairs where either item is not an IDocInfo compare as equal (0).
		if(!(o1 instanceof IDocInfo && o2 instanceof IDocInfo))return 0;
		if((o1 instanceof DocFieldInfo && o2 instanceof DocMethodInfo)) return -1;
		else if((o1 instanceof DocMethodInfo && o2 instanceof DocFieldInfo)) return 1;
		
		String dsc1 = o1.toString();
		String dsc2 = o2.toString();
		// Two fields, two methods, or any other IDocInfo pair sort by text, for example "Author"
		// before "Date".
		return dsc1.compareTo(dsc2);
	}
	
	public boolean equals(Object o){
		// Delegates to Object.equals, so only the same comparator instance is equal.
		if(o instanceof DSCComparator)return super.equals(o);
		return false;
	}
}
