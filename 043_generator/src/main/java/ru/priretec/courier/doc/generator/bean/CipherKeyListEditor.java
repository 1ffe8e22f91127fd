/*
 * Lets the user pick a list of encryption keys. The "..." button of ObjectListEditor calls
 * showDialog, which opens a key dialog seeded with the current list. The selection then replaces
 * the value.
 */
package ru.priretec.courier.doc.generator.bean;

import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.ui.UITools;
import com.priretec.util.Msg;

import java.awt.Window;
import java.util.List;

import ru.priretec.courier.doc.generator.view.CipherKeyListViewDlg;

/**
 * Бин для редактирования списка ключей шифрования
 * 
 */
public class CipherKeyListEditor extends ObjectListEditor<CryptoKey> {

	/**
	 * Конструктор
	 * 
	 */
	public CipherKeyListEditor() {
		super("Выберите ключи шифрования", "Выбор ключа шифрования");
	}

	/**
	 * @see ru.priretec.courier.doc.generator.bean.ObjectListEditor#showDialog()
	 */
	protected void showDialog() {
		// getValue never returns null, so the dialog always gets a list. After setVisible returns,
		// the selection replaces the value. On an exception, the error is logged and shown, and
		// the value stays unchanged.
		Window owner = UITools.getComponentOwner(getCustomEditor());
		try {
			CipherKeyListViewDlg cipherKeyListViewDlg = new CipherKeyListViewDlg(
					owner, getTitle(), (List<CryptoKey>) getValue());
			cipherKeyListViewDlg.setVisible(true);
			setValue(cipherKeyListViewDlg.getSelectedValues());
		} catch (Exception e) {
			Msg.logStackTrace(e);
			Msg.message(Msg.ALERT, e.getMessage());
		}
	}
}
