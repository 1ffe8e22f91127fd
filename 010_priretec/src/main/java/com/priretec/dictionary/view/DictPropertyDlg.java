package com.priretec.dictionary.view;

import com.priretec.dictionary.model.TableRecord;
import com.priretec.ui.OKCancelDlg;

import java.awt.Window;

import javax.help.HelpBroker;

/**
 * Диалог записи справочника: показывает запись и возвращает введённые данные.
 */
public abstract class DictPropertyDlg extends OKCancelDlg {

	public DictPropertyDlg(Window parent, String title) {
		super(parent, title);
	}

	public DictPropertyDlg(Window parent, String title, String helpID, HelpBroker HB) {
		super(parent, title, helpID, HB);
	}

	/**
	 * @return запись с введёнными в диалоге значениями
	 */
	public abstract TableRecord getData();

	/**
	 * Заполняет диалог значениями записи.
	 */
	public abstract void setData(TableRecord record) throws Exception;
}
