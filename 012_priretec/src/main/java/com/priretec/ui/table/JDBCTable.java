/*
 * Shows SQL query results from a JDBCTableModel with the same right-aligned Time and Timestamp
 * renderers as JDBC2Table. executeQuery saves the inherited table state before each query and
 * restores it afterwards, so the saved layout is reapplied to the new result.
 */
package com.priretec.ui.table;

import com.priretec.util.Msg;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class JDBCTable extends StateableJTable {
	private JDBCTableModel model;

	public JDBCTable(JDBCTableModel m) {
		super(m);
		model = m;

		DefaultTableCellRenderer dateRenderer = new DefaultTableCellRenderer() {
			DateFormat formatter = DateFormat.getDateInstance();
			@Override
			public void setValue(final Object value) {
				setText((value == null) ? "" : formatter.format(value));
			}
		};
		dateRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

		DefaultTableCellRenderer timeRenderer = new DefaultTableCellRenderer() {
			DateFormat formatter = DateFormat.getTimeInstance();
			@Override
			public void setValue(final Object value) {
				setText((value == null) ? "" : formatter.format(value));
			}
		};
		timeRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

		setDefaultRenderer(Time.class, timeRenderer);

		DefaultTableCellRenderer timestampRenderer = new DefaultTableCellRenderer() {
			DateFormat dtf = DateFormat.getDateTimeInstance();
			DateFormat df = DateFormat.getDateInstance();
			DateFormat tf = DateFormat.getTimeInstance();
			@Override
			public void setValue(final Object value) {
				String s;
				// A value in a Timestamp column may be a Time or Date object, as
				// MSAccess97TableModel returns, so each runtime type gets its own format.
				if (value == null) {
					s = "";
				} else if (value instanceof Time) {
					s = tf.format(value);
				} else if (value instanceof Date) {
					s = df.format(value);
				} else {
					s = dtf.format(value);
				}
				setText(s);
			}
		};
		timestampRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		setDefaultRenderer(Timestamp.class, timestampRenderer);
	}

	public void executeQuery(final String sql){
		if (state!=null) {
			saveState(state, statePart);
		}
		// A null sql makes the model repeat its last query. A failure is logged and shown in a
		// modal dialog instead of being thrown, and the state is restored anyway.
		try{
			model.executeQuery(sql);
		}catch (SQLException ex) {
		    Msg.error("Ошибка выполнения запроса", ex);
		    String[] msg={"Ошибка выполнения запроса", ex.toString()};
			JOptionPane.showMessageDialog(this, msg, "Ошибка", JOptionPane.ERROR_MESSAGE);
		}
		if (state!=null) {
			restoreState(state, statePart);
		}
	}

	public Object getModelValueAt(final int row, final int col){
	    // Indices are passed to the model unchanged, so they must be model row and column numbers,
	    // not view positions.
	    return model.getValueAt(row, col);
	}

}
