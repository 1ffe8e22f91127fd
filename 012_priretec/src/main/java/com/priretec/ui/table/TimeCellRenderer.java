package com.priretec.ui.table;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows a time of day as HH:mm:ss; null shows as empty text.
 */
public class TimeCellRenderer extends DateCellRenderer {
	private static final long serialVersionUID = -2400218843433718331L;
	protected final DateFormat timeInstance = new SimpleDateFormat("HH:mm:ss");

	@Override
	public void setValue(Object value) {
		setText((value == null) ? "" : (value instanceof Date) ? timeInstance.format(value) : value.toString());
	}
}
