package com.priretec.ui.table;

import java.sql.Timestamp;

public class TimestampCellRenderer extends DateCellRenderer {
	private static final long serialVersionUID = 8702788097428570043L;

	// The text will be set using the formatter defined in our base class
	@Override
	public void setValue(Object value) {
		// Null shows as empty text; only Timestamp values use the base class's date-time format,
		// and anything else shows its toString.
		String dateValue = null;
		if (value == null)
			dateValue = "";
		else if (value instanceof Timestamp)
			dateValue = dateTimeInstance.format(value);
		else
			dateValue = value.toString();
		setText(dateValue);
	}
}
