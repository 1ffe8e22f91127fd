/*
 * Places a scrollable panel with one field per table column above the dialog buttons. setData
 * fills the fields from a record, and getData gathers them into a new record. The CellViewFactory
 * passed in decides whether key columns can be edited.
 */
package com.priretec.dictionary.view;

import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableRecord;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;

import javax.help.HelpBroker;
import javax.swing.JScrollPane;

/**
 * Редактирование записи справочника: по полю на каждую колонку таблицы.
 */
public class DictEditRecordDlg extends DictPropertyDlg {
	protected Table table;
	protected TableRecordPanel recordPanel;

	public DictEditRecordDlg(Window parent, String title, Table table, String helpID, HelpBroker HB) {
		// The public constructor uses edit mode, so key columns stay read-only; DictAddRecordDlg
		// passes insert mode instead.
		this(parent, title, table, new CellViewFactory(false), helpID, HB);
	}

	DictEditRecordDlg(Window parent, String title, Table _table, CellViewFactory factory, String helpID, HelpBroker HB) {
		super(parent, title, helpID, HB);
		table = _table;
		recordPanel = new TableRecordPanel(table.getColumns(), table.getDisplayName(), factory);

		Container cnt = getContentPane();
		cnt.add(new JScrollPane(recordPanel), BorderLayout.CENTER);
		cnt.add(createButtonPanel(), BorderLayout.SOUTH);
		// Packing after both panels are added sizes the dialog to its content before it is centred
		// on the parent.
		pack();
		setLocationRelativeTo(parent);
	}

	public TableRecord getData() {
		// Each call builds a fresh record for the panel to fill.
		TableRecord data = new TableRecord();
		recordPanel.gatherData(data);
		return data;
	}

	public void setData(TableRecord record) {
		recordPanel.setData(record);
	}
}
