/*
 * Wraps a JDBC2TableModel in a StateableJTable with right-aligned renderers: Time cells show only
 * a time, and Timestamp cells pick a time, date or date-time format from the runtime type of each
 * value.
 */
package com.priretec.ui.table;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class JDBC2Table extends StateableJTable {
	private JDBC2TableModel model;
	public JDBC2Table(JDBC2TableModel m){
		super(m);
		model=m;

		DefaultTableCellRenderer dateRenderer = new DefaultTableCellRenderer() {
		    DateFormat formatter = DateFormat.getDateInstance();
		    @Override
			public void setValue(Object value) {
		        // A null cell shows as empty text; other values go through the default-locale
		        // format.
		        setText((value == null) ? "" : formatter.format(value));
			}
		};
		dateRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

		DefaultTableCellRenderer timeRenderer = new DefaultTableCellRenderer() {
		    DateFormat formatter = DateFormat.getTimeInstance();
		    @Override
			public void setValue(Object value) {
		        setText((value == null) ? "" : formatter.format(value));
			}
		};
		timeRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

		// Registered for the Time class only, so it applies to columns whose getColumnClass
		// returns Time.
		setDefaultRenderer(Time.class, timeRenderer);

		DefaultTableCellRenderer timestampRenderer = new DefaultTableCellRenderer() {
		    DateFormat dtf = DateFormat.getDateTimeInstance();
		    DateFormat df = DateFormat.getDateInstance();
		    DateFormat tf = DateFormat.getTimeInstance();
		    @Override
			public void setValue(Object value) {
		        String s;
		        // Time is tested before Date, and anything else, including a full Timestamp, gets
		        // the combined date-time format.
		        if(value == null)
		          s = "";
		        else if(value instanceof Time)
		          s = tf.format(value);
		        else if(value instanceof Date)
		          s = df.format(value);
		        else
		          s = dtf.format(value);
		        setText(s);
			}
		};
		timestampRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		setDefaultRenderer(Timestamp.class,timestampRenderer);
	}
}
