package com.priretec.dictionary.view;

import com.priretec.dictionary.model.Table;

import java.awt.Window;
import java.util.Map;

import javax.help.HelpBroker;

/**
 * Условия поиска записей справочника: доступны колонки, по которым разрешён поиск.
 */
public class DictSearchDlg extends DictEditRecordDlg {

	public DictSearchDlg(Window parent, String title, Table table, String helpID, HelpBroker HB) {
		super(parent, title, table, new SearchCellViewFactory(), helpID, HB);
	}

	/**
	 * Значения поиска по умолчанию: системное имя колонки - значение.
	 */
	public void setDefaultSearchValues(Map searchValuesMap) {
		recordPanel.setDefaultSearchValues(searchValuesMap);
	}
}
