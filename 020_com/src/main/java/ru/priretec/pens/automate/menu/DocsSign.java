/*
 * Asks the user to insert the signing key. execute looks up the key's name from its public key
 * reference, shows a two-button JDialogMy whose message ends with that name, and returns whether
 * the user chose to continue.
 */
package ru.priretec.pens.automate.menu;

import com.priretec.courier.doc.sign.SignKey;
import com.priretec.ui.UITools;
import com.priretec.util.EDBException;

import java.util.List;

import javax.swing.ImageIcon;

import ru.priretec.clf.Log;

public class DocsSign {
	private static final Log _logger = Log.getLogger(DocsSign.class.getName());
	public String message =
		"Вставьте дискету с ключем подписи:" + "\n";
	public String title = "Комита Отчет JE. Выбор дискеты для подписи";
	public String iconPath = "com/priretec/courier/image/small/addsign.gif";
	/**
	 * Field initialisers run in declaration order, so iconPath is already set when this line loads
	 * the icon.
	 */
	ImageIcon icon = UITools.loadImageIcon(iconPath);

	public boolean execute(String publicKeyRef) {
		String keyName = getKeyName(publicKeyRef);
		// If no key matches or the key list lookup fails, no dialog appears and the result is
		// false.
		if (keyName == null)
			return false;
		JDialogMy jd =
			new JDialogMy(title, message + keyName, icon);
		boolean rez = jd.show();
		_logger.fine(keyName + "=" + rez);
		return rez;
	}

	private String getKeyName(String publicKeyRef) {
		List sklist = null;
		try {
			sklist = SignKey.getSignKeyList();
		} catch (EDBException e) {
			// The failure is only printed, which leaves sklist null, so the method returns null.
			e.printStackTrace(System.out);
		}
		if (sklist == null)
			return null;
		for (int i = 0; i < sklist.size() ; i++) {
			SignKey sk =(SignKey)sklist.get(i);
			// The first key whose reference matches wins, and later duplicates are ignored.
			if (sk.getPublicKeyRef().equals(publicKeyRef)) {
				return sk.getName();
			}
		}
		return null;
	}
}
