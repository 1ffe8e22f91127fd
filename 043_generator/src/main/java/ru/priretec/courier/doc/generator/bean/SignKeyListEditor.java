/*
 * Lets the user pick a list of signing keys. The "..." button of ObjectListEditor calls
 * showDialog, which opens a key dialog seeded with the current list. The selection then becomes
 * the new value.
 */
package ru.priretec.courier.doc.generator.bean;

import com.priretec.courier.doc.sign.SignKey;
import com.priretec.ui.UITools;
import com.priretec.util.Msg;

import java.awt.Window;
import java.util.List;

import ru.priretec.courier.doc.generator.view.SignKeyListViewDlg;

/**
 * Бин для редактирования списка ключей подписи
 * 
 */
public class SignKeyListEditor extends ObjectListEditor<SignKey> {

	/**
	 * Конструктор
	 * 
	 */
	public SignKeyListEditor() {
		super("Выберите ключи подписи", "Выбор ключа подписи");
	}

	/**
	 * @see ru.priretec.courier.doc.generator.bean.ObjectListEditor#showDialog()
	 */
	protected void showDialog() {
		// The dialog is owned by the window holding the editor panel. When setValue gets the
		// selection, the text shows the marker for a non-empty list and clears for an empty one.
		// On an exception, the error is logged and shown.
		Window owner = UITools.getComponentOwner(getCustomEditor());
		try {
			SignKeyListViewDlg signKeyListViewDlg = new SignKeyListViewDlg(
					owner, getTitle(), (List<SignKey>) getValue());
			signKeyListViewDlg.setVisible(true);
			setValue(signKeyListViewDlg.getSelectedValues());
		} catch (Exception e) {
			Msg.logStackTrace(e);
			Msg.message(Msg.ALERT, e.getMessage());
		}
	}
}
