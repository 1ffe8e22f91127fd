/*
 * Changes the current user's password in two dialog steps. First the current password is confirmed
 * by registering the login with it again. Then a new password is requested and, if it is long
 * enough, set and saved. A cancel, a wrong password or a too-short password ends with no change,
 * and any Throwable is shown as an error.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.doc.User;
import com.priretec.ui.MsgBox;
import com.priretec.ui.PasswordPromptDlg;
import com.priretec.ui.SetPasswordDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JOptionPane;

/**
 * Обработчик команды смены пароля текущего пользователя.
 */
public class ChangePasswordHandler extends Handler {

	public ChangePasswordHandler(IActionAccess _acc) {
		super(_acc);
	}

	@Override
	public void execute() {
		try {
			User user = User.getCurrentUser();
			Window owner = UITools.getComponentOwner(acc.getParentComponent());
			PasswordPromptDlg currentPasswordDlg;
			if (owner instanceof Frame) {
				currentPasswordDlg = new PasswordPromptDlg((Frame) owner, "Введите Ваш текущий пароль: ");
			} else {
				currentPasswordDlg = new PasswordPromptDlg((Dialog) owner, "Введите Ваш текущий пароль: ");
			}
			currentPasswordDlg.setVisible(true);
			// Any status other than RET_OK counts as cancel, here and at the second dialog, and leaves
			// the password unchanged.
			if (currentPasswordDlg.getReturnStatus() != PasswordPromptDlg.RET_OK) {
				return;
			}
			// Verification reuses User.registerUser with the typed password; a false result stops
			// before the new-password dialog appears.
			if (!User.registerUser(user.getLoginName(), currentPasswordDlg.getPassword())) {
				JOptionPane.showMessageDialog(owner, "Неверный пароль", "Ошибка", JOptionPane.ERROR_MESSAGE);
				return;
			}
			final SetPasswordDlg dlg;
			if (owner instanceof Frame) {
				// The required length is passed to the dialog as well, but it is checked again
				// below after the dialog closes.
				dlg = new SetPasswordDlg((Frame) owner, user.getPasswordLength());
			} else {
				dlg = new SetPasswordDlg((Dialog) owner, user.getPasswordLength());
			}
			dlg.setVisible(true);
			if (dlg.getReturnStatus() != SetPasswordDlg.RET_OK)
				return;
			// Example: with a minimum length of 8, a 7-character entry is rejected here and
			// nothing is saved, while 8 characters pass.
			if (dlg.getPassword().length < user.getPasswordLength()) {
				JOptionPane.showMessageDialog(owner, "Длина пароля не может быть меньше " + user.getPasswordLength() + " символов", "Ошибка", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The password is set, then saved; if either throws, the catch below reports it and
			// the success message is skipped.
			user.setNewPassword(dlg.getPassword());
			user.save();
			JOptionPane.showMessageDialog(owner, "Пароль установлен", "Информация", JOptionPane.INFORMATION_MESSAGE);
		} catch (Throwable ex) {
			MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка при попытке сменить пароль:", ex);
		}

	}
}
