package com.priretec.courier.filter.compare;

import java.sql.Timestamp;
import java.util.Date;

public class TimestampValueComparator extends DateValueComparator {
	/** {@inheritDoc} */
	@Override
	public int compare(Object date, Object source) {
		Date value = (Date) date;
		assert value != null;
		assert source != null;
		
		int result = 0;
		// Empty text means now, keeping the time of day. A non-empty source that is not a Date
		// leaves 0, so it always matches.
		if (source.toString().length() == 0) {
			result = compareDates(value, new Timestamp(System.currentTimeMillis()));
		} else if (source instanceof Timestamp) {
			result = compareDates(value, (Timestamp) source);
		} else if (source instanceof Date) {
			// A plain Date source is compared by day only, through the inherited truncating
			// comparison.
			result = super.compareDates(value, (Date) source);
		}
		return result;
	}
	
	/**
	 * {@inheritDoc}<br>
	 * В отличие от дат даты-время сравниваются с учетом времени.
	 */
	@Override
	protected int compareDates(Date firstDate, Date secondDate) {
		// Exact comparison down to the millisecond, with no truncation.
		int result = 0;
		if (firstDate.before(secondDate)) {
			result = -1;
		} else if (secondDate.before(firstDate)) {
			result = 1;
		} else {
			assert firstDate.equals(secondDate);
			result = 0;
		}
		return result;
	}
}
