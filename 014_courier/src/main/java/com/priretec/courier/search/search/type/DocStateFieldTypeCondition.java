/*
 * Describes document-state conditions as one list of every comparator's source.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;

import java.util.Iterator;
import java.util.List;

/**
 * Условие для полей - Состояние документа.
 * 
 */
public class DocStateFieldTypeCondition extends DocAttributeFieldTypeCondition {

	public DocStateFieldTypeCondition() {
		super("DocState");
	}
	
	@Override
	public String getDescription(List<IComparator> cList) {
		// An empty list gives an empty string, and two states A and B give "Один из: A, B"; the
		// comma appears only between items.
		StringBuffer sb = new StringBuffer(cList.size() == 0 ? "" : "Один из: ");
		
		for(Iterator<IComparator> it = cList.iterator(); it.hasNext();){
			IComparator iComparator = it.next();
			sb.append(iComparator.getSource());
			if (it.hasNext()) {
				sb.append(", ");
			}
		}
		
		return sb.toString();
	}
}
