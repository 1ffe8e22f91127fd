/*
 * Orders groupings for sorting: when both are archive-period groupings they compare by ascending
 * sort ID, and any other pair, mixed ones included, compares by descending sort ID.
 */
package com.priretec.courier.grouping;

import java.util.Comparator;

import ru.priretec.clf.Log;

public class GroupingsComparator implements Comparator<Grouping<?>> {

	@Override
	public int compare(Grouping<?> grouping_one, Grouping<?> grouping_two) {
		int result = 0;
		if( grouping_one instanceof ByArchPeriod &&
				grouping_two instanceof ByArchPeriod) {
			// обе группировки - по архивным периодам.
			// Тогда - сортировать в "естественном" порядке.
			result = grouping_one.getSortID().compareTo( grouping_two.getSortID() );
		} else {
			// иначе - в обратном порядке getSortID()
			result = grouping_two.getSortID().compareTo( grouping_one.getSortID() );
		}
		// Every comparison and its result is logged at finest level before returning.
		Log.getLogger( "com.priretec.courier.grouping.GroupingsComparator" ).finest( "{0}.compareTo( {1} ) = {2}", new Object[]{ grouping_one, grouping_two, result } );
		return result;
	}
}
