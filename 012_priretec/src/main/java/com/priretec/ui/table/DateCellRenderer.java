/*
 * Centered renderer that prints timestamps with seconds and plain dates as day.month.year.
 */
package com.priretec.ui.table;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class DateCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 5273547763275405730L;
    protected final DateFormat dateTimeInstance;
    protected final DateFormat dateInstance;
    
    public DateCellRenderer() {
        super();
        dateTimeInstance = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        dateInstance = new SimpleDateFormat("dd.MM.yyyy");
        setHorizontalAlignment(SwingConstants.CENTER);
    }
    
	@Override
	public void setValue(Object value) {
		String dateValue = null;
		if (value == null) {
			dateValue = "";
		} else if (value instanceof Timestamp) {
			dateValue = dateTimeInstance.format(value);
		} else if (value instanceof Date) {
			dateValue = dateInstance.format(value);
		} else {
			// Other values fall back to toString, and null shows blank.
			dateValue = value.toString();
		}
		super.setValue(dateValue);
	}
}
