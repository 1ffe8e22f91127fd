package com.priretec.courier.stdproc.check.conditions;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldInfo;

import java.util.Iterator;
import java.util.Map;

/**
 * Passes when at least one condition in the group passes.
 */
public class Or extends GroupCondition{
	private Condition cond;
	public boolean check(DocContent doc)
	{
		if (group == null)return false;
		boolean retValue = false;
		// |= does not short-circuit, so every condition runs even after one passes; an empty group
		// gives false.
		for (Iterator iter = group.iterator();iter.hasNext();){
			cond = (Condition)iter.next();
			retValue |= cond.check(doc);
		}
		return retValue;
	}
	public boolean check(DocContent doc,Map rsmap)
	{
		if (group == null)return false;
		boolean retValue = false;
		for (Iterator iter = group.iterator();iter.hasNext();){
			cond = (Condition)iter.next();
			retValue |= cond.check(doc, rsmap);
		}
		return retValue;
	}
	public boolean check(DocField dfield,DocFieldInfo dinfo,Object checkValue,boolean isString){
		if (group == null)return false;
		boolean retValue = false;
		for (Iterator iter = group.iterator();iter.hasNext();){
			cond = (Condition)iter.next();
			retValue |= cond.check(dfield,dinfo,checkValue,isString);
		}
		return retValue;
	}	
	public String getFieldName(){
		// cond holds the last condition visited by the latest check; before any check it is null
		// and "" is returned.
		return (cond == null)?"":cond.getFieldName();
	}
}
