/*
 * A label under each page's table showing the selected row's 1-based position and the row count,
 * refreshed on every model or selection event.
 */
package com.priretec.courier.ext.okdp.expense.view;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class StatusPanel extends JLabel implements TableModelListener,ListSelectionListener {
	private static final long serialVersionUID = -4052369620794627804L;
	static final String	info = "Строка ";
	JTable table;
	StatusPanel( JTable table ) {
		this.table = table;
		table.getModel().addTableModelListener( this );
		table.getSelectionModel().addListSelectionListener( this );
		changeData();
	}
	public void valueChanged(ListSelectionEvent e) {
		changeData();
	}
	public void tableChanged(TableModelEvent e) {
		changeData();
	}
	private void changeData() {
		// No selection gives -1+1 = 0, e.g. 0:4; the third of five rows gives 3:5.
		setText( info + (table.getSelectedRow()+1) + ':' + table.getRowCount() );
	}
}
