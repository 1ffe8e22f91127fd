/*
 * Switches the look and feel to a class name. It records the name as AppFrame's default and
 * installs it through UIManager. It then notifies the access object, which must implement
 * LAFChangeListener. Failures show a message, and in every case the owning window's cursor is
 * reset to the default.
 */
package com.priretec.ui.action;

import com.priretec.ui.AppFrame;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.event.LAFChangeListener;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Cursor;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class LAFHandler extends Handler {
	protected String lafName;

	public LAFHandler(IActionAccess _acc, String _lafName) {
		super(_acc);
		this.lafName = _lafName;
	}

	@Override
	public void execute() {
		try {
			// The default is stored first, so it stays recorded even if setLookAndFeel then fails.
			AppFrame.setDefaultLAFTheme(lafName);
			UIManager.setLookAndFeel(lafName);
			((LAFChangeListener)acc).lafChanged();
		} catch (UnsupportedLookAndFeelException ex) {
			JOptionPane.showMessageDialog(acc.getParentComponent(),
					"Извините, но данный стиль Вашей системой не поддерживается", "Ошибка", JOptionPane.ERROR_MESSAGE);
			return;
		} catch (Throwable ex) {
			MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка при загрузке стиля:", ex);
			return;
		} finally {
			// finally also runs after both early returns, so the cursor is reset on success and
			// failure alike.
			UITools.getComponentOwner(acc.getParentComponent()).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

	}

}
