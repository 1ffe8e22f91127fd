package com.priretec.dictionary.view;

import com.priretec.dictionary.model.Table;

import java.awt.Window;

import javax.help.HelpBroker;

/**
 * Добавление записи справочника: редактируемы все редактируемые колонки, включая ключ.
 */
public class DictAddRecordDlg extends DictEditRecordDlg {

	public DictAddRecordDlg(Window parent, String title, Table table, String helpID, HelpBroker HB) {
		super(parent, title, table, new CellViewFactory(true), helpID, HB);
	}
}
