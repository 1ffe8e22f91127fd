package com.priretec.courier.ext.field;

import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.Msg;

import java.awt.Window;
import java.util.Iterator;
import java.util.List;

/**
 * Этот модуль предназначен для обнуления номера документа.
 * Номер обнуляется (по умолчанию инициализируется в ноль) для типов, характеристики которых находятся
 * в конфигурационном файле.
 * Путь к конфигурационному файлу определен в свойстве ConfigClearDefaultFields.
 * Типы документов для обнуления выбираются пользователем в диалоге.
 *
 */
public class ClearFieldDefaultHandler extends Handler {

	private static String PART = "ClearFieldDefault";

	public ClearFieldDefaultHandler(IActionAccess _acc) {
		super(_acc);
	}
	
	public void execute() {
		try {
			ConfigReader reader = new ConfigReader();
			reader.read();
			List<InfoFieldDefault> list = reader.getInfoList();
			// An empty list (property unset, or no field elements in the file) ends here without
			// showing the dialog.
			if (list.size() == 0)
				return;
			Window owner = UITools.getComponentOwner(acc.getParentComponent());
			DlgSelect dlg = new DlgSelect(owner, list);
			dlg.restoreState(acc.getStateHolder(), PART);
			dlg.setVisible(true);
			// State is saved whatever button closed the dialog, so the check box and table layout
			// persist even after Cancel.
			dlg.saveState(acc.getStateHolder(), PART);
			// Only a return status of 1 writes anything; any other way of closing leaves the
			// stored defaults untouched.
			if (dlg.getReturnStatus() == OKCancelDlg.RET_OK) {
				list = dlg.getSelectedList();
				Iterator<InfoFieldDefault> i = list.iterator();
				// Saving stops at the first exception; entries saved before it stay written.
				while (i.hasNext())
					i.next().save();
			}
		} catch (Exception exc) {
			Msg.logStackTrace(exc);
			MsgBox.showErrorMessage("Ошибка инициализации полей документов", exc);
		}
	}
	
}
