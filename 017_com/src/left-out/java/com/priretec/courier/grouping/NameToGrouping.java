/*
 * Converts between groupings and their XML entries. Marshalling stores the name, the system ID and
 * the grouping ID as the DB field. Unmarshalling resolves an entry back to a grouping from
 * GroupingSet's available groupings.
 */
package com.priretec.courier.grouping;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class NameToGrouping extends XmlAdapter<GroupingEntry, Grouping<?>> {

	@Override
	public Grouping<?> unmarshal(GroupingEntry groupingEntry) throws Exception {
		Grouping<?> result;
		// An entry with an empty system ID is resolved by its DB field instead.
		if( groupingEntry.getSystemID().length() ==  0 ) { // legacy grouping
			result = getLegacyGrouping( groupingEntry.getDbField() );
		} else {
			result = GroupingSet.getAvailableGroupingMap().get( groupingEntry.getSystemID() );
		}
		return result;
	}

	@Override
	public GroupingEntry marshal(Grouping<?> grouping) throws Exception {
		GroupingEntry result = new GroupingEntry();
		result.setName( grouping.getName() );
		result.setSystemID( grouping.getSystemID() );
		result.setDbField( grouping.getID() );
		return result;
	}
	
	private Grouping<? extends IGroupingCondition> getLegacyGrouping( String id) {
		Grouping<? extends IGroupingCondition> result = null;
		for( Grouping<? extends IGroupingCondition> grouping : GroupingSet.getAvailableGroupingMap().values() ) {
			if( id.compareTo( grouping.getID() ) == 0 ){
				// An archive-period grouping matches only if its own system ID is "ByMonth", so
				// among groupings sharing an ID that one wins; any other grouping always matches.
				String systemID = (grouping instanceof ByArchPeriod) ? "ByMonth" : grouping.getSystemID();
				if( systemID.compareTo( grouping.getSystemID() ) == 0 ) {
					result = grouping;
					break;
				}
			}
		}
		// Stays null when no available grouping has this ID.
		return result;
	}
}
