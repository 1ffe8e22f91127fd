/*
 * Icon action, enabled from construction, that calls applyFilter on the FilteredList given to it
 * whenever it fires.
 */
package com.priretec.ui;

import com.priretec.ui.action.IconAction;

import java.awt.event.ActionEvent;

public class FilterAction extends IconAction {

	private static final long serialVersionUID = 3572592120993341382L;

	private FilteredList fList;

	public FilterAction(FilteredList fList) {
		super("Отобрать", "Отбор записей по выбранному критерию", "com/priretec/ui/image/", "search.gif");
		setEnabled(true);
		this.fList = fList;
	}

	public void actionPerformed(ActionEvent evt) {
		fList.applyFilter();
	}
}
