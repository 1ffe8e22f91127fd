package com.priretec.courier.grouping.event;

import com.priretec.courier.grouping.GroupingSet;

import java.util.EventObject;
import java.util.Map;

/**
* Событие об изменении значений набора группировок
*
*
*/
public class GroupingSetChangeEvent extends EventObject{
	private static final long serialVersionUID = 6916228147254776593L;

	//Множество группировок
	private final Map<String,GroupingSet> sroupingSets;

	/**
	 * Конструктор
	 */
	public GroupingSetChangeEvent(Object source,Map<String,GroupingSet> sroupingSets) {
		super(source);
		// The map is kept by reference, not copied, so later changes by the sender show through
		// getGroupingSet.
		this.sroupingSets=sroupingSets;
	}

	/**
	 * Возвращает множество группировок по имени организации
	 * @param orgSystemName
	 * @return
	 */
	public GroupingSet getGroupingSet(String orgSystemName) {
		// Returns null when no grouping set is mapped to the given organization name.
		return sroupingSets.get(orgSystemName);
	}

	
	
}
